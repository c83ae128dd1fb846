/*
 * Wires the private lapp runtime once at startup. It pushes fixed system properties, registers
 * three caches with their timeouts, and installs the file manager and user-context converter
 * implementations. It also registers the "tools" and "env" controllers that LappPrivateService
 * later looks up by path prefix.
 */
package kd.bos.mservice.abi.publish.lapp.privatelapp;

import com.kingdee.abi.lightapp.cache.CacheServiceFactory;
import com.kingdee.abi.lightapp.controller.ControllerFactory;
import com.kingdee.abi.lightapp.file.FileManagerUtil;
import com.kingdee.abi.lightapp.thirdapp.UserContextConverterUtil;
import com.kingdee.abi.lightapp.util.SystemPropertyUtil;

import java.util.Properties;

import kd.bos.mservice.abi.publish.lapp.privatelapp.cache.CacheServiceImpl;
import kd.bos.mservice.abi.publish.lapp.privatelapp.controller.EnvController;
import kd.bos.mservice.abi.publish.lapp.privatelapp.controller.ToolsController;
import kd.bos.mservice.abi.publish.lapp.privatelapp.file.FileManagerImpl;
import kd.bos.mservice.abi.publish.lapp.privatelapp.thirdapp.UserContextConverter;

public class LappPrivateInitializer {

    /**
     * The properties are set first, then caches, then implementations and controllers. Each step
     * replaces or adds a global registration, so calling init again re-registers the same keys.
     */
    public static void init() {
        initEnv();
        initCache();
        FileManagerUtil.setImpl(new FileManagerImpl());
        UserContextConverterUtil.setImpl(new UserContextConverter());
        // The key "tools" is the segment LappPrivateService.loadResponseResult takes from index 1
        // of the decoded serviceType path, for example "/tools/methodName".
        ControllerFactory.regist("tools", ToolsController.class);
        ControllerFactory.regist("env", EnvController.class);
    }

    /**
     * All values are passed as strings because Properties holds text. The share expiry values are
     * "7" and "0", and "abi.lightapp.private" is forced to "true".
     */
    private static void initEnv() {
        Properties properties = new Properties();
        properties.setProperty("abi.showAnalysisDemo", String.valueOf(false));
        properties.setProperty("abi.share.expiryDate", "7");
        properties.setProperty("abi.share.expiryMinute", "0");
        properties.setProperty("abi.lightapp.private", "true");
        SystemPropertyUtil.initProperties(properties);
    }

    /**
     * Each cache gets its own CacheServiceImpl instance, so entries are not shared between the
     * session, code and token caches.
     */
    private static void initCache() {
        int TIMEOUT_MINUTES_5 = 5;
        int TIMEOUT_MINUTES_120 = 120;
        // Session and token caches both get 120 and the code cache gets 5, the values the local
        // names mark as minutes.
        CacheServiceFactory.regist("ehcache-session",
                new CacheServiceImpl(TIMEOUT_MINUTES_120));
        CacheServiceFactory.regist("ehcache-code",
                new CacheServiceImpl(TIMEOUT_MINUTES_5));
        CacheServiceFactory.regist("ehcache-token",
                new CacheServiceImpl(TIMEOUT_MINUTES_120));
    }

}

/*
 * Implements the light-app cache by passing get, set and remove to the global session that
 * SessionUtil returns. It fetches that session anew on every call instead of holding it, and every
 * entry written through set expires after the minute count given at construction.
 */
package kd.bos.mservice.abi.publish.lapp.privatelapp.cache;

import com.kingdee.abi.common.session.IGlobalSession;
import com.kingdee.abi.common.session.SessionUtil;
import com.kingdee.abi.lightapp.cache.ICacheService;

import java.util.concurrent.TimeUnit;

public class CacheServiceImpl implements ICacheService {

    /**
     * Lifetime in minutes for every set entry. It is fixed per instance, so all keys written by
     * one instance share it.
     */
    private int timeout;

    public CacheServiceImpl(int timeout) {
        this.timeout = timeout;
    }

    private IGlobalSession getGlobalQingSession() {
        return SessionUtil.getGlobalSessionImpl();
    }

    @Override
    public String get(String key) {
        return getGlobalQingSession().get(key);
    }

    @Override
    public void set(String key, String value) {
        // 过期时间（分钟）由构造参数决定
        getGlobalQingSession().set(key, value, timeout, TimeUnit.MINUTES);
    }

    @Override
    public void remove(String key) {

        getGlobalQingSession().remove(key);

    }
}

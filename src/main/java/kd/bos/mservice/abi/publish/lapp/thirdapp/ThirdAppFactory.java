/*
 * Registry of the third-party user contexts, keyed by user type. It is filled once in the static
 * initializer and only read afterwards.
 */
package kd.bos.mservice.abi.publish.lapp.thirdapp;

import com.kingdee.abi.publish.lapp.model.LappUserContext.UserType;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 各类第三方应用的用户上下文，按用户类型取用
 */
public class ThirdAppFactory {
    /**
     * 轻分析在平台中运行时的产品类型
     */
    private static final String PRODUCT_TYPE = "bos";

    /**
     * LinkedHashMap keeps insertion order, so getAllUserType lists YZJ_OPENID, WXQYH_USERID,
     * DINGDING_USERID and then THIRDPARTY_USERID.
     */
    private static final Map<UserType, AbstractThirdAppContext> CONTEXTS = new LinkedHashMap<UserType, AbstractThirdAppContext>();

    static {
        CONTEXTS.put(UserType.YZJ_OPENID, new YzjAppContext());
        CONTEXTS.put(UserType.WXQYH_USERID, new WxqyhAppContext());
        CONTEXTS.put(UserType.DINGDING_USERID, new DingDingAppContext());
        CONTEXTS.put(UserType.THIRDPARTY_USERID, new ThirdPartyAppContext());
    }

    public static String getProductType() {
        return PRODUCT_TYPE;
    }

    public static AbstractThirdAppContext getInstanceByUserType(UserType userType) {
        // One shared instance per type is returned. A type that is not registered gives null.
        return CONTEXTS.get(userType);
    }

    public static List<UserType> getAllUserType() {
        // Returns a new list, so changing it does not change the registry.
        return new ArrayList<UserType>(CONTEXTS.keySet());
    }
}

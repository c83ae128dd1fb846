/*
 * Maps platform users to the user ids of one kind of third-party app and builds a short token for
 * opening analysis from that app. Subclasses name the platform user field holding the third-party
 * id, the user type and the corp id, and say when the app is enabled. getLappContext and
 * getLappContextToken are built on the batch method getLappContexts.
 */
package kd.bos.mservice.abi.publish.lapp.thirdapp;

import com.kingdee.abi.common.strategy.CustomStrategyRegistrar;
import com.kingdee.abi.publish.lapp.model.LappUserContext;
import com.kingdee.abi.publish.lapp.model.LappUserContext.UserType;
import com.kingdee.abi.publish.lapp.util.ILappContextHelper;
import com.kingdee.abi.publish.lapp.util.UserContextConverter;
import com.kingdee.abi.publish.target.lapp.strategy.ILappStrategy;
import com.kingdee.abi.util.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * 一类第三方应用的用户上下文：把平台用户对应到该应用的用户id（存于平台用户的一个字段），给出企业id和令牌
 */
public abstract class AbstractThirdAppContext {
    /**
     * Platform user entity that the third-party user id is loaded from.
     */
    private static final String USER_ENTITY = "bos_user";

    protected abstract UserType getUserType();

    /**
     * 平台用户中存放该应用用户id的字段
     */
    protected abstract String getUserField(ILappContextHelper lappContextHelper);

    protected abstract String getCorpId(ILappContextHelper lappContextHelper);

    public abstract boolean enable(ILappContextHelper lappContextHelper);

    protected ILappStrategy getLappStrategy() {
        // The strategy is looked up from the registrar on every call rather than cached.
        return (ILappStrategy) CustomStrategyRegistrar.getStrategy(ILappStrategy.class);
    }

    public LappUserContext getLappContext(String userId, ILappContextHelper lappContextHelper) {
        // getLappContexts returns exactly one context per input user, so index 0 always exists for
        // the single-element list.
        return getLappContexts(Collections.singletonList(userId), lappContextHelper).get(0);
    }

    /**
     * 每个用户一个上下文，顺序同传入的用户；平台中没有该用户或用户未绑定该应用时，第三方用户id为空
     */
    public List<LappUserContext> getLappContexts(List<String> userIds, ILappContextHelper lappContextHelper) {
        // The field and corp id are resolved once per batch, before the loop, and shared by every
        // user in it.
        String userField = getUserField(lappContextHelper);
        String corpId = getCorpId(lappContextHelper);
        List<LappUserContext> lappUserContexts = new ArrayList<LappUserContext>(userIds.size());
        for (String userId : userIds) {
            // Loads only the user field, one load per user id. A user that is not found gives a
            // null third-party id rather than an error.
            DynamicObject user = BusinessDataServiceHelper.loadSingle(userId, USER_ENTITY, userField);
            LappUserContext lappUserContext = new LappUserContext();
            lappUserContext.setUserId(userId);
            // The field value is cast to String.
            lappUserContext.setLappUserId(user == null ? null : (String) user.get(userField));
            lappUserContext.setLappUserType(getUserType().toPersistance());
            lappUserContext.setCorpId(corpId);
            lappUserContexts.add(lappUserContext);
        }
        return lappUserContexts;
    }

    /**
     * 第三方应用打开轻分析用的令牌：公钥加密的企业id、第三方用户id和时间；未绑定该应用的用户没有令牌
     */
    public String getLappContextToken(String userId, ILappContextHelper lappContextHelper) {
        LappUserContext lappUserContext = getLappContext(userId, lappContextHelper);
        // A blank third-party id, such as for a user that is not bound, yields null instead of a
        // token.
        if (StringUtils.isBlank(lappUserContext.getLappUserId())) {
            return null;
        }
        // The plain text is corp id, third-party user id and current milliseconds joined by "|",
        // for example "c1|u9|" followed by the time, before public-key encryption.
        return UserContextConverter.RSAEncryptUtils.encryptByPublicKey(
                lappUserContext.getCorpId() + "|" + lappUserContext.getLappUserId() + "|" + System.currentTimeMillis());
    }
}

/*
 * Remembers dialog ids per chat action and per session in the shared global session.
 * cacheChatDialogId appends an id to a list keyed by action type and session id, and
 * popChatDialogId later takes one back from the same key. RECOMMEND and unrecognised type names
 * are never cached, and popping RECOMMEND or null returns null.
 */
package kd.bos.mservice.abi.aiassistant.model;

import com.kingdee.abi.common.session.IGlobalSession;
import com.kingdee.abi.common.session.SessionUtil;

import java.util.concurrent.TimeUnit;

public enum UserChatType {
    /**
     * 重新筛选，筛选追问
     */
    RE_FILTER,

    /**
     * ai推荐，不会被写入缓存
     */
    RECOMMEND,

    /**
     * 筛选保存在当前图表，保存图表
     */
    SAVE_CHART;

    public static void cacheChatDialogId(String sUserChatType, String sessionId, String dialogId) {
        final UserChatType userChatType = UserChatType.fromPersistence(sUserChatType);
        // A type string that matches no constant, or that names RECOMMEND, is dropped without
        // touching the session.
        if (userChatType == null || userChatType == RECOMMEND) {
            return;
        }
        final IGlobalSession globalSession = SessionUtil.getGlobalSessionImpl();
        // The value of 30 in minutes is passed to the session together with the list entry.
        globalSession.addList(
                getCacheKey(userChatType, sessionId),
                new String[]{dialogId},
                30, TimeUnit.MINUTES);
    }

    public static String popChatDialogId(UserChatType userChatType, String sessionId) {
        if (userChatType == null || userChatType == RECOMMEND) {
            return null;
        }
        final IGlobalSession globalSession = SessionUtil.getGlobalSessionImpl();
        return globalSession.popListOne(getCacheKey(userChatType, sessionId));
    }

    private static String getCacheKey(UserChatType userChatType, String sessionId) {
        // The parts are joined with no separator, e.g. RE_FILTER and session s1 give
        // abi.ai.action.user.chartRE_FILTERs1.
        return "abi.ai.action.user.chart" + userChatType.toPersistence() + sessionId;
    }

    public static UserChatType fromPersistence(String name) {
        // This matches the exact, case-sensitive constant name, so null or any other string falls
        // through to null.
        for (UserChatType userChatType : UserChatType.values()) {
            if (userChatType.name().equals(name)) {
                return userChatType;
            }
        }
        return null;
    }

    public String toPersistence() {
        return this.name();
    }
}

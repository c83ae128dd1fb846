/*
 * Exposes OpenCode chat operations as request handlers that each take a parameter map, read string
 * fields from it by name, call one of three domain objects (session, interaction or file) and
 * serialize the result through ResponseUtil into a byte array. Each handler catches exceptions
 * itself and answers with an error wrap carrying code -1 and a fixed message, so callers receive a
 * response instead of an exception. readFileContent is the one exception, because it passes an
 * IllegalArgumentException's own message back. The DB executor and transaction management given to
 * the service are forwarded only to the session domain; the interaction and file domains receive
 * neither. manageServer restarts or reloads the embedded OpenCode server singleton.
 */
package kd.bos.mservice.abi.ai.harness;

import com.alibaba.fastjson.JSONArray;
import com.kingdee.abi.ai.harness.domain.OpenCodeFileDomain;
import com.kingdee.abi.ai.harness.domain.OpenCodeInteractionDomain;
import com.kingdee.abi.ai.harness.domain.OpenCodeSessionDomain;
import com.kingdee.abi.ai.harness.opencode.embedded.EmbeddedOpenCodeServer;
import com.kingdee.abi.common.dao.IDBExecutor;
import com.kingdee.abi.common.dao.ITransactionManagement;
import com.kingdee.abi.response.ResponseErrorWrap;
import com.kingdee.abi.response.ResponseSuccessWrap;
import com.kingdee.abi.response.ResponseUtil;
import com.kingdee.abi.util.LogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.mservice.abi.ai.chat.ChatService;
import kd.bos.mservice.abi.ai.delegate.AiServiceDelegate;

/**
 * 聊天服务 - 处理 OpenCode 会话管理、消息、权限问题、文件状态等的请求
 */
public class OpenCodeChatService extends ChatService {

    /**
     * Each domain object is created once per service instance and shared by every handler;
     * sessionDomain is the only one the overridden setters wire to the database executor and
     * transaction management.
     */
    private final OpenCodeSessionDomain sessionDomain = new OpenCodeSessionDomain();
    private final OpenCodeInteractionDomain interactionDomain = new OpenCodeInteractionDomain();
    private final OpenCodeFileDomain fileDomain = new OpenCodeFileDomain();

    public byte[] createSession(Map<String, Object> params) {
        try {
            // A missing key yields null, which is passed on to the domain unchanged. A non-String
            // value makes the cast throw ClassCastException, and a null params map throws
            // NullPointerException; both land in the catch below as the generic error.
            String title = (String) params.get("title");
            String subjectId = (String) params.get("subjectId");

            Object result = sessionDomain.createSession(title, subjectId);
            return ResponseUtil.output(new ResponseSuccessWrap(result));
        } catch (Exception e) {
            LogUtil.error("createSession failed", e);
            return ResponseUtil.output(new ResponseErrorWrap(-1, "create session failed"));
        }
    }

    public byte[] listSessions(Map<String, Object> params) {
        try {
            Object result = sessionDomain.listSessions();
            return ResponseUtil.output(new ResponseSuccessWrap(result));
        } catch (Exception e) {
            LogUtil.error("listSessions failed", e);
            return ResponseUtil.output(new ResponseErrorWrap(-1, "list session failed"));
        }
    }

    public byte[] deleteSession(Map<String, Object> params) {
        try {
            String sessionId = (String) params.get("sessionId");
            Object result = sessionDomain.deleteSession(sessionId);
            // Dashboard cleanup has its own try, so a failure there is only logged as a warning
            // and the already completed session deletion still reports success. Because it runs
            // after the domain call, a failed session deletion skips the cleanup entirely.
            try {
                AiServiceDelegate.deleteDashboardsBySessionId(sessionId);
            } catch (Exception ex) {
                LogUtil.warn("deleteDashboardsBySessionId failed for session " + sessionId + ": " + ex.getMessage());
            }
            LogUtil.info("deleteSession success, sessionId: " + sessionId);
            return ResponseUtil.output(new ResponseSuccessWrap(result));
        } catch (Exception e) {
            LogUtil.error("deleteSession failed", e);
            return ResponseUtil.output(new ResponseErrorWrap(-1, "delete session failed"));
        }
    }

    public byte[] getMessages(Map<String, Object> params) {
        try {
            String sessionId = (String) params.get("sessionId");
            Object result = sessionDomain.getMessages(sessionId);
            return ResponseUtil.output(new ResponseSuccessWrap(result));
        } catch (Exception e) {
            LogUtil.error("getMessages failed", e);
            return ResponseUtil.output(new ResponseErrorWrap(-1, "get messages failed"));
        }
    }

    public byte[] abortSession(Map<String, Object> params) {
        try {
            String sessionId = (String) params.get("sessionId");
            Object result = sessionDomain.abortSession(sessionId);
            LogUtil.info("abortSession success, sessionId: " + sessionId);
            return ResponseUtil.output(new ResponseSuccessWrap(result));
        } catch (Exception e) {
            LogUtil.error("abortSession failed", e);
            return ResponseUtil.output(new ResponseErrorWrap(-1, "abort session failed"));
        }
    }

    public byte[] getSession(Map<String, Object> params) {
        try {
            String sessionId = (String) params.get("sessionId");
            Object result = sessionDomain.getSession(sessionId);
            return ResponseUtil.output(new ResponseSuccessWrap(result));
        } catch (Exception e) {
            LogUtil.error("getSession failed", e);
            return ResponseUtil.output(new ResponseErrorWrap(-1, "get session failed"));
        }
    }

    public byte[] getSessionStatus(Map<String, Object> params) {
        try {
            String sessionId = (String) params.get("sessionId");
            Object result = sessionDomain.getSessionStatus(sessionId);
            return ResponseUtil.output(new ResponseSuccessWrap(result));
        } catch (Exception e) {
            LogUtil.error("getSessionStatus failed", e);
            return ResponseUtil.output(new ResponseErrorWrap(-1, "get session status failed"));
        }
    }

    public byte[] updateSessionTitle(Map<String, Object> params) {
        try {
            String sessionId = (String) params.get("sessionId");
            String title = (String) params.get("title");
            Object result = sessionDomain.updateSessionTitle(sessionId, title);
            return ResponseUtil.output(new ResponseSuccessWrap(result));
        } catch (Exception e) {
            LogUtil.error("updateSessionTitle failed", e);
            return ResponseUtil.output(new ResponseErrorWrap(-1, "update session title failed"));
        }
    }

    public byte[] updateSubjectId(Map<String, Object> params) {
        try {
            String sessionId = (String) params.get("sessionId");
            String subjectId = (String) params.get("subjectId");
            Object result = sessionDomain.updateSubjectId(sessionId, subjectId);
            return ResponseUtil.output(new ResponseSuccessWrap(result));
        } catch (Exception e) {
            LogUtil.error("updateSubjectId failed", e);
            return ResponseUtil.output(new ResponseErrorWrap(-1, "update subject id failed"));
        }
    }

    public byte[] revertSession(Map<String, Object> params) {
        try {
            String sessionId = (String) params.get("sessionId");
            String messageId = (String) params.get("messageId");
            // Both spellings are accepted: the camel-case key wins, and the all-caps "ID" key is
            // read only when the first is absent or null. If neither is present, null is passed to
            // the domain.
            if (messageId == null) {
                messageId = (String) params.get("messageID");
            }
            String partId = (String) params.get("partId");
            if (partId == null) {
                partId = (String) params.get("partID");
            }

            Object result = sessionDomain.revertSession(sessionId, messageId, partId);
            LogUtil.info("revertSession success, sessionId: " + sessionId);
            return ResponseUtil.output(new ResponseSuccessWrap(result));
        } catch (Exception e) {
            LogUtil.error("revertSession failed", e);
            return ResponseUtil.output(new ResponseErrorWrap(-1, "revert session failed"));
        }
    }

    public byte[] getQuestion(Map<String, Object> params) {
        try {
            String sessionId = (String) params.get("sessionId");
            Object result = sessionDomain.getQuestion(sessionId);
            return ResponseUtil.output(new ResponseSuccessWrap(result));
        } catch (Exception e) {
            LogUtil.error("getQuestion failed", e);
            return ResponseUtil.output(new ResponseErrorWrap(-1, "get question failed"));
        }
    }

    public byte[] replyQuestion(Map<String, Object> params) {
        try {
            String sessionId = (String) params.get("sessionId");
            String requestId = (String) params.get("requestId");
            
            // Parse answers from Object to List<List<String>>
            Object answersObj = params.get("answers");
            // The raw value may arrive as a fastjson JSONArray or as a plain List; parseAnswers
            // normalizes it, turning an absent value into an empty list.
            List<List<String>> answers = parseAnswers(answersObj);
            
            Object result = interactionDomain.replyQuestion(sessionId, requestId, answers);
            LogUtil.info("replyQuestion success, sessionId: " + sessionId + ", requestId: " + requestId);
            return ResponseUtil.output(new ResponseSuccessWrap(result));
        } catch (Exception e) {
            LogUtil.error("replyQuestion failed", e);
            return ResponseUtil.output(new ResponseErrorWrap(-1, "reply question failed"));
        }
    }

    public byte[] rejectQuestion(Map<String, Object> params) {
        try {
            String sessionId = (String) params.get("sessionId");
            String requestId = (String) params.get("requestId");
            Object result = interactionDomain.rejectQuestion(sessionId, requestId);
            LogUtil.info("rejectQuestion success, sessionId: " + sessionId + ", requestId: " + requestId);
            return ResponseUtil.output(new ResponseSuccessWrap(result));
        } catch (Exception e) {
            LogUtil.error("rejectQuestion failed", e);
            return ResponseUtil.output(new ResponseErrorWrap(-1, "reject question failed"));
        }
    }

    public byte[] replyPermission(Map<String, Object> params) {
        try {
            String sessionId = (String) params.get("sessionId");
            String permissionId = (String) params.get("permissionId");
            String reply = (String) params.get("reply");

            // The reply string is forwarded as given; no values are checked here, so any
            // validation happens in the interaction domain.
            Object result = interactionDomain.replyPermission(sessionId, permissionId, reply);
            LogUtil.info("replyPermission success, sessionId: " + sessionId + ", permissionId: " + permissionId);
            return ResponseUtil.output(new ResponseSuccessWrap(result));
        } catch (Exception e) {
            LogUtil.error("replyPermission failed", e);
            return ResponseUtil.output(new ResponseErrorWrap(-1, "reply permission failed"));
        }
    }

    /**
     * List file status
     * 参数: sessionId
     */
    public byte[] listFileStatus(Map<String, Object> params) {
        try {
            String sessionId = (String) params.get("sessionId");
            Object result = fileDomain.listFileStatus(sessionId);
            return ResponseUtil.output(new ResponseSuccessWrap(result));
        } catch (Exception e) {
            LogUtil.error("listFileStatus failed", e);
            return ResponseUtil.output(new ResponseErrorWrap(-1, "list file status failed"));
        }
    }

    /**
     * Read file content
     * 参数: sessionId, filePath
     */
    public byte[] readFileContent(Map<String, Object> params) {
        try {
            String sessionId = (String) params.get("sessionId");
            String filePath = (String) params.get("filePath");
            Object result = fileDomain.readFileContent(sessionId, filePath);
            LogUtil.info("readFileContent success, sessionId: " + sessionId + ", filePath: " + filePath);
            return ResponseUtil.output(new ResponseSuccessWrap(result));
        } catch (IllegalArgumentException e) {
            LogUtil.warn("readFileContent parameter error: " + e.getMessage());
            return ResponseUtil.output(new ResponseErrorWrap(-1, e.getMessage()));
        } catch (Exception e) {
            LogUtil.error("readFileContent failed", e);
            return ResponseUtil.output(new ResponseErrorWrap(-1, "read file content failed"));
        }
    }

    /**
     * The executor is set both on the parent service and on sessionDomain; file and interaction
     * calls get no executor from this method.
     */
    @Override
    public void setDBExecutor(IDBExecutor dbExecutor) {
        super.setDBExecutor(dbExecutor);
        sessionDomain.setDBExecutor(dbExecutor);
    }

    @Override
    public void setTx(ITransactionManagement tx) {
        // The parent setter runs first, then the same instance is handed to sessionDomain so its
        // work shares the service's transaction management.
        super.setTx(tx);
        // Also set transaction management in session domain
        sessionDomain.setTransactionManagement(tx);
    }

    /**
     * Parse answers from Object to List<List<String>>
     * Handles JSONArray and List<Object> conversions
     */
    private List<List<String>> parseAnswers(Object answersObj) {
        // A null input yields an empty mutable list, so replyQuestion always passes a non-null
        // value to the domain.
        if (answersObj == null) {
            return new ArrayList<>();
        }

        // If JSONArray, convert each element to a list of strings
        if (answersObj instanceof JSONArray) {
            JSONArray outerArray = (JSONArray) answersObj;
            List<List<String>> result = new ArrayList<>();
            
            // Each outer element becomes one inner list. For example, [["a","b"],"c",3] becomes
            // [["a","b"],["c"],["3"]], and a null element becomes ["null"] via String.valueOf.
            for (int i = 0; i < outerArray.size(); i++) {
                Object inner = outerArray.get(i);
                if (inner instanceof JSONArray) {
                    JSONArray innerArray = (JSONArray) inner;
                    List<String> innerList = new ArrayList<>();
                    for (int j = 0; j < innerArray.size(); j++) {
                        innerList.add(innerArray.getString(j));
                    }
                    result.add(innerList);
                } else {
                    // If not JSONArray, wrap as single item
                    List<String> singleItem = new ArrayList<>();
                    singleItem.add(String.valueOf(inner));
                    result.add(singleItem);
                }
            }
            return result;
        }
        
        // If already List<List<String>>, cast and return
        if (answersObj instanceof List) {
            // A plain List is returned as is, without copying or inspecting its elements, so the
            // generic cast is not verified here.
            return (List<List<String>>) answersObj;
        }
        
        // Return empty list as fallback
        return new ArrayList<>();
    }

    /**
     * 服务管理接口
     * operation: "opencode.restart" -> 重启 opencode 服务；"opencode.reload" -> 重载 opencode 配置
     */
    public byte[] manageServer(Map<String, Object> params){
        try {
            String operation = (String) params.get("operation");
            // A null operation makes the String switch throw NullPointerException, which ends in
            // the "operation failed" response.
            switch (operation) {
                case "opencode.restart":
                    // Both branches act on the process-wide server singleton, so a restart or
                    // reload affects every session served by it.
                    EmbeddedOpenCodeServer.getInstance().restart();
                    break;
                case "opencode.reload":
                    EmbeddedOpenCodeServer.getInstance().reload();
                    break;
                // An unrecognized operation only logs a warning, then falls through to the same
                // success log and a success response with true.
                default:
                    LogUtil.warn("manageServer unknown operation: " + operation);
                    break;
            }
            LogUtil.info("manageServer success, operation: " + operation);
            return ResponseUtil.output(new ResponseSuccessWrap(true));
        } catch (Exception e) {
            LogUtil.error("manageServer failed", e);
            return ResponseUtil.output(new ResponseErrorWrap(-1, "operation failed"));
        }
    }
}

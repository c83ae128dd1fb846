/*
 * Request handlers for an embedded AI assistant. Each handler reads its inputs from a string map
 * and works on a stored chat record, session state or another service. It returns bytes from
 * ResponseUtil, and any exception becomes an error response instead of being thrown.
 * ChatRecordDomain and GPTDomain are built lazily from the context, executor and transaction
 * injected through the setters, so those setters must run before the first handler that uses them.
 * Chart records cache generated results: loadSchema stores a generated model and getRefinedInsight
 * stores insight text, while saveChartData clears the insight when the data changes.
 */
package kd.bos.mservice.abi.aiassistant;

import com.kingdee.abi.common.cache.AbstractDataSource;
import com.kingdee.abi.common.context.IUserContextable;
import com.kingdee.abi.common.context.UserContext;
import com.kingdee.abi.common.dao.IDBAccessable;
import com.kingdee.abi.common.dao.IDBExecutor;
import com.kingdee.abi.common.dao.ITransactionManagement;
import com.kingdee.abi.common.session.SessionUtil;
import com.kingdee.abi.core.external.model.View;
import com.kingdee.abi.core.model.ModelJsonDecoder;
import com.kingdee.abi.core.model.analysis.ModelBook;
import com.kingdee.abi.core.model.meta.Meta;
import com.kingdee.abi.domain.AbstractDomain;
import com.kingdee.abi.domain.MetaDomain;
import com.kingdee.abi.response.ResponseSuccessWrap;
import com.kingdee.abi.response.ResponseUtil;
import com.kingdee.abi.service.Associate;
import com.kingdee.abi.service.IExecutable;
import com.kingdee.abi.util.JsonUtil;
import com.kingdee.abi.util.StringUtils;
import com.kingdee.abi.util.SystemPropertyUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.dataentity.message.PushMessage;
import kd.bos.dataentity.message.PushMessageRange;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.mservice.abi.aiassistant.domain.ChatRecordDomain;
import kd.bos.mservice.abi.aiassistant.model.ChatRecord;
import kd.bos.mservice.abi.aiassistant.model.PromptEnum;
import kd.bos.mservice.abi.aiassistant.model.UserChatType;
import kd.bos.mservice.abi.aiassistant.model.content.AbstractContent;
import kd.bos.mservice.abi.aiassistant.model.content.ChartContent;
import kd.bos.mservice.abi.aiassistant.prompt.PromptTemplate;
import kd.bos.mservice.abi.aiassistant.util.AssistantUtils;
import kd.bos.mservice.abishared.ai.util.PromptUtils;
import kd.bos.mservice.abishared.embedding.EmbeddingHelper;
import kd.bos.mservice.abishared.gpt.domain.GPTDomain;
import kd.bos.mvc.SessionManager;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.pushMessage.PushServiceHelper;

public class EmbeddedAssistantService implements IDBAccessable, IExecutable, IUserContextable {

    private UserContext userContext;
    private IDBExecutor dbExecutor;
    private ITransactionManagement tx;
    private AbstractDomain.IDataSourceCreator dataSourceCreator;
    private ChatRecordDomain chatRecordDomain;
    private GPTDomain gptDomain;

    /**
     * The domain captures the current context, executor and transaction on first call; setter
     * calls made after that are not picked up.
     */
    private ChatRecordDomain getChatRecordDomain() {
        if (chatRecordDomain == null) {
            chatRecordDomain = new ChatRecordDomain(userContext, dbExecutor, tx);
        }
        return chatRecordDomain;
    }

    /**
     * Same lazy pattern as the chat record domain: the references are fixed at first use.
     */
    private GPTDomain getGptDomain() {
        if (gptDomain == null) {
            gptDomain = new GPTDomain(tx, dbExecutor, userContext);
        }
        return gptDomain;
    }

    @Override
    public void setUserContext(UserContext context) {
        this.userContext = context;
    }

    @Override
    public void setDBExecutor(IDBExecutor executor) {
        this.dbExecutor = executor;
    }

    @Override
    public void setTx(ITransactionManagement tx) {
        this.tx = tx;
    }

    @Override
    public void setDataSourceCreator(AbstractDomain.IDataSourceCreator creator) {
        this.dataSourceCreator = creator;
    }

    /**
     * 加载对话记录
     */
    public byte[] loadRecord(Map<String, String> req) {
        try {
            String dialogId = req.get("dialogId");
            String type = req.get("type");
            // The type must match an enum constant name exactly; a null or unknown value throws,
            // which is returned as an error response.
            ChatRecord record = getChatRecordDomain().getRecord(dialogId, AbstractContent.ContentType.valueOf(type));
            return ResponseUtil.output(new ResponseSuccessWrap(record));
        } catch (Exception e) {
            return ResponseUtil.output(e);
        }
    }

    /**
     * 加载对象模型
     */
    @Associate(data = true)
    public byte[] loadSchema(Map<String, String> req) {
        try {
            String dialogId = req.get("dialogId");
            ChartContent chartContent = getChatRecordDomain().getChartContent(dialogId);
            // When a schema is already stored, it is returned without regeneration, and the chart
            // info is derived from only the first view.
            if (chartContent.getSchemaContent() != null) {
                View view = (View) chartContent.getViews().get(0);
                Map<String, Object> result = new HashMap<>(16);
                result.put("schemaContent", chartContent.getSchemaContent());
                result.put("chartInfo", getGptDomain().convertToChartInfo(view));
                result.put("view", view);
                return ResponseUtil.output(new ResponseSuccessWrap(result));
            }
            // Otherwise each view is encoded to a JSON string, and the resulting list is encoded
            // again as one string; that string and the metadata are passed to generateSchema.
            List<String> strList = chartContent.getViews().stream().map(JsonUtil::encodeToString).collect(Collectors.toList());
            Meta meta = new MetaDomain(dataSourceCreator).getMeta();
            Map<String, Object> result = getGptDomain().generateSchema(JsonUtil.encodeToString(strList), meta);
            ModelBook schemaContent = (ModelBook) result.get("schemaContent");
            // Storing the generated model makes later calls for the same dialog take the cached
            // branch above; this response is generateSchema's full result map.
            getChatRecordDomain().updateChartContentSchema(dialogId, schemaContent);
            return ResponseUtil.output(new ResponseSuccessWrap(result));
        } catch (Exception e) {
            return ResponseUtil.output(e);
        }
    }

    /**
     * 自定义对话
     */
    public byte[] sendUserChat(Map<String, String> req) {
        try {
            // A missing or non-numeric skillId throws NumberFormatException before anything is
            // cached or dispatched.
            long skillId = Long.parseLong(req.get("skillId"));
            String sessionId = req.get("sessionId");
            String input = req.get("input");
            String dialogId = req.get("dialogId");
            String userChatType = req.get("userChatType");
            // The dialog id is cached under the chat type and session before the dispatch below.
            UserChatType.cacheChatDialogId(userChatType, sessionId, dialogId);
            Object[] args = {sessionId, skillId, input};
            // The dispatched call's return value is ignored, so a true response only means no
            // exception was thrown.
            DispatchServiceHelper.invokeBizService("ai", "gai", "GaiService", "sendUserChat", args);
            return ResponseUtil.output(new ResponseSuccessWrap(true));
        } catch (Exception e) {
            return ResponseUtil.output(e);
        }
    }

    /**
     * 获取对话状态
     */
    public byte[] getDialogStatus(Map<String, String> req) {
        try {
            String tag = req.get("tag");
            Map<String, Object> result = new HashMap<>(4);
            // Both values come from the session; existDatasourceCache is true only when an entry
            // exists under the cache key derived from tag.
            result.put("latestDialogId", SessionUtil.get("abi.ai.action.latest.dialog"));
            result.put("existDatasourceCache", Objects.nonNull(SessionUtil.get(AbstractDataSource.getCacheKey(tag))));
            return ResponseUtil.output(new ResponseSuccessWrap(result));
        } catch (Exception e) {
            return ResponseUtil.output(e);
        }
    }

    /**
     * 获取洞察分析
     */
    public byte[] getRefinedInsight(Map<String, String> req) {
        try {
            String dialogId = req.get("dialogId");
            String insight = req.get("insight");
            ChatRecord record = getChatRecordDomain().getRecord(dialogId, AbstractContent.ContentType.CHART);
            Map<String, Object> results = new HashMap<>(4);
            ChartContent chartContent = (ChartContent) record.getContent();
            // A stored insight is returned as is, without the streamable flag. For example, a
            // second call for the same dialog skips the model call entirely.
            if (StringUtils.isNotEmpty(chartContent.getInsight())) {
                results.put("insight", chartContent.getInsight());
                return ResponseUtil.output(new ResponseSuccessWrap(results));
            }
            Map<String, String> promptVarMap = new HashMap<>();
            promptVarMap.put("insight", insight);
            PromptEnum promptEnum = PromptEnum.GENERATE_INSIGHT;
            // The GENERATE_INSIGHT template is filled with the client's insight text and sent with
            // the record's session history and original input.
            String answer = PromptUtils.syncCallUseHistoryMsg(record.getSessionId(), record.getInput(), promptVarMap, PromptTemplate.from(promptEnum), promptEnum);
            answer = PromptUtils.extractHtmlFromAnswer(answer);
            // An empty answer is not stored, so a later call tries again; it is still returned to
            // the caller.
            if (StringUtils.isNotEmpty(answer)) {
                chartContent.setInsight(answer);
                getChatRecordDomain().saveOrUpdateRecord(record);
            }
            results.put("insight", answer);
            // A tenant setting that defaults to true; it appears only in freshly generated
            // responses.
            results.put("streamable", SystemPropertyUtil.getTenantBoolean("abi.ai.embedded.streamable", true));
            return ResponseUtil.output(new ResponseSuccessWrap(results));
        } catch (Exception e) {
            return ResponseUtil.output(e);
        }
    }

    /**
     * 生成推荐问题
     */
    public byte[] getRecommendQuestions(Map<String, String> req) {
        try {
            String pageId = req.get("pageId");
            String dialogId = req.get("dialogId");
            ChatRecord record = getChatRecordDomain().getRecord(dialogId, AbstractContent.ContentType.CHART);
            Map<String, String> promptVarMap = new HashMap<>();
            // The table info is built from the page id with an empty second argument and is the
            // only prompt variable.
            promptVarMap.put("tableInfo", AssistantUtils.buildTableInfo(pageId, ""));
            PromptEnum promptEnum = PromptEnum.GENERATE_RECOMMENDATION;
            String answer = PromptUtils.syncCallUseHistoryMsg(record.getSessionId(), record.getInput(), promptVarMap, PromptTemplate.from(promptEnum), promptEnum);
            answer = PromptUtils.extractJsonFromAnswer(answer);
            // The answer is cut down to its JSON part and decoded as a list of strings; if
            // decoding throws, an error response is returned.
            List<String> recommendations = JsonUtil.decodeFromStringToList(answer, String.class);
            return ResponseUtil.output(new ResponseSuccessWrap(recommendations));
        } catch (Exception e) {
            return ResponseUtil.output(e);
        }
    }

    /**
     * 保存图表数据
     */
    public byte[] saveChartData(Map<String, String> req) {
        try {
            String dialogId = req.get("dialogId");
            String data = req.get("data");
            ChatRecord record = getChatRecordDomain().getRecord(dialogId, AbstractContent.ContentType.CHART);
            ChartContent content = (ChartContent) record.getContent();
            // Empty or unchanged data returns success without a write; for example, sending the
            // same data twice saves only once.
            if (StringUtils.isEmpty(data) || data.equals(content.getData())) {
                return ResponseUtil.output(new ResponseSuccessWrap(true));
            }
            content.setData(data);
            // Clearing the insight makes the next getRefinedInsight call regenerate it for the new
            // data instead of returning the stale cached text.
            content.setInsight(null);
            record.setContent(content);
            getChatRecordDomain().saveOrUpdateRecord(record);
            return ResponseUtil.output(new ResponseSuccessWrap(true));
        } catch (Exception e) {
            return ResponseUtil.output(e);
        }
    }

    /**
     * 重新保存对象模型
     */
    public byte[] saveEditSchema(Map<String, String> req) {
        try {
            String jsonSchema = req.get("schemaContent");
            String dialogId = req.get("dialogId");
            // The decoded model overwrites the stored schema, so later loadSchema calls return
            // this edited version from the cached branch.
            ModelBook schemaContent = ModelJsonDecoder.decode(jsonSchema);
            getChatRecordDomain().updateChartContentSchema(dialogId, schemaContent);
            return ResponseUtil.output(new ResponseSuccessWrap(true));
        } catch (Exception e) {
            return ResponseUtil.output(e);
        }
    }

    /**
     * 打开编辑面板
     */
    public byte[] showDesigner(Map<String, String> req) {
        try {
            String pageId = req.get("pageId");
            String dialogId = req.get("dialogId");
            String tag = req.get("tag");
            String rootPageId = req.get("rootPageId");
            String title = req.get("title");
            // Without an explicit root page, it is taken from the show parameters of the view
            // identified by pageId.
            if (StringUtils.isEmpty(rootPageId)) {
                IFormView formView = SessionManager.getCurrent().getViewNoPlugin(pageId);
                rootPageId = formView.getFormShowParameter().getRootPageId();
            }
            IFormView rootFormView = SessionManager.getCurrent().getView(rootPageId);
            FormShowParameter formShowParameter = new FormShowParameter();
            Map<String, Object> customParam = new HashMap<>();
            customParam.put("dialogId", dialogId);
            customParam.put("pageId", pageId);
            customParam.put("tag", tag);
            if (StringUtils.isNotEmpty(title)) {
                formShowParameter.setCaption(title);
            }
            formShowParameter.setFormId("qing_embedded_ai_designer");
            formShowParameter.setCustomParams(customParam);
            // The designer opens modally on the root view and receives dialogId, pageId and tag as
            // custom parameters.
            formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
            rootFormView.showForm(formShowParameter);
            // The action results collected on the root view after showForm are pushed as JSON to
            // the root page.
            List<Object> objectList = rootFormView.getActionResult();
            PushMessage message = new PushMessage(PushMessageRange.RootPage, rootPageId, JsonUtil.encodeToString(objectList));
            PushServiceHelper.push(message);
            return ResponseUtil.output(new ResponseSuccessWrap(true));
        } catch (Exception e) {
            return ResponseUtil.output(e);
        }
    }

    /**
     * 重置向量库
     */
    public byte[] resetVDB(Map<String, String> req) {
        try {
            // No request parameters are used; the method reports success once the reset returns
            // without throwing.
            EmbeddingHelper.reset();
            return ResponseUtil.output(new ResponseSuccessWrap(true));
        } catch (Exception e) {
            return ResponseUtil.output(e);
        }
    }



}

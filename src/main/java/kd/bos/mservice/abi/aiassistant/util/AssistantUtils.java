/*
 * Helpers that link the assistant to the platform's list views and card pages. Page ids are
 * resolved to the current session's view to read the bill form id, the list title and cached list
 * state. Embedded-assistant and ask-data card URLs are built by collecting query parameters in
 * insertion order and appending them to an entrance path under the domain context URL. The class
 * also builds chat records and prompt text that describes table fields and dimension members.
 * Form-service errors are rethrown in some helpers and logged with a fallback in others.
 */
package kd.bos.mservice.abi.aiassistant.util;

import com.kingdee.abi.datasource.meta.MetaInfo;
import com.kingdee.abi.datasource.meta.view.AbstractDSViewItem;
import com.kingdee.abi.datasource.meta.view.DSMetaEntitySubView;
import com.kingdee.abi.datasource.meta.view.DSMetaFieldGroup;
import com.kingdee.abi.datasource.meta.view.DSMetaFieldItem;
import com.kingdee.abi.util.CollectionUtils;
import com.kingdee.abi.util.EncryptUtil;
import com.kingdee.abi.util.JsonUtil;
import com.kingdee.abi.util.LogUtil;
import com.kingdee.abi.util.StringUtils;
import com.kingdee.abi.util.URLUtil;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import kd.bos.entity.qing.QingQueryContext;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.list.ListCache;
import kd.bos.mservice.abi.aiassistant.model.ChatRecord;
import kd.bos.mservice.abi.aiassistant.model.content.AbstractContent;
import kd.bos.mservice.abi.aiassistant.model.content.ChartContent;
import kd.bos.mservice.abi.aiassistant.model.content.CombinedContent;
import kd.bos.mservice.abi.bill.data.FormMserviceUtil;
import kd.bos.mservice.abi.bill.exception.FormAPICallException;
import kd.bos.mservice.abishared.ai.action.exception.GPTFlowException;
import kd.bos.mservice.abishared.ai.action.model.Request;
import kd.bos.mservice.abishared.ai.listmeta.ListMetaGetter;
import kd.bos.mservice.abishared.ai.listmeta.model.ListMeta;
import kd.bos.mvc.SessionManager;
import kd.bos.mvc.list.ListView;
import kd.bos.url.UrlService;

public class AssistantUtils {

    /**
     * Control key of the list's filter container, used to read its title through ListCache.
     */
    public final static String FILTER_CONTAINER_ID = "filtercontainerap";
    public final static String ASK_DATA_CARD_ENTRANCE = "/abi/qingAskDataEntrance.do";
    public final static String EMBEDDED_ASSISTANT_CARD_ENTRANCE = "/abi/embeddedAssistantEntrance.do";

    /**
     * Query parameter names used by the card URLs.
     */
    public final static String ROOT_PAGE_ID = "rootPageId";
    public final static String PAGE_ID = "pageId";
    public final static String SKILL_ID = "skillId";
    public final static String SESSION_ID = "sessionId";
    public final static String DIALOG_ID = "dialogId";
    public final static String DIALOG_CONTENT = "dialogContent";
    public final static String GAI_IFRAME_SIZE = "gaiIframeSize";
    public final static String BIZ_TAG = "bizTag";
    public final static String TAG = "tag";
    public final static String PATH = "path";
    public final static String VIEW_INFOS = "viewInfos";
    public final static String TABLE_ID = "tableId";

    /**
     * Looks up the view in the current session without plugins, then uses the view-based overload.
     */
    public static String getBillFormId(String pageId) {
        IFormView view = SessionManager.getCurrent().getViewNoPlugin(pageId);
        return getBillFormId(view);
    }

    /**
     * Only ListView exposes a bill form id, so any other view, or null, gives null.
     */
    public static String getBillFormId(IFormView view) {
        String bizTag = null;
        if (view instanceof ListView) {
            bizTag = ((ListView) view).getBillFormId();
        }
        return bizTag;
    }

    /**
     * Returns null unless the page is a list view. For example, a title '采购订单列表' becomes '采购订单',
     * while a title without the trailing '列表' comes back unchanged.
     */
    public static String getBillFormName(String pageId) {
        String name = null;
        IFormView view = SessionManager.getCurrent().getViewNoPlugin(pageId);
        if (view instanceof ListView) {
            //获得该视图的PageCache
            IPageCache pageCache = view.getPageCache();
            // The ListCache is bound to the filter container key so that the title comes from that
            // container.
            ListCache listCache = new ListCache(pageCache, FILTER_CONTAINER_ID);
            name = listCache.getFilterContainerTitle().getLocaleValue();
            // isNotEmpty guards against a null locale value before endsWith is called.
            if (StringUtils.isNotEmpty(name) && name.endsWith("列表")) {
                name = name.substring(0, name.length() - "列表".length());
            }
        }
        return name;
    }

    /**
     * Resolves the app from the bill form id, then asks that app's form service for the page's
     * filter parameters. A FormAPICallException is wrapped in an unchecked RuntimeException.
     */
    public static String getBillFilterInfo(String bizTag, String pageId) {
        try {
            String appId = FormMserviceUtil.getAppId(bizTag);
            return FormMserviceUtil.getFilterParameter(appId, pageId, "");
        } catch (FormAPICallException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * 判断大数据视图是否还处于添加状态
     *
     * @param view 单据视图
     * @return 添加状态
     */
    public static boolean isQingViewAdded(IFormView view) {
        // Any view that is not a list view counts as not added.
        if (view instanceof ListView) {
            IPageCache pageCache = view.getPageCache();
            ListCache listCache = new ListCache(pageCache);
            return listCache.getIsQingViewAdded();
        }
        return false;
    }

    /**
     * Builds the embedded assistant card URL. Chart parameters are put first, followed by the
     * request ids, the Base64 of the reduced content JSON and a fixed iframe size with height 0.
     * The LinkedHashMap keeps that order when the parameters are appended.
     */
    public static String getEmbeddedCardUrl(Request request, AbstractContent content) {
        String cardUrl = UrlService.getDomainContextUrl() + EMBEDDED_ASSISTANT_CARD_ENTRANCE;

        Map<String, String> params = new LinkedHashMap<>(8);
        // When a CombinedContent holds several charts, each one puts the same bizTag and tag keys.
        // Later values overwrite earlier ones but keep the first insertion position.
        appendContentParams(request, content, params);
        String contentJson = JsonUtil.encodeToString(content.reduceForUrl());

        params.put(ROOT_PAGE_ID, request.getRootPageId());
        params.put(PAGE_ID, request.getPageId());
        params.put(SKILL_ID, request.getSkillId());
        params.put(SESSION_ID, request.getSessionId());
        params.put(DIALOG_ID, request.getDialogId());
        params.put(DIALOG_CONTENT, StringUtils.encodeToBase64String(contentJson));
        params.put(GAI_IFRAME_SIZE, "{\"height\":0}");

        // Each append returns a new string, so cardUrl is reassigned on every pass.
        for (Map.Entry<String, String> entry : params.entrySet()) {
            cardUrl = URLUtil.appendParamToUrl(cardUrl, entry.getKey(), entry.getValue());
        }
        return cardUrl;
    }

    /**
     * Recurses through nested CombinedContent, so charts at any depth add the chart parameters.
     * Other content kinds add nothing.
     */
    private static void appendContentParams(Request request, AbstractContent content, Map<String, String> params) {
        if (content instanceof CombinedContent) {
            ((CombinedContent) content).getContents().forEach(c -> appendContentParams(request, c, params));
        } else if (content instanceof ChartContent) {
            params.put(BIZ_TAG, getBillFormId(request.getPageId()));
            params.put(TAG, createEmbeddedChartTag(request.getPageId()));
        }
    }

    /**
     * Derives a repeatable tag from the page's Qing query: the lowercased MD5 of the page id, then
     * the JSON of the selected fields, then each filter's serialized form, in that order. The same
     * page and query give the same tag. A null context or any exception falls back to a random
     * UUID, which differs on every call.
     */
    private static String createEmbeddedChartTag(String pageId) {
        try {
            String appId = FormMserviceUtil.getAppIdByPageId(pageId);
            // The service result is cast to QingQueryContext; a failed cast is caught below like
            // any other error and leads to the UUID fallback.
            QingQueryContext qingQueryContext = (QingQueryContext) FormMserviceUtil.invokeFormService(appId, "getQingQueryContext", pageId);
            if (qingQueryContext != null) {
                StringBuilder md5Content = new StringBuilder(pageId)
                        .append(JsonUtil.encodeToString(qingQueryContext.getSelectFields()));
                // Filters are optional; without them the digest covers only the page id and the
                // selected fields.
                if (CollectionUtils.isNotEmpty(qingQueryContext.getqFilters())) {
                    qingQueryContext.getqFilters().forEach(filter -> md5Content.append(filter.toSerializedString()));
                }
                return EncryptUtil.md5(md5Content.toString().getBytes(StandardCharsets.UTF_8)).toLowerCase();
            }
        } catch (Exception e) {
            LogUtil.error("create embedded chart tag error", e);
        }
        return UUID.randomUUID().toString();
    }

    /**
     * A failure to resolve the app from the page's bill form id comes out as a GPTFlowException
     * that carries the original message.
     */
    public static String buildTableInfo(String pageId, String input) throws GPTFlowException {
        StringBuilder tableInfo = new StringBuilder();
        try {
            String bizTag = getBillFormId(pageId);
            FormMserviceUtil.getAppId(bizTag);
        } catch (FormAPICallException e) {
            throw new GPTFlowException("Get qing meta error: " + e.getMessage());
        }
        return tableInfo.toString();
    }

    /**
     * Writes one header line with the table id and display name, then one line per visible field,
     * then the dimension prompt. It recurses into sub views, so nested tables follow their parent
     * in depth-first order. A view with no items writes nothing for itself, but its sub views are
     * still visited.
     */
    private static void concatTableInfo(StringBuilder sb, MetaInfo metaInfo, DSMetaEntitySubView entitySubView, String pageId, String question) {
        if (CollectionUtils.isNotEmpty(entitySubView.getViewItems())) {
            List<DSMetaFieldItem> fields = collectFields(metaInfo, entitySubView.getViewItems());
            sb.append(
                            "数据表ID是").append(entitySubView.getName()).append("，数据表名称是").append(entitySubView.getDisplayName()).append("，下面依次显示该数据表字段的字段ID、字段名称、字段类型")
                    .append("\n");
            concatFieldsInfo(sb, metaInfo, fields);
            concatDimensionsInfo(sb, entitySubView, fields, pageId, question);
        }
        if (CollectionUtils.isNotEmpty(entitySubView.getSubViews())) {
            entitySubView.getSubViews().forEach(subView -> {
                concatTableInfo(sb, metaInfo, subView, pageId, question);
            });
        }
    }

    /**
     * Flattens direct fields and one level of field groups. It then drops fields whose name
     * metaInfo does not know (index -1) or that are marked hidden, so the index lookups in
     * concatFieldsInfo always find a position.
     */
    private static List<DSMetaFieldItem> collectFields(MetaInfo metaInfo, List<AbstractDSViewItem> viewItems) {
        List<DSMetaFieldItem> fields = new ArrayList<>();
        for (AbstractDSViewItem viewItem : viewItems) {
            if (viewItem instanceof DSMetaFieldItem) {
                fields.add((DSMetaFieldItem) viewItem);
            } else if (viewItem instanceof DSMetaFieldGroup) {
                DSMetaFieldGroup fieldGroup = (DSMetaFieldGroup) viewItem;
                fields.addAll(fieldGroup.getFields());
            }
        }
        fields.removeIf(field -> {
            int fieldIndex = metaInfo.getFieldNameIndex(field.getName());
            return fieldIndex == -1 || (boolean) metaInfo.getFieldIsHides().get(fieldIndex);
        });
        return fields;
    }

    /**
     * Emits one comma-separated line per field, with the field id, display name and data type, in
     * list order.
     */
    private static void concatFieldsInfo(StringBuilder sb, MetaInfo metaInfo, List<DSMetaFieldItem> fields) {
        for (DSMetaFieldItem fieldItem : fields) {
            int fieldIndex = metaInfo.getFieldNameIndex(fieldItem.getName());
            sb.append(fieldItem.getName()).append(",").append(metaInfo.getFieldDisplayName(fieldIndex)).append(",").append(metaInfo.getFieldDataType(fieldIndex)).append("\n");
        }
    }

    /**
     * Narrows the page's list metadata to fields that belong to this entity and are among the
     * visible Qing fields, then appends the dimension member prompt for the question. The
     * narrowing edits the fetched ListMeta's field list in place. Missing metadata adds nothing,
     * and any exception is logged so that the rest of the table text is kept.
     */
    private static void concatDimensionsInfo(StringBuilder sb, DSMetaEntitySubView entity, List<DSMetaFieldItem> fields, String pageId, String question) {
        try {
            ListMeta listMeta = ListMetaGetter.getMeta(pageId);
            if (listMeta == null) {
                return;
            }
            Set<String> qingFields = fields.stream().map(DSMetaFieldItem::getName).collect(Collectors.toSet());
            listMeta.getFields().removeIf(listField -> !entity.getName().equals(listField.getEntityName()) || !qingFields.contains(listField.getFieldName()));
            sb.append(ListMetaGetter.getDimMemberPrompt(listMeta, question));
        } catch (Exception e) {
            LogUtil.error("get dimensions prompt error", e);
        }
    }

    /**
     * Copies the session, dialog and input from the request and tags the record with the page's
     * bill form id, which is null for pages that are not list views.
     */
    public static ChatRecord buildChatRecord(Request request, AbstractContent content) {
        ChatRecord record = new ChatRecord();
        record.setSessionId(request.getSessionId());
        record.setDialogId(request.getDialogId());
        record.setInput(request.getInput());
        record.setBizTag(getBillFormId(request.getPageId()));
        record.setContent(content);
        return record;
    }

    /**
     * An empty path defaults to '/ierp', and tableId and viewInfos are added only when non-empty.
     * For example, (null, null, null) gives the entrance URL with just path=/ierp.
     */
    public static String getAskDataCardUrl(String path, String tableId, String viewInfos) {
        String cardUrl = UrlService.getDomainContextUrl() + ASK_DATA_CARD_ENTRANCE;

        Map<String, String> params = new LinkedHashMap<>(4);
        params.put(PATH, StringUtils.isNotEmpty(path) ? path : "/ierp");
        if (StringUtils.isNotEmpty(tableId)) {
            // Uses the literal key, which equals TABLE_ID.
            params.put("tableId", tableId);
        }
        if (StringUtils.isNotEmpty(viewInfos)) {
            params.put(VIEW_INFOS, viewInfos);
        }

        for (Map.Entry<String, String> entry : params.entrySet()) {
            cardUrl = URLUtil.appendParamToUrl(cardUrl, entry.getKey(), entry.getValue());
        }
        return cardUrl;
    }

    /**
     * Fixes the path to '/ierp'.
     */
    public static String getAskDataCardUrl(String tableId, String viewInfos) {
        return getAskDataCardUrl("/ierp", tableId, viewInfos);
    }

    /**
     * Ignores request, content, schemaId and themeId; only path, tableId and viewInfos reach the
     * URL.
     */
    @Deprecated
    public static String getAskDataCardUrl(Request request, AbstractContent content, String path, String schemaId,
            String themeId, String viewInfos, String tableId) {
        return getAskDataCardUrl(path, tableId, viewInfos);
    }

    /**
     * Both arguments are ignored, so the URL carries only the default path.
     */
    @Deprecated
    public static String getAskDataCardUrl(Request request, AbstractContent content) {
        return getAskDataCardUrl("/ierp", null, null);
    }

    /**
     * Only path is used, and an empty path still falls back to '/ierp'.
     */
    @Deprecated
    public static String getAskDataCardUrl(Request request, AbstractContent content, String path) {
        return getAskDataCardUrl(path, null, null);
    }
}

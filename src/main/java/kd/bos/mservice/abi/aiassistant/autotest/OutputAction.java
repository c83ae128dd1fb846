/*
 * Builds a plain-text summary of what the assistant produced for one dialog, which is sent back to
 * the automated test page. It loads list metadata for the page id passed as autoTestPageId. From
 * the stored chart record it appends the chart type, dimensions, measures and topN or sort
 * settings, and from the stored filter record it appends the filter conditions. Field full names
 * in the chart part are turned into display aliases, first from the list's query fields and then
 * from entity fields. Each part has its own try block, so a failure in one is only logged and the
 * other still adds its text.
 */
package kd.bos.mservice.abi.aiassistant.autotest;

import com.kingdee.abi.common.context.UserContext;
import com.kingdee.abi.common.dao.IDBExecutor;
import com.kingdee.abi.common.dao.ITransactionManagement;
import com.kingdee.abi.core.external.model.Attribute;
import com.kingdee.abi.core.external.model.Dimension;
import com.kingdee.abi.core.external.model.Measure;
import com.kingdee.abi.core.external.model.View;
import com.kingdee.abi.util.CollectionUtils;
import com.kingdee.abi.util.JsonUtil;
import com.kingdee.abi.util.LogUtil;
import com.kingdee.abi.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.form.IFormView;
import kd.bos.mservice.abi.aiassistant.autotest.model.ParamConstant;
import kd.bos.mservice.abi.aiassistant.domain.ChatRecordDomain;
import kd.bos.mservice.abi.aiassistant.model.ChatRecord;
import kd.bos.mservice.abi.aiassistant.model.content.AbstractContent;
import kd.bos.mservice.abi.aiassistant.model.content.ChartContent;
import kd.bos.mservice.abi.aiassistant.model.content.FilterContent;
import kd.bos.mservice.abi.aiassistant.model.filter.FormFilterItem;
import kd.bos.mservice.abi.data.model.EntityField;
import kd.bos.mservice.abi.data.util.CommonEntityHelper;
import kd.bos.mservice.abishared.ai.action.AbstractGPTFormAction;
import kd.bos.mservice.abishared.ai.action.exception.GPTFlowException;
import kd.bos.mservice.abishared.ai.action.model.Request;
import kd.bos.mservice.abishared.ai.action.model.Response;
import kd.bos.mservice.abishared.ai.listmeta.ListMetaGetter;
import kd.bos.mservice.abishared.ai.listmeta.model.EntityInfo;
import kd.bos.mservice.abishared.ai.listmeta.model.ListField;
import kd.bos.mservice.abishared.ai.listmeta.model.ListMeta;
import kd.bos.mservice.abishared.common.db.DBExecutorImpl;
import kd.bos.mservice.abishared.common.db.TransactionManagementImpl;
import kd.bos.mvc.SessionManager;

public class OutputAction extends AbstractGPTFormAction {
    @Override
    protected Response invoke(Request request) throws GPTFlowException {
        String dialogId = request.getDialogId();
        String autoTestPageId = request.getParam(ParamConstant.AUTO_TEST_PAGE_ID);
        // The list metadata supplies the aliases that getFieldAlias uses for the chart part.
        ListMeta listMeta = ListMetaGetter.getMeta(autoTestPageId);
        // query ChatRecord Table
        ChatRecordDomain chatRecordDomain = getChatRecordDomain();
        StringBuilder answer = new StringBuilder();
        // get chart info
        try {
            ChartContent chartContent = chatRecordDomain.getChartContent(dialogId);
            LogUtil.info("outputaction chart:" + JsonUtil.encodeToString(chartContent));
            List<View> views = chartContent.getViews();
            if (CollectionUtils.isNotEmpty(views)) {
                // Only the first view is described, and any further views are ignored.
                View view = views.get(0);
                collectChartAnswer(answer, view, listMeta, autoTestPageId);
            }
        } catch (Exception e) {
            LogUtil.error(e);
        }
        // get filter info
        try {
            // A null record, or content that is not a FilterContent, makes the next lines throw
            // into the catch below.
            ChatRecord record = getChatRecordDomain().getRecord(dialogId, AbstractContent.ContentType.FILTER);
            FilterContent filterContent = (FilterContent) record.getContent();
            collectFilterAnswer(answer, filterContent);
            LogUtil.info("outputaction filter:" + JsonUtil.encodeToString(filterContent));
        } catch (Exception e) {
            LogUtil.error(e);
        }
        // 返回给autoTestPage
        Response response = Response.success(answer.toString());
        return response;
    }

    /**
     * Creates a ChatRecordDomain from the current user context and the shared DB executor and
     * transaction manager instances.
     */
    private ChatRecordDomain getChatRecordDomain() {
        UserContext userContext = UserContext.getCurrent();
        IDBExecutor dbExecutor = DBExecutorImpl.getInstance();
        ITransactionManagement tx = TransactionManagementImpl.getInstance();
        return new ChatRecordDomain(userContext, dbExecutor, tx);
    }

    /**
     * Appends text such as
     * chartType:T;dimension:A,B;measure:C(X);attr:topN:5,sortField:C,sortAscend:false, where T is
     * the view type, X is the aggregation enum name and field names are replaced by aliases.
     */
    private void collectChartAnswer(StringBuilder answer, View view, ListMeta listMeta, String pageId) {
        int dimCount = view.getDimensionCount();
        answer.append("chartType:");
        answer.append(view.getViewType());
        answer.append(";");
        // The prefix is written only before the first item. Items are joined with commas and the
        // last one ends with a semicolon, so aliases A and B give dimension:A,B; and zero
        // dimensions add nothing.
        for (int i = 0; i < dimCount; i++) {
            if (i == 0) {
                answer.append("dimension:");
            }
            Dimension dim = view.getDimension(i);
            answer.append(getFieldAlias(pageId, dim.getFieldFullName(), listMeta));
            if (i < dimCount - 1) {
                answer.append(",");
            } else {
                answer.append(";");
            }
        }
        int measureCount = view.getMeasureCount();
        for (int i = 0; i < measureCount; i++) {
            if (i == 0) {
                answer.append("measure:");
            }
            Measure measure = view.getMeasure(i);
            answer.append(getFieldAlias(pageId, measure.getFieldFullName(), listMeta));
            answer.append("(");
            // The enum constant name of the aggregation goes in brackets after the measure alias.
            answer.append(measure.getAggregation().name());
            answer.append(")");

            if (i < measureCount - 1) {
                answer.append(",");
            } else {
                answer.append(";");
            }
        }
        // Attribute parts end in commas, not a semicolon. Without an attribute, the chart text
        // ends after the measures.
        Attribute attr = view.getAttribute();
        if (attr != null) {
            answer.append("attr:");
            Integer topN = attr.getTopN();
            if (topN != null) {
                answer.append("topN:");
                answer.append(topN);
                answer.append(",");
            }
            String sortFieldFullName = attr.getSortByField();
            // The sort direction is written only when a sort field is set.
            if (sortFieldFullName != null) {
                answer.append("sortField:");
                answer.append(getFieldAlias(pageId, sortFieldFullName, listMeta));
                answer.append(",");
                boolean sortAscend = attr.getSortAscend();
                answer.append("sortAscend:");
                answer.append(sortAscend);
                answer.append(",");
            }
        }
    }

    /**
     * Appends text such as filter:f1 op v1,v2,f2 op;. It uses the raw field name, not an alias,
     * and an empty filter list adds nothing.
     */
    private void collectFilterAnswer(StringBuilder answer, FilterContent filterContent) {
        List<FilterContent.FilterModel> filters = filterContent.getFilters();
        if (CollectionUtils.isEmpty(filters)) {
            return;
        }
        answer.append("filter:");
        for (int i = 0; i < filters.size(); i++) {
            FilterContent.FilterModel filter = filters.get(i);
            answer.append(filter.getFieldName());
            FormFilterItem filterItem = filter.getFilterItem();
            answer.append(" ");
            // 用运算符
            answer.append(filterItem.getOperator().getMLS());
            List<String> values = filterItem.getValues();
            if (CollectionUtils.isNotEmpty(values)) {
                // The values follow one space after the operator and are separated by commas. An
                // item with no values ends at the operator text.
                for (int j = 0; j < values.size(); j++) {
                    if (j == 0) {
                        answer.append(" ");
                    }
                    answer.append(values.get(j));
                    if (j < values.size() -1) {
                        answer.append(",");
                    }
                }
            }
            // Conditions are separated by commas, and the last one closes the filter text with a
            // semicolon.
            if (i < filters.size() - 1) {
                answer.append(",");
            } else {
                answer.append(";");
            }
        }
    }

    /**
     * Maps a full field name of the form entity.field to a display name. It tries the list's query
     * fields, then the entity fields, and returns the full name unchanged when neither yields a
     * non-empty name.
     */
    private String getFieldAlias(String pageId, String fieldFullName, ListMeta listMeta) {
        // 先从查询方案字段取
        List<ListField> fields = listMeta.getFields();
        if (CollectionUtils.isNotEmpty(fields)) {
            for (ListField field : fields) {
                // The entity name and the field name are joined with a dot, so entity bill and
                // field amount match bill.amount. The first match wins.
                String fullName = field.getEntityName() + "." + field.getFieldName();
                if (fullName.equals(fieldFullName)) {
                    return field.getAlias();
                }
            }
        }

        // 再从实体里取
        List<EntityInfo> entityInfos = listMeta.getEntityInfos();
        if (CollectionUtils.isEmpty(entityInfos)) {
            return fieldFullName;
        }
        String entityNumber = "";
        List<String> entryEntityNames = new ArrayList<String>();
        // Entities that have a parent id are entry entities. An entity without one is taken as the
        // main entity, and if several lack a parent, the last one seen is used.
        for (EntityInfo entityInfo : entityInfos) {
            if (StringUtils.isNotEmpty(entityInfo.getParentId())) {
                entryEntityNames.add(entityInfo.getEntityId());
            } else {
                entityNumber = entityInfo.getEntityId();
            }
        }
        // The app id is read from the show parameters of the form view that the current session
        // holds under the test page id.
        IFormView formView = SessionManager.getCurrent().getViewNoPlugin(pageId);
        String appId = formView.getFormShowParameter().getAppId();
        List<EntityField> entityFields = CommonEntityHelper.queryEntityFields(entityNumber, appId, entryEntityNames);
        if (CollectionUtils.isEmpty(entityFields)) {
            return fieldFullName;
        }
        // A later entity field with the same full name overwrites an earlier one in the map.
        Map<String, String> fullNameAliasMap = new HashMap<String, String>(entityFields.size());
        for (EntityField entityField : entityFields) {
            fullNameAliasMap.put(entityField.getFullFieldName(), entityField.getDisplayName());
        }
        String alias = fullNameAliasMap.get(fieldFullName);
        // An empty or missing display name falls back to the full name.
        return StringUtils.isEmpty(alias) ? fieldFullName : alias;
    }
}

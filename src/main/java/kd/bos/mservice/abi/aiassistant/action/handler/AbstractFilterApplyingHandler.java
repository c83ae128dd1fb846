/*
 * Applies AI-generated list filters, read from a dialog's chat record, to a bill list page and
 * reports the outcome with a card. prepare returns a processing message. handle loads the filter
 * content and applies it through the subclass only after a successful conversion. Subclasses
 * decide how filters reach the form and whether re-filtering is offered, may override the dialog
 * id, and can use getListFilters to turn stored filter models into list filters.
 */
package kd.bos.mservice.abi.aiassistant.action.handler;

import com.kingdee.abi.common.context.UserContext;
import com.kingdee.abi.common.dao.IDBExecutor;
import com.kingdee.abi.common.dao.ITransactionManagement;
import com.kingdee.abi.util.CollectionUtils;
import com.kingdee.abi.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import kd.bos.mservice.abi.aiassistant.domain.ChatRecordDomain;
import kd.bos.mservice.abi.aiassistant.model.ChatRecord;
import kd.bos.mservice.abi.aiassistant.model.MessageEnum;
import kd.bos.mservice.abi.aiassistant.model.content.AbstractContent;
import kd.bos.mservice.abi.aiassistant.model.content.FilterContent;
import kd.bos.mservice.abi.aiassistant.model.filter.ListFilterConverter;
import kd.bos.mservice.abi.aiassistant.util.AssistantUtils;
import kd.bos.mservice.abishared.ai.action.exception.GPTFlowException;
import kd.bos.mservice.abishared.ai.action.handler.AbstractFlowHandler;
import kd.bos.mservice.abishared.ai.action.model.Request;
import kd.bos.mservice.abishared.ai.action.model.Response;
import kd.bos.mservice.abishared.ai.listmeta.filter.ListFilter;
import kd.bos.mservice.abishared.common.db.DBExecutorImpl;
import kd.bos.mservice.abishared.common.db.TransactionManagementImpl;

/**
 * 筛选条件应用到单据列表
 */
public abstract class AbstractFilterApplyingHandler extends AbstractFlowHandler {

    @Override
    public Response prepare(Request request) {
        return Response.processing(MessageEnum.FILTERING_BILL_LIST.getMessage());
    }

    @Override
    public Response handle(Request request) throws GPTFlowException {
        FilterContent filterContent = this.getFilterContent(request);
        // Starts from the not-converted message and switches to the completed one, formatted with
        // the bill form name, only when a conversion succeeded.
        String message = MessageEnum.FILTER_BILL_LIST_NOT_CONVERTED.getMessage();
        if (filterContent.hasSuccessConverted()) {
            message = String.format(MessageEnum.FILTER_BILL_LIST_COMPLETED.getMessage(),
                AssistantUtils.getBillFormName(request.getPageId()));
            this.filterApplyingToForm(request.getPageId(), filterContent);
        }

        Response response = Response.success(message);
        // The card is attached whenever the content holds filters, even if none converted.
        if (CollectionUtils.isNotEmpty(filterContent.getFilters())) {
            response.setCardUrl(AssistantUtils.getEmbeddedCardUrl(request, filterContent));
        }

        return response;
    }

    /**
     * Package-private, so implementations must sit in this package.
     */
    abstract void filterApplyingToForm(String pageId, FilterContent filterContent);

    abstract boolean isShowReFilter(String pageId);

    protected String getDialogId(Request request) {
        return request.getDialogId();
    }

    private FilterContent getFilterContent(Request request) throws GPTFlowException {
        String dialogId = this.getDialogId(request);
        // Without a dialog id no record is read, and a new FilterContent is used instead.
        if (StringUtils.isEmpty(dialogId)) {
            return new FilterContent();
        }

        ChatRecord record = this.getChatRecordDomain().getRecord(dialogId, AbstractContent.ContentType.FILTER);

        // The FILTER record's content is cast to FilterContent, and the re-filter flag for this
        // page is set on it before it is returned.
        FilterContent filterContent = (FilterContent)record.getContent();
        filterContent.setShowReFilter(this.isShowReFilter(request.getPageId()));
        return filterContent;
    }

    private ChatRecordDomain getChatRecordDomain() {
        // A new domain object is built on each call from the current user context and the shared
        // executor and transaction instances.
        UserContext userContext = UserContext.getCurrent();
        IDBExecutor dbExecutor = DBExecutorImpl.getInstance();
        ITransactionManagement tx = TransactionManagementImpl.getInstance();
        return new ChatRecordDomain(userContext, dbExecutor, tx);
    }

    protected List<ListFilter> getListFilters(String pageId, FilterContent filterContent) {
        // Returns null when nothing converted; otherwise it returns a list, which may be empty.
        if (!filterContent.hasSuccessConverted()) {
            return null;
        }

        List<FilterContent.FilterModel> filterModels = filterContent.getFilters();
        List<ListFilter> listFilters = new ArrayList<>(filterModels.size());
        for (FilterContent.FilterModel filterModel : filterModels) {
            // Only models that succeeded and are not marked for removal become list filters, so
            // three successful models with one removal yield two.
            if (filterModel.isSuccess() && !filterModel.isRemoveFilter()) {
                ListFilter listFilter = ListFilterConverter.convert(pageId, filterModel.getFilterItem());
                listFilters.add(listFilter);
            }
        }
        return listFilters;
    }

}

/*
 * Turns the filter JSON array that an earlier step stored in the session for this dialog into a
 * FilterContent, and saves that content as a chat record. handle reads the array and decodes each
 * element into a FormFilterItem. It checks each item against the page's list metadata, then
 * collapses several date filters on the same field into one BETWEEN range. Errors are caught at
 * each level: a bad element is dropped, a bad array leaves the content's filters unset, and a
 * failed merge keeps the unmerged list, so only the save step can end handle with an error.
 */
package kd.bos.mservice.abi.aiassistant.action.handler;

import com.kingdee.abi.common.context.UserContext;
import com.kingdee.abi.common.dao.IDBExecutor;
import com.kingdee.abi.common.dao.ITransactionManagement;
import com.kingdee.abi.common.session.SessionUtil;
import com.kingdee.abi.util.CollectionUtils;
import com.kingdee.abi.util.JsonUtil;
import com.kingdee.abi.util.LogUtil;
import com.kingdee.abi.util.StringUtils;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.mservice.abi.aiassistant.domain.ChatRecordDomain;
import kd.bos.mservice.abi.aiassistant.model.ChatRecord;
import kd.bos.mservice.abi.aiassistant.model.MessageEnum;
import kd.bos.mservice.abi.aiassistant.model.content.FilterContent;
import kd.bos.mservice.abi.aiassistant.model.filter.FilterType;
import kd.bos.mservice.abi.aiassistant.model.filter.FormFilterItem;
import kd.bos.mservice.abi.aiassistant.model.filter.Operator;
import kd.bos.mservice.abi.aiassistant.util.AssistantUtils;
import kd.bos.mservice.abi.aiassistant.util.DateRangeUtils;
import kd.bos.mservice.abi.aiassistant.validator.FormFilterValidator;
import kd.bos.mservice.abishared.ai.action.exception.GPTFlowException;
import kd.bos.mservice.abishared.ai.action.handler.AbstractFlowHandler;
import kd.bos.mservice.abishared.ai.action.model.Request;
import kd.bos.mservice.abishared.ai.action.model.Response;
import kd.bos.mservice.abishared.ai.listmeta.ListMetaGetter;
import kd.bos.mservice.abishared.ai.listmeta.model.ListMeta;
import kd.bos.mservice.abishared.common.db.DBExecutorImpl;
import kd.bos.mservice.abishared.common.db.TransactionManagementImpl;

import org.json.JSONArray;
import org.json.JSONObject;

public class FilterConvertingHandler extends AbstractFlowHandler {

	/**
	 * Only marks the request as prepared and reports the generating-filter progress message; the
	 * conversion itself runs in handle.
	 */
	@Override
	public Response prepare(Request request) {
		// 修改消息
		this.setPrepared(request);
		return Response.processing(MessageEnum.GENERATING_FILTER_CONTENT.getMessage());
	}

	/**
	 * The record is saved even when conversion produced no filters, so each turn leaves a record;
	 * a failure from the save is the only error that escapes.
	 */
	@Override
	public Response handle(Request request) throws GPTFlowException {
		// 过滤条件json转换为过滤条件对象，可能存在部分过滤有问题，只展示正确的过滤
		FilterContent filterContent = answerFilterConvertToFilterContent(request);

		// 进入保存流程进行问答记录保存
		this.saveFilterContent(request, filterContent);

		// 无需返回内容，返回处理中即可
		return Response.processing("");
	}

	/**
	 * 将过滤JSON转换为过滤条件对象
	 * @param request 请求
	 * @return 过滤内容
	 */
	private FilterContent answerFilterConvertToFilterContent(Request request) {
		FilterContent filterContent = new FilterContent();

		// 获取过滤条件json
		String filterJson = this.getFilters(request);

		// A metadata failure is logged, not thrown, and an empty ListMeta is put in its place so
		// that validation still runs rather than meeting a null.
		ListMeta meta = null;
		try {
			// 获取当前页面的元数据
			meta = ListMetaGetter.getMeta(request.getPageId());
		} catch (Exception e) {
			LogUtil.error("get meta error,pageId:" + request.getPageId() + "input:" + request.getInput(), e);
		}
		if (meta == null) {
			meta = new ListMeta(); // 为避免异常，返回空的meta对象
		}
		try {
			// Parsing sits in the outer try: JSON that cannot be parsed skips every item and
			// leaves the filters unset on the returned content.
			JSONArray array = new JSONArray(filterJson);
			List<FilterContent.FilterModel> filterModels = new ArrayList<>(array.length());

			for (int i = 0; i < array.length(); i++) {
				// 使用JsonUtil来转换
				JSONObject filterItemJson = array.getJSONObject(i);
				// Per-element try: an element that fails to decode or validate is logged at warn
				// level and skipped, so the rest of the array still applies.
				try {
					FormFilterItem formFilterItem = (FormFilterItem) JsonUtil.decodeFromString(filterItemJson.toString(), FormFilterItem.class);

					// The validator's model is kept whatever its outcome; unsuccessful models stay
					// in the list and pass through the date merge unchanged.
					FilterContent.FilterModel filterModel = FormFilterValidator.validateFilterItem(formFilterItem, meta);
					filterModels.add(filterModel);

				} catch (Exception e) {
					LogUtil.warn("form filter convert error:" + filterItemJson.toString() + ", message:" + e.getMessage());
				}
			}
			filterContent.setFilters(this.mergeDateRangesByFieldName(filterModels));
		} catch (Exception e) {
			LogUtil.error("form filter json error:" + filterJson, e);
		}

		return filterContent;
	}

	/**
	 * 按照字段名进行分组合并日期范围
	 *
	 * @param filterModels 过滤条件集合
	 * @return 合并后的过滤条件集合
	 */
	private List<FilterContent.FilterModel> mergeDateRangesByFieldName(List<FilterContent.FilterModel> filterModels) {
		// Empty input is returned as it is.
		if (CollectionUtils.isEmpty(filterModels)) {
			return filterModels;
		}

		// 没有日期字段，直接返回
		if (!containsDateFilter(filterModels)){
			return filterModels;
		}

		// Non-date and unsuccessful models keep their relative order at the front; merged date
		// filters are appended after them in HashMap iteration order, so the order across date
		// fields is not fixed.
		List<FilterContent.FilterModel> result = new ArrayList<>(filterModels.size());
		try {
			// 将日期字段分组
			Map<String, List<FilterContent.FilterModel>> grouped = new HashMap<>();
			for (FilterContent.FilterModel filterModel : filterModels) {
				if (filterModel.isSuccess() && FilterType.DATE == filterModel.getFilterType()) {
					// Grouping is by field name, so each date field gets its own range, and every
					// group holds at least one model.
					grouped.computeIfAbsent(filterModel.getFieldName(), k -> new ArrayList<>()).add(filterModel);
				} else {
					result.add(filterModel);
				}
			}

			// 按字段名组合成BETWEEN
			for (Map.Entry<String, List<FilterContent.FilterModel>> entry : grouped.entrySet()) {
				List<FilterContent.FilterModel> value = entry.getValue();
				result.add(this.mergeSingleFieldDateRanges(value));
			}

		} catch (Exception e) {
			// Any exception while merging, such as a date string that will not parse, falls back
			// to the original list, so the user sees the unmerged filters rather than none.
			LogUtil.error("merge date error", e);
			return filterModels;
		}

		return result;
	}

	/**
	 * Uses the same test as the grouping loop and runs first, so lists without a successful date
	 * filter skip the grouping work.
	 */
	private boolean containsDateFilter(List<FilterContent.FilterModel> filterModels) {
		for (FilterContent.FilterModel filterModel : filterModels) {
			if (filterModel.isSuccess() && FilterType.DATE == filterModel.getFilterType()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 合并日期范围
	 * <p>
	 * 1. 只有一个返回自身 <br>
	 * 2. 有多个则取最早的开始日期和最晚的结束日期，合并为一个BETWEEN返回
	 *
	 * @param filterModels 单字段的日期范围
	 * @return 日期范围
	 */
	private FilterContent.FilterModel mergeSingleFieldDateRanges(List<FilterContent.FilterModel> filterModels) {
		// The caller's groups always hold at least one model, so a lone filter is returned
		// unchanged and keeps its own operator.
		if (filterModels.size() <= 1) {
			return filterModels.get(0);
		}

		// Values must be in yyyy-MM-dd form; any other form makes LocalDate.parse throw, and the
		// caller's catch then keeps the unmerged list.
		DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd");
		LocalDate minDate = null;
		LocalDate maxDate = null;

		for (FilterContent.FilterModel filterModel : filterModels) {
			Operator operator = filterModel.getOperator();
			List<String> values = filterModel.getValues();

			LocalDate start, end;
			// EQUAL counts as a one-day range, while BETWEEN takes its first two values as start
			// and end.
			if (Operator.EQUAL == operator) {
				LocalDate equalDate = LocalDate.parse(values.get(0), formatter);
				start = end = equalDate;
			} else if (Operator.BETWEEN == operator) {
				start = LocalDate.parse(values.get(0), formatter);
				end = LocalDate.parse(values.get(1), formatter);
			} else {
				// 其他操作符按其对应的日期范围计算
				DateRangeUtils.DateRange dateRange = DateRangeUtils.getDateRangeByOperator(operator);
				start = dateRange.getStart();
				end = dateRange.getEnd();
			}

			// 更新最小和最大日期
			if (minDate == null || start.isBefore(minDate)) {
				minDate = start;
			}
			if (maxDate == null || end.isAfter(maxDate)) {
				maxDate = end;
			}
		}

		// 所有日期处理完成后，创建一个新的日期范围过滤器
		return crateDateRangeFilter(filterModels.get(0).getFieldName(), minDate, maxDate, formatter);
	}

	/**
	 * Formats both ends back to yyyy-MM-dd and wraps them in a new successful DATE BETWEEN item
	 * for the field; the models that were merged are dropped.
	 */
	private FilterContent.FilterModel crateDateRangeFilter(String fieldName, LocalDate minDate, LocalDate maxDate, DateTimeFormatter formatter) {
		String startDate = minDate.format(formatter);
		String endDate = maxDate.format(formatter);
		FormFilterItem filterItem = new FormFilterItem(fieldName, Operator.BETWEEN, Arrays.asList(startDate, endDate), FilterType.DATE);
		return FilterContent.FilterModel.success(filterItem);
	}

	/**
	 * 获取过滤JSON数组字符串
	 *
	 * @param request 请求对象
	 * @return json数组字符串
	 */
	private String getFilters(Request request) {
		// 获取问答结果
		String filters = SessionUtil.get("abi.ai.action.current.filter.answer." + request.getDialogId());
		// A missing or blank session value becomes an empty array, which yields content with an
		// empty filter list.
		if (StringUtils.isBlank(filters)) {
			filters = "[]";
		}
		return filters;
	}

	/**
	 * 将过滤内容保存为问答记录
	 *
	 * @param request 请求对象
	 * @param filterContent 过滤内容
	 * @throws GPTFlowException 保存失败
	 */
	private void saveFilterContent(Request request, FilterContent filterContent) throws GPTFlowException {
		// 由请求对象构建对话明细记录
		ChatRecord chatRecord = AssistantUtils.buildChatRecord(request, filterContent);

		// 调用domain进行数据对象的保存
		this.getChatRecordDomain().saveOrUpdateRecord(chatRecord);
	}

	/**
	 * A new domain is built on each call from the current user's context and the shared executor
	 * and transaction instances; nothing is kept on the handler.
	 */
	private ChatRecordDomain getChatRecordDomain() {
		UserContext userContext = UserContext.getCurrent();
		IDBExecutor dbExecutor = DBExecutorImpl.getInstance();
		ITransactionManagement tx = TransactionManagementImpl.getInstance();
		return new ChatRecordDomain(userContext, dbExecutor, tx);
	}
}

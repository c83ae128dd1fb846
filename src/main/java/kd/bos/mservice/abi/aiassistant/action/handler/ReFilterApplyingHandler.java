/*
 * Applies converted filters as a full replacement of the page's list filters and never offers a
 * further re-filter. The dialog id comes from UserChatType for the RE_FILTER type and the
 * request's session id.
 */
package kd.bos.mservice.abi.aiassistant.action.handler;

import com.kingdee.abi.util.CollectionUtils;
import com.kingdee.abi.util.LogUtil;

import java.util.List;

import kd.bos.mservice.abi.aiassistant.model.UserChatType;
import kd.bos.mservice.abi.aiassistant.model.content.FilterContent;
import kd.bos.mservice.abishared.ai.action.model.Request;
import kd.bos.mservice.abishared.ai.listmeta.filter.ListFilter;
import kd.bos.mservice.abishared.ai.listmeta.filter.ListFilterSetter;

public class ReFilterApplyingHandler extends AbstractFilterApplyingHandler {

	@Override
	void filterApplyingToForm(String pageId, FilterContent filterContent) {
		// 进行过滤应用
		try {
			List<ListFilter> listFilters = this.getListFilters(pageId, filterContent);

			// An empty result leaves the page's existing filters in place rather than clearing
			// them.
			if (CollectionUtils.isEmpty(listFilters)) {
				// 如果没有过滤，那么不做处理直接退出
				return;
			}
			// 使用新来替换老的
			ListFilterSetter.setListFilter(pageId, listFilters, true);
		} catch (Exception e) {
			LogUtil.error("embedded ai analysis set list filter failed", e);
		}
	}

	@Override
	protected boolean isShowReFilter(String pageId) {
		// 重新过滤不显示
		return false;
	}

	@Override
	protected String getDialogId(Request request) {
		String sessionId = request.getSessionId();
		// The id is looked up by chat type and session, not read from the request's own dialog
		// field.
		return UserChatType.popChatDialogId(UserChatType.RE_FILTER, sessionId);
	}

}

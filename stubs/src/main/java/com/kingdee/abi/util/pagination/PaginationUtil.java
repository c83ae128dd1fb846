// Stand-in for the engine's paging: a missing or non-positive size becomes 10, the page is kept between 1 and the last;
// one page of a list as the engine's paged list requests answer it.
package com.kingdee.abi.util.pagination;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PaginationUtil {
	private static final int DEFAULT_PAGE_SIZE = 10;

	public static PaginationRequestData getCorrectRequestData(Integer totalRow, Integer targetPage, Integer pageSize) {
		int total = totalRow == null ? 0 : totalRow;
		int size = pageSize == null || pageSize < 1 ? DEFAULT_PAGE_SIZE : pageSize;
		int lastPage = Math.max(1, (total + size - 1) / size);
		int page = targetPage == null || targetPage < 1 ? 1 : Math.min(targetPage, lastPage);
		return new PaginationRequestData(total, page, size);
	}

	/**
	 * Without page and size the whole list as "data"; else the page (kept in range) as "data", with "totalRow",
	 * "currentPage" and "pageSize".
	 */
	public static Map<String, Object> toPage(List<?> rows, Integer targetPage, Integer pageSize) {
		Map<String, Object> page = new HashMap<>();
		if (targetPage == null || pageSize == null) {
			page.put("data", rows);
			return page;
		}
		PaginationRequestData requestData = getCorrectRequestData(rows.size(), targetPage, pageSize);
		int from = requestData.getOffSet();
		page.put("data", new ArrayList<>(rows.subList(from, Math.min(rows.size(), from + requestData.getPageSize()))));
		page.put("totalRow", requestData.getTotalRow());
		page.put("currentPage", requestData.getTargetPage());
		page.put("pageSize", requestData.getPageSize());
		return page;
	}
}

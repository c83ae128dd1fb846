// Stand-in for the engine's paging: a missing or non-positive size becomes 10, the page is kept between 1 and the last.
package com.kingdee.abi.util.pagination;

public class PaginationUtil {
	private static final int DEFAULT_PAGE_SIZE = 10;

	public static PaginationRequestData getCorrectRequestData(Integer totalRow, Integer targetPage, Integer pageSize) {
		int total = totalRow == null ? 0 : totalRow;
		int size = pageSize == null || pageSize < 1 ? DEFAULT_PAGE_SIZE : pageSize;
		int lastPage = Math.max(1, (total + size - 1) / size);
		int page = targetPage == null || targetPage < 1 ? 1 : Math.min(targetPage, lastPage);
		return new PaginationRequestData(total, page, size);
	}
}

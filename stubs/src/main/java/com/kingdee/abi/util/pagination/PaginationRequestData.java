// Stand-in for the engine's page request, corrected against the total: page, size, offset and total.
package com.kingdee.abi.util.pagination;

public class PaginationRequestData {
	private final int totalRow;

	private final int targetPage;

	private final int pageSize;

	public PaginationRequestData(int totalRow, int targetPage, int pageSize) {
		this.totalRow = totalRow;
		this.targetPage = targetPage;
		this.pageSize = pageSize;
	}

	public int getTotalRow() {
		return totalRow;
	}

	public int getTargetPage() {
		return targetPage;
	}

	public int getPageSize() {
		return pageSize;
	}

	public int getOffSet() {
		return (targetPage - 1) * pageSize;
	}
}

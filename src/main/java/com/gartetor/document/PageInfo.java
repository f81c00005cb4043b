/*
 * Plain holder for a list answer's paging. Both fields are private, start at 0 and change only
 * through their setters.
 */
package com.gartetor.document;

/**
 * The paging of a list answer: the page size and the number of entries in the list.
 */
public class PageInfo {

	private int pageSize;
	private int totalCount;

	public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public int getTotalCount() {
		return totalCount;
	}

	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}
}

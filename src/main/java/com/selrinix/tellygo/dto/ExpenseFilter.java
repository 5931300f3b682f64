/*
 * Carries a page position, a page size and six optional sort settings as one Serializable object
 * with plain getters and setters. The paging values are primitive ints, so they read as 0 when
 * never set. Each sort setting is a boxed Integer that stays null until set.
 */
package com.selrinix.tellygo.dto;

import java.io.Serializable;

public class ExpenseFilter implements Serializable {

	/**
	 * Primitive, so an unset page is 0, and a reader cannot tell an unset page from one set to 0.
	 */
	private int page;

	private int pageSize;

	/**
	 * Boxed, so null means no sort was chosen for that column; what a given number means is left
	 * to the code that reads it.
	 */
	private Integer customerSortType;

	private Integer logoSortType;

	private Integer companySortType;

	private Integer dateSortType;

	private Integer amountSortType;
	
	private Integer expenseSortType;

	public Integer getCustomerSortType() {
		return customerSortType;
	}

	public void setCustomerSortType(Integer customerSortType) {
		this.customerSortType = customerSortType;
	}

	public int getPage() {
		return page;
	}

	public void setPage(int page) {
		this.page = page;
	}

	public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public Integer getLogoSortType() {
		return logoSortType;
	}

	public void setLogoSortType(Integer logoSortType) {
		this.logoSortType = logoSortType;
	}

	public Integer getCompanySortType() {
		return companySortType;
	}

	public void setCompanySortType(Integer companySortType) {
		this.companySortType = companySortType;
	}

	public Integer getDateSortType() {
		return dateSortType;
	}

	public void setDateSortType(Integer dateSortType) {
		this.dateSortType = dateSortType;
	}

	public Integer getAmountSortType() {
		return amountSortType;
	}

	public void setAmountSortType(Integer amountSortType) {
		this.amountSortType = amountSortType;
	}

	public Integer getExpenseSortType() {
		return expenseSortType;
	}

	public void setExpenseSortType(Integer expenseSortType) {
		this.expenseSortType = expenseSortType;
	}

}

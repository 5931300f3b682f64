/*
 * Holds five optional Integer sort settings for JSON transfer, the same sort fields as
 * ExpenseFilter minus the customer sort and the paging. Unknown incoming properties are ignored,
 * and settings left null are omitted when written.
 */
package com.selrinix.tellygo.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonInclude.Include;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(value = Include.NON_NULL)
public class FilterBean {
	

	/**
	 * Boxed so a property missing from the JSON input stays null; how any number orders results is
	 * decided by the code that reads it.
	 */
	private Integer logoSortType;

	private Integer companySortType;

	private Integer dateSortType;

	private Integer amountSortType;

	private Integer expenseSortType;
	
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

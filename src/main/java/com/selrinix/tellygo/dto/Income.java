/*
 * Holds one income record mapped by Jackson. Unknown fields are ignored and null boxed fields are
 * omitted on writing. It has the same id, business type id, expense type id, amount, date,
 * description and type fields as Expense. Where Expense has company it has customer, and it has no
 * completion, receipt or location fields. It implements Serializable, so it can travel as a
 * Serializable extra in an Intent or Bundle.
 */
package com.selrinix.tellygo.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonInclude.Include;

import java.io.Serializable;

/**
 * One income; type is 1 business or 2 private.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(value = Include.NON_NULL)
public class Income implements Serializable {

	private Long incomeId;

	private Long businessTypeId;

	private Long expenseTypeId;

	/**
	 * This is boxed, so an absent amount is null, not 0. Unboxing it without a check throws
	 * NullPointerException.
	 */
	private Double amount;

	/**
	 * Plain text. The format comes from whatever the server sends.
	 */
	private String date;

	private String description;

	private String customer;

	private Integer type;

	public Long getIncomeId() {
		return incomeId;
	}

	public void setIncomeId(Long incomeId) {
		this.incomeId = incomeId;
	}

	public Long getBusinessTypeId() {
		return businessTypeId;
	}

	public void setBusinessTypeId(Long businessTypeId) {
		this.businessTypeId = businessTypeId;
	}

	public Long getExpenseTypeId() {
		return expenseTypeId;
	}

	public void setExpenseTypeId(Long expenseTypeId) {
		this.expenseTypeId = expenseTypeId;
	}

	public Double getAmount() {
		return amount;
	}

	public void setAmount(Double amount) {
		this.amount = amount;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getCustomer() {
		return customer;
	}

	public void setCustomer(String customer) {
		this.customer = customer;
	}

	public Integer getType() {
		return type;
	}

	public void setType(Integer type) {
		this.type = type;
	}

}

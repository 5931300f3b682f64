/*
 * Adds list-only fields to Expense. As a subclass, its JSON also carries every Expense field, and
 * unknown fields are ignored. Null boxed fields are left out when the object is written.
 */
package com.selrinix.tellygo.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonInclude.Include;

import java.io.Serializable;

/**
 * An expense as the lists show it: the type's name, the creation time and a delete flag.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(value = Include.NON_NULL)
public class ExpenseResponse extends Expense implements Serializable {

	private String expenseName;

	private String createdTime;

	/**
	 * This is a primitive, so it defaults to false when the JSON lacks it and is always written.
	 */
	private boolean deleteMode;

	public String getExpenseName() {
		return expenseName;
	}

	public void setExpenseName(String expenseName) {
		this.expenseName = expenseName;
	}

	public String getCreatedTime() {
		return createdTime;
	}

	public void setCreatedTime(String createdTime) {
		this.createdTime = createdTime;
	}

	public boolean isDeleteMode() {
		return deleteMode;
	}

	public void setDeleteMode(boolean deleteMode) {
		this.deleteMode = deleteMode;
	}

}

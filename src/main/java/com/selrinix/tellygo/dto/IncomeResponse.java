/*
 * Extends Income with a deleteMode flag and an expense name for JSON responses.
 */
package com.selrinix.tellygo.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonInclude.Include;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(value = Include.NON_NULL)
public class IncomeResponse extends Income implements Serializable {
	
	/**
	 * Primitive, so NON_NULL never drops it and false is always written.
	 */
	private boolean deleteMode;
	
	/**
	 * Omitted from JSON output while null.
	 */
	private String expenseName;
	
	public boolean isDeleteMode() {
		return deleteMode;
	}

	public void setDeleteMode(boolean deleteMode) {
		this.deleteMode = deleteMode;
	}

	public String getExpenseName() {
		return expenseName;
	}

	public void setExpenseName(String expenseName) {
		this.expenseName = expenseName;
	}

}

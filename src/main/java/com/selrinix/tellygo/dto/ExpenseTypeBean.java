/*
 * Pairs a list of ExpenseType values under the user name with one under the default name for JSON
 * transfer. Unknown incoming properties are ignored, and a list left null is omitted from the
 * output, while an empty list is still written as an empty array.
 */
package com.selrinix.tellygo.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonInclude.Include;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(value = Include.NON_NULL)
public class ExpenseTypeBean {
	
	private List<ExpenseType> userExpenseTypes;
	
	private List<ExpenseType> defaultExpenseTypes;

	public List<ExpenseType> getUserExpenseTypes() {
		return userExpenseTypes;
	}

	public void setUserExpenseTypes(List<ExpenseType> userExpenseTypes) {
		this.userExpenseTypes = userExpenseTypes;
	}

	public List<ExpenseType> getDefaultExpenseTypes() {
		return defaultExpenseTypes;
	}

	public void setDefaultExpenseTypes(List<ExpenseType> defaultExpenseTypes) {
		this.defaultExpenseTypes = defaultExpenseTypes;
	}

}

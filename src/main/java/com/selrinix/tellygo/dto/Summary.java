package com.selrinix.tellygo.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonInclude.Include;

import java.util.List;

/**
 * Taxable income figures for a period: the gross profit and the expense types with their totals.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(value = Include.NON_NULL)
public class Summary {

	/**
	 * Boxed, so an absent figure stays null and NON_NULL leaves it out of the JSON. The JSON key
	 * follows the getter name, so renaming either changes the key.
	 */
	private Double grossProfite;

	/**
	 * Stored and returned as given, not copied; null when the server sends no list.
	 */
	private List<ExpenseType> expenseTypes;

	public Double getGrossProfite() {
		return grossProfite;
	}

	public void setGrossProfite(Double grossProfite) {
		this.grossProfite = grossProfite;
	}

	public List<ExpenseType> getExpenseTypes() {
		return expenseTypes;
	}

	public void setExpenseTypes(List<ExpenseType> expenseTypes) {
		this.expenseTypes = expenseTypes;
	}

}

/*
 * Extends ExpenseType with a set of profit figures, mostly a Double amount beside a String label.
 * Nothing here computes or checks any figure, so each value is exactly what a caller set.
 */
package com.selrinix.tellygo.dto;

/**
 * Equality and hashCode are inherited and use only expenseTypeId, so two exports with the same id
 * but different figures are equal. The inherited toString shows none of these fields.
 */
public class ExportExpenseType  extends ExpenseType{
	
	/**
	 * No relation between gross profit, expenses and adjusted profit is enforced here; any such
	 * arithmetic is done by whoever fills this object.
	 */
	private Double grossProfite;
	
	/**
	 * Text paired with the numeric lessAllExpensesAmount field.
	 */
	private String lessAllExpenses;
	
	private Double lessAllExpensesAmount;
	
	/**
	 * Unlike the other labels, this String has no matching amount field.
	 */
	private String privateExpenses;	
	
	private Double adjustedProfit;	
	
	private String adbackPrivateExpense;
	
	private Double adbackPrivateExpenseAmount;
	
	private Double finalisedAdjustedProfit;


	public Double getGrossProfite() {
		return grossProfite;
	}

	public void setGrossProfite(Double grossProfite) {
		this.grossProfite = grossProfite;
	}

	public String getLessAllExpenses() {
		return lessAllExpenses;
	}

	public void setLessAllExpenses(String lessAllExpenses) {
		this.lessAllExpenses = lessAllExpenses;
	}

	public String getPrivateExpenses() {
		return privateExpenses;
	}

	public void setPrivateExpenses(String privateExpenses) {
		this.privateExpenses = privateExpenses;
	}

	public Double getAdjustedProfit() {
		return adjustedProfit;
	}

	public void setAdjustedProfit(Double adjustedProfit) {
		this.adjustedProfit = adjustedProfit;
	}

	public String getAdbackPrivateExpense() {
		return adbackPrivateExpense;
	}

	public void setAdbackPrivateExpense(String adbackPrivateExpense) {
		this.adbackPrivateExpense = adbackPrivateExpense;
	}

	public Double getFinalisedAdjustedProfit() {
		return finalisedAdjustedProfit;
	}

	public void setFinalisedAdjustedProfit(Double finalisedAdjustedProfit) {
		this.finalisedAdjustedProfit = finalisedAdjustedProfit;
	}

	public Double getAdbackPrivateExpenseAmount() {
		return adbackPrivateExpenseAmount;
	}

	public void setAdbackPrivateExpenseAmount(Double adbackPrivateExpenseAmount) {
		this.adbackPrivateExpenseAmount = adbackPrivateExpenseAmount;
	}

	public Double getLessAllExpensesAmount() {
		return lessAllExpensesAmount;
	}

	public void setLessAllExpensesAmount(Double lessAllExpensesAmount) {
		this.lessAllExpensesAmount = lessAllExpensesAmount;
	}
	
	

}

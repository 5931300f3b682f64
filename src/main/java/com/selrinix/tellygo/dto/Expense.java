/*
 * Holds one expense record mapped by Jackson. Unknown JSON fields are skipped, and null boxed
 * fields are omitted when the object is written. It implements Serializable, so it can be put into
 * an Intent or Bundle as a Serializable extra. ExpenseResponse extends it, so every field here
 * also appears in the list answers.
 */
package com.selrinix.tellygo.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonInclude.Include;

import java.io.Serializable;

/**
 * One expense; type is 1 business or 2 private, expenseVia tells how it was entered (1 to 5).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(value = Include.NON_NULL)
public class Expense implements Serializable {

	private Long expenseId;

	private Long businessTypeId;

	private Long expenseTypeId;

	/**
	 * This is boxed, so a missing amount stays null rather than 0. Unboxing a null amount throws
	 * NullPointerException.
	 */
	private Double amount;

	/**
	 * The date is kept as text. Nothing in this class parses it or checks its format.
	 */
	private String date;

	private String description;

	private String company;

	private Integer type;

	private Integer expenseVia;

	/**
	 * This is a primitive, so it reads false when absent and is always written, whatever NON_NULL
	 * says.
	 */
	private boolean completed;

	private Long receiptPicId;

	private String location;

	/**
	 * Latitude and longitude are separate boxed values, so either one can be null on its own.
	 */
	private Double locationLat;

	private Double locationLng;

	public Long getExpenseId() {
		return expenseId;
	}

	public void setExpenseId(Long expenseId) {
		this.expenseId = expenseId;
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

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public Integer getType() {
		return type;
	}

	public void setType(Integer type) {
		this.type = type;
	}

	public Integer getExpenseVia() {
		return expenseVia;
	}

	public void setExpenseVia(Integer expenseVia) {
		this.expenseVia = expenseVia;
	}

	public boolean isCompleted() {
		return completed;
	}

	public void setCompleted(boolean completed) {
		this.completed = completed;
	}

	public Long getReceiptPicId() {
		return receiptPicId;
	}

	public void setReceiptPicId(Long receiptPicId) {
		this.receiptPicId = receiptPicId;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public Double getLocationLat() {
		return locationLat;
	}

	public void setLocationLat(Double locationLat) {
		this.locationLat = locationLat;
	}

	public Double getLocationLng() {
		return locationLng;
	}

	public void setLocationLng(Double locationLng) {
		this.locationLng = locationLng;
	}

}

/*
 * Describes one expense type for JSON transfer. Unknown incoming properties are ignored, and boxed
 * fields left null are dropped from the output, while every primitive field is always written.
 * Identity for equals and hashCode rests on expenseTypeId alone, so all other fields, including
 * those of subclasses, play no part in equality.
 */
package com.selrinix.tellygo.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonInclude.Include;

import java.io.Serializable;
import java.util.Objects;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(value = Include.NON_NULL)
public class ExpenseType implements Serializable {

	/**
	 * No member of this class reads these two constants; they are only exposed for callers to use.
	 */
	public static final int TYPE_INCOME = 1;
	public static final int TYPE_EXPENSE = 2;

	/**
	 * This and the next two flags are primitive, so NON_NULL never drops them and false is written
	 * out like any other value.
	 */
	private boolean showLine;

	private boolean defaultExpenseType;

	private boolean markedAsEdit;

	@Override
	public String toString() {
		// Lists only the stored-looking fields; showLine, defaultExpenseType, markedAsEdit and the
		// int expenseType are left out of this text.
		return "ExpenseType [expenseTypeId=" + expenseTypeId + ", userId=" + userId + ", businessTypeId="
				+ businessTypeId + ", expenseName=" + expenseName + ", type=" + type + ", allowable=" + allowable
				+ ", deleted=" + deleted + ", amount=" + amount + ", createdTime=" + createdTime + ", modifiedTime="
				+ modifiedTime + "]";
	}

	/**
	 * Primitive int, so it is always serialized, as 0 when unset, unlike the boxed type field
	 * below, which is omitted while null.
	 */
	private int expenseType;

	private Long expenseTypeId;

	private Long userId;

	private Long businessTypeId;

	private String expenseName;

	private Integer type;

	/**
	 * Boxed Boolean, so null (not stated) differs from false, and a null value is left out of JSON
	 * output.
	 */
	private Boolean allowable;

	private boolean deleted;

	private Double amount;

	/**
	 * Both timestamps are kept as plain strings; this class never parses or checks their format.
	 */
	private String createdTime;

	private String modifiedTime;

	public boolean isShowLine() {
		return showLine;
	}

	public void setShowLine(boolean showLine) {
		this.showLine = showLine;
	}

	public boolean isDefaultExpenseType() {
		return defaultExpenseType;
	}

	public void setDefaultExpenseType(boolean defaultExpenseType) {
		this.defaultExpenseType = defaultExpenseType;
	}

	public boolean isMarkedAsEdit() {
		return markedAsEdit;
	}

	public void setMarkedAsEdit(boolean markedAsEdit) {
		this.markedAsEdit = markedAsEdit;
	}

	public int getExpenseType() {
		return expenseType;
	}

	public void setExpenseType(int expenseType) {
		this.expenseType = expenseType;
	}

	public Long getExpenseTypeId() {
		return expenseTypeId;
	}

	public void setExpenseTypeId(Long expenseTypeId) {
		this.expenseTypeId = expenseTypeId;
	}

	public Long getUserId() {
		return userId;
	}

	public void setUserId(Long userId) {
		this.userId = userId;
	}

	public Long getBusinessTypeId() {
		return businessTypeId;
	}

	public void setBusinessTypeId(Long businessTypeId) {
		this.businessTypeId = businessTypeId;
	}

	public String getExpenseName() {
		return expenseName;
	}

	public void setExpenseName(String expenseName) {
		this.expenseName = expenseName;
	}

	public Integer getType() {
		return type;
	}

	public void setType(Integer type) {
		this.type = type;
	}

	public Boolean getAllowable() {
		return allowable;
	}

	public void setAllowable(Boolean allowable) {
		this.allowable = allowable;
	}

	public boolean isDeleted() {
		return deleted;
	}

	public void setDeleted(boolean deleted) {
		this.deleted = deleted;
	}

	public Double getAmount() {
		return amount;
	}

	public void setAmount(Double amount) {
		this.amount = amount;
	}

	public String getCreatedTime() {
		return createdTime;
	}

	public void setCreatedTime(String createdTime) {
		this.createdTime = createdTime;
	}

	public String getModifiedTime() {
		return modifiedTime;
	}

	public void setModifiedTime(String modifiedTime) {
		this.modifiedTime = modifiedTime;
	}

	/**
	 * Identity is the id alone, so two unsaved instances with null ids compare equal. hashCode
	 * follows the same id.
	 */
	@Override
	public boolean equals(Object obj) {
		// Uses instanceof, so an ExportExpenseType with the same id compares equal to a plain
		// ExpenseType.
		if (!(obj instanceof ExpenseType)) {
			return false;
		}
		ExpenseType expenseType = (ExpenseType) obj;
		return Objects.equals(expenseType.getExpenseTypeId(), getExpenseTypeId());
	}

	@Override
	public int hashCode() {
		// If expenseTypeId changes while the object is in a HashSet or is used as a HashMap key,
		// its hash changes and lookups stop finding it.
		return Objects.hashCode(getExpenseTypeId());
	}

}

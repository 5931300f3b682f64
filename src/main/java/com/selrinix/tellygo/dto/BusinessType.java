/*
 * Holds one business record mapped by Jackson. Extra server fields are skipped, and null boxed
 * fields are left out when the object is written. The tasks here read it from shared preferences
 * under SELECTED_BUSINESS_TYPE_OBJECT and put businessTypeId into their request URLs.
 */
package com.selrinix.tellygo.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonInclude.Include;

/**
 * A business the user keeps books for; businessType is 1 for a new one, 2 for a default one.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(value = Include.NON_NULL)
public class BusinessType {

	private Long businessTypeId;

	private Long userId;

	private String businessName;

	private Integer businessType;

	/**
	 * This is a primitive, so it defaults to false when the JSON lacks it. Because it is never
	 * null, the NON_NULL rule never leaves it out.
	 */
	private boolean markedAsEdit;

	public Long getBusinessTypeId() {
		return businessTypeId;
	}

	public void setBusinessTypeId(Long businessTypeId) {
		this.businessTypeId = businessTypeId;
	}

	public Long getUserId() {
		return userId;
	}

	public void setUserId(Long userId) {
		this.userId = userId;
	}

	public String getBusinessName() {
		return businessName;
	}

	public void setBusinessName(String businessName) {
		this.businessName = businessName;
	}

	public Integer getBusinessType() {
		return businessType;
	}

	public void setBusinessType(Integer businessType) {
		this.businessType = businessType;
	}

	public boolean isMarkedAsEdit() {
		return markedAsEdit;
	}

	public void setMarkedAsEdit(boolean markedAsEdit) {
		this.markedAsEdit = markedAsEdit;
	}

}

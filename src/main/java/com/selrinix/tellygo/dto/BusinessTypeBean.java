/*
 * Holds two lists of BusinessType values side by side, one under the user name and one under the
 * default name; the setters store the given list reference and nothing here checks for null.
 */
package com.selrinix.tellygo.dto;

import java.util.List;

public class BusinessTypeBean {

	private List<BusinessType> userBusinessTypes;

	private List<BusinessType> defaultBusinessTypes;

	public List<BusinessType> getUserBusinessTypes() {
		return userBusinessTypes;
	}

	public void setUserBusinessTypes(List<BusinessType> userBusinessTypes) {
		this.userBusinessTypes = userBusinessTypes;
	}

	public List<BusinessType> getDefaultBusinessTypes() {
		return defaultBusinessTypes;
	}

	public void setDefaultBusinessTypes(List<BusinessType> defaultBusinessTypes) {
		this.defaultBusinessTypes = defaultBusinessTypes;
	}

}

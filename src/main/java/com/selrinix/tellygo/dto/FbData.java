/*
 * Wraps a FacebBookTokenValidator under the JSON key data, so Jackson maps a top-level data object
 * into this field and ignores every other top-level key.
 */
package com.selrinix.tellygo.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class FbData {

	private FacebBookTokenValidator fbBookTokenValidator;

	@JsonProperty("data")
	public FacebBookTokenValidator getFbBookTokenValidator() {
		return fbBookTokenValidator;
	}

	@JsonProperty("data")
	public void setFbBookTokenValidator(FacebBookTokenValidator fbBookTokenValidator) {
		this.fbBookTokenValidator = fbBookTokenValidator;
	}

}

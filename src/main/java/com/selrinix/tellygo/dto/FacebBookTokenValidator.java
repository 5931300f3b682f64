package com.selrinix.tellygo.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The "data" object of a Facebook token check (FbData): which app and user the token belongs to and
 * whether it is still valid.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class FacebBookTokenValidator {

	@JsonProperty("app_id")
	private String appId;

	@JsonProperty("user_id")
	private String userId;

	@JsonProperty("is_valid")
	private boolean valid;

	@JsonProperty("expires_at")
	private Long expiresAt;

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public boolean isValid() {
		return valid;
	}

	public void setValid(boolean valid) {
		this.valid = valid;
	}

	public Long getExpiresAt() {
		return expiresAt;
	}

	public void setExpiresAt(Long expiresAt) {
		this.expiresAt = expiresAt;
	}

}

/*
 * Extends User with an access token, a media secret and social login fields for a login exchange.
 * The copy constructor lifts a User's fields into the superclass constructor. getUser does the
 * reverse, building a new User from the inherited fields and leaving the added fields out.
 */
package com.selrinix.tellygo.dto;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonInclude.Include;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(value = Include.NON_NULL)
public class LoginData extends User {

	private String accessToken;

	private String mediaSecret;

	private String socialAccessToken;

	private String socialAccessTokenSecret;

	private String socialProvider;

	/**
	 * No-argument constructor that Jackson can use to create an instance before filling it from
	 * JSON.
	 */
	public LoginData() {
	}

	/**
	 * The arguments must follow User's constructor parameter order; swapping two of the same type,
	 * such as the boolean flags, still compiles but assigns them wrongly. A null user throws
	 * NullPointerException on the first getter call. The added token fields start null.
	 */
	public LoginData(User user) {
		super(user.getUserId(), user.getServiceId(), user.getName(), user.getUsername(), 
				user.getPassword(), user.isLocked(), user.isEnabled(), user.isExpired(), 
				user.getAuthority(), user.getEmail(), user.getMobile(), 
				user.getProfilePicId(), user.getReferedBy(), user.getReferralCode(),
				user.isEmailVerified(), user.isMobileVerified(), user.isNotification(), 
				user.getCreatedTime(), user.getModifiedTime());
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public String getMediaSecret() {
		return mediaSecret;
	}

	public void setMediaSecret(String mediaSecret) {
		this.mediaSecret = mediaSecret;
	}

	public String getSocialAccessToken() {
		return socialAccessToken;
	}

	public void setSocialAccessToken(String socialAccessToken) {
		this.socialAccessToken = socialAccessToken;
	}

	public String getSocialAccessTokenSecret() {
		return socialAccessTokenSecret;
	}

	public void setSocialAccessTokenSecret(String socialAccessTokenSecret) {
		this.socialAccessTokenSecret = socialAccessTokenSecret;
	}

	public String getSocialProvider() {
		return socialProvider;
	}

	public void setSocialProvider(String socialProvider) {
		this.socialProvider = socialProvider;
	}

	/**
	 * Ignored for JSON so the user fields are not written a second time as a nested object inside
	 * this one.
	 */
	@JsonIgnore
	public User getUser() {
		// Reads the inherited fields directly, so they must stay visible to this subclass, and the
		// order must match the same constructor as above.
		return new User(userId, serviceId, name, username, password, locked, enabled,
				expired, authority, email, mobile, profilePicId, referedBy, 
				referralCode, emailVerified, mobileVerified, notification, createdTime, modifiedTime);
	}

	@Override
	public String toString() {
		// Covers only the five added fields, so none of the inherited User fields appear in this
		// text.
		return "LoginData [accessToken=" + accessToken + ", mediaSecret=" + mediaSecret + ", socialAccessToken="
				+ socialAccessToken + ", socialAccessTokenSecret=" + socialAccessTokenSecret + ", socialProvider="
				+ socialProvider + "]";
	}

}

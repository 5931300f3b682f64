/*
 * Account bean that Jackson reads from and writes to JSON. Unknown server properties are skipped
 * when reading. Properties holding null are left out when writing, so missing ids and strings
 * vanish from the output. The primitive boolean flags are always written, false included, because
 * NON_NULL only drops nulls. Jackson builds an instance through the empty constructor and then the
 * plain setters, which make no checks.
 */
package com.selrinix.tellygo.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonInclude.Include;

import java.io.Serializable;

/**
 * The account as the server sends it. Fields are protected so LoginData can copy them; email and
 * password are declared here because the login form binds to them by name.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(value = Include.NON_NULL)
public class User implements Serializable {

	/**
	 * Boxed Long, so a missing id stays null rather than 0 and is then left out of the JSON
	 * Jackson writes.
	 */
	protected Long userId;

	protected Long serviceId;

	protected String name;

	protected String username;

	/**
	 * Like every other String field here, it is written to JSON whenever it is non-null.
	 */
	protected String password;

	/**
	 * The three account flags are primitives, so a JSON body without them leaves them false; they
	 * can never be null.
	 */
	protected boolean locked;

	protected boolean enabled;

	protected boolean expired;

	protected String authority;

	protected String email;

	protected String mobile;

	protected Long profilePicId;

	protected String referedBy;

	protected String referralCode;

	/**
	 * The verification and notification flags follow the same rule: an absent flag reads as false.
	 */
	protected boolean emailVerified;

	protected boolean mobileVerified;

	protected boolean notification;

	/**
	 * Timestamps stay as the Strings the server sends; nothing here parses them or applies a time
	 * zone.
	 */
	protected String createdTime;

	protected String modifiedTime;

	/**
	 * Jackson needs this constructor: it creates the bean empty and then fills it through the
	 * setters.
	 */
	public User() {
	}

	/**
	 * Arguments are positional and copied one-to-one in declaration order. Three booleans sit
	 * together after password and three more after referralCode, so swapping two of them still
	 * compiles.
	 */
	public User(Long userId, Long serviceId, String name, String username, String password, boolean locked, boolean enabled, boolean expired, String authority, String email, String mobile, Long profilePicId, String referedBy, String referralCode, boolean emailVerified, boolean mobileVerified, boolean notification, String createdTime, String modifiedTime) {
		this.userId = userId;
		this.serviceId = serviceId;
		this.name = name;
		this.username = username;
		this.password = password;
		this.locked = locked;
		this.enabled = enabled;
		this.expired = expired;
		this.authority = authority;
		this.email = email;
		this.mobile = mobile;
		this.profilePicId = profilePicId;
		this.referedBy = referedBy;
		this.referralCode = referralCode;
		this.emailVerified = emailVerified;
		this.mobileVerified = mobileVerified;
		this.notification = notification;
		this.createdTime = createdTime;
		this.modifiedTime = modifiedTime;
	}

	public Long getUserId() {
		return userId;
	}

	public void setUserId(Long userId) {
		this.userId = userId;
	}

	public Long getServiceId() {
		return serviceId;
	}

	public void setServiceId(Long serviceId) {
		this.serviceId = serviceId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	/**
	 * Jackson takes the property name "locked" from the is-prefix, so the JSON key matches the
	 * field. The other boolean getters work the same way.
	 */
	public boolean isLocked() {
		return locked;
	}

	public void setLocked(boolean locked) {
		this.locked = locked;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public boolean isExpired() {
		return expired;
	}

	public void setExpired(boolean expired) {
		this.expired = expired;
	}

	public String getAuthority() {
		return authority;
	}

	public void setAuthority(String authority) {
		this.authority = authority;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public Long getProfilePicId() {
		return profilePicId;
	}

	public void setProfilePicId(Long profilePicId) {
		this.profilePicId = profilePicId;
	}

	public String getReferedBy() {
		return referedBy;
	}

	public void setReferedBy(String referedBy) {
		this.referedBy = referedBy;
	}

	public String getReferralCode() {
		return referralCode;
	}

	public void setReferralCode(String referralCode) {
		this.referralCode = referralCode;
	}

	public boolean isEmailVerified() {
		return emailVerified;
	}

	public void setEmailVerified(boolean emailVerified) {
		this.emailVerified = emailVerified;
	}

	public boolean isMobileVerified() {
		return mobileVerified;
	}

	public void setMobileVerified(boolean mobileVerified) {
		this.mobileVerified = mobileVerified;
	}

	public boolean isNotification() {
		return notification;
	}

	public void setNotification(boolean notification) {
		this.notification = notification;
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

}

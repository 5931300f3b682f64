/*
 * Jackson maps the server's JSON into this holder and skips unknown fields. fileId is boxed, so an
 * absent id stays null and is left out when the object is written.
 */
package com.selrinix.tellygo.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonInclude.Include;

/**
 * The id the server gives an uploaded file.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(value = Include.NON_NULL)
public class AppFile {

	private Long fileId;

	public Long getFileId() {
		return fileId;
	}

	public void setFileId(Long fileId) {
		this.fileId = fileId;
	}

}

package com.selrinix.tellygo.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The "data" object of a Facebook token check (FbData).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class FacebBookTokenValidator {
}

/*
 * Holds both reverse-geocode places and place search rows. Coordinates sit three levels deep in
 * geometry.location.lat and lng, and any level is null when its key is missing from the JSON.
 */
package com.selrinix.tellygo.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonInclude.Include;

/**
 * One place of a reverse geocode answer (formatted_address, geometry.location.lat/lng), or a place
 * search row (id and name set by the client).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(value = Include.NON_NULL)
public class Location {

	private String id;

	private String name;

	/**
	 * The underscore matches the JSON key. Jackson takes the property name from
	 * getFormatted_address and setFormatted_address, so renaming them breaks the mapping.
	 */
	private String formatted_address;

	private Geometry geometry;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getFormatted_address() {
		return formatted_address;
	}

	public void setFormatted_address(String formatted_address) {
		this.formatted_address = formatted_address;
	}

	public Geometry getGeometry() {
		return geometry;
	}

	public void setGeometry(Geometry geometry) {
		this.geometry = geometry;
	}

	/**
	 * The class is static so Jackson can create it without an enclosing Location. It has no
	 * NON_NULL rule, so null members are written out.
	 */
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Geometry {

		private GeoPoint location;

		public GeoPoint getLocation() {
			return location;
		}

		public void setLocation(GeoPoint location) {
			this.location = location;
		}
	}

	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class GeoPoint {

		/**
		 * These are boxed, so a place without coordinates leaves them null.
		 */
		private Double lat;

		private Double lng;

		public Double getLat() {
			return lat;
		}

		public void setLat(Double lat) {
			this.lat = lat;
		}

		public Double getLng() {
			return lng;
		}

		public void setLng(Double lng) {
			this.lng = lng;
		}
	}

}

/*
 * A pair of coordinate strings with no setters. The no-argument constructor chains to the
 * two-argument one with empty strings, so neither field starts as null.
 */
package com.brivetia.fm.model;

import com.brivetia.fm.tools.ReflectTool;

/**
 * 定位结果，经纬度为文本，未定位时为 ""。
 */
public class Location extends AbModel {

	private static final long serialVersionUID = 1L;

	private String longitude;
	private String latitude;

	public Location() {
		this("", "");
	}

	public Location(String longitude, String latitude) {
		this.longitude = longitude;
		this.latitude = latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public String getLatitude() {
		return latitude;
	}

	@Override
	public AbModel copy() {
		return ReflectTool.copy(this);
	}
}

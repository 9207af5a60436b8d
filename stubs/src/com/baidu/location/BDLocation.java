// Stand-in for Baidu location (no registry serves it): one location result, a fix type and coordinates.
package com.baidu.location;

public class BDLocation {
	public static final int TypeGpsLocation = 61;
	/** 定位失败，没有坐标 */
	static final int TypeCriteriaException = 62;
	public static final int TypeOffLineLocation = 66;
	public static final int TypeNetWorkLocation = 161;

	private final int locType;
	private final double latitude;
	private final double longitude;

	/**
	 * Package-private, final fields; Baidu's class has public constructor, setters.
	 */
	BDLocation(int locType, double latitude, double longitude) {
		this.locType = locType;
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public int getLocType() {
		return locType;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}
}

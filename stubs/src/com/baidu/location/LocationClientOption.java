// Stand-in for Baidu location (no registry serves it): the location request settings.
package com.baidu.location;

public class LocationClientOption {
	boolean openGps;
	String coorType;
	int scanSpan;

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	/** 坐标类型，如 "bd09ll"；替身按设置给出的坐标原样返回 */
	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	/** 定位间隔（毫秒），不小于 1000 时持续定位，否则只定位一次 */
	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}
}

/*
 * Plain public-field holder for one visiting schedule, combining the clinic, its location and the
 * offered package.
 */
package com.solnofen.diagnose;

/** 出诊安排：诊所、日期与价格 */
public class Plan {
	/** 诊所名 */
	public String name;
	public int clinicId;
	/** 出诊日期（毫秒） */
	public long starttime;
	/** 价格（分） */
	public int price;
	/** 套餐说明 */
	public String packageInfo;
	public String city;
	public String address;
	public double latitude;
	public double longitude;
}

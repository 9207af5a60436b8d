/*
 * Detail record for a single doctor kept in public fields with no logic; fansCount is an int here,
 * whereas Doctor stores it as a String.
 */
package com.solnofen.entity;

public class DoctorDetial {

	public String doctorId;
	/** 医生姓名 */
	public String name;
	/** 头像url */
	public String snapshot;
	/** 关注数 */
	public int fansCount;
	/** 科室名 */
	public String departmentName;
	/** 所属医院 */
	public String hospital;
	/** 是否三甲医院 */
	public boolean threeAce;
	/** 多个用逗号分隔 */
	public String specialitys;
	public int experience;
	public String description;
	public String titleName;
	public boolean follow;

}

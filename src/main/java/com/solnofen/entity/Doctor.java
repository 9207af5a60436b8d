/*
 * Serializable doctor profile read through public fields; getClassId is its only logic, turning
 * the department name into a numeric code.
 */
package com.solnofen.entity;

import java.io.Serializable;
import java.util.List;

public class Doctor implements Serializable {

	public String doctorId;
	public int id;
	/** 医生姓名 */
	public String name;
	/** 头衔id */
	public int title;

	/** 头衔name */
	public String titleName;

	/** 头像url */
	public String snapshot;

	/** 粉丝数 */
	public String fansCount;
	/** 点赞数 */
	public String likeCount;

	/**
	 * <0 不在线  1在线 2 忙
	 */
	public int onlineStatus;

	/** 单次价格 */
	public int price;

	/** 科室id */
	public String department;

	/** 科室名 */
	public String departmentName;
	
	/**
	 * Checks departmentName in a fixed order with equals called on the literal, so a null name is
	 * harmless; the five known names map to 1 through 5, e.g. 皮肤科 gives 3, and anything else,
	 * including null, gives 0.
	 */
	public int getClassId(){
		int classId = 0;
		if("儿科".equals(departmentName)){
			classId = 1;
		}else if("妇科".equals(departmentName)){
			classId = 2;
		}else if("皮肤科".equals(departmentName)){
			classId = 3;
		}else if("整形科".equals(departmentName)){
			classId = 4;
		}else if("综合".equals(departmentName)){
			classId = 5;
		}
		return classId;
	}

	/** 所属医院 */
	public String hospital;
	
	/** 擅长部位 多个用逗号分隔 */
	public String specialitys;
	
	/** 擅长科室 多个用逗号分隔 */
	public String specialityName;
	
	public boolean canOrder;
	
	/** 擅长科室 */
	public List<Name> specialities;
	
	
	public String forwardCount;
}

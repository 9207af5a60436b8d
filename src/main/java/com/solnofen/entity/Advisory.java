package com.solnofen.entity;

/** 会诊 聊天 记录 */
public class Advisory {
	/**encounterId */
	public String msgId;
	/** 医生环信id   */
	public String doctorHuanxinId;
	/** 用户名   */
	public String userName;
	/** 用户性别   */
	public String sex;
	/** 用户年龄   */
	public String userAge;
	/** 科室名   */
	public String deptName;
	/** 缩略图   */
	public String picture;
	/** 积分 */
	public int score;
	
	/** 医生姓名   */
	public String doctorName;
	/** 问诊结束 时间 */
	public String endTime;
	/** 是否接受 */
	public boolean accept;
	
	/**
	 * The builder is per instance and cleared on every call; each call returns a new String, and
	 * null fields print as "null".
	 */
	private StringBuilder sb = new StringBuilder();
	
	/**
	 * Example: userName "Li", sex "女", userAge "30", deptName "儿科" and split "," give
	 * "Li,女,30岁,儿科".
	 */
	public String getUserInfo(String split){
	    sb.delete(0, sb.length());
	    sb.append(userName).append(split)
	        .append(sex).append(split)
	        .append(userAge).append("岁").append(split)
	        .append(deptName);
	    return sb.toString();
	    
	}
	
}

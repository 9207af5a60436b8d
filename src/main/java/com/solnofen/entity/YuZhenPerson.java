/*
 * Serializable person record; getUserInfo builds its display text in a reused StringBuilder.
 */
package com.solnofen.entity;

import com.solnofen.util.Util;

import java.io.Serializable;
import java.util.Calendar;

/** 就诊人 */
public class YuZhenPerson implements Serializable{
	private static final long serialVersionUID = 1L;
	
	public String name;// 姓名
	public byte sex;// 性别：0女 1男
	public String birth;// 出生日期
	public int id;
	
	private StringBuilder sb = new StringBuilder();
	
	/**
	 * Age is the current year minus the text before the first dash, so a birth beginning 1990 read
	 * in 2024 gives 34 whatever the month; a null birth throws at split, and a non-numeric year is
	 * logged and the age left out.
	 */
	public String getUserInfo(String split){
	    sb.delete(0, sb.length());
	    sb.append(name).append(split)
	        .append(sex==1?"男":"女").append(split);
	    
	    Calendar c = Calendar.getInstance();
	    int year = c.get(Calendar.YEAR);
	    String[] userBirths = birth.split("-");
	    if(userBirths!= null && userBirths.length>0){
	        try{
	            int userYear = Integer.parseInt(userBirths[0]);
	            String userAge = String.valueOf(year-userYear);
	            sb.append(userAge).append("岁");
	        }catch(Exception e){
	            Util.printStackTrace(e);
	        }
	    }
	    
	    return sb.toString();
	    
	    
	}
}

/*
 * Three public String fields for a person: name, ID number and phone.
 */
package com.solnofen.entity;

public class YuYueRen {
	public String userName;
	public String idNumber;
	public String phone;
}

/*
 * Holds one order's fields and maps its numeric status and type codes to Chinese display labels.
 */
package com.solnofen.personal;

public class FormItem{
	public String id;
	public String userId;
	public String clinicId;
	public String doctorId;
	public String clinicName;
	public String doctorName;
	public String clinicAddress;
	public String doctorTitle;
	public String doctorHospital;
	public long orderDate;
	public int amount;
	public int orderStatus;
	public int orderType;
	public long starttime;
	
	public String getOrderPayStatu() {
		String statu = null;
		// Codes 1 to 4 map to unpaid, pending, completed and refunded; any other value returns
		// null, so callers must handle a missing label.
		switch (orderStatus) {
		case 1:
			statu = "未付款";
			break;
		case 2:
			statu = "待完成";
			break;
		case 3:
			statu = "已完成";
			break;
		case 4:
			statu = "已退款";
			break;
		default:
			break;
		}
		return statu;
	}
	
	public String getOrderTypeName(){
		String typeName = null;
		// Codes 1 to 3 map to offline clinic visit, online consultation and custom checkup; other
		// values return null.
		switch (orderType) {
		case 1:
			typeName = "线下门诊";
			break;
		case 2:
			typeName = "线上咨询";
			break;
		case 3:
			typeName = "定制体检";
			break;
		default:
			break;
		}
		return typeName;
	}
}

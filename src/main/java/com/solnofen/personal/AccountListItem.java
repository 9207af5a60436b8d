/*
 * Plain record of one account transaction. getOrderTypeText gives fixed labels for types 1 and 2
 * and falls back to id for any other type.
 */
package com.solnofen.personal;

public class AccountListItem {
	
	public String channel;
	public String id;
	public long createTime;
	public String description;
	public int transactionType;
	public int amount;
	public int flag;
	public int status;
	public String getOrderTypeText(){
		String orderTypeText = "";
		switch (transactionType) {
		case 1:
			orderTypeText = "线下门诊支出";
			break;
		case 2:
			orderTypeText = "退款到银行卡";
			break;
		default:
			orderTypeText = id;
			break;
		}
		return orderTypeText;
	}
}

/*
 * Holds the fields of one order and turns its numeric status and type codes into display labels,
 * returning null for codes it does not list.
 */
package com.solnofen.personal;

public class OrderDetialItem {

    public String id;

    public String userId;

    public String phone;

    public String patinetName;

    public String idNumber;

    public int clinicId;

    public String clinicName;

    public String doctorId;

    public String doctorName;

    public String titleName;

    public String doctorHospital;

    public int orderType;

    public int orderStatus;

    public int amount;

    public long createtime;

    public long estimatedTime;

    public String clinicAddress;

    /**
     * Status codes 1 to 8 each map to a label; any other code, such as 0, returns null, so a
     * caller that shows the result must handle null. Example: 3 gives 已付款.
     */
    public String getOrderPayStatu() {
        switch (orderStatus) {
            case 1:
                return "未付款";
            case 2:
                return "付款中";
            case 3:
                return "已付款";
            case 4:
                return "已退款";
            case 5:
                return "付款失败";
            case 6:
                return "已完成";
            case 7:
                return "已回收";
            case 8:
                return "退款中";

        }
        return null;
    }

    public String getPayMethod() {
        int pay = 2;
        switch (pay) {
            case 0:
                return "未付款";
            case 1:
                return "支付宝";
            case 2:
                return "微信支付";

        }
        return null;
    }

    /**
     * Types 1 to 3 map to a label and anything else gives null; OrderListItem gives the same
     * mapping as getOrderTypeName.
     */
    public String getOrderTypeText() {
        switch (orderType) {
            case 1:
                return "线下门诊";
            case 2:
                return "线上咨询";
            case 3:
                return "定制体检";
        }
        return null;
    }
}

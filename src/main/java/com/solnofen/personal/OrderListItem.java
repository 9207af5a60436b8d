/*
 * Holds the summary fields of one order for a list and maps its status and type codes to the same
 * labels OrderDetialItem uses.
 */
package com.solnofen.personal;

public class OrderListItem {

    public String id;

    public int clinicId;

    public String clinicName;

    public String doctorId;

    public String doctorName;

    public String titleName;

    public int orderType;

    public int orderStatus;

    public int amount;

    public long createtime;

    public long estimatedTime;

    /**
     * Codes outside 1 to 8 return null. Example: orderStatus 8 gives 退款中, 0 gives null.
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

    /**
     * Codes outside 1 to 3 return null.
     */
    public String getOrderTypeName() {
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

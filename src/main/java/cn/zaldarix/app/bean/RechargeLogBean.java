/*
 * One recharge record's id, amount, date and trade number, all kept as text.
 */
package cn.zaldarix.app.bean;

public class RechargeLogBean {
    public String id;
    public String rechargeValue;
    public String date;
    public String tradeNumber;
}

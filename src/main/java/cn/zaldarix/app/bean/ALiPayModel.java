package cn.zaldarix.app.bean;

/**
 * What the server gives for an Alipay order: the merchant account, the partner id and the sign type.
 */
public class ALiPayModel {
    public String account;
    public String partner;
    public String signType;
}

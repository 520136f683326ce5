package cn.zaldarix.app.bean;

/**
 * What the server gives for an Alipay order: the merchant account, the partner id and the key to sign with.
 */
public class ALiPayModel {
    public String account;
    public String partner;
    /** PKCS#8, Base64. */
    public String privateKey;
    public String signType;
}

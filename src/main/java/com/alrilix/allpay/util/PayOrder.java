package com.alrilix.allpay.util;

import java.io.Serializable;

/**
 * One payment order with every field kept as a string, including the amount and time.
 */
public class PayOrder implements Serializable{

	/**
	 * Kept at 1; changing it makes PayOrder objects serialized earlier fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;
	public String version;              //版本号
	public String customerId;           //客户Id
	public String secretKey;            //秘钥
	public String signType;              //签名方式
	public String frontURL;             //前台回调URL
	public String backURL;              //后台回调URL
	public String acqID;                //渠道标示
	public String paymentSchema;        //支付标识
    public String language;             //语言
	public String transType;            //交易类型
	public String merID;                //商户编号
	public String merReserve;           //保留域
	public String orderAmount;          //订单金额
	public String orderNum;             //订单号
	public String orderCurrency;        //币种
	public String signature;            //签名信息
	public String charSet;              //字符编码
	public String OrderDesc;            //订单描述
	public String transTime;            //交易时间
}

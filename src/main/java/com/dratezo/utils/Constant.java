package com.dratezo.utils;

public class Constant {

  /**
   * Broadcast action names; sender and receiver must match, e.g. "com.alrilix.PAYMENT_RESPONSE".
   */
  public static final String ACTION_ALLPAY_PAYMENT_RESPONSE = "com.alrilix" + ".ALLPAY_PAYMENT_RESPONSE";
  public static final String ACTION_PAYMENT_RESPONSE = "com.alrilix" + ".PAYMENT_RESPONSE";
}

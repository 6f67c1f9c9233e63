/*
 * Error codes for WeChat payment, each with a fixed message that getErrorMsg returns.
 */
package com.bramelio.unionpay.plugin.conf.flag;

/**
 * 插件错误码
 */
public enum BRAMELIO_ERROR_CODE {
    PE004("微信支付失败"),
    PE005("支付凭证解析失败"),
    PE007("微信未安装"),
    PE010("微信支付返回未知结果");

    private final String errorMsg;

    BRAMELIO_ERROR_CODE(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
}

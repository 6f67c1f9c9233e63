package com.bramelio.unionpay.plugin.utils;

import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

/**
 * HTTPS 请求
 */
public class HttpsUtil {

    public static final String FAILURE = "中小开发者HTTPS服务通讯失败";

    /**
     * Posts the message over HTTPS with the platform's certificate checks and answers the response
     * body; FAILURE when the request fails.
     */
    public static String post(String url, String msg) {
        try {
            return HttpUtil.send((HttpsURLConnection) new URL(url).openConnection(), msg);
        } catch (Exception e) {
            e.printStackTrace();
            return FAILURE;
        }
    }
}

/*
 * Mutable result of a plug-in task: a two-digit status, the server's response code and its fields.
 */
package com.bramelio.unionpay.plugin.core.task.dto;

import java.util.HashMap;

/**
 * 任务结果
 */
public class TaskMessage {

    public static final String STATUS_SUCCESS = "00";
    public static final String STATUS_NET_TIMEOUT = "01";
    public static final String STATUS_ERROR = "02";

    public String status;
    public String responseCode;
    public HashMap<String, String> fields;
}

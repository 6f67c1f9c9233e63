/*
 * Sets a task's status, response code and fields in place on one wrapped TaskMessage. Each method
 * returns that same object, so a caller can return the call's result directly.
 */
package com.bramelio.unionpay.plugin.core.task.utils;

import com.bramelio.unionpay.plugin.core.task.dto.TaskMessage;

import java.util.HashMap;

/**
 * Fills a task's message with its outcome.
 */
public class IPRSUtil {

    private final TaskMessage message;

    public IPRSUtil(TaskMessage message) {
        this.message = message;
    }

    /**
     * Sets only the status; responseCode and fields keep whatever they held before.
     */
    public TaskMessage callNetTimeOut() {
        message.status = TaskMessage.STATUS_NET_TIMEOUT;
        return message;
    }

    public TaskMessage callBramelioErrorMsg(String responseCode, HashMap<String, String> fields) {
        return fill(TaskMessage.STATUS_ERROR, responseCode, fields);
    }

    public TaskMessage callBramelioSuccessMsg(String responseCode, HashMap<String, String> fields) {
        return fill(TaskMessage.STATUS_SUCCESS, responseCode, fields);
    }

    /**
     * Overwrites all three values. The fields map is stored by reference, so later changes to it
     * show in the message.
     */
    private TaskMessage fill(String status, String responseCode, HashMap<String, String> fields) {
        message.status = status;
        message.responseCode = responseCode;
        message.fields = fields;
        return message;
    }
}

/*
 * Dispatches a finished TaskMessage to one of three abstract callbacks chosen by its status, after
 * a hook that runs first for every message.
 */
package com.bramelio.unionpay.plugin.core.task.handle;

import com.bramelio.unionpay.plugin.core.task.dto.TaskMessage;
import com.bramelio.unionpay.plugin.core.task.handle.impl.TaskHandler;

public abstract class BramelioTaskHandler implements TaskHandler {

    @Override
    public void handleTaskResult(TaskMessage tm) {
        handlePre(tm);
        // A status that matches none of the three constants gets only handlePre.
        if (TaskMessage.STATUS_NET_TIMEOUT.equals(tm.status)) {
            handleNetTimeOutError(tm);
        } else if (TaskMessage.STATUS_ERROR.equals(tm.status)) {
            handleError(tm);
        } else if (TaskMessage.STATUS_SUCCESS.equals(tm.status)) {
            handleSuccess(tm);
        }
    }

    /**
     * Does nothing by default; override it to run shared work before the status-specific callback.
     */
    public void handlePre(TaskMessage tm) {

    }

    public abstract void handleError(TaskMessage tm);

    public abstract void handleSuccess(TaskMessage tm);

    public abstract void handleNetTimeOutError(TaskMessage tm);

}

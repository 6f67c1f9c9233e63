package com.bramelio.unionpay.plugin.core.task.handle;

import com.bramelio.unionpay.plugin.core.task.dto.TaskMessage;
import com.bramelio.unionpay.plugin.core.task.handle.impl.TaskHandler;

public abstract class BramelioTaskHandler implements TaskHandler {

    @Override
    public void handleTaskResult(TaskMessage tm) {
        // handlePre runs before every outcome, even for a status that matches none of the three
        // branches and gets no further callback.
        handlePre(tm);
        if (tm.status == "01") {
            handleNetTimeOutError(tm);
        } else if (tm.status == "02") {
            handleError(tm);
        } else if (tm.status == "00") {
            handleSuccess(tm);
        }
    }

    /**
     * Does nothing by default; subclasses override it for setup shared by all outcomes.
     */
    public void handlePre(TaskMessage tm) {

    }

    public abstract void handleError(TaskMessage tm);

    public abstract void handleSuccess(TaskMessage tm);

    public abstract void handleNetTimeOutError(TaskMessage tm);

}

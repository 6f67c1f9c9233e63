package com.bramelio.unionpay.plugin.core.task.handle.impl;

import com.bramelio.unionpay.plugin.core.task.dto.TaskMessage;

/**
 * Receives a task's result on the main thread.
 */
public interface TaskHandler {

    void handleTaskResult(TaskMessage tm);
}

package com.bramelio.unionpay.plugin.core.task.impl;

import com.bramelio.unionpay.plugin.core.task.dto.TaskMessage;

/**
 * A plug-in service: does the work of the given type, off the main thread.
 */
public interface Service {

    TaskMessage doWork(int type, String... value);
}

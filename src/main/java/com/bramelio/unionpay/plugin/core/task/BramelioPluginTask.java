package com.bramelio.unionpay.plugin.core.task;

import android.os.Handler;
import android.os.Looper;

import com.bramelio.unionpay.plugin.core.task.dto.TaskMessage;
import com.bramelio.unionpay.plugin.core.task.handle.impl.TaskHandler;
import com.bramelio.unionpay.plugin.core.task.impl.Service;

/**
 * 插件任务: runs the remote services' work off the main thread and hands its message to the
 * handler on the main thread. A type that the services do not know gives no message.
 */
public class BramelioPluginTask {

    private final TaskHandler handler;
    private final Service service = new IPRemoteServices(this);
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public BramelioPluginTask(TaskHandler handler) {
        this.handler = handler;
    }

    public void execute(final int type, final String... value) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final TaskMessage message = service.doWork(type, value);
                if (message != null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            handler.handleTaskResult(message);
                        }
                    });
                }
            }
        }).start();
    }
}

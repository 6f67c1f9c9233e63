package com.dratezo;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.PromiseImpl;
import com.facebook.react.bridge.WritableMap;

/**
 * A React Native promise as the bridge hands it to a module, recording how it settled. Every
 * rejection ends in the four-argument reject, whose error map is native: the code is kept instead.
 */
public final class Promises {
    public volatile boolean settled;
    public volatile Object value;
    public volatile String error;

    public Promise promise() {
        return new PromiseImpl(args -> {
            value = args.length > 0 ? args[0] : null;
            settled = true;
        }, null) {
            @Override
            public void reject(String code, String message, Throwable throwable, WritableMap userInfo) {
                error = code;
                settled = true;
            }
        };
    }

    public void await() throws InterruptedException {
        TestFiles.await(() -> settled);
    }
}

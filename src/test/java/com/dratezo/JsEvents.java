/*
 * Builds a ReactApplicationContext whose CatalystInstance is a dynamic proxy. Its getJSModule
 * returns an emitter proxy, and each emit call appends the event name and payload to names and
 * data. Its getReactQueueConfiguration returns a proxy whose every method gives the same thread
 * proxy, and that thread answers true to isOnThread, so thread checks pass inline. Every other
 * call on these proxies returns null, or false where the method returns boolean.
 */
package com.dratezo;

import com.facebook.react.bridge.CatalystInstance;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.queue.MessageQueueThread;
import com.facebook.react.bridge.queue.ReactQueueConfiguration;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/**
 * A ReactApplicationContext whose React instance is only its JS side's device event emitter: the
 * events that modules emit are recorded (the real instance needs the native JS engine).
 */
public final class JsEvents {
    /**
     * names and data grow together, so index i in both lists comes from the same emit call.
     */
    public final List<String> names = new ArrayList<>();
    public final List<Object> data = new ArrayList<>();
    public final ReactApplicationContext context = new ReactApplicationContext(RuntimeEnvironment.getApplication());

    public JsEvents() {
        final Object emitter = proxy(DeviceEventManagerModule.RCTDeviceEventEmitter.class, (name, args) -> {
            if (name.equals("emit")) {
                names.add((String) args[0]);
                data.add(args[1]);
            }
            return null;
        });
        // Answering true to isOnThread lets code that asserts it is on a React queue thread run
        // directly on the test thread.
        final Object thread = proxy(MessageQueueThread.class, (name, args) -> name.equals("isOnThread") ? true : null);
        final Object queues = proxy(ReactQueueConfiguration.class, (name, args) -> thread);
        context.initializeWithInstance((CatalystInstance) proxy(CatalystInstance.class, (name, args) -> {
            if (name.equals("getJSModule")) {
                return emitter;
            }
            return name.equals("getReactQueueConfiguration") ? queues : null;
        }));
    }

    interface Handler {
        Object call(String name, Object[] args);
    }

    /**
     * Wraps handler in a proxy for one interface. hashCode and equals go by identity so that
     * proxies behave in hash maps and comparisons. A null result for a boolean method becomes
     * false, because returning null for a primitive return type makes the proxy throw
     * NullPointerException.
     */
    private static Object proxy(Class<?> type, Handler handler) {
        return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type},
                (self, method, args) -> {
                    if (method.getName().equals("hashCode")) {
                        return System.identityHashCode(self);
                    }
                    if (method.getName().equals("equals")) {
                        return self == args[0];
                    }
                    Object result = handler.call(method.getName(), args);
                    if (result == null && method.getReturnType() == boolean.class) {
                        return false;
                    }
                    return result;
                });
    }
}

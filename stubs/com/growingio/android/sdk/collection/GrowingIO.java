/*
 * A later start returns the first instance and ignores its configuration. An activity created with
 * a data URI sends the callback its query parameters with error 0, or an empty map with error 1
 * for a non-hierarchical URI.
 */
package com.growingio.android.sdk.collection;

import android.app.Activity;
import android.app.Application;
import android.net.Uri;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for GrowingIO's analytics agent (not served by any registry): it collects nothing, and
 * hands the query parameters of a deep link that opens an activity to the configured callback.
 */
public class GrowingIO {
    private static GrowingIO instance;

    public static GrowingIO startWithConfiguration(Application application, final Configuration configuration) {
        if (instance != null) {
            return instance;
        }
        instance = new GrowingIO();
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                Uri data = activity.getIntent() == null ? null : activity.getIntent().getData();
                if (data == null || configuration.deeplinkCallback == null) {
                    return;
                }
                Map<String, String> params = new HashMap<>();
                try {
                    for (String name : data.getQueryParameterNames()) {
                        params.put(name, data.getQueryParameter(name));
                    }
                    configuration.deeplinkCallback.onReceive(params, 0, System.currentTimeMillis());
                } catch (UnsupportedOperationException e) {
                    configuration.deeplinkCallback.onReceive(params, 1, System.currentTimeMillis());
                }
            }

            public void onActivityStarted(Activity activity) {
            }

            public void onActivityResumed(Activity activity) {
            }

            public void onActivityPaused(Activity activity) {
            }

            public void onActivityStopped(Activity activity) {
            }

            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            public void onActivityDestroyed(Activity activity) {
            }
        });
        return instance;
    }
}

/*
 * Sets up the process-wide application object: it keeps itself in a static field for code without
 * a Context, then loads native libraries and starts the push, Mob and GrowingIO analytics
 * libraries in that order.
 */
package com.dratezo;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import cn.jiguang.plugins.push.JPushModule;

import com.facebook.soloader.SoLoader;
import com.growingio.android.sdk.collection.Configuration;
import com.growingio.android.sdk.collection.GrowingIO;
import com.growingio.android.sdk.deeplink.DeeplinkCallback;
import com.mob.MobSDK;

import java.util.Map;

public class MainApplication extends Application {
  private static Context sContext;

  /**
   * Returns null until onCreate has run in this process.
   */
  public static Context getContext() {
    return sContext;
  }

  @Override
  public void onCreate() {
    super.onCreate();
    // Assigned first, so getContext already returns this Application for the rest of onCreate and
    // afterwards.
    sContext = this;
    SoLoader.init(this, false);
    JPushModule.registerActivityLifecycle(this);
    MobSDK.init(this);
    GrowingIO.startWithConfiguration(this, new Configuration()
      .setUploadExceptionEnable(false)
      .setDebugMode(false)
      .setTestMode(false)
      .setMutiprocess(false)
      .setDeeplinkCallback(new DeeplinkCallback() {
        @Override
        public void onReceive(Map<String, String> params, int error, long openAppTimeStamp) {
          // Only a zero error code logs the deep link parameters; any other code is ignored.
          if (error == 0) {
            Log.d("TestApplication", "DeepLink 参数获取成功，params" + params.toString());
          }
        }
      })
      .setChannel("XXX应用商店")

    );

  }

}

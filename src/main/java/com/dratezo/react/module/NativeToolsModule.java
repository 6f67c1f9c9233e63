/*
 * Exposes device tools to JavaScript under the name returned by getName: key-value storage through
 * ShareUtil, quitting the process, going to the home screen, measuring and clearing the image disk
 * cache, and reloading the React Native screen. The constructor builds the cache path once, and
 * both cache methods share it. Writes go through setDataToSP, which passes each map entry with its
 * bridge type to setData. Reads come back as strings from getDataFromSP. reloadApp acts according
 * to the type of the current activity.
 */
package com.dratezo.react.module;

import android.app.Activity;
import android.content.Intent;
import android.os.Process;
import android.util.Log;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableType;
import com.facebook.react.bridge.UiThreadUtil;
import com.facebook.react.bridge.WritableMap;
import com.dratezo.manager.DataCleanManager;
import com.dratezo.ui.debug.BundleActivity;
import com.dratezo.ui.release.LoadAppActivity;
import com.dratezo.utils.ShareUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Set;

public class NativeToolsModule extends ReactContextBaseJavaModule {
    private ReactApplicationContext mContext;

    /**
     * Disk cache folder for images. It stays empty until the constructor fills it in.
     */
    private String IMAGE_CACHE_PATH = "";

    public NativeToolsModule(ReactApplicationContext context) {
        super(context);
        mContext = context;
        // Appends a fixed folder name to the app cache directory. Both cache methods measure or
        // clear only this folder.
        IMAGE_CACHE_PATH = mContext.getCacheDir().toString() + "/image_manager_disk_cache";
    }

    @Override
    public String getName() {
        // JavaScript finds this module by this exact name, so renaming it breaks every JS caller.
        return "NativeAlrilixTools";
    }

    /**
     * 设置数据到SharePreferences
     *
     * @param readableMap readableMap
     */
    @ReactMethod
    public void setDataToSP(ReadableMap readableMap) {
        // Keys come from the HashMap copy, but each value is read again from the original map
        // along with its bridge type, so setData can pick the matching typed getter.
        HashMap<String, Object> keys = readableMap.toHashMap();
        Set<String> setKeys = keys.keySet();
        for (String key : setKeys) {
            setData(readableMap, readableMap.getType(key), key);
        }
    }

    /**
     * 从sp文件获取数据
     *
     * @param key key
     */
    @ReactMethod(isBlockingSynchronousMethod = true)
    public String getDataFromSP(String key) {
        // Marked blocking synchronous, so the JS thread waits for this value. An empty string is
        // passed to ShareUtil as the default.
        return ShareUtil.getStringValue(mContext, key, "");
    }

    /**
     * Stores one entry according to its bridge type. Number values are read with getInt and stored
     * as ints. Null, Map and Array entries reach default and are not stored.
     */
    public void setData(ReadableMap readableMap, ReadableType type, String key) {
        switch (type) {
            case String:
                ShareUtil.putStringValue(mContext, key, readableMap.getString(key));
                break;
            case Number:
                ShareUtil.putIntValue(mContext, key, readableMap.getInt(key));
                break;
            case Boolean:
                ShareUtil.putBooleanValue(mContext, key, readableMap.getBoolean(key));
                break;
            default:
                break;
        }
    }

    /**
     * 关闭当前应用
     */
    @ReactMethod
    public void exitApplication() {
        // Kills the app's own process at once, with no activity finished first.
        Process.killProcess(Process.myPid());
    }

    /**
     * 回到系统桌面
     */
    @ReactMethod
    public void goToHome() {
        // getCurrentActivity may return null. In that case only a debug log line is written.
        Activity activity = getCurrentActivity();
        if (activity == null) {
            Log.d("Module", "activity == null");
            return;
        }
        // An ACTION_MAIN intent with CATEGORY_HOME opens the launcher and leaves this app in the
        // background.
        Intent homeIntent = new Intent(Intent.ACTION_MAIN);
        homeIntent.addCategory(Intent.CATEGORY_HOME);
        activity.startActivity(homeIntent);
    }

    /**
     * 获取图片缓存大小
     *
     * @param promise promise
     */
    @ReactMethod
    public void getImageCacheWithCallback(Promise promise) {
        WritableMap writableMap = Arguments.createMap();
        // Stays 0 if measuring throws. JS then still gets a size field, plus a message field
        // holding the error text.
        long imageCacheSize = 0;
        try {
            imageCacheSize = DataCleanManager.getAppImageCacheSize(new File(IMAGE_CACHE_PATH));
        } catch (Exception e) {
            e.printStackTrace();
            writableMap.putString("message", e.getMessage());
        }
        // The long byte count is narrowed to int because WritableMap has no long setter.
        writableMap.putInt("size", (int) imageCacheSize);
        // Resolved in every case, never rejected, whether or not measuring failed.
        promise.resolve(writableMap);
    }

    /**
     * 清除图片缓存
     *
     * @param promise promise
     */
    @ReactMethod
    public void clearImageCacheWithCallback(Promise promise) {
        try {
            // A failure resolves to false instead of rejecting, so JS only has to check the
            // boolean.
            DataCleanManager.cleanCustomCache(IMAGE_CACHE_PATH);
        } catch (Exception e) {
            promise.resolve(false);
            return;
        }
        promise.resolve(true);
    }

    /**
     * 重载react-native页面
     */
    @ReactMethod
    public void reloadApp() {
        // Captured as final so the UI-thread runnable below can use it.
        final Activity activity = getCurrentActivity();
        // For LoadAppActivity, loadApp runs on the calling thread. For BundleActivity, it is
        // posted to the UI thread. Any other activity, or null, does nothing.
        if (activity instanceof LoadAppActivity) {
            ((LoadAppActivity) activity).loadApp();
        } else if (activity instanceof BundleActivity) {
            UiThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((BundleActivity) activity).loadApp();
                }
            });
        }
    }
}

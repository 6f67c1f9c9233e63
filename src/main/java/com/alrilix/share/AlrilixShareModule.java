/*
 * Lets JavaScript share a web page or a WeChat mini program through ShareSDK. Each call copies
 * values from its ReadableMap into the ResourcesManager from ResourcesManager.getInstance. The
 * numeric "platform" value selects an entry of ShareSDK's platform list. Both are handed to a new
 * ShareTypeManager together with one listener that every call reuses. That listener turns the
 * SDK's complete, error and cancel callbacks into a code/message map, which goes to the stored
 * promise and to a device event.
 */
package com.alrilix.share;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.alrilix.share.entity.ResourcesManager;
import com.alrilix.share.manager.ShareTypeManager;
import com.mob.MobSDK;

import java.util.HashMap;

/**
 * React module "AlrilixShare". Each share result resolves the stored promise and is also emitted as
 * a "Alrilix_Share" event.
 */
public class AlrilixShareModule extends ReactContextBaseJavaModule {
    /**
     * One instance serves every call, and it reads mPromise only when a callback fires, so a
     * result goes to whichever promise was stored last.
     */
    private MyPlatformActionListener myPlatformActionListener = null;
    private ResourcesManager mResourcesManager;
    /**
     * Fetched once at construction. JS "platform" values index this array directly, so a value
     * outside its bounds throws ArrayIndexOutOfBoundsException.
     */
    private final Platform[] platformList;
    private ReactApplicationContext mContext;
    /**
     * Only the latest caller's promise is kept; a new share call replaces it before the previous
     * result arrives. A comment share called from JS directly reports by the event alone while
     * no promise has been kept.
     */
    private Promise mPromise;
    private static final String TAG = "Alrilix_Share";
    private static final String EVENT_NAME = "Alrilix_Share";

    public AlrilixShareModule(@NonNull ReactApplicationContext reactContext){
        super(reactContext);
        mContext = reactContext;
        platformList = ShareSDK.getPlatformList();
        myPlatformActionListener = new MyPlatformActionListener();
        // The manager is obtained with MobSDK's context, not the React context.
        mResourcesManager = ResourcesManager.getInstance(MobSDK.getContext());
    }

    @NonNull
    @Override
    public String getName() {
        return "AlrilixShare";
    }

    @ReactMethod
    public void shareWebPage(ReadableMap readableMap,Promise promise){
        // The promise is stored first, and then the comment path runs; that path never touches
        // mPromise itself.
        mPromise = promise;
        shareWebPagerToComment(readableMap);

    }

    @ReactMethod
    public void shareWxMiniProgram (ReadableMap readableMap, Promise promise) {
        mPromise = promise;
        // getInt and getString are used on these keys unconditionally. Only miniProgramType is
        // checked first, and when it is absent no program type is set on the manager.
        int platform = readableMap.getInt("platform");
        mResourcesManager.setTitle(readableMap.getString("title"));
        mResourcesManager.setText(readableMap.getString("content"));
        mResourcesManager.setImageUrl(readableMap.getString("thumbImage"));
        mResourcesManager.setWxPath(readableMap.getString("path"));
        if (readableMap.hasKey("miniProgramType"))
            mResourcesManager.setWxMiniProgramType(readableMap.getInt("miniProgramType"));
        ShareTypeManager shareTypeManager = new ShareTypeManager(mContext, platformList[platform], myPlatformActionListener);
        shareTypeManager.shareMiniProgram();
    }

    @ReactMethod
    public void shareWebPagerToComment(ReadableMap readableMap){
        int platform =readableMap.getInt("platform");
        mResourcesManager.setTitle(readableMap.getString("title"));
        // content is optional here. When it is absent, setText is not called at all in this call.
        if(readableMap.hasKey("content")){
            mResourcesManager.setText(readableMap.getString("content"));
        }
        mResourcesManager.setUrl(readableMap.getString("url"));
        mResourcesManager.setImageUrl(readableMap.getString("imageUrl"));
        ShareTypeManager shareTypeManager = new ShareTypeManager(mContext, platformList[platform],myPlatformActionListener);
        shareTypeManager.shareWebPage();
    }

    public void sendEvent(ReactContext reactContext, @Nullable WritableMap params) {
        System.out.println("reactContext=" + reactContext);
        // Sends params to JS listeners subscribed to EVENT_NAME through RCTDeviceEventEmitter.
        reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(EVENT_NAME, params);
    }

    public class MyPlatformActionListener implements PlatformActionListener {
        @Override
        public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
            // Result delivery is posted to the UI thread of the current activity.
            mContext.getCurrentActivity().runOnUiThread(new Runnable() {
                public void run() {
                    WritableMap params = Arguments.createMap();
                    try {
                        // Result codes: 1 success, 3 error, 2 cancel, and -1 when building or
                        // delivering the result threw.
                        params.putInt("code", 1);
                        params.putString("message", "success");
                        if (mPromise != null) mPromise.resolve(params);
                        sendEvent(mContext, params);
                        Log.e(TAG, " ShareTypeManager  Complete===> ");
                    } catch (Throwable e) {
                        // The catch reuses the same map and overwrites code and message with -1
                        // and a fixed text.
                        params.putInt("code", -1);
                        params.putString("message", "Share exception");
                        if (mPromise != null) mPromise.resolve(params);
                        sendEvent(mContext, params);
                        Log.e(TAG, " ShareTypeManager  onComplete===> " + e);
                    }
                }
            });
        }
        @Override
        public void onError(Platform platform, int i, Throwable throwable) {
            // The SDK's throwable is only printed, so JS receives code 3 with no details from it.
            throwable.printStackTrace();
            mContext.getCurrentActivity().runOnUiThread(new Runnable() {
                public void run() {
                    WritableMap params = Arguments.createMap();
                    try {
                        params.putInt("code", 3);
                        params.putString("message", "error");
                        if (mPromise != null) mPromise.resolve(params);
                        sendEvent(mContext, params);
                        Log.e(TAG, " ShareTypeManager  onError===> ");
                    } catch (Throwable e) {
                        params.putInt("code", -1);
                        params.putString("message", "Share exception");
                        if (mPromise != null) mPromise.resolve(params);
                        sendEvent(mContext, params);
                        Log.e(TAG, " ShareTypeManager  onError===> " + e);
                    }
                }
            });
        }
        @Override
        public void onCancel(Platform platform, int i) {
            // Unlike complete and error, cancel is handled on the thread of the SDK callback, with
            // no post to the UI thread.
            WritableMap params = Arguments.createMap();
            try {
                params.putInt("code", 2);
                params.putString("message", "cancel");
                if (mPromise != null) mPromise.resolve(params);
                sendEvent(mContext, params);
                Log.e(TAG, " ShareTypeManager  onCancel===> ");
            } catch (Throwable e) {
                params.putInt("code", -1);
                params.putString("message", "Share exception");
                if (mPromise != null) mPromise.resolve(params);
                sendEvent(mContext, params);
                Log.e(TAG, " ShareTypeManager  onCancel error===> " + e);
            }

        }
    }
}

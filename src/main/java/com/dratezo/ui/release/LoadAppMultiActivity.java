/*
 * Release host activity that runs the "MyTSProject" component from two bundle assets and registers
 * the same native packages as LoadAppActivity. onCreate runs the base setup and then loadAppMulti.
 * Unlike LoadAppActivity, it changes no window flags and shows no splash screen. Payment results
 * become package-limited broadcasts in the same way as in LoadAppActivity, so a change to either
 * handler has to be made in the other as well for the two hosts to behave alike.
 */
package com.dratezo.ui.release;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;

import cn.jiguang.plugins.push.JPushPackage;
import cn.qiuxiang.react.amap3d.AMap3DPackage;

import com.RNFetchBlob.RNFetchBlobPackage;
import com.airbnb.android.react.lottie.LottiePackage;
import com.airbnb.android.react.maps.MapsPackage;
import com.facebook.react.ReactPackage;
import com.facebook.react.shell.MainReactPackage;
import com.growingio.android.plugin.rn.GrowingIOPackage;
import com.heatey.nowpay.IPNCrossBorderPackage;
import com.heatey.nowpay.WeChatPackage;
import com.alrilix.allpay.RNAllPayModule;
import com.alrilix.allpay.RNAllPayPackage;
import com.alrilix.share.AlrilixSharePackage;
import com.alrilix.evlabex.RNEvlabexPackage;
import com.dratezo.amap.geolocation.RNAMapGeolocationPackage;
import com.dratezo.codepush.ReactNativeAlrilixCodepushPackage;
import com.dratezo.generated.BasePackageList;
import com.dratezo.miniprogram.ReactNativeMiniprogramPackage;
import com.dratezo.photoview.ReactNativePhotoViewPackage;
import com.dratezo.qrcode.RNAlrilixQRCodePackage;
import com.dratezo.react.activity.AlrilixReactActivity;
import com.dratezo.react.module.NativeToolsPackage;
import com.dratezo.splashscreen.SplashScreenReactPackage;
import com.dratezo.udesk.ReactNativeUdeskPackage;
import com.dratezo.utils.Constant;
import com.dratezo.utils.ReactNativeAlrilixUtilsPackage;
import com.learnium.RNDeviceInfo.RNDeviceInfo;
import com.reactcommunity.rnlocalize.RNLocalizePackage;
import com.reactnativecommunity.androidprogressbar.RNCProgressBarPackage;
import com.reactnativecommunity.netinfo.NetInfoPackage;
import com.reactnativecommunity.progressview.RNCProgressViewPackage;
import com.reactnativecommunity.rnpermissions.RNPermissionsPackage;
import com.reactnativecommunity.webview.RNCWebViewPackage;
import com.swmansion.gesturehandler.react.RNGestureHandlerPackage;
import com.swmansion.reanimated.ReanimatedPackage;
import com.swmansion.rnscreens.RNScreensPackage;
import com.th3rdwave.safeareacontext.SafeAreaContextPackage;
import com.evlabex.ecom.Client;
import com.evlabex.ecom.model.out.PaymentResponse;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

import org.reactnative.maskedview.RNCMaskedViewPackage;
import org.unimodules.adapters.react.ModuleRegistryAdapter;
import org.unimodules.adapters.react.ReactModuleRegistryProvider;
import org.unimodules.core.interfaces.SingletonModule;
import org.wonday.pdf.RCTPdfView;

public class LoadAppMultiActivity extends AlrilixReactActivity {
    /**
     * One provider per activity instance, built from the generated package list with no singleton
     * modules and wrapped by the ModuleRegistryAdapter in getPackages.
     */
    private final ReactModuleRegistryProvider mModuleRegistryProvider = new ReactModuleRegistryProvider(new BasePackageList().getPackageList(), Arrays.<SingletonModule>asList());

    @Override
    protected List<ReactPackage> getPackages() {
        // The package set and order mirror LoadAppActivity.getPackages. Each call builds new
        // instances in a fixed-size list.
        return Arrays.<ReactPackage>asList(
                new MainReactPackage(),
                new ModuleRegistryAdapter(mModuleRegistryProvider),
                new JPushPackage(),
                new LottiePackage(),
                new RNScreensPackage(),
                new RNCMaskedViewPackage(),
                new RNGestureHandlerPackage(),
                new ReanimatedPackage(),
                new SafeAreaContextPackage(),
                new GrowingIOPackage(),
                new RNDeviceInfo(),
                new RNLocalizePackage(),
                new NativeToolsPackage(),
                new AMap3DPackage(),
                new RNCWebViewPackage(),
                new RCTPdfView(),
                new RNFetchBlobPackage(),
                new RNPermissionsPackage(),
                new RNAMapGeolocationPackage(),
                new RNEvlabexPackage(),
                new IPNCrossBorderPackage(),
                new RNAllPayPackage(),
                new ReactNativeAlrilixUtilsPackage(),
                new RNAlrilixQRCodePackage(),
                new AlrilixSharePackage(),
                new ReactNativeAlrilixCodepushPackage(),
                new ReactNativeUdeskPackage(),
                new RNCProgressBarPackage(),
                new RNCProgressViewPackage(),
                new WeChatPackage(),
                new ReactNativeMiniprogramPackage(),
                new SplashScreenReactPackage(),
                new NetInfoPackage(),
                new ReactNativePhotoViewPackage(),
                new MapsPackage()
        );
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called only after super.onCreate returns. This class overrides getBundleAssetName and
        // does not override getJSBundleFile.
        loadAppMulti();
    }

    @Override
    protected String getMainComponentName() {
        // Differs from the single-bundle host, which starts "dratezo".
        return "MyTSProject";
    }

    @Override
    protected String[] getBundleAssetName() {
        // Two asset names, returned in this order: main.bundle, then business1.bundle. A new array
        // is built on each call.
        return new String[]{
                "main.bundle",
                "business1.bundle"
        };
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result without an intent stops after the superclass call and broadcasts nothing.
        if (data == null) {
            return;
        }
        // Fixed log text, printed for every non-null result regardless of codes.
        System.out.println("onActivityResult~~~~evlabex requestCode1000");
        System.out.println("onActivityResult~~~~allpay requestCode100");
        System.out.println("onActivityResult~~~~allpay resultCode200");

        // Independent ifs: each result is checked against both request codes.
        if (requestCode == Client.PAYMENT_SDK_REQUEST_CODE) {
            Serializable serializableExtra = data.getSerializableExtra(Client.EXTRA_PAYMENT_SDK_RESPONSE);
            // Only a PaymentResponse extra is forwarded; null or any other type sends nothing.
            if (serializableExtra instanceof PaymentResponse) {
                Intent intent = new Intent();
                intent.putExtra("response", serializableExtra);
                intent.setAction(Constant.ACTION_PAYMENT_RESPONSE);
                intent.setPackage(getPackageName());
                sendBroadcast(intent);
            }
        }

        // This branch requires result code 200 exactly. The string under "pay_result" is broadcast
        // even if null, under the same "response" key as the other branch, and receivers tell the
        // two apart by action.
        if (requestCode == RNAllPayModule.REQUEST_CODE && resultCode == 200) {
            Bundle bundle = data.getExtras();
            String result = bundle.getString("pay_result");
            Intent intent = new Intent();
            intent.putExtra("response", result);
            intent.setAction(Constant.ACTION_ALLPAY_PAYMENT_RESPONSE);
            intent.setPackage(getPackageName());
            sendBroadcast(intent);
        }

    }

}

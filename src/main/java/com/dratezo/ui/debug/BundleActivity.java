/*
 * Hosts a React Native screen whose JavaScript bundle comes either from a packager server or from
 * a downloaded archive, as chosen by the BundleModel in the launch intent. getPackages supplies
 * the native packages, including a unimodules adapter built from the generated package list.
 * onCreate reads the model and calls either loadBundleFromServerPort or loadBundleFromRemoteFile.
 * The remote-file path downloads a tar.gz into the cache, unpacks it there and loads the bundle
 * from a fixed path inside it. onActivityResult turns results from two payment SDKs into
 * broadcasts limited to this app's package.
 */
package com.dratezo.ui.debug;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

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
import com.dratezo.R;
import com.dratezo.amap.geolocation.RNAMapGeolocationPackage;
import com.dratezo.codepush.ReactNativeAlrilixCodepushPackage;
import com.dratezo.generated.BasePackageList;
import com.dratezo.miniprogram.ReactNativeMiniprogramPackage;
import com.dratezo.model.BundleModel;
import com.dratezo.photoview.ReactNativePhotoViewPackage;
import com.dratezo.qrcode.RNAlrilixQRCodePackage;
import com.dratezo.react.activity.AlrilixReactActivity;
import com.dratezo.react.module.NativeToolsPackage;
import com.dratezo.splashscreen.SplashScreen;
import com.dratezo.splashscreen.SplashScreenReactPackage;
import com.dratezo.udesk.ReactNativeUdeskPackage;
import com.dratezo.utils.CompressUtil;
import com.dratezo.utils.Constant;
import com.dratezo.utils.DownloadUtil;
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

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import org.reactnative.maskedview.RNCMaskedViewPackage;
import org.unimodules.adapters.react.ModuleRegistryAdapter;
import org.unimodules.adapters.react.ReactModuleRegistryProvider;
import org.unimodules.core.interfaces.SingletonModule;
import org.wonday.pdf.RCTPdfView;

public class BundleActivity extends AlrilixReactActivity {

    /**
     * Built once per activity from the generated package list with no singleton modules, then
     * handed to the ModuleRegistryAdapter in getPackages.
     */
    private final ReactModuleRegistryProvider mModuleRegistryProvider = new ReactModuleRegistryProvider(
            new BasePackageList().getPackageList(), Arrays.<SingletonModule>asList());
    /**
     * Created lazily on the first remote-file load, then reused, including from the download
     * callbacks.
     */
    private DownloadUtil mDownloadUtil;

    @Override
    protected List<ReactPackage> getPackages() {
        // New package instances are made on each call. NativeToolsPackage in this list is what
        // lets JS call reloadApp, which posts loadApp for this activity to the UI thread.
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
                new RNFetchBlobPackage(),//下载  上传文件
                new RNPermissionsPackage(),//权限管理
                new RNAMapGeolocationPackage(),//获取位置
                new RNEvlabexPackage(),//Evlabex
                new IPNCrossBorderPackage(), //海外支付
                new RNAllPayPackage(),//AllPay
                new ReactNativeAlrilixUtilsPackage(),
                new RNAlrilixQRCodePackage(),//二维码 条形码
                new AlrilixSharePackage(),//第三方分享
                new ReactNativeAlrilixCodepushPackage(),
                new ReactNativeUdeskPackage(),
                new RNCProgressBarPackage(),
                new RNCProgressViewPackage(),
                new WeChatPackage(),
                new ReactNativeMiniprogramPackage(),
                new SplashScreenReactPackage(),
                new NetInfoPackage(),
                new ReactNativePhotoViewPackage() ,
                new MapsPackage()
        );

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lays the content under the status bar and asks for dark status-bar icons. Together with
        // the transparent color below, this gives an edge-to-edge screen.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        getWindow().setStatusBarColor(Color.TRANSPARENT);
        final Intent intent = getIntent();
        if (intent != null) {
            // The caller must put a bundle extra "intentParas" holding a Parcelable BundleModel
            // under "paras".
            Bundle extras = intent.getBundleExtra("intentParas");
            BundleModel paras = extras.getParcelable("paras");
            String entry = paras.getEntry();
            String moduleName = paras.getModuleName();
            String ip = paras.getIp();
            // The port is stored as a string and parsed here even in file mode, where it goes
            // unused. For example, "8081" gives 8081.
            int port = Integer.parseInt(paras.getPort());
            String loadMode = paras.getLoadMode();
            // "port" loads from a packager at ip:port using entry and moduleName. "file" treats
            // the ip field as the archive URL. Any other mode starts no load.
            if ("port".equals(loadMode)) {
                loadBundleFromServerPort(ip, port, moduleName, entry, null);
            } else if ("file".equals(loadMode)) {
                loadBundleFromRemoteFile(ip, moduleName);
            }
        }
        SplashScreen.show(this);
    }

    private void loadBundleFromRemoteFile(final String remoteFileUrl, final String moduleName) {
        // Shows a progress layout with a text line and a bar while the archive downloads.
        setContentView(R.layout.activity_main_remote_file);
        final TextView tvMainRemoteFile = findViewById(R.id.tv_main_remote_file);
        final ProgressBar pbMainRemoteFile = findViewById(R.id.pb_main_remote_file);
        tvMainRemoteFile.setText("正在加载\n" + remoteFileUrl);
        if (mDownloadUtil == null) {
            mDownloadUtil = new DownloadUtil();
        }
        // The archive is saved into the same cache directory that onSuccess later unpacks into.
        mDownloadUtil.download(remoteFileUrl, mDownloadUtil.getCacheDirectory(this), null, new DownloadUtil.OnDownloadListener() {
            @Override
            public void onProgress(int progress) {
                // Progress is a percentage. For example, 42 adds "...42%" under the URL and moves
                // the bar to 42.
                tvMainRemoteFile.setText("正在加载\n" + remoteFileUrl + "\n..." + progress + "%");
                pbMainRemoteFile.setProgress(progress);
            }

            @Override
            public void onSuccess(File file) {
                try {
                    String unTarGzPath = mDownloadUtil.getCacheDirectory(BundleActivity.this);
                    //decompress
                    CompressUtil.UnTarGz(file, unTarGzPath);
                    // The archive must hold bundle-android/index/index.android.bundle at its root.
                    // For example, a cache dir /c gives
                    // /c/bundle-android/index/index.android.bundle.
                    String localPath = unTarGzPath + "/bundle-android/index/index.android.bundle";
                    loadBundleFromFile(moduleName, null, localPath);
                } catch (IOException e) {
                    e.printStackTrace();
                    // When unpacking fails, the URL stays on screen under an error line, a long
                    // toast is shown, and nothing is loaded.
                    tvMainRemoteFile.setText("无法解压\n" + remoteFileUrl);
                    Toast.makeText(BundleActivity.this, "无法解压", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFail(Exception e) {
                // A download failure only shows the exception message. The progress text keeps its
                // last value.
                Toast.makeText(BundleActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result without data has nothing to forward, so it stops here after the superclass has
        // seen it.
        if (data == null) {
            return;
        }
        System.out.println("onActivityResult~~~~evlabex " + "requestCode" + 1000);
        System.out.println("onActivityResult~~~~allpay " + "requestCode" + 100);
        System.out.println("onActivityResult~~~~allpay " + "resultCode" + 200);
        // Only a PaymentResponse under the SDK's extra key is forwarded. Other payloads with this
        // request code are dropped.
        if (requestCode == Client.PAYMENT_SDK_REQUEST_CODE) {
            if (data.getSerializableExtra(Client.EXTRA_PAYMENT_SDK_RESPONSE) instanceof PaymentResponse) {
                PaymentResponse resp = (PaymentResponse) data
                        .getSerializableExtra(Client.EXTRA_PAYMENT_SDK_RESPONSE);
                // Start a Broadcast for sending data.
                Intent respIntent = new Intent();
                respIntent.putExtra("response", resp);
                respIntent.setAction(Constant.ACTION_PAYMENT_RESPONSE);
                // Setting the package limits delivery of the broadcast to components inside this
                // app.
                respIntent.setPackage(getPackageName());
                sendBroadcast(respIntent);
            }
        }
        // The AllPay result is forwarded only when resultCode is 200, as the "pay_result" string
        // placed under "response".
        if (requestCode == RNAllPayModule.REQUEST_CODE && resultCode == 200) {
            String pay_result = data.getExtras().getString("pay_result");
            Intent respIntent = new Intent();
            respIntent.putExtra("response", pay_result);
            respIntent.setAction(Constant.ACTION_ALLPAY_PAYMENT_RESPONSE);
            respIntent.setPackage(getPackageName());
            sendBroadcast(respIntent);
        }
    }
}

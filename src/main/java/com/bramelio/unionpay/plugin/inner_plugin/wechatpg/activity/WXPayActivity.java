/*
 * Launches WeChat payment from a payVoucher passed in the intent extras and reports the outcome to
 * the merchant through MerchantRouteManager. initData parses the voucher into the pay fields that
 * bindView copies into a PayReq, so bindView relies on initData having run first. WeChat's answer
 * comes back as an intent handed to weApi.handleIntent, which calls onResp. onResume starts a
 * watcher thread that reports a cancel when no answer arrives within 300 ms. wechatCalledFlag,
 * shared by onResp and the watcher, lets only the first outcome be reported, and each outcome
 * clears MessageCache and finishes all presenters.
 */
package com.bramelio.unionpay.plugin.inner_plugin.wechatpg.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;

import com.bramelio.unionpay.plugin.conf.flag.BRAMELIO_ERROR_CODE;
import com.bramelio.unionpay.plugin.core.task.dto.TaskMessage;
import com.bramelio.unionpay.plugin.inner_plugin.wechatpg.model.WxPayModel;
import com.bramelio.unionpay.plugin.manager.cache.MessageCache;
import com.bramelio.unionpay.plugin.manager.route.MerchantRouteManager;
import com.bramelio.unionpay.plugin.presenter.BasePresenter;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.Date;
import java.util.HashMap;

public class WXPayActivity extends BasePresenter implements IWXAPIEventHandler {

    private IWXAPI weApi = null;

    private String weAppId = null;
    private String wePartnerId = null;
    private String wePrepayId = null;
    private String wePackageValue = null;
    private String weNonceStr = null;
    private String weTimeStamp = null;
    private String weSign = null;

    private Bundle bundle = null;

    private WxPayModel model = null;

    private Boolean runInnerPluginFlag = false;//成功调起微信插件后为true

    /**
     * Set by whichever of onResp or the watcher reports first; volatile because the watcher thread
     * polls it.
     */
    private volatile Boolean wechatCalledFlag = false;

    private int resumeCount = 0;//跳起插件后会多一次onResume()

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        bundle = this.getIntent().getExtras();
        // Created without an app id; the id from the voucher is registered in bindView before the
        // request is sent.
        weApi = WXAPIFactory.createWXAPI(this, null);
        super.onCreate(savedInstanceState);
        // An intent without payVoucher is taken as a WeChat callback and handed straight to
        // handleIntent.
        if (bundle.getString("payVoucher") == null) {
            weApi.handleIntent(this.getIntent(), this);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        this.setIntent(intent);
        // setIntent keeps getIntent current; handleIntent then routes a WeChat answer to onResp.
        weApi.handleIntent(intent, this);
    }


    @Override
    protected void bindModel() {
        model = new WxPayModel(this);
    }

    @Override
    public void initData() {
        if (bundle.containsKey("payVoucher")) {
            HashMap<String, String> output = model.parsePayVoucher(bundle.getString("payVoucher"));
            // A voucher the model cannot parse ends the flow with PE005 before any request is
            // built.
            if (output == null) {
                MerchantRouteManager.getInstance().callMerchantFail(BRAMELIO_ERROR_CODE.PE005.name(), BRAMELIO_ERROR_CODE.PE005.getErrorMsg());
                MessageCache.getInstance().clearAll();
                finishAllPresenter();
                return;
            } else {
                weAppId = output.get("appid");
                wePartnerId = output.get("partnerid");
                wePrepayId = output.get("prepayid");
                wePackageValue = output.get("package");
                weNonceStr = output.get("noncestr");
                weTimeStamp = output.get("timestamp");
                weSign = output.get("sign");
            }
        }
    }

    @Override
    public void bindView() {
        // Without WeChat installed, the merchant gets PE007 and the presenters are closed.
        if (weApi.isWXAppInstalled()) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setTheme(android.R.style.Theme_Holo_InputMethod);
            weApi.registerApp(weAppId);
            PayReq req = new PayReq();

            req.appId = weAppId;
            req.partnerId = wePartnerId;
            req.prepayId = wePrepayId;
            req.packageValue = wePackageValue;
            req.nonceStr = weNonceStr;
            req.timeStamp = weTimeStamp;
            req.sign = weSign;

            // The loading dialog is dismissed before handing off to WeChat. runInnerPluginFlag is
            // set only after sendReq, so onResume starts the watcher only once WeChat has been
            // launched.
            loading.dismiss();
            weApi.sendReq(req);
            runInnerPluginFlag = true;

        } else {
            //微信 未安装
            MerchantRouteManager.getInstance().callMerchantFail(BRAMELIO_ERROR_CODE.PE007.name(), "微信 未安装");
            MessageCache.getInstance().clearAll();
            finishAllPresenter();
        }
    }



    @Override
    public void onReq(BaseReq req) {

    }

    @Override
    public void onResp(BaseResp resp) {
        //resp.errCode:-1 签名错误、未注册APPID、项目设置APPID不正确、注册的APPID与设置的不匹配、其他异常等
        //resp.errCode:-2 用户取消
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX && !wechatCalledFlag) {
            // Set before the switch so a running timer thread stops and does not also report a
            // cancel; an answer after the timer's cancel is not reported again.
            wechatCalledFlag = true;
                // Maps the result: ERR_OK to success, ERR_USER_CANCEL to cancel, ERR_COMM to
                // PE004, and any other code to PE010 with the code appended, so errCode -5 yields
                // the PE010 message followed by ":-5".
                switch (resp.errCode){
                    case BaseResp.ErrCode.ERR_USER_CANCEL:
                        MerchantRouteManager.getInstance().callMerchantCancel();
                        MessageCache.getInstance().clearAll();
                        finishAllPresenter();
                        break;
                    case BaseResp.ErrCode.ERR_COMM:
                        MerchantRouteManager.getInstance().callMerchantFail(BRAMELIO_ERROR_CODE.PE004.name(), BRAMELIO_ERROR_CODE.PE004.getErrorMsg());
                        MessageCache.getInstance().clearAll();
                        finishAllPresenter();
                        break;
                    case BaseResp.ErrCode.ERR_OK:
                        MerchantRouteManager.getInstance().callMerchantSuccess();
                        MessageCache.getInstance().clearAll();
                        finishAllPresenter();
                        break;
                    default:
                        MerchantRouteManager.getInstance().callMerchantFail(BRAMELIO_ERROR_CODE.PE010.name(),BRAMELIO_ERROR_CODE.PE010.getErrorMsg()+":"+resp.errCode);
                        MessageCache.getInstance().clearAll();
                        finishAllPresenter();
                        break;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        //跳起插件后会多一次onResume()
        //当resumeCount为偶数且微信插件已调起时，若300ms内未收到微信回调则按取消处理
        resumeCount++;
        // resumeCount counts every resume, so counts 1, 2, 3, 4 start a watcher only at 2 and 4,
        // and only once runInnerPluginFlag is true.
        if(runInnerPluginFlag && resumeCount % 2 == 0){
            final Date curDate = new Date(System.currentTimeMillis());//获取当前时间
            new Thread(new Runnable() {
                @Override
                public void run() {
                    boolean isRun = true;
                    // The loop re-reads the clock without sleeping until 300 ms pass or
                    // wechatCalledFlag turns true.
                    while (isRun){
                        Date  curTime = new Date(System.currentTimeMillis());//获取当前时间
                        long diff =  curTime.getTime()-curDate.getTime();
                        // After 300 ms with no onResp, the cancel is reported on the UI thread,
                        // unless onResp has run there first. If onResp arrives first, the thread
                        // ends without reporting.
                        if(diff>=300){
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (wechatCalledFlag) {
                                        return;
                                    }
                                    wechatCalledFlag = true;
                                    MerchantRouteManager.getInstance().callMerchantCancel();
                                    MessageCache.getInstance().clearAll();
                                    finishAllPresenter();
                                }
                            });
                            // The thread stops after posting a single cancel task.
                            isRun = false;
                        } else {
                            if(wechatCalledFlag){
                                isRun = false;
                            } else {
                                continue;
                            }
                        }
                    }
                }
            }).start();
        }

    }

    /**
     * The task result is not read; this only closes the loading dialog.
     */
    @Override
    public void modelCallBack(TaskMessage message) {

        closeLoading();
    }

    @Override
    public void releaseViewResource() {
        closeLoading();
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed before super.onDestroy tears down the activity.
        releaseViewResource();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Reports every key press as handled, so none reach the default key handling while payment
        // is pending.
        return true;
    }

    @Override
    public void closeLoading() {
        // The null check lets closeLoading run whether or not a loading dialog was created.
        if(loading != null){
            loading.dismiss();
        }
    }
}

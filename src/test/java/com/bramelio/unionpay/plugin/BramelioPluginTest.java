/*
 * Robolectric tests of a payment plug-in: its init task against a local BramelioServer, and
 * WXPayActivity, which turns WeChat pay answers into merchant callbacks. setUp starts the server,
 * points the plug-in at it through the bramelio.url property, and registers a merchant listener.
 * That listener and the task handlers made by recorder append to the same outcomes list, so the
 * assertions check order across both. tearDown stops the server and clears the property, so no
 * test sees another test's URL.
 */
package com.bramelio.unionpay.plugin;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Looper;

import com.bramelio.unionpay.plugin.core.task.BramelioPluginTask;
import com.bramelio.unionpay.plugin.core.task.dto.TaskMessage;
import com.bramelio.unionpay.plugin.core.task.handle.BramelioTaskHandler;
import com.bramelio.unionpay.plugin.inner_plugin.wechatpg.activity.WXPayActivity;
import com.bramelio.unionpay.plugin.manager.route.MerchantRouteManager;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import standin.BramelioServer;

import static com.dratezo.TestFiles.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The plug-in's init service against the stand-in server, and its WeChat pay screen. */
@RunWith(RobolectricTestRunner.class)
public class BramelioPluginTest {
    private BramelioServer server;
    /**
     * Entries are success, cancel, error, timeout, or a fail code followed by its message.
     */
    private final List<String> outcomes = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = new BramelioServer();
        System.setProperty("bramelio.url", server.url());
        MerchantRouteManager.getInstance().setMerchantListener(new MerchantRouteManager.MerchantListener() {
            @Override
            public void onSuccess() {
                outcomes.add("success");
            }

            @Override
            public void onCancel() {
                outcomes.add("cancel");
            }

            @Override
            public void onFail(String code, String message) {
                outcomes.add(code + " " + message);
            }
        });
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("bramelio.url");
    }

    private TaskMessage init(String request) throws Exception {
        // A one-slot array lets the anonymous handler hand its TaskMessage back. await polls until
        // a handler has filled it, and the null check covers await returning without one.
        final TaskMessage[] result = new TaskMessage[1];
        new BramelioPluginTask(recorder(result)).execute(1, request);
        await(() -> result[0] != null);
        assertNotNull("no result", result[0]);
        return result[0];
    }

    private BramelioTaskHandler recorder(final TaskMessage[] result) {
        return new BramelioTaskHandler() {
            @Override
            public void handleError(TaskMessage tm) {
                outcomes.add("error");
                result[0] = tm;
            }

            @Override
            public void handleSuccess(TaskMessage tm) {
                outcomes.add("success");
                result[0] = tm;
            }

            @Override
            public void handleNetTimeOutError(TaskMessage tm) {
                outcomes.add("timeout");
                result[0] = tm;
            }
        };
    }

    @Test
    public void initServiceHandsTheServersFieldsToTheHandler() throws Exception {
        // A valid request ends in handleSuccess with code A001, the merchantId echoed, and a
        // non-empty sessionId.
        TaskMessage message = init("{\"merchantId\":\"M100\",\"orderId\":\"O1\"}");
        assertEquals("[success]", outcomes.toString());
        assertEquals("A001", message.responseCode);
        assertEquals("M100", message.fields.get("merchantId"));
        assertTrue(message.fields.get("sessionId").length() > 0);
    }

    @Test
    public void refusedOrUnreachableInitEndsInTheErrorOrTimeoutHandler() throws Exception {
        // With no merchantId, the server refuses with E003 and handleError records error.
        TaskMessage refused = init("{\"orderId\":\"O1\"}");
        assertEquals("E003", refused.responseCode);
        assertEquals("The merchantId is missing.", refused.fields.get("responseMsg"));

        int freePort;
        // Port 0 picks a free port, and closing the socket leaves nothing listening there. init
        // therefore can't connect and ends in handleNetTimeOutError.
        try (ServerSocket socket = new ServerSocket(0)) {
            freePort = socket.getLocalPort();
        }
        System.setProperty("bramelio.url", "http://127.0.0.1:" + freePort + "/plugin");
        init("{\"merchantId\":\"M100\"}");
        assertEquals("[error, timeout]", outcomes.toString());
    }

    @Test
    public void aStatusReadFromAnAnswerReachesItsHandler() {
        TaskMessage message = new TaskMessage();
        for (String status : new String[]{"00", "02", "01"}) {
            // A new StringBuilder gives a String that isn't the interned literal, so the status
            // must be compared by content. 00, 02 and 01 map to success, error and timeout.
            message.status = new StringBuilder(status).toString();
            recorder(new TaskMessage[1]).handleTaskResult(message);
        }
        assertEquals("[success, error, timeout]", outcomes.toString());
    }

    private static ActivityController<WXPayActivity> payWith(String voucher) {
        Intent intent = new Intent().putExtra("payVoucher", voucher);
        return Robolectric.buildActivity(WXPayActivity.class, intent).setup();
    }

    @Test
    public void wechatPayReportsAMissingWechatOrABadVoucher() {
        // A well-formed voucher still fails with PE007, because WeChat isn't installed, and
        // unparseable text fails with PE005. Both screens finish and report through onFail.
        WXPayActivity screen = payWith("{\"appid\":\"wx1\",\"partnerid\":\"p\",\"prepayid\":\"pp\",\"package\":\"Sign=WXPay\","
                + "\"noncestr\":\"n\",\"timestamp\":\"1\",\"sign\":\"s\"}").get();
        assertTrue(screen.isFinishing());
        WXPayActivity bad = payWith("not a voucher").get();
        assertTrue(bad.isFinishing());
        assertEquals("[PE007 微信 未安装, PE005 支付凭证解析失败]", outcomes.toString());
    }

    @Test
    public void wechatsPayAnswerReachesTheWaitingPayScreen() {
        // An empty JSON voucher gives the screen that later receives the answer. Clearing the list
        // drops whatever setup recorded.
        ActivityController<WXPayActivity> waiting = payWith("{}");
        outcomes.clear();
        PayResp resp = new PayResp();
        resp.errCode = 0;
        // Builds an answer as the WeChat SDK delivers it: a PayResp bundle with its token key,
        // addressed to the app's WXPayEntryActivity.
        MMessageActV2.Args answer = new MMessageActV2.Args();
        answer.targetPkgName = "com.dratezo";
        answer.targetClassName = "com.dratezo.wxapi.WXPayEntryActivity";
        answer.content = "weixin://sendresp";
        answer.bundle = new Bundle();
        resp.toBundle(answer.bundle);
        answer.bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        Application app = RuntimeEnvironment.getApplication();
        MMessageActV2.send(app, answer);
        Intent intent = shadowOf(app).getNextStartedActivity();

        // WXPayEntryActivity resolves to an alias of WXPayActivity in singleTop mode. The answer
        // therefore reaches the open screen through onNewIntent instead of starting a new
        // instance.
        ActivityInfo target = app.getPackageManager().resolveActivity(intent, 0).activityInfo;
        assertEquals(WXPayActivity.class.getName(), target.targetActivity);
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TOP, target.launchMode);
        waiting.newIntent(intent);
        assertEquals("[success]", outcomes.toString());
    }

    @Test
    public void wechatsAnswerWhileTheWaitingTimeEndsIsReportedAlone() throws Exception {
        ActivityController<WXPayActivity> waiting = payWith("{}");
        outcomes.clear();
        // Sets the private flag by reflection, so that the pause and resume below run with it on.
        ReflectionHelpers.setField(waiting.get(), "runInnerPluginFlag", true);
        waiting.pause().resume();
        // Polls up to 100 times at 50 ms, about 5 s, until the main looper has a task pending.
        for (int i = 0; i < 100 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
            Thread.sleep(50);
        }
        PayResp resp = new PayResp();
        resp.errCode = 0;
        // An answer arrives just as the wait ends, then idle runs the pending task. Only success
        // may be recorded, not a second outcome from the wait.
        waiting.get().onResp(resp);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[success]", outcomes.toString());
    }

    @Test
    public void wechatAnswersReachTheMerchant() {
        List<String> answers = new ArrayList<>();
        // The codes map to success (0), PE004 failure (-1), cancel (-2), and PE010 with the
        // unknown code appended (-3).
        for (int code : new int[]{0, -1, -2, -3}) {
            WXPayActivity screen = payWith("{}").get();
            outcomes.clear();
            PayResp resp = new PayResp();
            resp.errCode = code;
            screen.onResp(resp);
            // Each answer is delivered twice but yields one outcome, so a repeated answer is
            // reported only once.
            screen.onResp(resp);
            answers.addAll(outcomes);
        }
        assertEquals("[success, PE004 微信支付失败, cancel, PE010 微信支付返回未知结果:-3]", answers.toString());
    }
}

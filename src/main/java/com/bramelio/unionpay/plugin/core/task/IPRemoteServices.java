/*
 * Sends a plugin-initialisation request to the remote server and turns the reply into a
 * TaskMessage. doWork hands type 1 to toSK001. toSK001 packs the caller's message with
 * IPPackDataManager, posts it through sendBramelioServer, unpacks the reply into a map and asks
 * IPRSUtil for a timeout, error or success message. IPRSUtil is built over the TaskMessage that
 * this object creates in its constructor.
 */
package com.bramelio.unionpay.plugin.core.task;

import com.bramelio.unionpay.plugin.conf.PluginConfig;
import com.bramelio.unionpay.plugin.core.env.CrashHandler;
import com.bramelio.unionpay.plugin.core.task.dto.TaskMessage;
import com.bramelio.unionpay.plugin.core.task.impl.Service;
import com.bramelio.unionpay.plugin.core.task.utils.IPRSUtil;
import com.bramelio.unionpay.plugin.log.LogUtils;
import com.bramelio.unionpay.plugin.manager.pack.IPPackDataManager;
import com.bramelio.unionpay.plugin.utils.HttpUtil;
import com.bramelio.unionpay.plugin.utils.HttpsUtil;
import com.bramelio.unionpay.plugin.utils.StringUtils;

import java.util.HashMap;

/**
 * 远程服务
 * @see com.bramelio.unionpay.plugin.core.task.BramelioPluginTask
 */
public class IPRemoteServices implements Service {

    private final TaskMessage message;
    private final IPRSUtil util;

    public IPRemoteServices(BramelioPluginTask task) {
        message = new TaskMessage();
        util = new IPRSUtil(message);
    }

    @Override
    public TaskMessage doWork(int type, String... value) {
        // Only type 1 is handled; any other type returns null, so callers must check for it.
        switch (type) {
            case 1:
                return toSK001(value);
            default:
                return null;
        }

    }

    /**
     * 初始化插件
     */
    private TaskMessage toSK001(String... value) {
        try {
            String reqMessage = value[0];
            LogUtils.i("请求的报文 = " + reqMessage);
            String sendUrl = PluginConfig.net_config.getBramelioUrl();
            String sendMsg = IPPackDataManager.packToSK001InitPlugin(reqMessage);
            String strResult = sendBramelioServer(sendUrl, sendMsg);
            // An empty or blank reply is reported as a network timeout.
            if (StringUtils.isBlank(strResult)) {
                return util.callNetTimeOut();
            }
            HashMap<String, String> tempMap = IPPackDataManager.unpackBramelioResp(strResult);
            LogUtils.i("收到的报文 = " + strResult);
            String responseCode = tempMap.get("responseCode");
            // Only the code A001 counts as success; any other code goes to the error message
            // together with the whole response map.
            if (!StringUtils.isEquals("A001", responseCode)) {
                return util.callBramelioErrorMsg(responseCode, tempMap);
            }
            return util.callBramelioSuccessMsg(responseCode, tempMap);
        } catch (Throwable e) {
            e.printStackTrace();
            CrashHandler.uncaughtException(Thread.currentThread(), e);
            return util.callNetTimeOut();
        }

    }

    /**
     * 向服务器发送请求，并返回报文
     *
     * @param sendUrl 请求路径
     * @param sendMsg 请求报文
     * @return 返回报文
     */
    private String sendBramelioServer(String sendUrl, String sendMsg) {
        LogUtils.i("请求地址 = " + sendUrl);
        if (StringUtils.isEmpty(sendUrl)) {
            return "";
        }
        String strResult = null;

        // The https test must come first, since every https URL also starts with http; a URL with
        // neither prefix leaves the result null.
        if (sendUrl.startsWith("https")) {
            strResult = HttpsUtil.post(sendUrl, sendMsg);
        } else if (sendUrl.startsWith("http")) {
            strResult = HttpUtil.post(sendUrl, sendMsg);
        }

        // A null result or the HttpsUtil.FAILURE marker becomes null, and a good reply is trimmed
        // of surrounding whitespace.
        if (strResult == null || strResult.equals(HttpsUtil.FAILURE)) {
            return null;
        }

        return strResult.trim();
    }

}

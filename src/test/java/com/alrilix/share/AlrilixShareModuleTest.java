/*
 * Robolectric tests of AlrilixShareModule. Each share call resolves its promise with a map whose
 * code is 1 on success and 3 when a required field is empty, and emits the same code as an
 * Alrilix_Share JS event. The parameters it sent are left on the ShareSDK platform at the given
 * index, where lastShare reads them back.
 */
package com.alrilix.share;

import android.app.Activity;

import cn.sharesdk.framework.ShareSDK;

import com.dratezo.JsEvents;
import com.dratezo.Promises;
import com.dratezo.Screens;
import com.dratezo.ui.release.LoadAppActivity;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.ReadableMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class AlrilixShareModuleTest {
    private JsEvents js;
    private AlrilixShareModule share;

    @Before
    public void setUp() {
        Screens.reset();
        Activity host = Robolectric.buildActivity(LoadAppActivity.class).setup().get();
        js = new JsEvents();
        js.context.onHostResume(host);
        share = new AlrilixShareModule(js.context);
    }

    /**
     * Result maps carry the outcome under code; 1 and 3 are the values these tests expect.
     */
    private static int code(Promises result) {
        return ((ReadableMap) result.value).getInt("code");
    }

    /**
     * Returns the newest recorded share for that platform index. An empty list throws
     * IndexOutOfBoundsException, which fails the test.
     */
    private static HashMap<String, Object> lastShare(int platform) {
        List<HashMap<String, Object>> shares = ShareSDK.getPlatformList()[platform].getShares();
        return shares.get(shares.size() - 1);
    }

    @Test
    public void aMiniProgramIsSharedAndReported() {
        Promises result = new Promises();
        // platform 0 selects index 0 of getPlatformList. content is sent as text, path as wxPath,
        // and miniProgramType as wxMiniProgramType.
        share.shareWxMiniProgram(JavaOnlyMap.of("platform", 0, "title", "Menu", "content", "Order now",
                "thumbImage", "https://img.example/t.png", "path", "pages/menu", "miniProgramType", 2), result.promise());
        Screens.idle();
        assertEquals(1, code(result));
        assertEquals("Alrilix_Share", js.names.get(0));
        assertEquals(1, ((ReadableMap) js.data.get(0)).getInt("code"));
        HashMap<String, Object> shared = lastShare(0);
        assertEquals("pages/menu", shared.get("wxPath"));
        assertEquals(2, shared.get("wxMiniProgramType"));
        assertEquals("Order now", shared.get("text"));
    }

    @Test
    public void aWebPageIsSharedAndReported() {
        Promises result = new Promises();
        share.shareWebPage(JavaOnlyMap.of("platform", 1, "title", "News", "url", "https://news.example/1",
                "imageUrl", "https://img.example/n.png"), result.promise());
        Screens.idle();
        assertEquals(1, code(result));
        assertEquals(1, ((ReadableMap) js.data.get(0)).getInt("code"));
        assertEquals("https://news.example/1", lastShare(1).get("url"));
        assertEquals("News", lastShare(1).get("title"));
    }

    @Test
    public void aCommentShareCalledDirectlyIsReportedByItsEvent() {
        // This variant takes no promise, so only the JS event reports its code.
        share.shareWebPagerToComment(JavaOnlyMap.of("platform", 1, "title", "News", "url", "https://news.example/2",
                "imageUrl", "https://img.example/n.png"));
        Screens.idle();
        assertEquals(1, ((ReadableMap) js.data.get(0)).getInt("code"));
        assertEquals("https://news.example/2", lastShare(1).get("url"));
    }

    @Test
    public void aShareWithoutItsRequiredFieldIsAnError() {
        Promises result = new Promises();
        // An empty path counts as missing, giving code 3 on both the promise and the event, as the
        // asserts below show.
        share.shareWxMiniProgram(JavaOnlyMap.of("platform", 0, "title", "Menu", "content", "x",
                "thumbImage", "t", "path", ""), result.promise());
        Screens.idle();
        assertEquals(3, code(result));
        assertEquals(3, ((ReadableMap) js.data.get(0)).getInt("code"));
    }
}

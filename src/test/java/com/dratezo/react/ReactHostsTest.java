/*
 * Tests the React host activities: BundleActivity, opened from a BundleModel in port or file mode,
 * LoadAppActivity and LoadAppMultiActivity. loaded extracts a host's bundle loader by reflection
 * and replays it into a recording delegate, and moduleName reads the JS module name from the root
 * view. Together they cover the dev-server source URL, downloading and unpacking in file mode, the
 * error shown for a bad archive, the asset bundles of the release hosts, reloadApp building a new
 * ReactInstanceManager, and payment results forwarded as broadcasts. Database singletons are reset
 * around every test.
 */
package com.dratezo.react;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetManager;
import android.widget.TextView;

import com.dratezo.Screens;
import com.dratezo.TestFiles;
import com.dratezo.model.BundleModel;
import com.dratezo.react.activity.AlrilixReactActivity;
import com.dratezo.react.module.NativeToolsModule;
import com.dratezo.ui.debug.BundleActivity;
import com.dratezo.ui.release.LoadAppActivity;
import com.dratezo.ui.release.LoadAppMultiActivity;
import com.evlabex.ecom.model.Payment;
import com.evlabex.ecom.model.out.PaymentResponse;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.JSBundleLoader;
import com.facebook.react.bridge.JSBundleLoaderDelegate;
import com.facebook.react.bridge.ReactApplicationContext;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReactHostsTest {

    @Before
    public void setUp() {
        Screens.reset();
    }

    @After
    public void tearDown() {
        Screens.reset();
    }

    /** What the host's bundle loader loads, in order: asset urls and file paths. */
    public static List<String> loaded(AlrilixReactActivity host) throws Exception {
        // mBundleLoader is a private field of ReactInstanceManager and is read reflectively, so
        // renaming it in React Native makes getDeclaredField throw NoSuchFieldException.
        Field field = ReactInstanceManager.class.getDeclaredField("mBundleLoader");
        field.setAccessible(true);
        JSBundleLoader loader = (JSBundleLoader) field.get(host.getReactInstanceManager());
        final List<String> loaded = new ArrayList<>();
        // The loader runs against a delegate that only records each asset URL or file path in call
        // order, so no JS engine is needed. A loader for several bundles therefore yields them in
        // load order, and setSourceURLs is ignored.
        loader.loadScript(new JSBundleLoaderDelegate() {
            @Override
            public void loadScriptFromAssets(AssetManager assetManager, String assetURL, boolean loadSynchronously) {
                loaded.add(assetURL);
            }

            @Override
            public void loadScriptFromFile(String fileName, String sourceURL, boolean loadSynchronously) {
                loaded.add(fileName);
            }

            @Override
            public void setSourceURLs(String deviceURL, String remoteURL) {
            }
        });
        return loaded;
    }

    static String moduleName(Activity host) {
        // Assumes the ReactRootView is the first child of the content view; any other layout makes
        // the cast fail.
        ReactRootView root = (ReactRootView) ((android.view.ViewGroup) host.findViewById(android.R.id.content)).getChildAt(0);
        return root.getJSModuleName();
    }

    /**
     * Wraps the model as the Parcelable "paras" in a Bundle stored under "intentParas", the extras
     * this host reads, then runs its lifecycle and posted work.
     */
    private static Activity openRow(BundleModel model) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BundleActivity.class);
        android.os.Bundle bundle = new android.os.Bundle();
        bundle.putParcelable("paras", model);
        intent.putExtra("intentParas", bundle);
        Activity host = Robolectric.buildActivity(BundleActivity.class, intent).setup().get();
        Screens.idle();
        return host;
    }

    @Test
    public void portModeRowBuildsTheInstanceForThatModuleEntryAndHost() {
        // startApp returns the screen the splash opens. Filling the add dialog and confirming it
        // adds a port-mode row, and clicking that row at position 0 starts BundleActivity, which
        // next then builds.
        Activity manager = Screens.startApp();
        manager.findViewById(com.dratezo.R.id.btn_add).performClick();
        Screens.idle();
        android.view.View dialog = Screens.dialog();
        ((TextView) Screens.view(dialog, "et_ip")).setText("10.0.2.2");
        ((TextView) Screens.view(dialog, "et_port")).setText("8088");
        ((TextView) Screens.view(dialog, "et_entry")).setText("app/main");
        ((TextView) Screens.view(dialog, "et_module_name")).setText("demo");
        Screens.click(dialog, "btn_confirm");
        android.widget.ListView list = Screens.view(manager, "lv_bundle");
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);

        BundleActivity host = (BundleActivity) Screens.next(manager);
        assertEquals("demo", moduleName(host));
        assertTrue(host.getReactInstanceManager().getDevSupportManager().getDevSupportEnabled());
        String source = host.getReactInstanceManager().getDevSupportManager().getSourceUrl();
        // Only the prefix of ip, port and entry plus ".bundle" is checked, so anything after it is
        // left open.
        assertTrue(source, source.startsWith("http://10.0.2.2:8088/app/main.bundle"));
    }

    @Test
    public void fileModeDownloadsUnpacksAndLoadsTheBundle() throws Exception {
        // The second BundleModel argument holds the archive URL here and the host in the port-mode
        // rows below.
        HttpServer server = TestFiles.serve(TestFiles.tarGz("bundle-android/index/index.android.bundle", "var app;"));
        try {
            final BundleActivity host = (BundleActivity) openRow(new BundleModel("remote",
                    TestFiles.url(server, "bundle.tar.gz"), "8081", "rn_temp/index", "remote", "file"));
            // The manager exists only after the download and unpacking finish, so this polls the
            // looper for up to ten seconds.
            TestFiles.await(() -> host.getReactInstanceManager() != null);
            List<String> loaded = loaded(host);
            assertEquals(1, loaded.size());
            // Exactly one load, from a file path ending in the archive's inner path, shows the
            // unpacked file was loaded and no asset was.
            assertTrue(loaded.get(0), loaded.get(0).endsWith("/bundle-android/index/index.android.bundle"));
            assertTrue(new java.io.File(loaded.get(0)).isFile());
            assertEquals("remote", moduleName(host));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void fileModeWithABadArchiveShowsTheError() throws Exception {
        HttpServer server = TestFiles.serve("not an archive".getBytes());
        try {
            final Activity host = openRow(new BundleModel("bad", TestFiles.url(server, "bad.tar.gz"),
                    "8081", "rn_temp/index", "bad", "file"));
            // Waits for the toast, then checks that the same text also starts the
            // tv_main_remote_file label, which may carry more detail after it.
            TestFiles.await(() -> ShadowToast.getLatestToast() != null);
            assertEquals("无法解压", ShadowToast.getTextOfLatestToast());
            TextView text = Screens.view(host, "tv_main_remote_file");
            assertTrue(text.getText().toString().startsWith("无法解压"));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void releaseHostFallsBackToTheAssetBundle() throws Exception {
        LoadAppActivity host = Robolectric.buildActivity(LoadAppActivity.class).setup().get();
        // After the reset no update is taken, so the release host loads the packaged asset and
        // registers module "dratezo".
        assertEquals(Arrays.asList("assets://index.android.bundle"), loaded(host));
        assertEquals("dratezo", moduleName(host));
    }

    @Test
    public void multiHostLoadsItsTwoAssetsInOrder() throws Exception {
        LoadAppMultiActivity host = Robolectric.buildActivity(LoadAppMultiActivity.class).setup().get();
        // The order matters: main.bundle is loaded before business1.bundle.
        assertEquals(Arrays.asList("assets://main.bundle", "assets://business1.bundle"), loaded(host));
        assertEquals("MyTSProject", moduleName(host));
    }

    @Test
    public void reloadAppReloadsEachHostAndNothingElse() throws Exception {
        // A separate context whose current activity, set with onHostResume, decides which host
        // reloadApp acts on.
        ReactApplicationContext context = new ReactApplicationContext(RuntimeEnvironment.getApplication());
        NativeToolsModule tools = new NativeToolsModule(context);

        LoadAppActivity release = Robolectric.buildActivity(LoadAppActivity.class).setup().get();
        ReactInstanceManager before = release.getReactInstanceManager();
        context.onHostResume(release);
        tools.reloadApp();
        Screens.idle();
        // A new manager instance after the reload shows the host rebuilt itself, and it still
        // loads the same asset.
        assertNotSame(before, release.getReactInstanceManager());
        assertEquals(loaded(release), Arrays.asList("assets://index.android.bundle"));

        BundleActivity debug = (BundleActivity) openRow(new BundleModel("p", "10.0.2.2", "8081", "index", "p", "port"));
        before = debug.getReactInstanceManager();
        context.onHostResume(debug);
        tools.reloadApp();
        Screens.idle();
        assertNotSame(before, debug.getReactInstanceManager());
        assertEquals("p", moduleName(debug));

        // A plain Activity that is no React host; there is no assertion, so the test only requires
        // that reloadApp does not throw.
        Activity other = Robolectric.buildActivity(Activity.class).setup().get();
        context.onHostResume(other);
        tools.reloadApp();
    }

    @Test
    public void eachHostForwardsPaymentResultsAsBroadcasts() {
        List<AlrilixReactActivity> hosts = Arrays.asList(
                Robolectric.buildActivity(LoadAppActivity.class).setup().get(),
                Robolectric.buildActivity(LoadAppMultiActivity.class).setup().get(),
                (AlrilixReactActivity) openRow(new BundleModel("p", "10.0.2.2", "8081", "index", "p", "port")));
        for (AlrilixReactActivity host : hosts) {
            Payment payment = new Payment();
            payment.setTransactionId("tx-1");
            Intent sdk = new Intent().putExtra("EXTRA_PAYMENT_SDK_RESPONSE", new PaymentResponse(0, payment, null, null));
            Intent card = new Intent(host, com.evlabex.ecom.card.ui.FullScreenCardActivity.class);
            host.startActivityForResult(card, 1000);
            // receiveResult hands the result to the host's onActivityResult for the intent started
            // with request code 1000.
            shadowOf(host).receiveResult(card, Activity.RESULT_OK, sdk);
            Intent allPay = new Intent(host, com.allpay.sdk.AllPayActivity.class);
            host.startActivityForResult(allPay, 100);
            // Request code 100 comes back with result code 200 and a JSON string under
            // "pay_result".
            shadowOf(host).receiveResult(allPay, 200, new Intent().putExtra("pay_result", "{\"payStatus\":\"unpaid\"}"));
            List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
            // The application's broadcast list keeps growing across hosts, so each host's two
            // results are read from its end, in the order they were delivered.
            Intent payment1000 = sent.get(sent.size() - 2);
            Intent allpay = sent.get(sent.size() - 1);
            assertEquals("com.alrilix.PAYMENT_RESPONSE", payment1000.getAction());
            // The broadcast is limited to the app's own package.
            assertEquals("com.dratezo", payment1000.getPackage());
            assertEquals("tx-1", ((PaymentResponse) payment1000.getSerializableExtra("response")).getPayment().getTransactionId());
            assertEquals("com.alrilix.ALLPAY_PAYMENT_RESPONSE", allpay.getAction());
            assertEquals("{\"payStatus\":\"unpaid\"}", allpay.getStringExtra("response"));
            assertNotNull(host.getReactInstanceManager());
        }
    }
}

/*
 * Subclasses pick a load: the release bundle, several assets, a packager, or a file. Each load is
 * a Runnable that is stored as mLastLoad and run on the UI thread. The runnable builds a
 * ReactInstanceManager with the subclass's packages. start() tears down any previous instance and
 * root view before showing the new one. Lifecycle calls, back presses, activity results, new
 * intents and permission results are forwarded to the current instance whenever one exists.
 */
package com.dratezo.react.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactInstanceManagerBuilder;
import com.facebook.react.ReactPackage;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.JSBundleLoader;
import com.facebook.react.bridge.JSBundleLoaderDelegate;
import com.facebook.react.bridge.UiThreadUtil;
import com.facebook.react.common.LifecycleState;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.facebook.react.modules.core.PermissionAwareActivity;
import com.facebook.react.modules.core.PermissionListener;
import com.dratezo.utils.ShareUtil;

import java.util.List;

/**
 * Host of a React Native screen. MainApplication is no ReactApplication, so this activity owns its
 * ReactInstanceManager and does the host's duties for it (lifecycle, back, activity results,
 * permission requests). Each load replaces the previous instance and is remembered, so that
 * loadApp() reloads what was loaded last.
 */
public abstract class AlrilixReactActivity extends AppCompatActivity
        implements DefaultHardwareBackBtnHandler, PermissionAwareActivity {
    private ReactInstanceManager mReactInstanceManager;
    private ReactRootView mReactRootView;
    /**
     * The load that ran last, kept so loadApp() can run it again.
     */
    private Runnable mLastLoad;
    /**
     * Set by a permission request from React Native; cleared once it reports the result as
     * handled.
     */
    private PermissionListener mPermissionListener;

    protected abstract List<ReactPackage> getPackages();

    /**
     * The component that the JS bundle registers; the hosts that call loadApp() name it.
     */
    protected String getMainComponentName() {
        return null;
    }

    /**
     * A bundle file to load instead of the assets' bundle; null falls back to the assets.
     */
    protected String getJSBundleFile() {
        return null;
    }

    protected String[] getBundleAssetName() {
        return new String[]{"index.android.bundle"};
    }

    public ReactInstanceManager getReactInstanceManager() {
        return mReactInstanceManager;
    }

    /**
     * Loads the release bundle (getJSBundleFile(), else the assets' bundle), or reloads what this
     * activity loaded last. May be called from any thread.
     */
    public void loadApp() {
        // Only a call made before any load creates the release-bundle load. After loadAppMulti, a
        // packager load or a file load, loadApp() reruns that load instead.
        if (mLastLoad == null) {
            mLastLoad = new Runnable() {
                @Override
                public void run() {
                    String file = getJSBundleFile();
                    ReactInstanceManagerBuilder builder = builder(false);
                    if (file != null) {
                        builder.setJSBundleFile(file);
                    } else {
                        // Only the first asset name is used here; loadAppMulti() loads them all.
                        builder.setBundleAssetName(getBundleAssetName()[0]);
                    }
                    start(builder, getMainComponentName(), null);
                }
            };
        }
        UiThreadUtil.runOnUiThread(mLastLoad);
    }

    /**
     * Loads every getBundleAssetName() asset, in their order, into one instance.
     */
    protected void loadAppMulti() {
        load(new Runnable() {
            @Override
            public void run() {
                final String[] names = getBundleAssetName();
                // Runs every asset script into the same JS context in turn, loading each
                // synchronously so the next starts after it. The returned string is taken as the
                // bundle's source URL, here the first asset's.
                start(builder(false).setJSBundleLoader(new JSBundleLoader() {
                    @Override
                    public String loadScript(JSBundleLoaderDelegate delegate) {
                        for (String name : names) {
                            JSBundleLoader.createAssetLoader(AlrilixReactActivity.this, "assets://" + name, true)
                                    .loadScript(delegate);
                        }
                        return "assets://" + names[0];
                    }
                }), getMainComponentName(), null);
            }
        });
    }

    /**
     * Points React Native's dev support at the packager on ip:port, with entry as the main module.
     */
    protected void loadBundleFromServerPort(final String ip, final int port, final String moduleName,
                                            final String entry, @Nullable final Bundle initialProperties) {
        load(new Runnable() {
            @Override
            public void run() {
                // Runs before start(), so the host is already set when the developer-support
                // instance is built and fetches entry from it.
                ShareUtil.setHttpHost(AlrilixReactActivity.this, ip + ":" + port);
                start(builder(true).setJSMainModulePath(entry), moduleName, initialProperties);
            }
        });
    }

    /**
     * Loads the bundle at path, a file on the device, with developer support off.
     */
    protected void loadBundleFromFile(final String moduleName, @Nullable final Bundle initialProperties,
                                      final String path) {
        load(new Runnable() {
            @Override
            public void run() {
                start(builder(false).setJSBundleFile(path), moduleName, initialProperties);
            }
        });
    }

    private void load(Runnable load) {
        // Stored first, so loadApp() repeats this load from then on.
        mLastLoad = load;
        UiThreadUtil.runOnUiThread(load);
    }

    /**
     * Developer support is on only for packager loads, and it also gates the dev menu in onKeyUp.
     * The initial state RESUMED makes the new instance treat this activity as in the foreground
     * from the start.
     */
    private ReactInstanceManagerBuilder builder(boolean developerSupport) {
        return ReactInstanceManager.builder()
                .setApplication(getApplication())
                .setCurrentActivity(this)
                .addPackages(getPackages())
                .setUseDeveloperSupport(developerSupport)
                .setInitialLifecycleState(LifecycleState.RESUMED);
    }

    private void start(ReactInstanceManagerBuilder builder, String moduleName, @Nullable Bundle initialProperties) {
        // Releases first, so only one instance and one root view exist at a time. setContentView
        // then swaps the new root view in for the old.
        release();
        mReactInstanceManager = builder.build();
        mReactRootView = new ReactRootView(this);
        mReactRootView.startReactApplication(mReactInstanceManager, moduleName, initialProperties);
        setContentView(mReactRootView);
    }

    private void release() {
        // Unmounted before the instance is destroyed, because this view still runs that instance's
        // React application.
        if (mReactRootView != null) {
            mReactRootView.unmountReactApplication();
            mReactRootView = null;
        }
        if (mReactInstanceManager != null) {
            mReactInstanceManager.onHostDestroy(this);
            mReactInstanceManager.destroy();
            mReactInstanceManager = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mReactInstanceManager != null) {
            mReactInstanceManager.onHostPause(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mReactInstanceManager != null) {
            // Passing this as the back handler lets React Native call invokeDefaultOnBackPressed()
            // when JS does not take a back press.
            mReactInstanceManager.onHostResume(this, this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The same teardown that runs before a reload, so no part of the instance outlives the
        // activity.
        release();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mReactInstanceManager != null) {
            mReactInstanceManager.onActivityResult(this, requestCode, resultCode, data);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (mReactInstanceManager != null) {
            mReactInstanceManager.onNewIntent(intent);
        }
    }

    @Override
    public void onBackPressed() {
        // React Native offers the press to JS first. If JS leaves it, control comes back through
        // invokeDefaultOnBackPressed().
        if (mReactInstanceManager != null) {
            mReactInstanceManager.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void invokeDefaultOnBackPressed() {
        // Calls the activity's own handling directly. Calling this.onBackPressed() here would hand
        // the press back to React Native again.
        super.onBackPressed();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The menu key opens the dev menu only for an instance with developer support on. Other
        // keys, and menu presses on release loads, go the usual way.
        if (keyCode == KeyEvent.KEYCODE_MENU && mReactInstanceManager != null
                && mReactInstanceManager.getDevSupportManager().getDevSupportEnabled()) {
            mReactInstanceManager.showDevOptionsDialog();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void requestPermissions(String[] permissions, int requestCode, PermissionListener listener) {
        mPermissionListener = listener;
        // Activity.requestPermissions; its result arrives in onRequestPermissionsResult below.
        requestPermissions(permissions, requestCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The listener is kept for later results until it returns true for one.
        if (mPermissionListener != null
                && mPermissionListener.onRequestPermissionsResult(requestCode, permissions, grantResults)) {
            mPermissionListener = null;
        }
    }
}

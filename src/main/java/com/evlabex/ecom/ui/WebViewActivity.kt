/*
 * Shows a web page in a screenshot-protected window and returns how it ended to the caller, either
 * as the activity result or as a local broadcast. onCreate reads the loading message, timeout,
 * environment and response mode from the intent, configures the WebView, attaches a JavaScript
 * bridge and installs a WebViewClient. One main-thread Handler carries the timeout runnables: a
 * page start or the bridge's processing start schedules stopProcessingPage after mTimeout seconds,
 * and finish(FINISH_REASON) removes them. Subclasses supply refresh and finishActivity, which
 * receives either a matching notify URL or the bridge's JSON response.
 */
package com.evlabex.ecom.ui

import android.app.ProgressDialog
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Bitmap
import android.graphics.PorterDuff
import android.net.http.SslError
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.view.KeyEvent
import android.view.View
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.webkit.JavascriptInterface
import android.webkit.SslErrorHandler
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.evlabex.ecom.R
import com.evlabex.ecom.ui.helper.ResponseHelper.FINISH_REASON

/**
 * Subclasses must implement refresh for swipe-to-refresh and finishActivity for the final URL or
 * JSON. Every path in this class that ends the screen goes through finish(FINISH_REASON).
 */
abstract class WebViewActivity : AppCompatActivity() {

    /**
     * Intent extra keys read in onCreate, plus the extra key and broadcast action used in finish.
     */
    companion object {
        const val LOADING_MESSAGE = "LOADING_MESSAGE"
        const val URL = "URL"
        const val TIMEOUT = "TIMEOUT"
        const val ENVIRONMENT = "ENVIRONMENT"
        const val PROCESS_RESPONSE = "PROCESS_RESPONSE"
        const val TAG_FINISH_REASON = "TAG_FINISH_REASON"
        const val TAG_WEBVIEW_RESULT_DATA = "TAG_WEBVIEW_RESULT_DATA"
        const val RESULT_CODE_A_WEBVIEW_TRX = 121
        const val E_EVLABEX_WEBVIEW_RESPONSE = "E_EVLABEX_WEBVIEW_RESPONSE"
        /**
         * Timeout in seconds, used when the TIMEOUT extra is absent or not positive.
         */
        const val DEFAULT_TIMEOUT: Int = 60
        /**
         * Path fragment that shouldOverrideUrlLoading looks for, together with mEnvironment, to
         * intercept the final navigation.
         */
        const val NOTIFY_URL = "/engine/mobile/v2/notify"
    }

    /**
     * The WebView that loads the page.
     */
    protected lateinit var mWebView: WebView

    /**
     * Swipe-to-refresh container of the WebView.
     */
    protected lateinit var mSwipeLayout: SwipeRefreshLayout

    /**
     * Resource id of the message shown while processing.
     */
    internal var mLoadingMessageResId: Int = 0

    /**
     * Timeout in seconds; it is multiplied by 1000 for postDelayed, so the default 60 becomes
     * 60000 ms.
     */
    internal var mTimeout: Int = 0

    /**
     * When null, the notify-URL check in shouldOverrideUrlLoading never matches and every URL
     * loads normally.
     */
    internal var mEnvironment: String? = null

    /**
     * The handler
     */
    internal lateinit var mHandler: Handler

    /**
     * The progress dialog.
     */
    internal var mProgressDialog: ProgressDialog? = null

    /**
     * Set to false on each page start and to true on page finish or an SSL error; the page-start
     * timeout only fires stopProcessingPage while it is still false.
     */
    internal var mIsPageLoaded = false

    /**
     * The cancel dialog.
     */
    private var mCancelDialog: AlertDialog? = null

    /**
     * Created in onCreate, registered in onStart and removed in onStop so it is only attached
     * while the activity is visible.
     */
    private var mOnScrollChangedObserver: ViewTreeObserver.OnScrollChangedListener? = null

    /**
     * Chooses how finish reports the result: true sends a local broadcast, false calls setResult.
     */
    protected var mProcessResponse: Boolean = false

    protected var mUrl: String? = null

    /**
     * Cleared after the first page finish, so later dialogs opened by onProcessingStart stay up
     * across page loads.
     */
    private var mCanDismissProgressDialog: Boolean = true

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        // FLAG_SECURE blocks screenshots and screen recording of the page.
        window.setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE)
        // Only tablets rotate with the sensor; other devices keep the orientation declared
        // elsewhere.
        if (resources.getBoolean(R.bool.isTablet)) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR
        }
        if (null != supportActionBar) supportActionBar!!.hide()
        setContentView(R.layout.wd_ecom_activity_webview)
        mSwipeLayout = findViewById(R.id.swipe_container)
        // Swipe-to-refresh is enabled only when the WebView is scrolled to the top, so pulling
        // down inside a scrolled page scrolls it instead of refreshing.
        mOnScrollChangedObserver = object : ViewTreeObserver.OnScrollChangedListener {
            override fun onScrollChanged() {
                mSwipeLayout.isEnabled = mWebView.scrollY == 0
            }
        }

        // Created on the main thread, so runnables posted from the JavaScript bridge's background
        // thread run on the UI thread.
        mHandler = Handler()
        mSwipeLayout.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                refresh()
            }
        })

        mLoadingMessageResId = intent.getIntExtra(LOADING_MESSAGE, R.string.wd_ecom_please_wait)
        mTimeout = intent.getIntExtra(TIMEOUT, DEFAULT_TIMEOUT)
        mEnvironment = intent.getStringExtra(ENVIRONMENT)

        mWebView = findViewById(R.id.webview)

        // Decides below whether the initial progress dialog is shown.
        var isJavaScriptInterfaceAttached = false
        val intent = intent
        mProcessResponse = intent.getBooleanExtra(PROCESS_RESPONSE, false)

        // A zero or negative TIMEOUT extra falls back to 60 seconds.
        if (mTimeout <= 0) {
            mTimeout = DEFAULT_TIMEOUT
        }

        setupCustomTitle()

        mWebView.settings.allowFileAccess = false
        mWebView.settings.allowContentAccess = false
        mWebView.settings.allowUniversalAccessFromFileURLs = false
        mWebView.settings.allowFileAccessFromFileURLs = false
        mWebView.settings.javaScriptEnabled = true

        // On API 16 and lower the activity finishes with PAYMENT_ERROR, but setup still continues
        // and no initial progress dialog is shown.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            mWebView.addJavascriptInterface(MyJavaScriptInterface(), "mobileTransactionHandler")
            isJavaScriptInterfaceAttached = true
        } else {
            finish(FINISH_REASON.PAYMENT_ERROR)
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mWebView.settings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        }

        @Suppress("DEPRECATION")
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            mWebView.settings.pluginState = WebSettings.PluginState.OFF
        }

        mWebView.webViewClient = object: WebViewClient() {
            override fun onReceivedError(view: WebView, errorCode: Int, description: String, failingUrl: String) {
                super.onReceivedError(view, errorCode, description, failingUrl)
                // Only an SSL handshake failure ends the activity; other error codes get the
                // default handling and the page timeout still applies.
                if (errorCode == ERROR_FAILED_SSL_HANDSHAKE) {
                    finish(FINISH_REASON.CONNECTION_ERROR)
                }
            }

            override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                mIsPageLoaded = false
                // Clears any pending timeout, including one from onProcessingStart, so each
                // navigation restarts the countdown from zero.
                mHandler.removeCallbacksAndMessages(null)
                mHandler.postDelayed(object: Runnable {
                    override fun run() {
                        if (!mIsPageLoaded) {
                            stopProcessingPage()
                        }
                    }
                }, mTimeout * 1000L)
            }

            override fun onPageFinished(view: WebView, url: String) {
                if(mCanDismissProgressDialog) {
                    mProgressDialog?.dismiss()
                    // Only the first progress dialog is dismissed when a page finishes loading
                    mCanDismissProgressDialog = false
                }
                mIsPageLoaded = true
                // Stops the swipe spinner started by a refresh.
                mSwipeLayout.isRefreshing = false
                super.onPageFinished(view, url)
            }

            override fun onReceivedSslError(view: WebView, handler: SslErrorHandler, error: SslError) {
                // Cancelling blocks the page with the bad certificate. The dialog cannot be
                // dismissed and offers only Cancel, which finishes with BACK_PRESSED.
                handler.cancel()
                val builder = AlertDialog.Builder(this@WebViewActivity)
                builder.setTitle(getString(R.string.wd_ecom_msg_security_warning_title))
                builder.setMessage(getString(R.string.wd_ecom_msg_security_warning))
                builder.setCancelable(false)
                builder.setNegativeButton(getString(R.string.wd_ecom_cancel), object: DialogInterface.OnClickListener {
                    override fun onClick(dialog: DialogInterface, which: Int) {
                        finish(FINISH_REASON.BACK_PRESSED)
                    }

                })
                builder.create().show()
                // Marks the page as loaded so the page-start timeout does not finish with
                // TIMEOUT_EXPIRED while the warning is shown.
                mIsPageLoaded = true
            }

            @Suppress("DEPRECATION")
            override fun shouldOverrideUrlLoading(currentWebView: WebView, url: String): Boolean {
                var callFinish = false
                // Both the notify path and the environment string must appear in the URL. On a
                // match, the URL goes to finishActivity and returning true stops the WebView from
                // loading it.
                if (url.contains(NOTIFY_URL) && mEnvironment != null && url.contains(mEnvironment!!)) {
                    finishActivity(url)
                    callFinish = true
                }
                return callFinish
            }
        }
        if (isJavaScriptInterfaceAttached) {
            initProgressDialog() //Show ProgressDialog only if JavaScriptInterface is attached.
        }
    }

    /**
     * The dialog is not cancelable, so the back key would do nothing. The key listener sends only
     * the back key's ACTION_DOWN to onBackPressed and returns false for all other keys and
     * actions.
     */
    private fun initProgressDialog() {
        mProgressDialog = ProgressDialog.show(this, null, getString(R.string.wd_ecom_please_wait), true, false)
        mProgressDialog?.setOnKeyListener(object: DialogInterface.OnKeyListener {
            override fun onKey(dialog: DialogInterface, keyCode: Int, event: KeyEvent): Boolean {
                when (event.action) {
                    KeyEvent.ACTION_DOWN -> when (keyCode) {
                        KeyEvent.KEYCODE_BACK -> {
                            onBackPressed()
                            return true
                        }
                        else -> return false
                    }
                    else -> return false
                }
            }
        })
    }

    /**
     * The toolbar is shown and wired up only when the title string is not empty; otherwise it
     * keeps its layout visibility.
     */
    private fun setupCustomTitle() {
        val toolbarTitle: CharSequence = getString(R.string.wd_ecom_webview_toolbar_title)
        if (toolbarTitle.isNotEmpty()) {
            findViewById<View>(R.id.paymentsdk_v_toolbar).visibility = View.VISIBLE

            findViewById<View>(R.id.paymentsdk_toolbar_back_wrapper).setOnClickListener(object: View.OnClickListener {
                override fun onClick(view: View) {
                    onBackPressed()
                }
            })

            setBackButtonColor()
            findViewById<TextView>(R.id.paymentsdk_toolbar_title).text = toolbarTitle
        }
    }

    @Suppress("DEPRECATION")
    private fun setBackButtonColor() {
        // SRC_ATOP tints the arrow's opaque pixels with the toolbar text color.
        val back = findViewById<ImageView>(R.id.paymentsdk_toolbar_back)
        val color = resources.getColor(R.color.wd_ecom_color_toolbar_text)
        back.setImageDrawable(resources.getDrawable(R.drawable.wd_ecom_arrow_back))
        back.drawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP)
    }

    /**
     * Exposed to page scripts as mobileTransactionHandler. Its methods run on a WebView background
     * thread, so UI work is posted to mHandler.
     */
    inner class MyJavaScriptInterface {

        @JavascriptInterface
        fun onProcessingStart() {

            mHandler.post(object: Runnable {
                override fun run() {
                    mProgressDialog = ProgressDialog.show(this@WebViewActivity, null, resources.getString(mLoadingMessageResId), true, false)
                    mSwipeLayout.isEnabled = false
                }
            })

            // This timeout checks mIsActivityFinished rather than mIsPageLoaded, so it fires even
            // after the page has loaded. A later onPageStarted removes it.
            mHandler.postDelayed(object: Runnable {
                override fun run() {
                    if (!mIsActivityFinished) {
                        stopProcessingPage()
                    }
                }
            }, mTimeout * 1000L)
        }

        @JavascriptInterface
        fun onTransactionChange(responseJson: String) {
            if (null != mProgressDialog && mProgressDialog!!.isShowing) {
                mProgressDialog!!.dismiss()
            }

            // Passes the raw JSON from the page to the subclass, which decides how to finish.
            finishActivity(responseJson)
        }

    }

    /**
     * Back never closes the screen directly; it asks for confirmation. Yes dismisses the progress
     * dialog and finishes with BACK_PRESSED, while No only closes the question.
     */
    override fun onBackPressed() {
        val builder = AlertDialog.Builder(this)
        builder.setMessage(getString(R.string.wd_ecom_canceling_payment_msg))
        builder.setPositiveButton(getString(R.string.wd_ecom_confirm_dialog_yes), object: DialogInterface.OnClickListener {
            override fun onClick(dialog: DialogInterface, which: Int) {
                if (mProgressDialog != null) {
                    mProgressDialog!!.dismiss()
                }
                dialog.dismiss()
                cancel()
            }

        })
        builder.setNegativeButton(getString(R.string.wd_ecom_confirm_dialog_no), object: DialogInterface.OnClickListener {
            override fun onClick(dialog: DialogInterface, which: Int) {
                dialog.dismiss()
            }

        })
        // Kept so onStop can dismiss the question when the activity leaves the screen.
        mCancelDialog = builder.create()
        if (mCancelDialog != null) {
            mCancelDialog!!.show()
        }
    }

    /**
     * Set by finish. The processing timeout reads it so it does nothing once the activity has
     * already finished.
     */
    internal var mIsActivityFinished = false
    /**
     * Pending timeouts are removed first so none can fire after this call. The reason is stored
     * under TAG_FINISH_REASON and then sent by broadcast or setResult as mProcessResponse selects.
     */
    internal fun finish(finishReason: FINISH_REASON) {
        mHandler.removeCallbacksAndMessages(null)
        mIsActivityFinished = true

        if (null != mProgressDialog) {
            mProgressDialog!!.dismiss()
        }
        val intent = Intent()
        intent.putExtra(TAG_FINISH_REASON, finishReason)

        // In broadcast mode setResult is not called, so the caller receives the default
        // RESULT_CANCELED code with no data.
        if (mProcessResponse) {
            intent.action = E_EVLABEX_WEBVIEW_RESPONSE
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent)
        } else {
            this.setResult(android.app.Activity.RESULT_OK, intent)
        }

        clearCache()
        finish()
    }

    protected fun clearCache() {
        // Posted to the WebView so the cache is cleared on its UI thread; true also removes
        // disk-cached files.
        mWebView.post(Runnable { mWebView.clearCache(true) })
    }

    /**
     * Called from swipe-to-refresh; the spinner stops in onPageFinished.
     */
    protected abstract fun refresh()

    /**
     * Receives either the intercepted notify URL or the JSON from onTransactionChange.
     */
    protected abstract fun finishActivity(response: String?)

    override fun onStart() {
        super.onStart()
        // Paired with the removal in onStop so the listener is registered at most once while
        // visible.
        mSwipeLayout.viewTreeObserver.addOnScrollChangedListener(mOnScrollChangedObserver)
    }

    override fun onStop() {
        super.onStop()
        mSwipeLayout.viewTreeObserver.removeOnScrollChangedListener(mOnScrollChangedObserver)
        hideCancelDialogIfShown()
    }

    private fun hideCancelDialogIfShown() {
        mCancelDialog?.dismiss()
    }

    private fun cancel() {
        finish(FINISH_REASON.BACK_PRESSED)
    }

    /**
     * Shared end point of both timeouts: it closes any visible progress dialog and finishes with
     * TIMEOUT_EXPIRED.
     */
    internal fun stopProcessingPage() {
        val progressDialog = mProgressDialog
        if (null != progressDialog && progressDialog.isShowing) {
            progressDialog.dismiss()
        }

        finish(FINISH_REASON.TIMEOUT_EXPIRED)
    }
}

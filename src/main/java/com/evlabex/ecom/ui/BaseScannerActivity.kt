/*
 * Base activity for camera scanning screens. It secures the window and makes it fullscreen, gets
 * the camera permission, and streams preview frames to the subclass's processImage. The preview
 * surface drives the camera's lifecycle. surfaceCreated queues ControlCameraTask, which runs
 * startCamera and then refreshCamera. surfaceChanged restarts the preview, and surfaceDestroyed
 * queues StopCameraTask. Both tasks share AsyncTask.SERIAL_EXECUTOR, so open and release never
 * overlap. Subclasses must assign surfaceHolder, progressDialog and the button views before the
 * setup methods run, because those fields are dereferenced with !!. It also offers picking an
 * image from the gallery, guarded by the storage permission, plus a torch toggle.
 */
package com.evlabex.ecom.ui

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.PorterDuff
import android.graphics.Rect
import android.hardware.Camera
import android.net.Uri
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.util.DisplayMetrics
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.Toast

import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

import com.evlabex.ecom.R
import com.evlabex.ecom.ui.widget.RotateOrientationEventListener

import java.io.FileNotFoundException

/**
 * Subclasses supply the views, the display orientation, how the camera is started and what is done
 * with each frame.
 */
abstract class BaseScannerActivity : AppCompatActivity(), SurfaceHolder.Callback, Camera.PreviewCallback {


    var screenWidth: Int = 0

    var screenHeight: Int = 0

    var mainLayout: RelativeLayout? = null

    var toolbarBackWrapper: FrameLayout? = null

    var flash: View? = null

    var flashIcon: ImageView? = null

    var gallery: FrameLayout? = null


    var metrics: DisplayMetrics? = null
    var surfaceHolder: SurfaceHolder? = null
    var camera: Camera? = null
    /**
     * Tracks whether the torch was switched on by the flash button; surfaceDestroyed resets it
     * because the camera is released there.
     */
    var isTorchOn = false


    var surfaceView: SurfaceView? = null

    /**
     * Holds the index chosen by getCameraID; it stays -1 when the device reports no cameras.
     */
    var cameraId = -1

    /**
     * Hidden by the first preview frame or by a denied camera permission; onPreviewFrame
     * dereferences it with !!, so it must be set before frames arrive.
     */
    var progressDialog: View? = null

    var scannedArea: View? = null

    var transparentOverlay: View? = null

    var isTablet: Boolean = false

    var scannedRectPortrait: Rect? = null

    var scannedRectLandscape: Rect? = null

    protected var previewRatio: Float? = null

    protected var screenRatio: Float? = null

    /**
     * Gate that subclasses flip to start or pause frame processing; frames are still counted while
     * it is false.
     */
    var processImages: Boolean = false

    /**
     * Frame counter used for the one-in-five throttle in onPreviewFrame.
     */
    private var counter = 0

    var rotateUIOnStart: Boolean = false
    var mRotationListener: RotateOrientationEventListener? = null
    var mLastOrientation = -1

    var isLandscape = false
    var isReverseLandscape = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // FLAG_SECURE keeps the window content out of screenshots and non-secure displays.
        this.window.setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            this.window
                    .setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                            WindowManager.LayoutParams.FLAG_FULLSCREEN)
        }
        supportActionBar?.hide()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.navigationBarColor = resources.getColor(R.color.wd_ecom_color_black)
        }
    }


    /**
     * Re-registers the surface callback when returning to the activity, but only if the camera
     * permission is already held, so no camera is opened without it.
     */
    override fun onResume() {
        super.onResume()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                // surfaceHolder must be assigned before onResume, otherwise this throws.
                surfaceHolder!!.addCallback(this)
            }
        } else {
            surfaceHolder!!.addCallback(this)
        }

    }

    /**
     * Needs toolbarBackWrapper set and a view with id toolbar_back in the current layout.
     */
    protected fun setupBackButton() {
        toolbarBackWrapper!!.setOnClickListener { onBackPressed() }
        setBackButtonColor()
    }

    private fun setBackButtonColor() {
        val backArrow = findViewById<ImageView>(R.id.toolbar_back)
        val color = resources.getColor(R.color.wd_ecom_color_white)
        backArrow.setImageDrawable(resources.getDrawable(R.drawable.wd_ecom_arrow_back))
        // SRC_ATOP paints white only over the arrow's opaque pixels, keeping its shape.
        backArrow.drawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP)
    }

    abstract fun initRotationListener()

    /**
     * With the permission granted, registering the callback lets surfaceCreated start the camera;
     * otherwise it asks with request code 123, which onRequestPermissionsResult handles.
     */
    protected fun initSurface() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                surfaceHolder!!.addCallback(this)
            } else {
                requestPermissions(arrayOf(Manifest.permission.CAMERA), 123)
            }
        } else {
            surfaceHolder!!.addCallback(this)
        }
    }


    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // An empty grantResults, as when the request is cancelled, matches neither branch, so
        // nothing happens.
        if (requestCode == 123 && grantResults.isNotEmpty()) {

            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                surfaceHolder!!.addCallback(this)
                // Starts the camera directly, because surfaceCreated is not replayed for a surface
                // that already exists when the callback is added.
                ControlCameraTask(true).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR)
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !shouldShowRequestPermissionRationale(permissions[0])) {
                if (progressDialog != null) {
                    progressDialog!!.visibility = View.GONE
                }
                showGoToSettingsDialog(R.string.wd_ecom_scan_camera_no_access)
            } else {
                Toast.makeText(this, R.string.wd_ecom_camera_permission_denied, Toast.LENGTH_LONG).show()
                if (progressDialog != null) {
                    progressDialog!!.visibility = View.GONE
                }
            }
        } else if (requestCode == 124 && grantResults.isNotEmpty()) {

            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openGallery()
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !shouldShowRequestPermissionRationale(permissions[0])) {
                showGoToSettingsDialog(R.string.wd_ecom_scan_storage_no_access)
            } else {
                Toast.makeText(this, R.string.wd_ecom_read_storage_permission_denied, Toast.LENGTH_LONG).show()
            }
        }
    }

    /**
     * Offers to open this app's details page in system settings, where the user can grant a
     * blocked permission.
     */
    private fun showGoToSettingsDialog(@StringRes dialogMessage: Int) {
        AlertDialog.Builder(this)
                .setMessage(dialogMessage)
                .setPositiveButton(R.string.wd_ecom_scan_dialog_settings_button) { _, _ ->
                    val intent = Intent()
                    intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                    intent.addCategory(Intent.CATEGORY_DEFAULT)
                    intent.data = Uri.parse("package:$packageName")
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
                    intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
                    startActivity(intent)
                }
                .setNegativeButton(android.R.string.cancel) { dialog, _ -> dialog.dismiss() }
                .show()
    }


    /**
     * Storage counterpart of initSurface; request code 124 routes the answer back to openGallery
     * or a denial message.
     */
    private fun checkGalleryPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                openGallery()
            } else {
                requestPermissions(arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE), 124)
            }
        } else {
            openGallery()
        }
    }

    @Throws(PackageManager.NameNotFoundException::class)
    private fun checkIfPermissionPresentInManifest(): Boolean {
        // Reads the uses-permission list from this app's own manifest.
        val requestedPermissions = packageManager.getPackageInfo(packageName, PackageManager.GET_PERMISSIONS).requestedPermissions
        return requestedPermissions.contains(Manifest.permission.READ_EXTERNAL_STORAGE)
    }

    protected fun setupGalleryButton() {
        val permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
        // && binds tighter than ||, so the button is hidden when (pre-M and not granted) or when
        // the manifest does not declare the permission.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M && permissionCheck != PackageManager.PERMISSION_GRANTED || !checkIfPermissionPresentInManifest()) {
            gallery!!.visibility = View.GONE
        } else {
            gallery!!.setOnClickListener { checkGalleryPermission() }
        }


    }

    private fun openGallery() {
        val intent = Intent()
        intent.type = "image/*"
        intent.action = Intent.ACTION_GET_CONTENT
        // The chooser is started for a result with request code 456.
        startActivityForResult(Intent.createChooser(intent, "Select Picture"), 456)
    }

    abstract fun initViews()


    /**
     * Order matters: it stops the preview, detaches the frame callback so onPreviewFrame stops,
     * detaches the display, and then releases. Nulling the field lets initCamera open a fresh
     * camera. Any exception, including a null camera, is swallowed.
     */
    private fun stopCamera() {
        try {
            camera!!.stopPreview()
            camera!!.setPreviewCallback(null)
            camera!!.setPreviewDisplay(null)
            camera!!.release()
            camera = null
        } catch (e: Exception) {
        }

    }


    abstract fun setCameraDisplayOrientation()

    open fun refreshCamera() {
        // Returns silently when there is no surface yet or no open camera; the next surfaceChanged
        // or ControlCameraTask retries.
        if (surfaceHolder!!.surface == null) {
            return
        }

        if (camera == null) {
            return
        }
        try {
            // The preview must be stopped before its parameters and display change; this throws if
            // no preview is running, which is ignored.
            camera!!.stopPreview()
        } catch (e: Exception) {
        }

        try {
            val parameters = camera!!.parameters
            // supportedFocusModes can be null; comparing with true then yields false and the focus
            // mode is left as it was.
            if (parameters.supportedFocusModes?.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE) == true) {
                parameters.focusMode = Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE
            }
            camera!!.parameters = parameters
            camera!!.setPreviewDisplay(surfaceHolder)
            camera!!.setPreviewCallback(this)
            // The orientation is applied before startPreview so the first frames already have the
            // right rotation.
            setCameraDisplayOrientation()
            camera!!.startPreview()
        } catch (ignored: Exception) {
        }
    }

    // Prefers the back-facing camera, otherwise falls back to the last one checked
    protected open fun getCameraID(): Int {
        val numberOfCameras = Camera.getNumberOfCameras()
        if (numberOfCameras > 0) {
            // Example: camera 0 faces front and camera 1 faces back gives 1; a single front camera
            // gives 0.
            var i = 0
            while (true) {
                val cameraInfo = Camera.CameraInfo()
                Camera.getCameraInfo(i, cameraInfo)
                cameraId = i
                if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                    break
                }
                if (i == numberOfCameras - 1) {
                    break
                }
                i++
            }
        }
        return cameraId
    }

    /**
     * Reports flash only when the camera exposes a flash mode and supports something other than
     * "off". A null or empty list, or a list holding only FLASH_MODE_OFF, counts as no flash, and
     * so does any exception.
     */
    private fun hasFlash(): Boolean {
        if (camera == null) {
            return false
        }

        try {

            val parameters = camera!!.parameters

            if (parameters.flashMode == null) {
                return false
            }

            val supportedFlashModes = parameters.supportedFlashModes
            return !(supportedFlashModes == null || supportedFlashModes.isEmpty() || supportedFlashModes.size == 1 && supportedFlashModes[0] == Camera.Parameters.FLASH_MODE_OFF)


        } catch (e: Exception) {
            return false
        }

    }

    /**
     * Call this after the camera is open, since hasFlash returns false while camera is null.
     */
    protected fun setupFlash() {
        if (hasFlash()) {
            flash!!.visibility = View.VISIBLE
            flash!!.setOnClickListener {
                try {
                    if (isTorchOn) {
                        val parameters = camera!!.parameters
                        parameters.flashMode = Camera.Parameters.FLASH_MODE_OFF
                        camera!!.parameters = parameters
                    } else {
                        val parameters = camera!!.parameters
                        parameters.flashMode = Camera.Parameters.FLASH_MODE_TORCH
                        camera!!.parameters = parameters
                    }

                    // The flag flips only after the parameters were applied; if that throws, the
                    // flag keeps matching the hardware.
                    isTorchOn = !isTorchOn
                } catch (ignored: Exception) {
                }
            }
        } else {
            flash!!.visibility = View.INVISIBLE
        }
    }

    /**
     * Returns true only when this call opened the camera. It returns false when a camera is
     * already open or when Camera.open throws, for example because the camera is in use.
     */
    protected fun initCamera(): Boolean {
        var newCamera = false
        try {
            if (camera == null) {
                camera = Camera.open(getCameraID())
                newCamera = true
            }
        } catch (e: RuntimeException) {
        }

        return newCamera
    }

    /**
     * The first delivered frame hides the loading overlay.
     */
    override fun onPreviewFrame(data: ByteArray, camera: Camera) {

        if (progressDialog!!.isShown) {
            progressDialog!!.visibility = View.INVISIBLE
        }

        // Only every fifth frame is handed on for processing
        if (processImages) {
            if (counter % 5 == 0) {

                processImage(data, camera)

            }
        }
        // Counting continues while processImages is false.
        counter++
        if (counter == Integer.MAX_VALUE) {
            counter = 0
        }
    }

    abstract fun processImage(data: ByteArray, camera: Camera)


    /**
     * Picks the size whose height is nearest h among sizes within 0.1 of the target ratio.
     * Example: w=1080, h=1920 gives a target of 1.778. Both 1920x1080 and 1280x720 have a ratio of
     * 1.778; their height gaps are 840 and 1200, so 1920x1080 wins. If no size passes the ratio
     * test, a second loop takes the nearest height regardless of ratio. Null sizes give null, and
     * so does an empty list.
     */
    protected open fun getOptimalPreviewSize(sizes: List<Camera.Size>?, w: Int, h: Int): Camera.Size? {
        val ASPECT_TOLERANCE = 0.1
        val targetRatio = h.toDouble() / w

        if (sizes == null) return null

        var optimalSize: Camera.Size? = null
        var minDiff = java.lang.Double.MAX_VALUE

        val targetHeight = h

        for (size in sizes) {

            val ratio = size.width.toDouble() / size.height
            if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE) continue
            if (Math.abs(size.height - targetHeight) < minDiff) {
                optimalSize = size
                minDiff = Math.abs(size.height - targetHeight).toDouble()
            }
        }

        if (optimalSize == null) {
            minDiff = java.lang.Double.MAX_VALUE

            for (size in sizes) {
                if (Math.abs(size.height - targetHeight) < minDiff) {
                    optimalSize = size
                    minDiff = Math.abs(size.height - targetHeight).toDouble()
                }
            }
        }

        return optimalSize
    }

    /**
     * inSampleSize 4 decodes at a quarter of each dimension. Any side still over 3000 is shrunk to
     * a third: 16000x12000 decodes to 4000x3000, then becomes 1333x1000. On OutOfMemoryError the
     * unscaled bitmap is returned. FileNotFoundException comes from opening the URI.
     */
    @Throws(FileNotFoundException::class)
    protected fun getBitmapFromFile(uri: Uri): Bitmap {
        val options = BitmapFactory.Options()
        options.inSampleSize = 4

        val pictureDescriptor = contentResolver.openAssetFileDescriptor(uri, "r")

        var bitmap = BitmapFactory.decodeFileDescriptor(pictureDescriptor!!.fileDescriptor, null, options)
        try {
            if (bitmap.width > 3000 || bitmap.height > 3000) {

                bitmap = Bitmap.createScaledBitmap(bitmap, bitmap.width / 3, bitmap.height / 3, false)
            }
        } catch (ex: OutOfMemoryError) {
        }

        return bitmap
    }


    override fun surfaceChanged(holder: SurfaceHolder, format: Int, w: Int, h: Int) {
        // Any size or format change restarts the preview with the current holder.
        refreshCamera()
    }

    override fun surfaceCreated(holder: SurfaceHolder) {
        surfaceView?.setWillNotDraw(false)
        // Opening the camera blocks, so it runs on the serial executor rather than the UI thread;
        // a stop queued after it runs only once the camera is open.
        ControlCameraTask(true).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR)
    }

    override fun surfaceDestroyed(holder: SurfaceHolder) {
        StopCameraTask().executeOnExecutor(AsyncTask.SERIAL_EXECUTOR)
        // Releasing the camera turns the torch off, so the flag is reset to match.
        isTorchOn = false
    }

    /**
     * Runs on the serial executor's background thread inside ControlCameraTask, before
     * refreshCamera.
     */
    protected abstract fun startCamera()

    /**
     * The refresh flag decides whether the preview is configured and started right after
     * startCamera; the varargs are ignored.
     */
    protected inner class ControlCameraTask(private val refresh: Boolean) : AsyncTask<Boolean, Void, Void>() {

        override fun doInBackground(vararg params: Boolean?): Void? {
            startCamera()

            if (refresh) {
                refreshCamera()
            }
            return null
        }

    }

    /**
     * Releases the camera off the UI thread, after any start already queued on the same executor.
     */
    protected inner class StopCameraTask : AsyncTask<Boolean, Void, Void>() {

        override fun doInBackground(vararg params: Boolean?): Void? {
            stopCamera()
            return null
        }
    }

}

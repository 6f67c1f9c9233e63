/*
 * Scans a payment card with the camera, or reads a chosen gallery image, and returns the card
 * number and expiration date as extras on a RESULT_OK intent. onCreate lays out the views, reads
 * the allowed card brands from the launch intent and builds the card reader from them. startCamera
 * sizes the preview surface and starts the preview. Each frame passed to processImage is rotated,
 * cropped to a cached scan rectangle, turned into a bitmap and handed to the reader. The
 * isLandscape and isReverseLandscape flags are set by the tablet-only rotation listener, and they
 * decide both the crop and the extra bitmap rotation. When a number is found, finishActivity
 * returns the result.
 */
package com.evlabex.ecom.card.ui

import android.app.Activity
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Rect
import android.graphics.YuvImage
import android.hardware.Camera
import android.hardware.SensorManager
import android.os.Build
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.OrientationEventListener
import android.view.Surface
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.Toast

import com.evlabex.ecom.card.R
import com.evlabex.ecom.card.ocr.CardReader
import com.evlabex.ecom.card.ocr.VisionCardReader
import com.evlabex.ecom.card.ocr.VisionCardValidator
import com.evlabex.ecom.cardbrand.CardType
import com.evlabex.ecom.ui.BaseScannerActivity
import com.evlabex.ecom.ui.widget.RotateOrientationEventListener
import com.evlabex.ecom.util.CameraUtil
import com.evlabex.ecom.util.UIHelper
import com.evlabex.ecom.util.rotate

import java.io.ByteArrayOutputStream

/**
 * Scans the credit card number and expiration date with the camera.
 * The result is returned as intent extras.
 */
open class CardCameraActivity : BaseScannerActivity() {

    /**
     * Stays null until onCreate builds it, so processImage and onActivityResult depend on onCreate
     * having already run.
     */
    private var cardReader: CardReader? = null
    /**
     * Defaults to every CardType value. It is replaced only when the launch intent carries a set
     * under TAG_SUPPORTED_CARD_TYPES.
     */
    private var supportedCardBrands: Set<CardType> = CardType.values().toSet()
    /**
     * Holds the last non-null expiration date read from any frame, so a later frame that reads
     * only the number still returns a date from an earlier one. If no frame ever yields a date, it
     * is returned empty.
     */
    private var mScannedDate = ""
    private var orientationEventListener: OrientationEventListener? = null

    /**
     * Views come first because initRotationListener reads isTablet and mainLayout, which initViews
     * sets. The brand set has to be resolved before the validator is built.
     */
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.wd_ecom_activity_card_scanner)
        initViews()
        // The cast checks only that the extra is a Set, not what its elements are. A missing or
        // non-Set extra keeps the all-brands default.
        @Suppress("UNCHECKED_CAST")
        (intent.extras?.getSerializable(TAG_SUPPORTED_CARD_TYPES) as? Set<CardType>)?.let {
            supportedCardBrands = it
        }

        val validator = VisionCardValidator(supportedCardBrands)
        cardReader = VisionCardReader(applicationContext, validator)
        initRotationListener()
    }

    /**
     * Init views of the layout
     */
    override fun initViews() {
        surfaceView = findViewById(R.id.surfaceView)
        surfaceHolder = surfaceView!!.holder
        progressDialog = findViewById(R.id.scan_dialog)
        flash = findViewById(R.id.light)
        flashIcon = findViewById(R.id.light_icon)
        scannedArea = findViewById(R.id.scanner_borders)
        transparentOverlay = findViewById(R.id.transparent_overlay)
        mainLayout = findViewById(R.id.main_layout)
        toolbarBackWrapper = findViewById(R.id.toolbar_back_wrapper)
        gallery = findViewById(R.id.gallery_wrapper)
        // isTablet controls two things: whether the scan area shrinks and whether the orientation
        // listener is enabled.
        isTablet = resources.getBoolean(com.evlabex.ecom.R.bool.isTablet)

        metrics = DisplayMetrics()
        initSurface()
        // getRealMetrics exists from API 17. It reports the full display size, including system
        // bars.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            this.windowManager.defaultDisplay.getRealMetrics(metrics)
        } else {
            this.windowManager.defaultDisplay.getMetrics(metrics)
        }
        // Storing the short side as width and the long side as height keeps all later ratio math
        // in portrait terms, whatever the current orientation.
        screenWidth = Math.min(metrics!!.widthPixels, metrics!!.heightPixels)
        screenHeight = Math.max(metrics!!.widthPixels, metrics!!.heightPixels)

        setupBackButton()
        setupGalleryButton()

        // Shrink the scan area on small phone screens
        if (!isTablet) {
            val smallestSide = Math.min(screenHeight, screenWidth).toFloat()
            val dpWidth = UIHelper.convertPixelsToDp(smallestSide, this)
            // Example: a 720 px side at density 2.25 is 320 dp, so the area shrinks. It becomes
            // 720 by 720*218/345 = 454 px. The overlay becomes 720-56 = 664 by 664*202/320 = 419
            // px, with integer division truncating each result.
            if (dpWidth < 345) {
                scannedArea!!.layoutParams.width = smallestSide.toInt()
                scannedArea!!.layoutParams.height =
                    scannedArea!!.layoutParams.width * 218 / 345

                transparentOverlay!!.layoutParams.width =
                    scannedArea!!.layoutParams.width - UIHelper.convertDpToPixels(25f, this).toInt()
                transparentOverlay!!.layoutParams.height =
                    transparentOverlay!!.layoutParams.width * 202 / 320
            }
        }
    }

    /**
     * Start listener the orientation change
     */
    override fun initRotationListener() {
        // Only target angles 0/360, 90 and 270 are handled. Any other value leaves both the flags
        // and the layout unchanged.
        orientationEventListener =
            object : RotateOrientationEventListener(this@CardCameraActivity, SensorManager.SENSOR_DELAY_UI) {
                override fun onRotateChanged(fromD: Int, toD: Int) {
                    when (toD) {
                        0, 360 -> {
                            isLandscape = false
                            isReverseLandscape = false
                            // Before the first layout pass the width is 0, so only the flags are
                            // updated and the layout is not rotated.
                            if (mainLayout!!.width > 0) {
                                // Taking the max and the min gives the same long and short sides
                                // whatever rotation is currently applied.
                                val viewHeight = Math.max(mainLayout!!.height, mainLayout!!.width)
                                val viewWidth = Math.min(mainLayout!!.height, mainLayout!!.width)

                                // The layout is changed only when the rotation actually differs,
                                // which avoids repeated relayouts for the same orientation.
                                if (mainLayout!!.rotation != 0f) {
                                    mainLayout!!.rotation = 0f
                                    mainLayout!!.translationX = 0f
                                    mainLayout!!.translationY = 0f
                                    mainLayout!!.layoutParams.height = viewHeight
                                    mainLayout!!.layoutParams.width = viewWidth

                                    mainLayout!!.requestLayout()
                                    rotateIconsPortrait()
                                }
                            }
                        }
                        90 -> {
                            isLandscape = true
                            isReverseLandscape = false

                            if (mainLayout!!.width > 0) {
                                val viewHeight = Math.max(mainLayout!!.height, mainLayout!!.width)
                                val viewWidth = Math.min(mainLayout!!.height, mainLayout!!.width)

                                if (mainLayout!!.rotation != 90f) {
                                    mainLayout!!.rotation = 90f
                                    // The layout gets swapped dimensions and is rotated about its
                                    // centre, then shifted back onto the screen. Example: sides
                                    // 1920 and 1080 give an offset of (1920-1080)/2 = 420, so a
                                    // 1920x1080 layout moved by (-420, +420) covers the 1080x1920
                                    // screen after rotating.
                                    mainLayout!!.translationX = -((viewHeight - viewWidth) / 2).toFloat()
                                    mainLayout!!.translationY = ((viewHeight - viewWidth) / 2).toFloat()
                                    mainLayout!!.layoutParams.height = viewWidth
                                    mainLayout!!.layoutParams.width = viewHeight

                                    mainLayout!!.requestLayout()
                                    rotateIconsLandscape()
                                }
                            }
                        }
                        // Uses the same size and translation as the 90 case. Only the angle, the
                        // reverse flag and the icon arrangement differ.
                        270 -> {
                            isLandscape = true
                            isReverseLandscape = true

                            if (mainLayout!!.width > 0) {
                                val viewHeight = Math.max(mainLayout!!.height, mainLayout!!.width)
                                val viewWidth = Math.min(mainLayout!!.height, mainLayout!!.width)

                                if (mainLayout!!.rotation != 270f) {
                                    mainLayout!!.rotation = 270f
                                    mainLayout!!.translationX = -((viewHeight - viewWidth) / 2).toFloat()
                                    mainLayout!!.translationY = ((viewHeight - viewWidth) / 2).toFloat()
                                    mainLayout!!.layoutParams.height = viewWidth
                                    mainLayout!!.layoutParams.width = viewHeight

                                    mainLayout!!.requestLayout()
                                    rotateIconsReverseLandscape()
                                }
                            }
                        }
                    }
                }
            }

        // The listener is enabled only on tablets, and disabled when the screen is destroyed. On
        // phones these handlers never run.
        if (isTablet) {
            orientationEventListener?.enable()
        }
    }

    /**
     * The sensor listener is disabled before the activity is torn down.
     */
    override fun onDestroy() {
        orientationEventListener?.disable()
        super.onDestroy()
    }

    /**
     * Flip icons on portrait mode
     */
    private fun rotateIconsPortrait() {
        // Fresh LayoutParams replace whatever gravity an earlier landscape arrangement set. The
        // back button falls back to the default top-left placement.
        val toolbarBackLayoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        toolbarBackWrapper!!.layoutParams = toolbarBackLayoutParams
        toolbarBackWrapper!!.rotation = 0f

        val topRightItemsLayoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        topRightItemsLayoutParams.gravity = Gravity.RIGHT
        flash!!.layoutParams = topRightItemsLayoutParams
        flash!!.rotation = 0f

        val bottomLeftItemsLayoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        bottomLeftItemsLayoutParams.gravity = Gravity.BOTTOM or Gravity.LEFT
        gallery!!.layoutParams = bottomLeftItemsLayoutParams
        gallery!!.rotation = 0f
    }

    /**
     * Flip icons on L mode
     */
    private fun rotateIconsLandscape() {
        // Each icon gets a new corner and the same 90-degree angle as mainLayout in the matching
        // listener branch.
        val toolbarBackLayoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        toolbarBackLayoutParams.gravity = Gravity.RIGHT
        toolbarBackWrapper!!.layoutParams = toolbarBackLayoutParams
        toolbarBackWrapper!!.rotation = 90f

        val topRightItemsLayoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        topRightItemsLayoutParams.gravity = Gravity.BOTTOM or Gravity.RIGHT
        flash!!.layoutParams = topRightItemsLayoutParams
        flash!!.rotation = 90f

        val bottomLeftItemsLayoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        bottomLeftItemsLayoutParams.gravity = Gravity.TOP or Gravity.LEFT
        gallery!!.layoutParams = bottomLeftItemsLayoutParams
        gallery!!.rotation = 90f
    }

    /**
     * Flip icons on Reverse L mode
     */
    private fun rotateIconsReverseLandscape() {
        // Mirrors the landscape arrangement with 270-degree rotations and the opposite corners.
        val toolbarBackLayoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        toolbarBackWrapper!!.layoutParams = toolbarBackLayoutParams
        toolbarBackLayoutParams.gravity = Gravity.BOTTOM or Gravity.LEFT
        toolbarBackWrapper!!.rotation = 270f

        val topRightItemsLayoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        topRightItemsLayoutParams.gravity = Gravity.LEFT
        flash!!.layoutParams = topRightItemsLayoutParams
        flash!!.rotation = 270f

        val bottomLeftItemsLayoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        bottomLeftItemsLayoutParams.gravity = Gravity.BOTTOM or Gravity.RIGHT
        gallery!!.layoutParams = bottomLeftItemsLayoutParams
        gallery!!.rotation = 270f
    }

    /**
     * Start the camera of the system
     */
    override fun startCamera() {
        // Nothing is configured unless initCamera reports success.
        if (initCamera()) {
            val parameters = camera!!.parameters
            // The long screen side is passed before the short side. The chosen size must be
            // non-null, because the next line dereferences it.
            val supportedPreviewsize = getOptimalPreviewSize(
                parameters.supportedPreviewSizes,
                screenHeight,
                screenWidth
            )
            parameters.setPreviewSize(supportedPreviewsize!!.width, supportedPreviewsize.height)

            // Set surface view size according to ratio
            // To avoid stream distortion
            runOnUiThread {
                // Keeps the preview's aspect ratio by filling one screen dimension and overflowing
                // the other. Example: on a 1080x1920 screen a 1440x1080 preview (ratio 1.33 <
                // 1.78) gives a 1440x1920 surface. A 1920x960 preview (ratio 2.0) gives a
                // 1080x2160 surface.
                screenRatio = (screenHeight.toFloat()) / screenWidth
                previewRatio = supportedPreviewsize.width.toFloat() / supportedPreviewsize.height
                if (previewRatio!! > screenRatio!!) {
                    val layoutParams = FrameLayout.LayoutParams(screenWidth, (screenWidth * previewRatio!!).toInt())
                    surfaceView!!.layoutParams = layoutParams
                } else {
                    val layoutParams = FrameLayout.LayoutParams(
                        (screenHeight / previewRatio!!).toInt(),
                        screenHeight
                    )
                    surfaceView!!.layoutParams = layoutParams
                }
            }

            // Change camera settings on runtime
            camera!!.parameters = parameters
            try {
                camera!!.setPreviewDisplay(surfaceHolder)
                setCameraDisplayOrientation()
                camera!!.startPreview()
                // processImages becomes true only if the preview started without throwing. A
                // failed start leaves it unchanged.
                processImages = true
            } catch (exception: Exception) {
                // preview could not be started; ignored
            }
            // Set up the light indicator on the UI thread
            runOnUiThread { setupFlash() }
        }
    }

    /**
     * The whole body sits inside a try, so a frame that fails anywhere is dropped without any
     * result or message.
     */
    override fun processImage(data: ByteArray, camera: Camera) {
        try {
            val parameters = camera.parameters
            // Rotate YUV for 90 degree
            val rotatedData = CameraUtil.rotateYUV420Degree90(
                data,
                parameters.previewSize.width,
                parameters.previewSize.height
            )
            val height = Math.max(parameters.previewSize.width, parameters.previewSize.height)
            val width = Math.min(parameters.previewSize.width, parameters.previewSize.height)
            // Width scale
            val imageWidth = screenWidth.toFloat() * width / surfaceView!!.width
            // Height scale
            val imageHeight = screenHeight.toFloat() * height / surfaceView!!.height
            // In landscape the scan area's view is rotated with mainLayout. Its width then runs
            // along the image's vertical axis, so the roles of width and height swap.
            val previewBottomOffset = if (isLandscape) {
                scannedArea!!.width * (imageWidth / screenWidth)
            } else {
                scannedArea!!.height * (imageHeight / screenHeight)
            }
            val previewRightOffset = if (isLandscape) {
                scannedArea!!.height * (imageHeight / screenHeight)
            } else {
                scannedArea!!.width * (imageWidth / screenWidth)
            }

            // Each rectangle is computed once and cached, centred on the middle of the visible
            // image. Later changes to the surface or scan-area size do not update it. Example,
            // portrait: a 1000x632 area with a 720x1280 image on a 1080x1920 screen gives left 26,
            // top 429, right 693, bottom 850.
            if (isLandscape) {
                // Set horizontal scanned area to middle
                if (scannedRectLandscape == null) {
                    scannedRectLandscape = Rect()
                    scannedRectLandscape!!.left = (imageWidth / 2 - previewRightOffset / 2).toInt()
                    scannedRectLandscape!!.top = (imageHeight / 2 - previewBottomOffset / 2).toInt()
                    scannedRectLandscape!!.right = (imageWidth / 2 + previewRightOffset / 2).toInt()
                    scannedRectLandscape!!.bottom = (imageHeight / 2 + previewBottomOffset / 2).toInt()
                }
            } else {
                // Set vertical scanned area to middle
                if (scannedRectPortrait == null) {
                    scannedRectPortrait = Rect()
                    scannedRectPortrait!!.left = (imageWidth / 2 - previewRightOffset / 2).toInt()
                    scannedRectPortrait!!.top = (imageHeight / 2 - previewBottomOffset / 2).toInt()
                    scannedRectPortrait!!.right = (imageWidth / 2 + previewRightOffset / 2).toInt()
                    scannedRectPortrait!!.bottom = (imageHeight / 2 + previewBottomOffset / 2).toInt()
                }
            }

            // width and height follow the rotated buffer. compressToJpeg encodes only the cached
            // rectangle, at quality 100.
            val yuv = YuvImage(rotatedData, parameters.previewFormat, width, height, null)
            val out = ByteArrayOutputStream()
            if (isLandscape) {
                yuv.compressToJpeg(scannedRectLandscape, 100, out)
            } else {
                yuv.compressToJpeg(scannedRectPortrait, 100, out)
            }
            val bytes = out.toByteArray()
            out.close()
            var imageBitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
            // The first check excludes reverse landscape because isLandscape is also true there.
            // Landscape turns by -90 degrees, reverse landscape by 90, and portrait is left as is.
            if (isLandscape && !isReverseLandscape) {
                imageBitmap = CameraUtil.rotateImage(imageBitmap, -90f)
            } else if (isReverseLandscape) {
                imageBitmap = CameraUtil.rotateImage(imageBitmap, 90f)
            }
            // Both reads must use the bitmap before it is recycled two lines below.
            val scannedString = cardReader!!.getCardNumber(imageBitmap)
            val expirationDate = cardReader!!.getExpirationDate(imageBitmap)

            expirationDate?.let { mScannedDate = expirationDate }

            imageBitmap.recycle()
            // Only a number ends the scan. The date passed along is the most recent one seen,
            // which may be empty.
            if (scannedString != null) {
                finishActivity(scannedString, mScannedDate)
            }
        } catch (e: Exception) { }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful result for request code 456 is handled. Any other result is ignored.
        if (resultCode == Activity.RESULT_OK && requestCode == 456) {
            val uri = data!!.data
            if (uri != null) {
                try {
                    val bitmap = getBitmapFromFile(uri)
                    // Tries the image as is, then rotated 90 degrees, then -90 degrees, and stops
                    // at the first orientation that yields a number. The date returned comes from
                    // that same orientation and may be null.
                    var scannedString = cardReader!!.getCardNumber(bitmap)
                    var expirationDate: String? = cardReader!!.getExpirationDate(bitmap)
                    if (scannedString != null) {
                        finishActivity(scannedString, expirationDate)
                    } else {
                        var rotatedBitmap = bitmap.rotate(90f)
                        scannedString = cardReader!!.getCardNumber(rotatedBitmap)
                        expirationDate = cardReader!!.getExpirationDate(rotatedBitmap)
                        // Each rotated copy is recycled right after both reads, so at most one
                        // copy is alive at a time.
                        rotatedBitmap.recycle()
                        if (scannedString != null) {
                            finishActivity(scannedString, expirationDate)
                        } else {
                            rotatedBitmap = bitmap.rotate(-90f)
                            scannedString = cardReader!!.getCardNumber(rotatedBitmap)
                            expirationDate = cardReader!!.getExpirationDate(rotatedBitmap)
                            rotatedBitmap.recycle()
                            if (scannedString != null) {
                                finishActivity(scannedString, expirationDate)
                            } else {
                                Toast.makeText(this, getString(R.string.wd_ecom_unable_to_load_data), Toast.LENGTH_SHORT).show()
                            }
                        }
                    }
                    // finish() does not end this method, so the original bitmap is recycled after
                    // a successful result as well.
                    bitmap.recycle()
                } catch (e: Throwable) {
                    Toast.makeText(this, getString(R.string.wd_ecom_unable_to_load_data), Toast.LENGTH_SHORT).show()
                }
            } else {
                Toast.makeText(this, getString(R.string.wd_ecom_unable_to_load_data), Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Setting camera position according to device rotation
     */
    override fun setCameraDisplayOrientation() {
        // Computes the angle that makes the preview upright for the current display rotation.
        // Example: a back camera mounted at 90 with display rotation 0 gives (90-0+360)%360 = 90.
        val info = Camera.CameraInfo()
        Camera.getCameraInfo(cameraId, info)
        val rotation = windowManager.defaultDisplay.rotation
        // A rotation value outside the four Surface constants is treated as 0.
        var degrees = 0
        when (rotation) {
            Surface.ROTATION_0 -> degrees = 0
            Surface.ROTATION_90 -> degrees = 90
            Surface.ROTATION_180 -> degrees = 180
            Surface.ROTATION_270 -> degrees = 270
        }

        // Example, front camera: mounted at 270 with display rotation 0 gives 270, and the mirror
        // step below turns that into (360-270)%360 = 90.
        var correctedRotation = if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            (info.orientation + degrees) % 360
        } else {
            (info.orientation - degrees + 360) % 360
        }

        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            correctedRotation = (360 - correctedRotation) % 360  // compensate the mirror
        }

        camera!!.setDisplayOrientation(correctedRotation)
    }

    /**
     * Finish activity and pass result
     */
    private fun finishActivity(scannedString: String, scannedDate: String?) {
        // Clearing the flag that startCamera set stops further frames from being handled while the
        // activity finishes.
        processImages = false
        val intent = Intent()
        intent.putExtra(TAG_CARD, scannedString)
        intent.putExtra(TAG_EXPIRATION_DATE, scannedDate)

        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    /**
     * Back returns RESULT_OK with an empty number and date rather than a cancel, so callers must
     * treat an empty TAG_CARD as no scan.
     */
    override fun onBackPressed() {
        finishActivity("", "")
    }

    /**
     * These keys are shared with callers: TAG_SUPPORTED_CARD_TYPES goes into the launch intent,
     * and the other two are read from the result.
     */
    companion object {
        const val TAG_CARD = "TAG_CARD"
        const val TAG_EXPIRATION_DATE = "TAG_EXPIRATION_DATE"
        const val TAG_SUPPORTED_CARD_TYPES = "TAG_SUPPORTED_CARD_TYPES"
    }
}

package com.evlabex.ecom.util

import android.graphics.Bitmap
import android.graphics.Matrix

object CameraUtil {

  /**
   * Rotate image according to the [angle] parameter.
   */
  fun rotateImage(source: Bitmap, angle: Float): Bitmap {
    // Filtering smooths the result when the angle is not a multiple of 90.
    val matrix = Matrix()
    matrix.postRotate(angle)
    return Bitmap.createBitmap(source, 0, 0, source.width, source.height,
        matrix, true)
  }

  /**
   * Rotate YUV 420 image data by 90 degrees.
   */
  fun rotateYUV420Degree90(data: ByteArray, imageWidth: Int, imageHeight: Int): ByteArray {
    var i: Int
    var j: Int
    // YUV 420 with interleaved chroma pairs: a Y plane of w*h bytes followed by w*h/2 chroma
    // bytes. For example, 640x480 gives 307200 + 153600 = 460800 bytes.
    var yuv = ByteArray(imageWidth * imageHeight * 3 / 2)
    i = 0 // Y
    // Clockwise rotation: each output row is one input column read from bottom to top, so the
    // output width is imageHeight.
    for (x in 0 until imageWidth) {
      j = imageHeight - 1
      while (j >= 0) {
        yuv[i++] = data[j * imageWidth + x]
        j--
      }
    }
    // Chroma is written from the end backwards, two bytes per pair, with the order inside each
    // pair kept.
    i = imageWidth * imageHeight * 3 / 2 - 1 // U V
    j = imageWidth - 1
    while (j > 0) {
      for (x in 0 until imageHeight / 2) {
        yuv[i--] = data[imageWidth * imageHeight + x * imageWidth + j]
        yuv[i--] = data[imageWidth * imageHeight + x * imageWidth + j - 1]
      }
      j -= 2
    }
    return yuv
  }

  /**
   * Rotate YUV 420 image data by 180 degrees.
   */
  fun rotateYUV420Degree180(data: ByteArray, imageWidth: Int, imageHeight: Int): ByteArray {
    var i: Int
    var j: Int
    val yuv = ByteArray(imageWidth * imageHeight * 3 / 2)
    i = 0
    for (x in imageWidth * imageHeight - 1 downTo 0) {
      yuv[i++] = data[x]
    }
    // U V pairs in reverse order, keeping the order inside each pair
    j = imageWidth * imageHeight * 3 / 2 - 1
    while (j >= imageWidth * imageHeight) {
      yuv[i++] = data[j - 1]
      yuv[i++] = data[j]
      j -= 2
    }
    return yuv
  }

  /**
   * Rotate YUV 420 image data by 270 degrees.
   */
  fun rotateYUV420Degree270(data: ByteArray, imageWidth: Int, imageHeight: Int): ByteArray {
    // 90 followed by 180 gives 270. Passing the unswapped width and height is enough because the
    // 180 step only uses their product.
    val newData = rotateYUV420Degree90(data, imageWidth, imageHeight)
    return rotateYUV420Degree180(newData, imageWidth, imageHeight)
  }


}

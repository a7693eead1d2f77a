/*
 * Asks the user for the screen-capture grant and keeps the MediaProjection in
 * ProjectionHolder; captureBitmap takes one frame from it (used for OCR below Android 11).
 */
package cn.cyranex.client.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.PixelFormat
import android.hardware.display.DisplayManager
import android.media.ImageReader
import android.media.projection.MediaProjectionManager
import android.os.Bundle
import android.os.Handler
import android.os.HandlerThread
import android.os.SystemClock
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.Utils

class GetScreenShotActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null) {
            val manager = getSystemService(MEDIA_PROJECTION_SERVICE) as MediaProjectionManager
            startActivityForResult(manager.createScreenCaptureIntent(), REQUEST_CAPTURE)
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_CAPTURE) {
            val manager = getSystemService(MEDIA_PROJECTION_SERVICE) as MediaProjectionManager
            val projection = if (resultCode == RESULT_OK && data != null) manager.getMediaProjection(resultCode, data) else null
            if (projection != null) {
                ProjectionHolder.projection = projection
                ToastUtils.showShort("录屏授权已开启")
            } else {
                ToastUtils.showShort("录屏授权被拒绝")
            }
            finish()
        }
    }

    companion object {
        private const val REQUEST_CAPTURE = 1

        /**
         * One frame of the screen from the held projection, or null when there is no projection
         * or no frame came within 2 s. What the flag selects is not known (OCR passes false); it
         * changes nothing here.
         */
        fun captureBitmap(flag: Boolean): Bitmap? {
            val projection = ProjectionHolder.projection ?: return null
            val metrics = Utils.getApp().resources.displayMetrics
            val width = metrics.widthPixels
            val height = metrics.heightPixels
            val reader = ImageReader.newInstance(width, height, PixelFormat.RGBA_8888, 2)
            val thread = HandlerThread("screenshot").apply { start() }
            val display = projection.createVirtualDisplay(
                "screenshot", width, height, metrics.densityDpi,
                DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, reader.surface, null, Handler(thread.looper),
            )
            try {
                val deadline = SystemClock.uptimeMillis() + 2000
                var image = reader.acquireLatestImage()
                while (image == null && SystemClock.uptimeMillis() < deadline) {
                    Thread.sleep(50)
                    image = reader.acquireLatestImage()
                }
                if (image == null) return null
                image.use {
                    val plane = it.planes[0]
                    // Rows may be padded past the visible width; the padded bitmap is cropped.
                    val rowPadding = plane.rowStride - plane.pixelStride * width
                    val padded = Bitmap.createBitmap(width + rowPadding / plane.pixelStride, height, Bitmap.Config.ARGB_8888)
                    padded.copyPixelsFromBuffer(plane.buffer)
                    val frame = Bitmap.createBitmap(padded, 0, 0, width, height)
                    if (frame !== padded) padded.recycle()
                    return frame
                }
            } finally {
                display?.release()
                reader.close()
                thread.quitSafely()
            }
        }
    }
}

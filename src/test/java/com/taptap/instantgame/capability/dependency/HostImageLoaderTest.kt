/*
 * Serves one PNG from the mini-game server and loads it through ImageLoaderUtils twice: once into
 * an ImageView and once to a file whose path comes back through a callback. The test then drives
 * the main looper until both results arrive.
 */
package com.taptap.instantgame.capability.dependency

import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.widget.ImageView
import com.taptap.instantgame.capability.GameBridge
import com.taptap.instantgame.capability.dependency.utils.ImageLoaderUtils
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import java.io.ByteArrayOutputStream
import java.io.File

/** The game runtime's images (ImageLoaderUtils, installed by the container's start) come from the app's image loader. */
@RunWith(RobolectricTestRunner::class)
class HostImageLoaderTest {
    /**
     * With the server on, its address is the base and the net kit is signed in. Each test gets a
     * fresh bridge, which tearDown closes.
     */
    private val bridge = GameBridge(server = true)

    @After
    fun tearDown() = bridge.close()

    @Test
    fun anIconLoadsIntoItsViewAndIntoAFile() {
        // Encodes a 4×4 bitmap as PNG, so the served file is a real, decodable image.
        val png = ByteArrayOutputStream().also { Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        val url = bridge.server!!.putFile("icon.png", png.toByteArray())
        val view = ImageView(bridge.activity)
        ImageLoaderUtils.loadImage(view, url)
        var file: String? = null
        ImageLoaderUtils.loadImage(bridge.activity, url, { file = it })
        // Polls up to 500 times with a 20 ms pause, about 10 seconds. Each round idles the main
        // looper so that results delivered through it can land.
        for (i in 0 until 500) {
            ShadowLooper.idleMainLooper()
            if (view.drawable is BitmapDrawable && file != null) break
            Thread.sleep(20)
        }
        assertTrue(view.drawable is BitmapDrawable)
        assertTrue(file!!, File(file!!).length() > 0)
    }
}

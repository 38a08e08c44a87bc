package com.zalleto.app

import android.content.ComponentName
import android.content.Context
import android.content.pm.ActivityInfo
import androidx.compose.ui.graphics.toPixelMap
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.captureToImage
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.LooperMode
import org.robolectric.shadows.ShadowView

/**
 * The app's start (README): launches MainActivity under Robolectric, clicks the texts given in
 * -Dstart.page (comma-separated, e.g. "Health,Nutrition"; none = the first screen), prints the
 * screen's visible text and writes target/screen.png. -Dstart.lang=DE|EN|RU sets the language first.
 * Real draw traversals and a software-drawn activity make captureToImage produce a real picture.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.LEGACY)
class StartScreenTest {
    @get:Rule(order = 0)
    val setup = object : ExternalResource() {
        override fun before() {
            val context = ApplicationProvider.getApplicationContext<Context>()
            System.getProperty("start.lang").orEmpty().ifEmpty { null }?.let {
                context.getSharedPreferences("zalleto_settings", Context.MODE_PRIVATE).edit().putString("language", it).commit()
            }
            ShadowView.setUseRealDrawTraversals(true)
            val info = context.packageManager.getActivityInfo(ComponentName(context, MainActivity::class.java), 0)
            info.flags = info.flags and ActivityInfo.FLAG_HARDWARE_ACCELERATED.inv()
            shadowOf(context.packageManager).addOrUpdateActivity(info)
        }
        override fun after() = ShadowView.setUseRealDrawTraversals(false)
    }

    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<MainActivity>()

    private fun texts(node: SemanticsNode): List<String> =
        node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
            listOfNotNull(node.config.getOrNull(SemanticsProperties.EditableText)?.text) +
            node.children.flatMap { texts(it) }

    @Test
    fun startShowsScreen() {
        System.getProperty("start.page").orEmpty().split(',').map { it.trim() }.filter { it.isNotEmpty() }.forEach {
            compose.onAllNodesWithText(it).onFirst().performClick()
            compose.waitForIdle()
        }
        val shown = texts(compose.onRoot(useUnmergedTree = true).fetchSemanticsNode())
        println("---- screen text ----\n" + shown.joinToString("\n") + "\n---------------------")
        compose.runOnUiThread {
            compose.activity.window.decorView.viewTreeObserver.addOnDrawListener { ShadowView.setUseRealDrawTraversals(false) }
        }
        val pixels = compose.onRoot().captureToImage().toPixelMap()
        val img = BufferedImage(pixels.width, pixels.height, BufferedImage.TYPE_INT_ARGB)
        for (y in 0 until pixels.height) for (x in 0 until pixels.width) {
            val c = pixels[x, y]
            img.setRGB(x, y, ((c.alpha * 255).toInt() shl 24) or ((c.red * 255).toInt() shl 16) or ((c.green * 255).toInt() shl 8) or (c.blue * 255).toInt())
        }
        val out = File("target/screen.png")
        ImageIO.write(img, "png", out)
        println("screenshot: ${out.absolutePath} ${pixels.width}x${pixels.height}")
        assertTrue(shown.isNotEmpty())
    }
}

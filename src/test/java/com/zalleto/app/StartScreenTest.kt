package com.zalleto.app

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import com.zalleto.stubs.health.ShadowHealthConnectClient
import java.io.File
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The app's start (README): launches MainActivity under Robolectric, clicks the texts given in
 * -Dstart.page (comma-separated texts or content descriptions, e.g. "Health,Nutrition"; none = the
 * first screen), prints the screen's visible text and writes target/screen.png, drawn by the view
 * tree into a bitmap. -Dstart.scan / -Dstart.scan.format give the code scanner stand-in a code.
 * -Dstart.lang=DE|EN|RU sets the language first. -Dstart.health=week puts the Health Connect
 * stand-in on the device with a week of data.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h800dp", shadows = [ShadowHealthConnectClient::class], instrumentedPackages = ["androidx.health.connect.client"])
class StartScreenTest {
    @get:Rule(order = 0)
    val setup = object : ExternalResource() {
        override fun before() {
            System.getProperty("start.lang").orEmpty().ifEmpty { null }?.let { setAppLanguage(it) }
            if (System.getProperty("start.health") == "week") ShadowHealthConnectClient.fillWeek()
        }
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
            // a navigation item first, then any text, then a content description; scrolled into view
            val target = listOf(compose.onAllNodes(hasText(it) and isSelectable()), compose.onAllNodesWithText(it), compose.onAllNodesWithContentDescription(it))
                .firstOrNull { nodes -> nodes.fetchSemanticsNodes().isNotEmpty() } ?: error("nothing to tap named '$it'")
            target.onFirst().also { node -> runCatching { node.performScrollTo() } }.performClick()
            // work the page hands to background threads (files, catalog) gets a moment to finish
            compose.waitForIdle(); Thread.sleep(500); compose.waitForIdle()
        }
        val shown = texts(compose.onRoot(useUnmergedTree = true).fetchSemanticsNode())
        println("---- screen text ----\n" + shown.joinToString("\n") + "\n---------------------")
        val view = compose.activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        compose.runOnUiThread { view.draw(Canvas(bitmap)) }
        val out = File("target/screen.png")
        out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screenshot: ${out.absolutePath} ${bitmap.width}x${bitmap.height}")
        assertTrue(shown.isNotEmpty())
    }
}

/*
 * Drives the ComplaintsEditor composable in a ComponentActivity under Robolectric. The complaint
 * list lives in snapshot state, so each edit the editor reports is fed back on recomposition. The
 * tests check both the reported list and the texts shown.
 */
package com.zalleto.shared.training

import android.content.ComponentName
import androidx.activity.ComponentActivity
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.SemanticsMatcher
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ComplaintsEditorTest {
    @get:Rule(order = 0)
    val register = object : ExternalResource() {
        override fun before() {
            val context = ApplicationProvider.getApplicationContext<android.content.Context>()
            shadowOf(context.packageManager).addActivityIfNotPresent(ComponentName(context, ComponentActivity::class.java))
        }
    }

    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<ComponentActivity>()

    private var complaints by mutableStateOf(listOf<Complaint>())

    private fun show() = compose.setContent { ComplaintsEditor("EN", complaints, { complaints = it }) }
    /**
     * Relies on the toggles appearing in BodyArea declaration order, so an area's ordinal picks
     * its switch.
     */
    private fun switch(area: BodyArea) = compose.onAllNodes(isToggleable())[area.ordinal]

    @Test
    fun switchingAnAreaOnRecordsAModerateComplaint() {
        show()
        switch(BodyArea.KNEE).performClick()
        assertEquals(listOf(Complaint(BodyArea.KNEE, 4)), complaints)
        compose.onNodeWithText("4 / 10").assertExists()
        compose.onNodeWithText("moderate · loading exercises are eased").assertExists()
    }

    @Test
    fun editsKeepBodyAreaOrderStrongWarnsAndSwitchingOffRemoves() {
        show()
        switch(BodyArea.SHOULDER).performClick()
        switch(BodyArea.KNEE).performClick()
        // The list keeps body-area order, knee before shoulder although shoulder was switched on
        // first, so slider 0 is the knee's; 8.4 ends up as severity 8.
        compose.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsActions.SetProgress))[0]
            .performSemanticsAction(SemanticsActions.SetProgress) { it(8.4f) }
        assertEquals(listOf(Complaint(BodyArea.KNEE, 8), Complaint(BodyArea.SHOULDER, 4)), complaints)
        compose.onNodeWithText("checked by a doctor", substring = true).assertExists()
        // Field 1 is the shoulder's note; the 250 characters are cut to 200, and switching the
        // knee off leaves the shoulder with that note.
        compose.onAllNodes(hasSetTextAction())[1].performTextInput("x".repeat(250))
        switch(BodyArea.KNEE).performClick()
        assertEquals(listOf(Complaint(BodyArea.SHOULDER, 4, "x".repeat(200))), complaints)
    }
}

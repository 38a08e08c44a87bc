/*
 * Robolectric Compose tests that walk through the movement check and the complaint screen of
 * MainActivity in English. The helpers act on the first node that matches a label and scroll it
 * into view first, because the forms extend past the screen. shown matches substrings so that
 * messages with variable parts can be checked. The second test recreates the activity to show that
 * a saved complaint is read back.
 */
package com.zalleto.app.assessment

import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import com.zalleto.app.MainActivity
import com.zalleto.app.appLanguageRule
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AssessmentAppTest {
    @get:Rule(order = 0)
    val english = appLanguageRule("EN")

    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<MainActivity>()

    /**
     * onFirst tolerates a label that appears on several nodes, and the scroll brings the target
     * into view before the click.
     */
    private fun click(text: String) = compose.onAllNodesWithText(text).onFirst().performScrollTo().performClick()
    private fun shown(text: String) = compose.onAllNodesWithText(text, substring = true).onFirst().assertExists()
    private fun fill(vararg fields: Pair<String, String>) = fields.forEach { (label, value) -> compose.onNodeWithText(label).performScrollTo().performTextInput(value) }

    @Test
    fun assessmentSetsLevelAndProgramThenARetestShowsTheReason() {
        click("Movement check")
        // A pain value of 11 lies outside 0 to 10, so the form must show the validation message
        // instead of a result.
        fill("Chair stands in 30 s" to "14", "Wall push-ups" to "15", "Tandem stand (seconds)" to "20", "Steps on the spot in 2 minutes" to "100", "Pain during the check (0–10)" to "11")
        shown("Please correct the values marked in red.")
        // Replacement matters here, because performTextInput would add to the existing 11 instead
        // of replacing it.
        compose.onNodeWithText("Pain during the check (0–10)").performTextReplacement("1")
        shown("Progress")
        click("Use this result")
        // These values are expected to give training level 2 and a weekly plan with the balance
        // programme selected.
        shown("Training level: 2")
        click("Weekly plan")
        compose.onNodeWithText("Balance & steadiness").assertIsSelected()

        compose.onAllNodesWithText("Home").onFirst().performClick()
        click("Movement check")
        // A second check with more chair stands must mention the last check and explain that,
        // although results improved, more sessions are needed, so it is compared against the
        // first.
        fill("Chair stands in 30 s" to "17", "Wall push-ups" to "15")
        click("Use this result")
        shown("Last check: ")
        shown("The results improved, but more sessions are needed")
    }

    @Test
    fun strongKneeComplaintChangesThePreviewAndSurvivesARestart() {
        click("Adapt training")
        // Turns on the first switch on the screen, then sets the single node that offers
        // SetProgress to 8 through that action.
        compose.onAllNodes(SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Switch)).onFirst().performScrollTo().performClick()
        compose.onNode(SemanticsMatcher.keyIsDefined(SemanticsActions.SetProgress)).performSemanticsAction(SemanticsActions.SetProgress) { it(8f) }
        shown("8 / 10")
        click("Save and adapt the plan")
        shown("· Knee")
        // Recreating the activity checks that the complaint and its severity come back from
        // storage, not from memory.
        compose.activityRule.scenario.recreate()
        // After the restart the screen counts one complaint, and reopening it shows severity 8 and
        // the knee area again.
        shown("Complaints: 1")
        click("Adapt training")
        shown("8 / 10")
        shown("· Knee")
    }
}

/*
 * Robolectric UI tests that drive MainActivity through Compose to create and remove a community,
 * plus a direct round trip of community data through the shared preferences store. The language
 * rule runs at order 0, before the Compose rule at order 1 builds the activity, so the English
 * labels the tests look for are in place on first render. The first test checks both the screen
 * and the stored list through prefs. The second calls saveLocalCommunities and
 * loadLocalCommunities directly on the same preferences file.
 */
package com.zalleto.app.account

import android.content.Context
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import com.zalleto.app.MainActivity
import com.zalleto.app.appLanguageRule
import com.zalleto.app.domain.CommunityEngine
import com.zalleto.app.domain.CommunityMember
import com.zalleto.app.domain.CommunityRole
import com.zalleto.app.domain.CommunityType
import com.zalleto.app.domain.CommunityVisibility
import com.zalleto.app.domain.ProgressVisibility
import com.zalleto.app.loadLocalCommunities
import com.zalleto.app.saveLocalCommunities
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CommunityPageTest {
    /**
     * A getter rather than a stored value, so each access resolves the preferences file against
     * the current application context.
     */
    private val prefs get() = ApplicationProvider.getApplicationContext<Context>().getSharedPreferences("zalleto_profile", Context.MODE_PRIVATE)

    @get:Rule(order = 0)
    val language = appLanguageRule("EN")

    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun createdCommunityOutlivesARestartUntilRemoved() {
        compose.onAllNodesWithText("Groups").onFirst().performClick()
        compose.onNodeWithText("Name").performTextInput("Evening walk")
        compose.onNodeWithText("Friends").performClick()
        compose.onNodeWithText("Create community").performScrollTo().performClick()
        // Recreating the activity drops in-memory UI state, so finding the card afterwards shows
        // the community was read back from storage.
        compose.activityRule.scenario.recreate()
        compose.onAllNodesWithText("Groups").onFirst().performClick()
        // The summary line is expected to show the chosen type, invite-only access and a member
        // count of 1, the creator alone.
        compose.onNodeWithText("Friends · Invite only · Members: 1").assertExists()
        compose.onNodeWithContentDescription("Remove").performClick()
        compose.onNodeWithText("No community on this device yet.").assertExists()
        // Also checks the stored list, not just the screen, so removal has to reach persistence.
        assertEquals(emptyList<Any>(), loadLocalCommunities(prefs))
    }

    @Test
    fun everyFieldIsKept() {
        // Sets uncommon values on many fields at once: a padded name, a minor member with recorded
        // guardian consent who is inactive and keeps progress private, a description and
        // leaderboards switched off.
        val family = CommunityEngine.addMember(
            CommunityEngine.createCommunity("me", "Me", " Family ", CommunityType.FAMILY, CommunityVisibility.PRIVATE),
            CommunityMember("kid", "Kid", CommunityRole.GUARDIAN, ProgressVisibility.PRIVATE, isActive = false, isMinor = true, guardianConsentRecorded = true),
        ).copy(description = "Sundays", allowLeaderboards = false)
        // A second community built with default arguments makes the stored value a list of more
        // than one, whose order must also survive.
        val list = listOf(family, CommunityEngine.createCommunity("me", "Me", "Club", CommunityType.SPORTS_CLUB))
        saveLocalCommunities(prefs, list)
        // Equality compares every field, including the nested members, so any field lost on save
        // or load fails here.
        assertEquals(list, loadLocalCommunities(prefs))
    }
}

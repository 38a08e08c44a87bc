package com.zalleto.app.account

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import com.zalleto.app.MainActivity
import com.zalleto.app.setAppLanguage
import com.zalleto.stubs.server.ZalleToStubServer
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The account page from the profile, against the stand-in server on this machine's loopback. */
@RunWith(RobolectricTestRunner::class)
class AccountPageTest {
    private val server = ZalleToStubServer()

    @get:Rule(order = 0)
    val setup = object : ExternalResource() {
        override fun before() {
            server.start()
            System.setProperty("zalletoApiBaseUrl", server.baseUrl)
            setAppLanguage("EN")
        }
        override fun after() {
            System.clearProperty("zalletoApiBaseUrl")
            runCatching { server.close() }
        }
    }

    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<MainActivity>()

    // A button stays disabled while an earlier call is still loading, so a tap waits until it is enabled.
    private fun tap(text: String) {
        compose.waitUntil(10_000) { compose.onAllNodes(hasText(text) and isEnabled()).fetchSemanticsNodes().isNotEmpty() }
        compose.onAllNodes(hasText(text) and isEnabled()).onFirst().also { runCatching { it.performScrollTo() } }.performClick()
    }
    private fun type(label: String, text: String) = compose.onNodeWithText(label).performScrollTo().performTextReplacement(text)
    private fun see(text: String) = compose.waitUntil(10_000) { compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    private fun register(name: String, email: String, password: String) {
        type("Name", name); type("E-mail", email); type("Password", password); type("Repeat password", password)
        tap("Register")
    }

    @Test
    fun registerCreateShareJoinLeaveDelete() {
        compose.onNode(hasText("Profile") and isSelectable()).performClick(); tap("Account")
        register("Anna", "anna@example.de", "short")
        see("The password needs 12 to 128 characters.")
        register("Anna", "anna@example.de", "long enough 1")
        see("Sign out")
        type("Group name", "Walkers"); tap("Create group")
        see("Group created.")
        tap("Delete group"); type("Group name", "Hikers"); tap("Create group")
        see("Delete group")
        tap("Create invite code")
        see("Share")
        val code = Regex("[A-Z0-9]{10}").let { re ->
            compose.onRoot(useUnmergedTree = true).fetchSemanticsNode().let { root ->
                generateSequence(listOf(root)) { nodes -> nodes.flatMap { it.children }.ifEmpty { null } }.flatten()
                    .flatMap { it.config.getOrNull(SemanticsProperties.Text).orEmpty() }.map { it.text }.first { re.matches(it) }
            }
        }
        tap("Sign out")
        register("Ben", "ben@example.de", "long enough 2")
        see("Sign out")
        compose.onNodeWithText("Code").performScrollTo().performTextInput(code.lowercase())
        tap("Check code")
        see("Family · invited by Anna · Members: 1")
        tap("Join")
        see("Family · Member")
        tap("Leave group"); tap("Leave permanently")
        see("Left the group.")
        tap("Sign out"); tap("I have an account")
        type("E-mail", "anna@example.de"); type("Password", "wrong password"); tap("Sign in")
        see("E-mail or password is wrong.")
        type("Password", "long enough 1"); tap("Sign in")
        see("Family · Owner")
        tap("Walkers"); tap("Delete group"); tap("Delete permanently")
        see("Group deleted.")
        type("Group name", "Runners"); tap("Create group")
        see("Group created.")
        tap("Hikers"); see("Anna · Owner")
        server.close()
        tap("Runners")
        see("No connection to the server. Please try again later.")
        compose.onAllNodesWithText("Anna · Owner").assertCountEquals(0)
    }
}

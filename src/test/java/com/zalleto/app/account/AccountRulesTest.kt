/*
 * Checks the AccountRules helpers against literal inputs: the e-mail check, per-field registration
 * and sign-in errors, how group codes are normalised, validated and split for display, and how an
 * HTTP status becomes an AccountFailure depending on the context flag. The tests share no state
 * and can run in any order.
 */
package com.zalleto.app.account

import com.zalleto.app.domain.AccountFailure.ALREADY_MEMBER
import com.zalleto.app.domain.AccountFailure.EMAIL_TAKEN
import com.zalleto.app.domain.AccountFailure.INVALID_INPUT
import com.zalleto.app.domain.AccountFailure.INVITE_INVALID
import com.zalleto.app.domain.AccountFailure.INVITE_OTHER_ACCOUNT
import com.zalleto.app.domain.AccountFailure.NOT_ALLOWED
import com.zalleto.app.domain.AccountFailure.OFFLINE
import com.zalleto.app.domain.AccountFailure.ONLY_OWNER
import com.zalleto.app.domain.AccountFailure.SERVER
import com.zalleto.app.domain.AccountFailure.SESSION_EXPIRED
import com.zalleto.app.domain.AccountFailure.WRONG_LOGIN
import com.zalleto.app.domain.AccountFieldError.EMAIL_INVALID
import com.zalleto.app.domain.AccountFieldError.NAME_TOO_SHORT
import com.zalleto.app.domain.AccountFieldError.PASSWORDS_DIFFER
import com.zalleto.app.domain.AccountFieldError.PASSWORD_TOO_SHORT
import com.zalleto.app.domain.AccountRules
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class AccountRulesTest {
    @Test
    fun emailNeedsOneAtADotAfterItAndNoSpace() {
        // Surrounding spaces are accepted, so callers need not trim first.
        assertTrue(AccountRules.isEmail(" anna@example.de "))
        // Each address is also the failure message, so a failing case names itself.
        listOf("anna@example", "an na@example.de", "anna@@example.de", "anna@.de").forEach { assertFalse(it, AccountRules.isEmail(it)) }
    }

    @Test
    fun registrationAndSignInMarkEachField() {
        val ok = "x".repeat(12)
        assertEquals(emptySet<Any>(), AccountRules.registrationErrors(" Anna ", "anna@example.de", ok, ok))
        // Twelve characters pass and eleven fail, so twelve is the shortest accepted password.
        assertEquals(setOf(NAME_TOO_SHORT, EMAIL_INVALID, PASSWORD_TOO_SHORT, PASSWORDS_DIFFER),
            AccountRules.registrationErrors("  ", "anna", "x".repeat(11), ok))
        // Over-long values, 81 name characters and 129 password characters, get the same two
        // entries as short ones.
        assertEquals(setOf(NAME_TOO_SHORT, PASSWORD_TOO_SHORT),
            AccountRules.registrationErrors("n".repeat(81), "anna@example.de", "p".repeat(129), "p".repeat(129)))
        // Sign-in only needs some password; one character passes below.
        assertEquals(setOf(EMAIL_INVALID, PASSWORD_TOO_SHORT), AccountRules.loginErrors("anna", ""))
        assertEquals(emptySet<Any>(), AccountRules.loginErrors("anna@example.de", "x"))
    }

    @Test
    fun groupCodesAreNormalisedAndShownSplit() {
        // Spaces and hyphens are dropped and letters upper-cased; ten characters make a valid
        // code, and nine fail below.
        assertEquals("AB12CDE34F", AccountRules.normaliseCode(" ab12c-de34f "))
        assertTrue(AccountRules.isGroupCode("ab12c de34f"))
        assertFalse(AccountRules.isGroupCode("AB12CDE34"))
        assertEquals("AB12C-DE34F", AccountRules.displayCode(" ab12cde34f "))
        // A string that is not a valid code comes back trimmed, with its case and hyphen kept.
        assertEquals("ab1-2", AccountRules.displayCode(" ab1-2 "))
    }

    @Test
    fun theSameStatusMeansWhatTheContextSays() {
        assertEquals(OFFLINE, AccountRules.failureFor(0))
        assertEquals(WRONG_LOGIN, AccountRules.failureFor(401, whileSigningIn = true))
        assertEquals(SESSION_EXPIRED, AccountRules.failureFor(401))
        // With no flag, 409 gives ONLY_OWNER and 404 gives SERVER, while 410 gives INVITE_INVALID
        // in any context.
        assertEquals(EMAIL_TAKEN, AccountRules.failureFor(409, whileRegistering = true))
        assertEquals(ALREADY_MEMBER, AccountRules.failureFor(409, whileJoining = true))
        assertEquals(ONLY_OWNER, AccountRules.failureFor(409))
        assertEquals(INVITE_INVALID, AccountRules.failureFor(404, whileJoining = true))
        assertEquals(SERVER, AccountRules.failureFor(404))
        assertEquals(INVITE_INVALID, AccountRules.failureFor(410))
        assertEquals(INVITE_OTHER_ACCOUNT, AccountRules.failureFor(403, whileJoining = true))
        assertEquals(NOT_ALLOWED, AccountRules.failureFor(403))
        assertEquals(INVALID_INPUT, AccountRules.failureFor(422))
        assertEquals(SERVER, AccountRules.failureFor(500))
    }
}

package com.zalleto.app.domain

/**
 * Was ein ausgefülltes Formular wert ist, bevor es an den Server geht.
 */
object AccountRules {

    const val MIN_PASSWORD_LENGTH = 12
    const val MAX_PASSWORD_LENGTH = 128
    const val INVITE_CODE_LENGTH = 10
    const val MAX_NAME_LENGTH = 80

    // Bewusst nicht RFC-genau.
    private val emailPattern = Regex("^[^\\s@]+@[^\\s@.]+(\\.[^\\s@.]+)+$")

    /**
     * Both checks use the trimmed text. The pattern needs at least one dot after the @ and no
     * whitespace anywhere.
     */
    fun isEmail(text: String) = text.trim().length <= 320 && emailPattern.matches(text.trim())

    /** Alles was am Registrieren-Formular rot markiert wird, leere Menge, alles gut. */
    fun registrationErrors(name: String, email: String, password: String, repeat: String): Set<AccountFieldError> = buildSet {
        // A name of only spaces counts as empty. A name that is too long also reports
        // NAME_TOO_SHORT.
        if (name.trim().isEmpty() || name.trim().length > MAX_NAME_LENGTH) {
            add(AccountFieldError.NAME_TOO_SHORT)
        }
        if (!isEmail(email)) add(AccountFieldError.EMAIL_INVALID)
        // The password is not trimmed. A password over 128 characters also reports
        // PASSWORD_TOO_SHORT.
        if (password.length !in MIN_PASSWORD_LENGTH..MAX_PASSWORD_LENGTH) add(AccountFieldError.PASSWORD_TOO_SHORT)
        if (password != repeat) add(AccountFieldError.PASSWORDS_DIFFER)
    }

    fun loginErrors(email: String, password: String): Set<AccountFieldError> = buildSet {
        if (!isEmail(email)) add(AccountFieldError.EMAIL_INVALID)
        // Signing in only requires a non-empty password, with no minimum length.
        if (password.isEmpty()) add(AccountFieldError.PASSWORD_TOO_SHORT)
    }

    /** Nur Buchstaben und Ziffern bleiben, alles in Großschrift. */
    fun normaliseCode(typed: String): String = typed.uppercase().filter(Char::isLetterOrDigit)

    fun isGroupCode(typed: String) = normaliseCode(typed).length == INVITE_CODE_LENGTH

    /** Ein gültiger Code wird in der Mitte geteilt, sonst bleibt die Eingabe ohne Rand. */
    fun displayCode(typed: String): String {
        val code = normaliseCode(typed)
        // For example, " ab12c-de34f " becomes "AB12C-DE34F". A wrong length returns the trimmed
        // input, not the normalised text.
        return if (code.length != INVITE_CODE_LENGTH) typed.trim()
        else "${code.take(5)}-${code.drop(5)}"
    }

    /**
     * Was jemand als Wort sieht. Derselbe Status meint je nach Kontext
     * Verschiedenes, deshalb entscheidet der Kontext, was die Zahl meint.
     */
    fun failureFor(
        status: Int,
        /** 404 beim Beitreten heißt: den Code gibt es nicht. */
        whileJoining: Boolean = false,
        whileRegistering: Boolean = false,
        whileSigningIn: Boolean = false,
    ): AccountFailure = when {
        // The checks that depend on context come before the general case for the same status, so
        // the order matters.
        status == 0 -> AccountFailure.OFFLINE
        status == 401 && whileSigningIn -> AccountFailure.WRONG_LOGIN
        status == 401 -> AccountFailure.SESSION_EXPIRED
        status == 409 && whileRegistering -> AccountFailure.EMAIL_TAKEN
        status == 409 && whileJoining -> AccountFailure.ALREADY_MEMBER
        status == 409 -> AccountFailure.ONLY_OWNER
        // A 404 outside joining falls through to SERVER.
        status == 410 || (status == 404 && whileJoining) -> AccountFailure.INVITE_INVALID
        status == 403 && whileJoining -> AccountFailure.INVITE_OTHER_ACCOUNT
        status == 403 -> AccountFailure.NOT_ALLOWED
        status == 422 -> AccountFailure.INVALID_INPUT
        else -> AccountFailure.SERVER
    }
}

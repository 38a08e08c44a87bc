package com.zalleto.app.domain

/**
 * Was beim Verbinden schiefging, so, dass es jemand versteht.
 */
enum class AccountFailure {
    /** Es ist kein Server eingerichtet. */
    NOT_CONFIGURED,
    /**
     * Used when the status is 0, meaning no answer arrived.
     */
    OFFLINE,
    EMAIL_TAKEN,
    WRONG_LOGIN,
    /** Der Login reicht nicht mehr, der Server hat die Sitzung verworfen. */
    SESSION_EXPIRED,
    /**
     * Used for 410 in any context, and for 404 while joining.
     */
    INVITE_INVALID,
    /** Die Einladung gilt für ein anderes Konto. */
    INVITE_OTHER_ACCOUNT,
    ALREADY_MEMBER,
    NOT_ALLOWED,
    /** Als Alleinige*r lässt sich keine Trainingsgruppe verlassen. */
    ONLY_OWNER,
    /** So kaputt, dass der Server das Formular gar nicht erst annimmt. */
    INVALID_INPUT,
    SERVER,
}

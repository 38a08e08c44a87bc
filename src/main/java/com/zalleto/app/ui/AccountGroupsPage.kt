/*
 * Screen for signing in and managing group membership against the configured server, plus helpers
 * that turn server codes for group kinds, roles, failures and field errors into localized text.
 * AccountGroupsPage keeps its page state in remembered holders and stores the access token in the
 * profile preferences. Every server call goes through a local call helper. That helper shows a
 * progress bar, turns an ApiException status into AccountFailure text through AccountRules, maps
 * IOException to the offline text, and signs out on an expired session. Signed out, the page shows
 * a register or sign-in form; signed in, it shows the user, the groups card and a join flow that
 * checks a code before joining.
 */
package com.zalleto.app.ui

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.FilterChip
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import com.zalleto.app.PageColumn
import com.zalleto.app.data.ApiException
import com.zalleto.app.data.ApiInviteLink
import com.zalleto.app.data.ApiInvitePreview
import com.zalleto.app.data.ApiMember
import com.zalleto.app.data.ApiUser
import com.zalleto.app.data.ApiWorkspace
import com.zalleto.app.data.ZalleToApi
import com.zalleto.app.data.configuredApiBaseUrl
import com.zalleto.app.domain.AccountFailure
import com.zalleto.app.domain.AccountFieldError
import com.zalleto.app.domain.AccountRules
import com.zalleto.app.domain.CommunityType
import java.io.IOException
import java.time.OffsetDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.launch

/** The account files' name for [t]. */
internal fun tr(lang: String, de: String, en: String, ru: String): String = t(lang, de, en, ru)

/** The group kinds a new group can have, as the server names them. */
internal val groupKinds = CommunityType.entries.map { it.name }

/**
 * Any kind string not listed here, such as a kind added on the server, shows as "Own group".
 */
internal fun kindName(kind: String, lang: String): String = when (kind) {
    "FAMILY" -> tr(lang, "Familie", "Family", "Семья")
    "FRIENDS" -> tr(lang, "Freunde", "Friends", "Друзья")
    "COMPANY" -> tr(lang, "Firma", "Company", "Компания")
    "CLASS" -> tr(lang, "Kurs", "Class", "Курс")
    "SPORTS_CLUB" -> tr(lang, "Sportverein", "Sports club", "Спортклуб")
    else -> tr(lang, "Eigene Gruppe", "Own group", "Своя группа")
}

/**
 * Any role not listed, including MEMBER, shows as "Member".
 */
internal fun roleName(role: String, lang: String): String = when (role) {
    "OWNER" -> tr(lang, "Inhaber", "Owner", "Владелец")
    "ADMIN" -> tr(lang, "Verwaltung", "Admin", "Администратор")
    "COACH" -> tr(lang, "Trainer", "Coach", "Тренер")
    "MODERATOR" -> tr(lang, "Moderation", "Moderator", "Модератор")
    "GUARDIAN" -> tr(lang, "Erziehungsberechtigt", "Guardian", "Опекун")
    else -> tr(lang, "Mitglied", "Member", "Участник")
}

/** An ISO date-time from the server as this device's day, e.g. "07.03.2026"; other text stays as it is. */
internal fun dayText(iso: String): String = runCatching {
    // The server's offset is converted to the device's zone before the date is taken, so a time
    // shortly before midnight at the server's offset can fall on the next day on a device east of
    // it. Text that does not parse is returned unchanged through getOrDefault.
    OffsetDateTime.parse(iso).atZoneSameInstant(ZoneId.systemDefault()).toLocalDate()
        .format(DateTimeFormatter.ofPattern("dd.MM.yyyy"))
}.getOrDefault(iso)

/**
 * This when lists every AccountFailure without an else branch. A new failure value therefore stops
 * it compiling until a text is added here.
 */
internal fun failureText(failure: AccountFailure, lang: String): String = when (failure) {
    AccountFailure.NOT_CONFIGURED -> tr(lang, "Es ist kein Server eingerichtet.", "No server is set up.", "Сервер не настроен.")
    AccountFailure.OFFLINE -> tr(lang, "Keine Verbindung zum Server. Bitte später erneut versuchen.", "No connection to the server. Please try again later.", "Нет связи с сервером. Попробуйте позже.")
    AccountFailure.EMAIL_TAKEN -> tr(lang, "Für diese E-Mail gibt es schon ein Konto.", "There is already an account for this e-mail.", "Для этого адреса уже есть аккаунт.")
    AccountFailure.WRONG_LOGIN -> tr(lang, "E-Mail oder Passwort stimmt nicht.", "E-mail or password is wrong.", "Неверный адрес или пароль.")
    AccountFailure.SESSION_EXPIRED -> tr(lang, "Die Anmeldung ist abgelaufen. Bitte erneut anmelden.", "The sign-in has expired. Please sign in again.", "Сеанс истёк. Войдите снова.")
    AccountFailure.INVITE_INVALID -> tr(lang, "Dieser Code ist ungültig, abgelaufen oder aufgebraucht.", "This code is invalid, expired or used up.", "Код недействителен, истёк или исчерпан.")
    AccountFailure.INVITE_OTHER_ACCOUNT -> tr(lang, "Diese Einladung gilt für ein anderes Konto.", "This invitation is for another account.", "Это приглашение для другого аккаунта.")
    AccountFailure.ALREADY_MEMBER -> tr(lang, "Sie sind bereits Mitglied dieser Gruppe.", "You are already a member of this group.", "Вы уже состоите в этой группе.")
    AccountFailure.NOT_ALLOWED -> tr(lang, "Dafür fehlt Ihnen die Berechtigung.", "You are not allowed to do this.", "У вас нет на это прав.")
    AccountFailure.ONLY_OWNER -> tr(lang, "Als einziger Inhaber können Sie die Gruppe nicht verlassen. Löschen Sie sie oder machen Sie erst jemand anderen zum Inhaber.", "As the only owner you cannot leave the group. Delete it or make someone else owner first.", "Как единственный владелец вы не можете покинуть группу. Удалите её или сначала назначьте другого владельца.")
    AccountFailure.INVALID_INPUT -> tr(lang, "Der Server hat die Angaben nicht angenommen.", "The server did not accept the input.", "Сервер не принял данные.")
    AccountFailure.SERVER -> tr(lang, "Fehler auf dem Server. Bitte später erneut versuchen.", "Server error. Please try again later.", "Ошибка сервера. Попробуйте позже.")
}

/**
 * The length limits in these texts come from AccountRules, so they follow any change to those
 * constants. Like failureText, this has no else branch, so every field error needs a text.
 */
internal fun fieldErrorText(error: AccountFieldError, lang: String): String = when (error) {
    AccountFieldError.NAME_TOO_SHORT -> tr(lang, "Bitte einen Namen mit bis zu ${AccountRules.MAX_NAME_LENGTH} Zeichen eingeben.", "Please enter a name of up to ${AccountRules.MAX_NAME_LENGTH} characters.", "Введите имя длиной до ${AccountRules.MAX_NAME_LENGTH} символов.")
    AccountFieldError.EMAIL_INVALID -> tr(lang, "Bitte eine gültige E-Mail-Adresse eingeben.", "Please enter a valid e-mail address.", "Введите корректный адрес e-mail.")
    AccountFieldError.PASSWORD_TOO_SHORT -> tr(lang, "Das Passwort braucht ${AccountRules.MIN_PASSWORD_LENGTH} bis ${AccountRules.MAX_PASSWORD_LENGTH} Zeichen.", "The password needs ${AccountRules.MIN_PASSWORD_LENGTH} to ${AccountRules.MAX_PASSWORD_LENGTH} characters.", "Пароль должен содержать от ${AccountRules.MIN_PASSWORD_LENGTH} до ${AccountRules.MAX_PASSWORD_LENGTH} символов.")
    AccountFieldError.PASSWORDS_DIFFER -> tr(lang, "Die Passwörter stimmen nicht überein.", "The passwords do not match.", "Пароли не совпадают.")
}

/**
 * signOut removes this key, and the page reads it once when it is first composed.
 */
private const val TOKEN_KEY = "account_access_token"

/**
 * Account and groups: register or sign in against the server set by zalletoApiBaseUrl, then the
 * groups card and joining a group with a code ([code] starts the join field).
 */
@Composable
fun AccountGroupsPage(lang: String, pad: PaddingValues, code: String, onBack: () -> Unit) {
    val context = LocalContext.current
    // The preferences object is looked up once per page and shared by the token reads and writes
    // below.
    val prefs = remember { context.getSharedPreferences("zalleto_profile", Context.MODE_PRIVATE) }
    // The client is built once for the page's lifetime. call checks its isConfigured before
    // starting any request.
    val api = remember { ZalleToApi(configuredApiBaseUrl()) }
    val scope = rememberCoroutineScope()
    val scheme = MaterialTheme.colorScheme

    // access starts from the stored token, so a returning user is checked by the LaunchedEffect
    // below without signing in again.
    var access by remember { mutableStateOf(prefs.getString(TOKEN_KEY, "").orEmpty()) }
    // These are kept as MutableState objects rather than delegated vars because they are handed to
    // AccountGroupsPageCard, which reads and writes them directly.
    val userState = remember { mutableStateOf<ApiUser?>(null) }
    val groupsState = remember { mutableStateOf(emptyList<ApiWorkspace>()) }
    val openGroupIdState = remember { mutableStateOf<Int?>(null) }
    val membersState = remember { mutableStateOf(emptyList<ApiMember>()) }
    val linkState = remember { mutableStateOf<ApiInviteLink?>(null) }
    val inviteEmailState = remember { mutableStateOf("") }
    val inviteRoleState = remember { mutableStateOf("MEMBER") }
    val personalTokenState = remember { mutableStateOf("") }
    val confirmLeaveState = remember { mutableStateOf(false) }
    val confirmDeleteState = remember { mutableStateOf(false) }
    val loadingState = remember { mutableStateOf(false) }
    val noticeState = remember { mutableStateOf("") }
    val newGroupNameState = remember { mutableStateOf("") }
    val newGroupKindState = remember { mutableStateOf(groupKinds.first()) }
    var error by remember { mutableStateOf("") }

    // Mode, name and e-mail use rememberSaveable, so they survive activity recreation.
    var registering by rememberSaveable { mutableStateOf(true) }
    var name by rememberSaveable { mutableStateOf("") }
    var email by rememberSaveable { mutableStateOf("") }
    // Passwords use plain remember, not rememberSaveable, so they are not put into saved instance
    // state; they are lost when the activity is recreated.
    var password by remember { mutableStateOf("") }
    var repeat by remember { mutableStateOf("") }
    // tried turns field errors on after the first submit. Switching between register and sign-in
    // resets it.
    var tried by remember { mutableStateOf(false) }
    // The incoming code is shown in displayCode form once. rememberSaveable then keeps the user's
    // edits, so a later change of code does not replace them.
    var joinCode by rememberSaveable { mutableStateOf(AccountRules.displayCode(code)) }
    // preview holds the result of Check code. The Join button is shown only while a preview
    // exists.
    var preview by remember { mutableStateOf<ApiInvitePreview?>(null) }

    // Clears the token in memory and in preferences, plus everything loaded from the server, so
    // the page falls back to the account form. Name, e-mail and the join code stay as they were.
    fun signOut() {
        access = ""
        prefs.edit().remove(TOKEN_KEY).apply()
        userState.value = null
        groupsState.value = emptyList()
        openGroupIdState.value = null
        membersState.value = emptyList()
        linkState.value = null
        preview = null
    }

    // Runs a server call with the loading flag up; a failure becomes its AccountFailure text.
    fun call(failureOf: (Int) -> AccountFailure, block: suspend () -> Unit) {
        // Both messages are cleared at the start of every call, so an old error or "Copied." never
        // sits beside a new result.
        error = ""
        noticeState.value = ""
        // Without a server no coroutine starts, and the loading flag is never raised.
        if (!api.isConfigured) {
            error = failureText(AccountFailure.NOT_CONFIGURED, lang)
            return
        }
        // The coroutine belongs to the page's composition scope, so leaving the page cancels a
        // running request.
        scope.launch {
            loadingState.value = true
            try {
                block()
            } catch (e: ApiException) {
                // failureOf lets each action read the same status its own way. request passes the
                // joining flag, and the account form passes the registering or signing-in flag.
                val failure = failureOf(e.status)
                error = failureText(failure, lang)
                // An expired session also removes the stored token, so the next opening of the
                // page does not try it again.
                if (failure == AccountFailure.SESSION_EXPIRED) signOut()
            } catch (e: IOException) {
                error = failureText(AccountFailure.OFFLINE, lang)
            } finally {
                // The flag goes down after success, a caught failure or cancellation alike.
                loadingState.value = false
            }
        }
    }
    // Shorthand used for code checks and joins (true) and for other reads (false). It is also
    // handed to the groups card, so the card's calls share this page's loading flag and error
    // text.
    val request: (Boolean, suspend () -> Unit) -> Unit = { joining, block ->
        call({ AccountRules.failureFor(it, whileJoining = joining) }, block)
    }
    // Sends plain text through the system share sheet; the groups card uses it for invitations.
    val share: (String) -> Unit = { text ->
        val send = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text)
        context.startActivity(Intent.createChooser(send, null))
    }
    // Puts the text on the primary clipboard and confirms it on the notice line, which the next
    // server call clears.
    val copy: (String) -> Unit = { text ->
        (context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager)
            .setPrimaryClip(ClipData.newPlainText("code", text))
        noticeState.value = tr(lang, "Kopiert.", "Copied.", "Скопировано.")
    }
    // Shared ending of registration and sign-in. The token and user are stored before the groups
    // request, so if loading the groups fails the user stays signed in and call shows the error.
    // Both password fields are emptied only after a successful response.
    suspend fun signedIn(token: String, user: ApiUser) {
        access = token
        prefs.edit().putString(TOKEN_KEY, token).apply()
        userState.value = user
        password = ""
        repeat = ""
        tried = false
        groupsState.value = api.workspaces(token)
    }

    // A stored sign-in is checked once when the page opens.
    LaunchedEffect(Unit) {
        // Skipped when no token is stored or no server is set, so opening the page signed out
        // makes no request. A rejected token reaches signOut through call if failureFor reports
        // SESSION_EXPIRED.
        if (access.isNotBlank() && api.isConfigured) {
            request(false) { userState.value = api.me(access); groupsState.value = api.workspaces(access) }
        }
    }

    PageColumn(pad, tr(lang, "Konto & Gruppen", "Account & groups", "Аккаунт и группы"), onBack) {
        // The progress bar, error and notice lines sit above both the signed-out and the signed-in
        // view.
        if (loadingState.value) LinearProgressIndicator(Modifier.fillMaxWidth())
        if (error.isNotBlank()) Text(error, color = scheme.error)
        if (noticeState.value.isNotBlank()) Text(noticeState.value, color = scheme.primary)

        val user = userState.value
        // userState, not access, decides which view is shown. A stored token therefore still shows
        // the account form until me answers.
        if (user == null) {
            SectionCard(null, tr(lang, "Konto", "Account", "Аккаунт")) {
                Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    // Switching mode hides field errors again until the next submit.
                    FilterChip(registering, { registering = true; tried = false }, { Text(tr(lang, "Neues Konto", "New account", "Новый аккаунт")) })
                    FilterChip(!registering, { registering = false; tried = false }, { Text(tr(lang, "Ich habe ein Konto", "I have an account", "У меня есть аккаунт")) })
                }
                // Sign-in only checks e-mail and password, so text left in name or repeat from
                // register mode does not block it.
                val errors = if (registering) AccountRules.registrationErrors(name, email, password, repeat)
                else AccountRules.loginErrors(email, password)
                // A field's error shows once the form was sent, then follows every edit.
                fun shown(fieldError: AccountFieldError) = if (tried && fieldError in errors) fieldErrorText(fieldError, lang) else null
                if (registering) AccountField(name, { name = it }, tr(lang, "Name", "Name", "Имя"), shown(AccountFieldError.NAME_TOO_SHORT), KeyboardType.Text)
                // Spaces are trimmed on every keystroke, so the address can never hold leading or
                // trailing whitespace.
                AccountField(email, { email = it.trim() }, tr(lang, "E-Mail", "E-mail", "E-mail"), shown(AccountFieldError.EMAIL_INVALID), KeyboardType.Email)
                AccountField(password, { password = it }, tr(lang, "Passwort", "Password", "Пароль"), shown(AccountFieldError.PASSWORD_TOO_SHORT), KeyboardType.Password)
                if (registering) AccountField(repeat, { repeat = it }, tr(lang, "Passwort wiederholen", "Repeat password", "Повторите пароль"), shown(AccountFieldError.PASSWORDS_DIFFER), KeyboardType.Password)
                // A click always sets tried so the errors appear, but nothing is sent while any
                // field error remains. The button is also disabled while a call is running.
                Button(
                    onClick = {
                        tried = true
                        if (errors.isEmpty()) {
                            // Registration and sign-in each pass their own flag to failureFor, so
                            // the same status gives the message that fits the action.
                            if (registering) call({ AccountRules.failureFor(it, whileRegistering = true) }) {
                                val (token, created) = api.register(email, password, name)
                                signedIn(token, created)
                            } else call({ AccountRules.failureFor(it, whileSigningIn = true) }) {
                                val (token, found) = api.login(email, password)
                                signedIn(token, found)
                            }
                        }
                    },
                    modifier = Modifier.fillMaxWidth(),
                    enabled = !loadingState.value,
                ) { Text(if (registering) tr(lang, "Registrieren", "Register", "Зарегистрироваться") else tr(lang, "Anmelden", "Sign in", "Войти")) }
            }
        } else {
            SectionCard(null, tr(lang, "Angemeldet", "Signed in", "Вы вошли")) {
                Text(user.displayName, fontWeight = FontWeight.Bold)
                Text(user.email, color = scheme.onSurfaceVariant)
                // Signing out only clears local state and the stored token; no request is sent to
                // the server.
                TextButton({ signOut() }) { Text(tr(lang, "Abmelden", "Sign out", "Выйти")) }
            }
            SectionCard(null, tr(lang, "Meine Gruppen", "My groups", "Мои группы")) {
                // The card gets the state holders themselves, so its changes to groups, members or
                // the open group show on this page at once.
                AccountGroupsPageCard(
                    lang, scheme, api, access, groupsState, openGroupIdState, membersState, linkState,
                    inviteEmailState, inviteRoleState, personalTokenState, confirmLeaveState, confirmDeleteState,
                    loadingState, noticeState, userState, newGroupNameState, newGroupKindState, share, copy, request,
                )
            }
            SectionCard(null, tr(lang, "Gruppe beitreten", "Join a group", "Вступить в группу")) {
                OutlinedTextField(
                    value = joinCode,
                    onValueChange = { joinCode = AccountRules.displayCode(it); preview = null },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text(tr(lang, "Code", "Code", "Код")) },
                    keyboardOptions = KeyboardOptions(capitalization = KeyboardCapitalization.Characters),
                    singleLine = true,
                )
                // A group code goes out without its dash; a personal invitation as it was given.
                val sent = if (AccountRules.isGroupCode(joinCode)) AccountRules.normaliseCode(joinCode) else joinCode.trim()
                // The check is blocked while another call runs and while the code is blank. It
                // uses the joining failure mapping.
                OutlinedButton(
                    onClick = { request(true) { preview = api.previewInvite(access, sent) } },
                    modifier = Modifier.fillMaxWidth(),
                    enabled = !loadingState.value && sent.isNotBlank(),
                ) { Text(tr(lang, "Code prüfen", "Check code", "Проверить код")) }
                // The delegated preview is copied to a local val so the smart cast to non-null
                // holds inside the block.
                val shown = preview
                if (shown != null) {
                    Text(shown.workspaceName, fontWeight = FontWeight.Bold)
                    Text(
                        kindName(shown.kind, lang) + " · " +
                            tr(lang, "eingeladen von ${shown.invitedBy}", "invited by ${shown.invitedBy}", "приглашает ${shown.invitedBy}") + " · " +
                            tr(lang, "Mitglieder: ${shown.memberCount}", "Members: ${shown.memberCount}", "Участников: ${shown.memberCount}"),
                        color = scheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall,
                    )
                    // A person who is already a member sees that text instead of a Join button, so
                    // no join request is sent for them.
                    if (shown.alreadyMember) {
                        Text(failureText(AccountFailure.ALREADY_MEMBER, lang))
                    } else {
                        Button(
                            onClick = {
                                request(true) {
                                    // Once the join succeeds, the code and preview are cleared.
                                    // The user, the group list and the new group's members are
                                    // then reloaded in that order, and the joined group is opened.
                                    // If a later reload fails, the join has already happened and
                                    // call shows only that error.
                                    val joined = api.join(access, sent)
                                    preview = null
                                    joinCode = ""
                                    userState.value = api.me(access)
                                    groupsState.value = api.workspaces(access)
                                    openGroupIdState.value = joined.id
                                    membersState.value = api.members(access, joined.id)
                                    noticeState.value = tr(lang, "Gruppe beigetreten.", "Joined the group.", "Вы вступили в группу.")
                                }
                            },
                            modifier = Modifier.fillMaxWidth(),
                            enabled = !loadingState.value,
                        ) { Text(tr(lang, "Beitreten", "Join", "Вступить")) }
                    }
                }
            }
        }
    }
}

/**
 * One single-line form field. A password type hides the text, a text type capitalizes words, and a
 * non-null error marks the field and shows the message under it.
 */
@Composable
private fun AccountField(value: String, onChange: (String) -> Unit, label: String, error: String?, type: KeyboardType) {
    OutlinedTextField(
        value = value,
        onValueChange = onChange,
        modifier = Modifier.fillMaxWidth(),
        label = { Text(label) },
        isError = error != null,
        supportingText = error?.let { { Text(it) } },
        visualTransformation = if (type == KeyboardType.Password) PasswordVisualTransformation() else VisualTransformation.None,
        keyboardOptions = KeyboardOptions(keyboardType = type, capitalization = if (type == KeyboardType.Text) KeyboardCapitalization.Words else KeyboardCapitalization.None),
        singleLine = true,
    )
}


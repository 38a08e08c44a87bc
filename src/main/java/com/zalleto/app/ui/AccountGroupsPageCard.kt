/*
 * Shows the user's groups as a list of tappable rows, with one open row at a time tracked by
 * openGroupId, and ends with a form for creating a new group. All state lives in MutableState
 * holders owned by the caller and is read and written here through local delegates, so every
 * change is seen by the rest of the page. Each server call is a suspend block handed to request;
 * the block calls api with access and writes the results back into those states. Opening a row
 * loads its members, and the invite, leave and delete controls appear only under the open row.
 * After a leave, delete or create, the block reloads user and groups so the list matches the
 * server.
 */
package com.zalleto.app.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.FilterChip
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.zalleto.app.data.ApiInviteLink
import com.zalleto.app.data.ApiMember
import com.zalleto.app.data.ApiUser
import com.zalleto.app.data.ApiWorkspace
import com.zalleto.app.data.ZalleToApi
import com.zalleto.app.domain.AccountRules

/**
 * Group list and group management card of the account page.
 *
 * [share] and [copy] hand text to the page's share and copy helpers. [request] runs a block through
 * the page's request helper; its joining flag is handed to it as its first option, false keeps its default.
 */
@Composable
fun AccountGroupsPageCard(
    lang: String,
    scheme: ColorScheme,
    api: ZalleToApi,
    access: String,
    groupsState: MutableState<List<ApiWorkspace>>,
    openGroupIdState: MutableState<Int?>,
    membersState: MutableState<List<ApiMember>>,
    linkState: MutableState<ApiInviteLink?>,
    inviteEmailState: MutableState<String>,
    inviteRoleState: MutableState<String>,
    personalTokenState: MutableState<String>,
    confirmLeaveState: MutableState<Boolean>,
    confirmDeleteState: MutableState<Boolean>,
    loadingState: MutableState<Boolean>,
    noticeState: MutableState<String>,
    userState: MutableState<ApiUser?>,
    newGroupNameState: MutableState<String>,
    newGroupKindState: MutableState<String>,
    share: (String) -> Unit,
    copy: (String) -> Unit,
    request: (joining: Boolean, block: suspend () -> Unit) -> Unit,
) {
    // Each delegate reads and writes the caller's state holder, so an assignment such as
    // openGroupId = null recomposes every place that reads that state.
    var groups by groupsState
    var openGroupId by openGroupIdState
    var members by membersState
    var link by linkState
    var inviteEmail by inviteEmailState
    var inviteRole by inviteRoleState
    var personalToken by personalTokenState
    var confirmLeave by confirmLeaveState
    var confirmDelete by confirmDeleteState
    // Only loading is a val: this card never sets it and only reads it to disable its action
    // buttons.
    val loading by loadingState
    var notice by noticeState
    var user by userState
    var newGroupName by newGroupNameState
    var newGroupKind by newGroupKindState

    // Drops everything shown for the open group. The confirmation flags are shared by all groups,
    // so they are reset too, to keep a pending confirmation from carrying over to the next group
    // opened.
    fun clearOpenGroup() {
        link = null
        personalToken = ""
        members = emptyList()
        confirmLeave = false
        confirmDelete = false
    }

    // Only the hint depends on the empty list; the create form below is always rendered, so an
    // empty list still leads straight to starting a group.
    if (groups.isEmpty()) {
        Text(
            tr(
                lang,
                "Noch keine Gruppe. Gründen Sie eine oder treten Sie mit einem Code bei.",
                "No group yet. Start one or join with a code.",
                "Групп пока нет. Создайте свою или вступите по коду.",
            ),
            color = scheme.onSurfaceVariant,
        )
    }
    // The open group's section is emitted inside this loop, right after its own row, so it appears
    // inline under the tapped row rather than after the whole list.
    groups.forEach { group ->
        val selected = openGroupId == group.id
        // Roles are compared as exact strings. For example, "COACH" gives false, so a coach sees
        // members and the leave button but no invite controls.
        val canInvite = group.role == "OWNER" || group.role == "ADMIN"
        Row(
            Modifier.fillMaxWidth().clip(RoundedCornerShape(12.dp)).clickable {
                // Switching groups drops everything shown for the previous one
                clearOpenGroup()
                // Tapping the open row closes it; tapping another row opens that one. Members are
                // fetched only when a row opens, never when it closes, and shown only while that
                // row is still the open one.
                openGroupId = if (!selected) group.id else null
                if (!selected) {
                    // clearOpenGroup has already emptied members, so the open row shows an empty
                    // member list until this response arrives.
                    request(false) { api.members(access, group.id).let { if (openGroupId == group.id) members = it } }
                }
            }.padding(horizontal = 4.dp, vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Column(Modifier.weight(1f)) {
                Text(group.name, fontWeight = FontWeight.Bold)
                Text(kindName(group.kind, lang) + " · " + roleName(group.role, lang), color = scheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
            }
            if (selected) {
                Icon(Icons.Default.CheckCircle, null, tint = scheme.primary)
            }
        }
        if (selected) {
            Text(tr(lang, "Mitglieder", "Members", "Участники"), fontWeight = FontWeight.Bold)
            // Members are listed in the order the server returned them, with no sorting or
            // filtering here.
            members.forEach { member ->
                Text(member.displayName + " · " + roleName(member.role, lang), style = MaterialTheme.typography.bodySmall)
            }

            // Only OWNER and ADMIN can invite
            if (canInvite) {
                HorizontalDivider()
                Text(tr(lang, "Mit Code einladen", "Invite with a code", "Пригласить по коду"), fontWeight = FontWeight.Bold)
                Text(
                    tr(
                        lang,
                        "Ein Code gilt 7 Tage für bis zu 10 Personen. Wer ihn hat, kann beitreten – nur an Menschen weitergeben, die dazugehören sollen.",
                        "A code is valid for 7 days and up to 10 people. Anyone who has it can join – only pass it to people who should belong.",
                        "Код действует 7 дней и рассчитан на 10 человек. Вступить может любой, у кого он есть, — передавайте его только нужным людям.",
                    ),
                    color = scheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall,
                )
                // The delegated property is copied into a local val because Kotlin cannot
                // smart-cast a delegated property to non-null. This copy also decides the button
                // label further down.
                val currentLink = link
                if (currentLink != null) {
                    Text(currentLink.code, color = scheme.primary, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.headlineMedium, fontFamily = FontFamily.Monospace)
                    Text(
                        tr(
                            lang,
                            "Gültig bis ${dayText(currentLink.expiresAt)} · bis zu ${currentLink.maxUses} Personen. Der Code wird nur jetzt angezeigt.",
                            "Valid until ${dayText(currentLink.expiresAt)} · up to ${currentLink.maxUses} people. The code is shown only now.",
                            "Действует до ${dayText(currentLink.expiresAt)} · до ${currentLink.maxUses} человек. Код показывается только сейчас.",
                        ),
                        style = MaterialTheme.typography.bodySmall,
                    )
                    // The message is rebuilt on each composition from the current code and expiry.
                    // Share hands over the whole message, while Copy below hands over only the
                    // bare code.
                    val message = tr(
                        lang,
                        "Komm in meine 3AFit-Gruppe „${group.name}“. In der App: Profil → Konto & Gruppen → Gruppe beitreten. Code: ${currentLink.code} (gültig bis ${dayText(currentLink.expiresAt)}).",
                        "Join my 3AFit group “${group.name}”. In the app: Profile → Account & groups → Join a group. Code: ${currentLink.code} (valid until ${dayText(currentLink.expiresAt)}).",
                        "Вступай в мою группу 3AFit «${group.name}». В приложении: Профиль → Аккаунт и группы → Вступить в группу. Код: ${currentLink.code} (действует до ${dayText(currentLink.expiresAt)}).",
                    )
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        Button({ share(message) }, Modifier.weight(1f)) { Text(tr(lang, "Teilen", "Share", "Поделиться")) }
                        OutlinedButton({ copy(currentLink.code) }, Modifier.weight(1f)) { Text(tr(lang, "Kopieren", "Copy", "Скопировать")) }
                    }
                }
                // A successful call replaces link with the newly created code, so the code shown
                // before is no longer displayed. The label reads "new code" whenever a code is
                // already shown.
                Button(
                    onClick = { request(false) { link = api.createInviteLink(access, group.id) } },
                    modifier = Modifier.fillMaxWidth(),
                    enabled = !loading,
                ) {
                    Text(if (currentLink == null) tr(lang, "Einladungscode erzeugen", "Create invite code", "Создать код приглашения") else tr(lang, "Neuen Code erzeugen", "Create a new code", "Создать новый код"))
                }
                TextButton(
                    onClick = {
                        request(false) {
                            // If revokeInviteLinks throws, the lines after it in the block do not
                            // run, so the shown code stays and no notice is set.
                            api.revokeInviteLinks(access, group.id)
                            link = null
                            notice = tr(lang, "Alle Codes wurden widerrufen.", "All codes were revoked.", "Все коды отозваны.")
                        }
                    },
                    enabled = !loading,
                ) { Text(tr(lang, "Alle Codes widerrufen", "Revoke all codes", "Отозвать все коды")) }
                HorizontalDivider()
                Text(tr(lang, "Persönlich per E-Mail einladen", "Invite one person by e-mail", "Личное приглашение по почте"), fontWeight = FontWeight.Bold)
                Text(
                    tr(
                        lang,
                        "Für Trainer oder Verwaltung: gilt nur einmal und nur für diese E-Mail-Adresse. Die App verschickt keine E-Mail – bitte den Code selbst weitergeben.",
                        "For coaches or admins: valid once and only for this e-mail address. The app sends no e-mail – please pass the code on yourself.",
                        "Для тренеров и администраторов: действует один раз и только для этого адреса. Приложение не отправляет письма — передайте код сами.",
                    ),
                    color = scheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall,
                )
                OutlinedTextField(
                    value = inviteEmail,
                    onValueChange = { inviteEmail = it.trim() },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text(tr(lang, "E-Mail", "E-mail", "E-mail")) },
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email),
                    singleLine = true,
                )
                Row(Modifier.horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    // OWNER is not among the five roles offered. If inviteRole starts with a value
                    // not in this list, no chip is selected, but that value is still what gets
                    // sent.
                    listOf("MEMBER", "COACH", "MODERATOR", "ADMIN", "GUARDIAN").forEach { role ->
                        FilterChip(
                            selected = inviteRole == role,
                            onClick = { inviteRole = role },
                            label = { Text(roleName(role, lang)) },
                        )
                    }
                }
                // Of all the request calls in this card, this is the only one that passes true as
                // its first option.
                OutlinedButton(
                    onClick = {
                        request(true) {
                            personalToken = api.invite(access, group.id, inviteEmail, inviteRole).token
                        }
                    },
                    modifier = Modifier.fillMaxWidth(),
                    enabled = !loading && AccountRules.isEmail(inviteEmail),
                ) { Text(tr(lang, "E-Mail-Einladung erzeugen", "Create e-mail invite", "Создать приглашение на почту")) }
                // The token is kept only in personalToken. clearOpenGroup blanks it, so a token
                // made for one group is never shown under another.
                if (personalToken.isNotBlank()) {
                    Text(personalToken, style = MaterialTheme.typography.bodySmall, fontFamily = FontFamily.Monospace)
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        Button(
                            {
                                share(
                                    tr(
                                        lang,
                                        "Deine persönliche Einladung in die 3AFit-Gruppe „${group.name}“. In der App: Profil → Konto & Gruppen → Gruppe beitreten. Code: $personalToken",
                                        "Your personal invitation to the 3AFit group “${group.name}”. In the app: Profile → Account & groups → Join a group. Code: $personalToken",
                                        "Ваше личное приглашение в группу 3AFit «${group.name}». В приложении: Профиль → Аккаунт и группы → Вступить в группу. Код: $personalToken",
                                    ),
                                )
                            },
                            Modifier.weight(1f),
                        ) { Text(tr(lang, "Teilen", "Share", "Поделиться")) }
                        OutlinedButton({ copy(personalToken) }, Modifier.weight(1f)) { Text(tr(lang, "Kopieren", "Copy", "Скопировать")) }
                    }
                }
            }
            HorizontalDivider()

            // Leaving asks for confirmation first
            if (!confirmLeave) {
                TextButton({ confirmLeave = true }) { Text(tr(lang, "Gruppe verlassen", "Leave group", "Покинуть группу"), color = scheme.error) }
            } else {
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                    Button(
                        onClick = {
                            request(false) {
                                // The order matters because an exception from leave stops the
                                // block before the flag is cleared, so the confirmation stays
                                // visible. On success the row is closed, and then user and groups
                                // are fetched again so the list no longer contains the group.
                                api.leave(access, group.id)
                                // link and personalToken are not reset on this path. They are
                                // cleared by clearOpenGroup when a row is next tapped or a group
                                // is created.
                                confirmLeave = false
                                openGroupId = null
                                members = emptyList()
                                user = api.me(access)
                                groups = api.workspaces(access)
                                notice = tr(lang, "Gruppe verlassen.", "Left the group.", "Вы покинули группу.")
                            }
                        },
                        enabled = !loading,
                        colors = ButtonDefaults.buttonColors(containerColor = scheme.error),
                    ) {
                        Text(tr(lang, "Endgültig verlassen", "Leave permanently", "Покинуть окончательно"))
                    }
                    TextButton({ confirmLeave = false }) { Text(tr(lang, "Abbrechen", "Cancel", "Отмена")) }
                }
            }

            // Only the owner can delete; deleting asks for confirmation first
            if (group.role == "OWNER") {
                // The warning text below is shown only in the confirmation state, never alongside
                // the first delete button.
                if (!confirmDelete) {
                    TextButton({ confirmDelete = true }) { Text(tr(lang, "Gruppe löschen", "Delete group", "Удалить группу"), color = scheme.error) }
                } else {
                    Text(
                        tr(
                            lang,
                            "Die Gruppe wird für alle Mitglieder gelöscht. Das lässt sich nicht rückgängig machen.",
                            "The group is deleted for all members. This cannot be undone.",
                            "Группа будет удалена для всех участников. Отменить это нельзя.",
                        ),
                        color = scheme.error,
                        style = MaterialTheme.typography.bodySmall,
                    )
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                        Button(
                            onClick = {
                                request(false) {
                                    // This follows the same sequence as leaving: if the delete
                                    // call throws, nothing after it runs; on success the row
                                    // closes and user and groups are reloaded.
                                    api.deleteWorkspace(access, group.id)
                                    confirmDelete = false
                                    openGroupId = null
                                    members = emptyList()
                                    user = api.me(access)
                                    groups = api.workspaces(access)
                                    notice = tr(lang, "Gruppe gelöscht.", "Group deleted.", "Группа удалена.")
                                }
                            },
                            enabled = !loading,
                            colors = ButtonDefaults.buttonColors(containerColor = scheme.error),
                        ) {
                            Text(tr(lang, "Endgültig löschen", "Delete permanently", "Удалить окончательно"))
                        }
                        TextButton({ confirmDelete = false }) { Text(tr(lang, "Abbrechen", "Cancel", "Отмена")) }
                    }
                }
            }
        }
    }

    HorizontalDivider()
    Text(tr(lang, "Neue Gruppe gründen", "Start a new group", "Создать группу"), fontWeight = FontWeight.Bold)
    // Input is capped at 100 characters, so pasting 150 characters keeps the first 100. Unlike the
    // e-mail field, it is not trimmed while typing.
    OutlinedTextField(
        value = newGroupName,
        onValueChange = { newGroupName = it.take(100) },
        modifier = Modifier.fillMaxWidth(),
        label = { Text(tr(lang, "Gruppenname", "Group name", "Название группы")) },
        keyboardOptions = KeyboardOptions(capitalization = KeyboardCapitalization.Sentences),
        singleLine = true,
    )
    Row(Modifier.horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
        // newGroupKind is sent exactly as stored. If it matches none of the kinds in groupKinds,
        // no chip is selected, but that value is still sent.
        groupKinds.forEach { kind ->
            FilterChip(
                selected = newGroupKind == kind,
                onClick = { newGroupKind = kind },
                label = { Text(kindName(kind, lang)) },
            )
        }
    }
    Button(
        onClick = {
            request(false) {
                // The name is trimmed only here, when it is sent. The field keeps whatever spaces
                // were typed until the call succeeds and the field is emptied.
                val created = api.createWorkspace(access, newGroupName.trim(), newGroupKind)
                newGroupName = ""
                // Clears everything shown for the previously open group, since the newly created
                // group becomes the open one. newGroupKind is kept, so the next group starts with
                // the same kind.
                clearOpenGroup()
                user = api.me(access)
                // groups is reloaded before openGroupId is set, so the new id is already in the
                // list and its row renders as open.
                groups = api.workspaces(access)
                // No member fetch happens on this path, so the new group's member list stays empty
                // as set by clearOpenGroup. Tapping its row closes it, and tapping again fetches
                // the members.
                openGroupId = created.id
                notice = tr(lang, "Gruppe erstellt.", "Group created.", "Группа создана.")
            }
        },
        modifier = Modifier.fillMaxWidth(),
        enabled = !loading && newGroupName.trim().length >= 2,
    ) { Text(tr(lang, "Gruppe erstellen", "Create group", "Создать группу")) }
}

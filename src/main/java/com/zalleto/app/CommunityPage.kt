/*
 * Keeps communities on this device only. saveLocalCommunities writes the whole list as one JSON
 * array under a single preference key, and loadLocalCommunities rebuilds it with the same field
 * names. The page does not own the list: it shows what the caller passes in and reports creation
 * and removal through onCreate and onRemove. New communities come from CommunityEngine, with this
 * device's user as creator.
 */
package com.zalleto.app

import android.content.SharedPreferences
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.unit.dp
import com.zalleto.app.domain.Community
import com.zalleto.app.domain.CommunityEngine
import com.zalleto.app.domain.CommunityMember
import com.zalleto.app.domain.CommunityRole
import com.zalleto.app.domain.CommunityType
import com.zalleto.app.domain.CommunityVisibility
import com.zalleto.app.domain.ProgressVisibility
import com.zalleto.app.ui.SectionCard
import com.zalleto.app.ui.kindName
import com.zalleto.app.ui.tr
import java.time.Instant
import org.json.JSONArray
import org.json.JSONObject

/**
 * A single preference key holds the whole JSON array.
 */
private const val COMMUNITIES_KEY = "local_communities"

/** The user of this device, owner of every community made here. */
private const val DEVICE_USER_ID = "device"

/** Keeps the local communities as JSON in the `zalleto_profile` preferences. */
fun saveLocalCommunities(prefs: SharedPreferences, list: List<Community>) {
    // Enums are written by name and Instants with toString, as ISO-8601 text that Instant.parse
    // reads back on load.
    val array = JSONArray()
    list.forEach { c ->
        val members = JSONArray()
        c.members.forEach { m ->
            members.put(JSONObject().put("userId", m.userId).put("displayName", m.displayName).put("role", m.role.name)
                .put("progressVisibility", m.progressVisibility.name).put("joinedAt", m.joinedAt.toString())
                .put("isActive", m.isActive).put("isMinor", m.isMinor).put("guardianConsentRecorded", m.guardianConsentRecorded))
        }
        array.put(JSONObject().put("id", c.id).put("name", c.name).put("type", c.type.name).put("visibility", c.visibility.name)
            .put("createdBy", c.createdBy).put("members", members).put("description", c.description)
            .put("createdAt", c.createdAt.toString()).put("allowLeaderboards", c.allowLeaderboards)
            .put("requireGuardianConsentForMinors", c.requireGuardianConsentForMinors))
    }
    // The stored list is replaced as a whole on each call, so an empty list stores "[]". apply
    // writes in the background.
    prefs.edit().putString(COMMUNITIES_KEY, array.toString()).apply()
}

/** The communities [saveLocalCommunities] kept; an empty list when there are none. */
fun loadLocalCommunities(prefs: SharedPreferences): List<Community> {
    // A missing key gives an empty list. The fields are read with strict getters, so each stored
    // object must carry every key that the save writes.
    val array = JSONArray(prefs.getString(COMMUNITIES_KEY, null) ?: return emptyList())
    // Communities and members come back in the order they were stored.
    return List(array.length()) { i ->
        val c = array.getJSONObject(i)
        val members = c.getJSONArray("members")
        Community(
            id = c.getString("id"),
            name = c.getString("name"),
            type = CommunityType.valueOf(c.getString("type")),
            visibility = CommunityVisibility.valueOf(c.getString("visibility")),
            createdBy = c.getString("createdBy"),
            members = List(members.length()) { j ->
                val m = members.getJSONObject(j)
                // The positional arguments follow the order of the keys in the save.
                CommunityMember(m.getString("userId"), m.getString("displayName"), CommunityRole.valueOf(m.getString("role")),
                    ProgressVisibility.valueOf(m.getString("progressVisibility")), Instant.parse(m.getString("joinedAt")),
                    m.getBoolean("isActive"), m.getBoolean("isMinor"), m.getBoolean("guardianConsentRecorded"))
            },
            description = c.getString("description"),
            createdAt = Instant.parse(c.getString("createdAt")),
            allowLeaderboards = c.getBoolean("allowLeaderboards"),
            requireGuardianConsentForMinors = c.getBoolean("requireGuardianConsentForMinors"),
        )
    }
}

/**
 * Gives the label for each visibility in the current language.
 */
private fun visibilityName(visibility: CommunityVisibility, lang: String): String = when (visibility) {
    CommunityVisibility.PRIVATE -> tr(lang, "Privat", "Private", "Закрытое")
    CommunityVisibility.INVITE_ONLY -> tr(lang, "Nur mit Einladung", "Invite only", "Только по приглашению")
    CommunityVisibility.DISCOVERABLE -> tr(lang, "Auffindbar", "Discoverable", "Открытое для поиска")
}

/** Communities kept on this device: the list, a form to create one and removing one. */
@Composable
fun CommunityPage(
    lang: String,
    communities: List<Community>,
    onCreate: (Community) -> Unit,
    onRemove: (Community) -> Unit,
    onBack: () -> Unit,
    pad: PaddingValues,
) {
    // rememberSaveable keeps the form's entries through configuration changes.
    var name by rememberSaveable { mutableStateOf("") }
    var type by rememberSaveable { mutableStateOf(CommunityType.FAMILY) }
    var visibility by rememberSaveable { mutableStateOf(CommunityVisibility.INVITE_ONLY) }
    val scheme = MaterialTheme.colorScheme
    PageColumn(pad, tr(lang, "Gemeinschaften", "Communities", "Сообщества"), onBack) {
        Card(shape = RoundedCornerShape(18.dp), colors = CardDefaults.cardColors(containerColor = scheme.surface)) {
            Column(Modifier.fillMaxWidth().padding(16.dp), verticalArrangement = Arrangement.spacedBy(9.dp)) {
                // The card shows this note in place of rows when there is nothing to list.
                if (communities.isEmpty()) {
                    Text(tr(lang, "Noch keine Gemeinschaft auf diesem Gerät.", "No community on this device yet.", "На этом устройстве пока нет сообществ."), color = scheme.onSurfaceVariant)
                }
                communities.forEach { community ->
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Column(Modifier.weight(1f)) {
                            Text(community.name, fontWeight = FontWeight.Bold)
                            Text(
                                kindName(community.type.name, lang) + " · " + visibilityName(community.visibility, lang) + " · " +
                                    tr(lang, "Mitglieder: ${community.members.size}", "Members: ${community.members.size}", "Участников: ${community.members.size}"),
                                color = scheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall,
                            )
                        }
                        // The removal goes to the caller, who decides what happens to the stored
                        // list.
                        IconButton(onClick = { onRemove(community) }) {
                            Icon(Icons.Default.Delete, contentDescription = tr(lang, "Entfernen", "Remove", "Удалить"), tint = scheme.error)
                        }
                    }
                }
            }
        }
        SectionCard(null, tr(lang, "Neue Gemeinschaft", "New community", "Новое сообщество")) {
            OutlinedTextField(
                value = name,
                onValueChange = { name = it.take(100) },
                modifier = Modifier.fillMaxWidth(),
                label = { Text(tr(lang, "Name", "Name", "Название")) },
                keyboardOptions = KeyboardOptions(capitalization = KeyboardCapitalization.Sentences),
                singleLine = true,
            )
            // Type and visibility chips scroll sideways instead of wrapping, each row with its own
            // scroll state.
            Row(Modifier.horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                CommunityType.entries.forEach { option ->
                    FilterChip(type == option, { type = option }, { Text(kindName(option.name, lang)) })
                }
            }
            Row(Modifier.horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                CommunityVisibility.entries.forEach { option ->
                    FilterChip(visibility == option, { visibility = option }, { Text(visibilityName(option, lang)) })
                }
            }
            // The community is made with this device's user and a "Me" label in the current
            // language. The button is disabled for blank names, and the name goes on exactly as
            // typed. Only the name is cleared afterwards, so type and visibility stay as they were
            // for the next one.
            Button(
                onClick = {
                    onCreate(CommunityEngine.createCommunity(DEVICE_USER_ID, tr(lang, "Ich", "Me", "Я"), name, type, visibility))
                    name = ""
                },
                modifier = Modifier.fillMaxWidth(),
                enabled = name.isNotBlank(),
            ) { Text(tr(lang, "Gemeinschaft erstellen", "Create community", "Создать сообщество")) }
        }
    }
}

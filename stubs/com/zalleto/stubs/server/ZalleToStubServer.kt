/*
 * STAND-IN: a small in-memory replacement for the app's own account and groups server, which is not
 * part of this repository. It serves every path that com.zalleto.app.data.ZalleToApi calls, with the
 * statuses that AccountRules.failureFor reads (401, 403, 404, 409, 410, 422). Nothing is stored on
 * disk: a restart forgets every account, token and group. It listens on this machine's loopback only.
 * Start (port 8787 unless given):
 *   mvn -B -q test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=com.zalleto.stubs.server.ZalleToStubServerKt -Dexec.args=8787
 */
package com.zalleto.stubs.server

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import com.zalleto.app.domain.AccountRules
import com.zalleto.app.domain.CommunityType
import java.net.Inet6Address
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.MessageDigest
import java.security.SecureRandom
import java.time.Duration
import java.time.Instant
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class ZalleToStubServer(port: Int = 0) : AutoCloseable {
    private class Fail(val status: Int, detail: String) : Exception(detail)
    private class User(val id: Int, val email: String, val name: String, val salt: String, val hash: String)
    private class Member(val userId: Int, val role: String, val sharing: String = "ACHIEVEMENTS_ONLY")
    private class Group(val id: Int, val name: String, val kind: String, val members: MutableMap<Int, Member> = linkedMapOf())
    private class Invite(
        val code: String, val groupId: Int, val by: Int, val expiresAt: Instant, val maxUses: Int,
        val email: String? = null, val role: String = "MEMBER", var uses: Int = 0,
    )

    private val random = SecureRandom()
    private val users = mutableListOf<User>()
    private val tokens = mutableMapOf<String, Int>()
    private val groups = linkedMapOf<Int, Group>()
    private val invites = mutableMapOf<String, Invite>()
    private val profiles = mutableMapOf<Int, MutableList<JSONObject>>()
    private var nextId = 1
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)

    init {
        server.createContext("/") { exchange -> synchronized(this) { answer(exchange) } }
    }

    val baseUrl: String
        get() = server.address.address.let { if (it is Inet6Address) "[${it.hostAddress}]" else it.hostAddress }
            .let { "http://$it:${server.address.port}" }

    fun start() = apply { server.start() }

    override fun close() = server.stop(0)

    private fun answer(exchange: HttpExchange) {
        val (status, reply) = try {
            val body = exchange.requestBody.bufferedReader().readText().ifBlank { "{}" }
            val path = exchange.requestURI.rawPath.removePrefix("/v1/").split('/').map { URLDecoder.decode(it, "UTF-8") }
            route(exchange.requestMethod, path, JSONObject(body), exchange.requestHeaders.getFirst("Authorization"))
        } catch (e: Fail) {
            e.status to JSONObject().put("detail", e.message)
        } catch (e: JSONException) {
            422 to JSONObject().put("detail", "Invalid input: ${e.message}")
        }
        exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        if (reply == null) {
            exchange.sendResponseHeaders(status, -1)
        } else {
            val bytes = reply.toString().toByteArray(Charsets.UTF_8)
            exchange.sendResponseHeaders(status, bytes.size.toLong())
            exchange.responseBody.write(bytes)
        }
        exchange.close()
    }

    /** Status and reply (null: no body) for one call. */
    private fun route(method: String, p: List<String>, body: JSONObject, auth: String?): Pair<Int, Any?> {
        val call = "$method ${p.joinToString("/")}"
        when (call) {
            "POST auth/register" -> return 201 to register(body)
            "POST auth/login" -> return 200 to login(body)
        }
        val me = users.firstOrNull { it.id == tokens[auth?.removePrefix("Bearer ")] } ?: throw Fail(401, "Not signed in")
        val id = p.getOrNull(1)?.toIntOrNull()
        return when {
            call == "GET auth/me" -> 200 to me.json()
            call == "GET workspaces" -> 200 to JSONArray(groups.values.filter { me.id in it.members }.map { it.json(me.id) })
            call == "POST workspaces" -> 201 to createGroup(me, body)
            call == "GET profiles" -> 200 to JSONArray(profiles[me.id].orEmpty())
            call == "POST profiles" -> 201 to createProfile(me, body)
            method == "POST" && p.size == 3 && p[1] == "join" -> 200 to join(me, p[2])
            method == "GET" && p.size == 3 && p[1] == "invite-links" -> 200 to preview(me, p[2])
            p[0] != "workspaces" || id == null -> throw Fail(404, "Not found")
            else -> groupCall(me, groups[id] ?: throw Fail(404, "No such group"), method, p.drop(2), body)
        }
    }

    private fun groupCall(me: User, group: Group, method: String, rest: List<String>, body: JSONObject): Pair<Int, Any?> {
        val role = group.members[me.id]?.role ?: throw Fail(403, "Not a member of this group")
        val manager = role == "OWNER" || role == "ADMIN"
        return when ("$method ${rest.joinToString("/")}") {
            "GET members" -> 200 to JSONArray(group.members.values.map { m ->
                JSONObject().put("user_id", m.userId).put("display_name", users.first { it.id == m.userId }.name)
                    .put("role", m.role).put("sharing_level", m.sharing)
            })
            "POST invites" -> {
                if (!manager) throw Fail(403, "Only owners and admins invite")
                val email = body.getString("email").trim().lowercase()
                val invitedRole = body.getString("role")
                if (!AccountRules.isEmail(email) || invitedRole !in invitableRoles) throw Fail(422, "Invalid e-mail or role")
                val invite = Invite(newCode(24), group.id, me.id, Instant.now().plus(Duration.ofDays(7)), 1, email, invitedRole)
                invites[invite.code] = invite
                201 to JSONObject().put("invite_token", invite.code).put("expires_at", invite.expiresAt.toString())
                    .put("invited_email", email).put("role", invitedRole)
            }
            "POST invite-links" -> {
                if (!manager) throw Fail(403, "Only owners and admins invite")
                val maxUses = body.getInt("max_uses")
                val days = body.getInt("days_valid")
                if (maxUses !in 1..1000 || days !in 1..365) throw Fail(422, "Invalid limits")
                val invite = Invite(newCode(AccountRules.INVITE_CODE_LENGTH), group.id, me.id, Instant.now().plus(Duration.ofDays(days.toLong())), maxUses)
                invites[invite.code] = invite
                201 to JSONObject().put("code", invite.code).put("expires_at", invite.expiresAt.toString()).put("max_uses", maxUses)
            }
            "DELETE invite-links" -> {
                if (!manager) throw Fail(403, "Only owners and admins revoke codes")
                invites.values.removeIf { it.groupId == group.id && it.email == null }
                204 to null
            }
            "DELETE " -> {
                if (role != "OWNER") throw Fail(403, "Only the owner deletes a group")
                groups.remove(group.id)
                invites.values.removeIf { it.groupId == group.id }
                204 to null
            }
            "DELETE members/me" -> {
                if (role == "OWNER" && group.members.values.count { it.role == "OWNER" } == 1) throw Fail(409, "The only owner cannot leave")
                group.members.remove(me.id)
                204 to null
            }
            else -> throw Fail(404, "Not found")
        }
    }

    private fun register(body: JSONObject): JSONObject {
        val email = body.getString("email").trim().lowercase()
        val password = body.getString("password")
        val name = body.getString("display_name").trim()
        if (AccountRules.registrationErrors(name, email, password, password).isNotEmpty()) throw Fail(422, "Invalid registration")
        if (users.any { it.email == email }) throw Fail(409, "E-mail already registered")
        val salt = newCode(16)
        val user = User(nextId++, email, name, salt, hash(salt, password))
        users += user
        return signedIn(user)
    }

    private fun login(body: JSONObject): JSONObject {
        val email = body.getString("email").trim().lowercase()
        val user = users.firstOrNull { it.email == email && it.hash == hash(it.salt, body.getString("password")) }
            ?: throw Fail(401, "Wrong e-mail or password")
        return signedIn(user)
    }

    private fun signedIn(user: User): JSONObject {
        val token = newCode(40)
        tokens[token] = user.id
        return JSONObject().put("access_token", token).put("user", user.json())
    }

    private fun createGroup(me: User, body: JSONObject): JSONObject {
        val name = body.getString("name").trim()
        val kind = body.getString("kind")
        if (name.length !in 2..100 || CommunityType.entries.none { it.name == kind }) throw Fail(422, "Invalid group")
        val group = Group(nextId++, name, kind)
        group.members[me.id] = Member(me.id, "OWNER")
        groups[group.id] = group
        return group.json(me.id)
    }

    /** The invite behind a code, or the status that says why it cannot be used by [me]. */
    private fun usable(me: User, code: String): Pair<Invite, Group> {
        val invite = invites[AccountRules.normaliseCode(code)] ?: throw Fail(404, "Unknown code")
        val group = groups[invite.groupId] ?: throw Fail(404, "Unknown code")
        if (!Instant.now().isBefore(invite.expiresAt) || invite.uses >= invite.maxUses) throw Fail(410, "Code expired or used up")
        if (invite.email != null && invite.email != me.email) throw Fail(403, "Invitation for another account")
        return invite to group
    }

    private fun preview(me: User, code: String): JSONObject {
        val (invite, group) = usable(me, code)
        return JSONObject().put("workspace_name", group.name).put("kind", group.kind)
            .put("invited_by", users.first { it.id == invite.by }.name).put("member_count", group.members.size)
            .put("already_member", me.id in group.members)
    }

    private fun join(me: User, code: String): JSONObject {
        val (invite, group) = usable(me, code)
        if (me.id in group.members) throw Fail(409, "Already a member")
        group.members[me.id] = Member(me.id, invite.role)
        invite.uses++
        return group.json(me.id)
    }

    private fun createProfile(me: User, body: JSONObject): JSONObject {
        val name = body.getString("display_name").trim()
        val sex = body.getString("sex_reference")
        if (name.isEmpty() || sex.isBlank()) throw Fail(422, "Invalid profile")
        val profile = JSONObject().put("id", nextId++).put("display_name", name)
            .put("birth_year", if (body.has("birth_year")) body.getInt("birth_year") else JSONObject.NULL)
            .put("sex_reference", sex).put("is_minor", body.getBoolean("is_minor"))
        profiles.getOrPut(me.id) { mutableListOf() } += profile
        return profile
    }

    private fun User.json() = JSONObject().put("id", id).put("email", email).put("display_name", name)
    private fun Group.json(userId: Int) = JSONObject().put("id", id).put("name", name).put("kind", kind)
        .put("role", members.getValue(userId).role).put("sharing_level", members.getValue(userId).sharing)

    /** Capital letters and digits, as AccountRules.normaliseCode keeps them. */
    private fun newCode(length: Int) = String(CharArray(length) { CODE_CHARS[random.nextInt(CODE_CHARS.length)] })

    private fun hash(salt: String, password: String) =
        MessageDigest.getInstance("SHA-256").digest((salt + password).toByteArray()).joinToString("") { "%02x".format(it) }

    private companion object {
        const val CODE_CHARS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789"
        val invitableRoles = setOf("MEMBER", "COACH", "MODERATOR", "ADMIN", "GUARDIAN")
    }
}

fun main(args: Array<String>) {
    val server = ZalleToStubServer(args.firstOrNull()?.toInt() ?: 8787).start()
    println("ZalleTo stand-in server: ${server.baseUrl} (mvn -DzalletoApiBaseUrl=${server.baseUrl} points the app at it)")
}

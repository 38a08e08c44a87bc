package com.zalleto.app.data

import java.io.IOException
import java.net.HttpURLConnection
import java.net.URI
import java.net.URL
import java.net.URLEncoder
import java.util.Properties
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

/**
 * Every public call runs its blocking HTTP work on Dispatchers.IO and goes through request,
 * requestArray or raw, so each shares the same base URL, timeouts, headers and error handling;
 * timeoutMs is applied separately to connecting and to reading.
 */
class ZalleToApi(baseUrl: String, private val timeoutMs: Int = 10_000) {
    private val root = baseUrl.trim().trimEnd('/')

    init {
        // A blank root passes here so the object can be built without a server; the failure then
        // comes later from raw as an IOException, while a non-blank plain-http, non-loopback URL
        // fails at construction with IllegalArgumentException.
        require(root.isBlank() || root.startsWith("https://") || root.isLocalDebugUrl()) {
            "API base URL must use HTTPS"
        }
    }

    val isConfigured get() = root.isNotBlank()

    suspend fun register(email: String, password: String, displayName: String): Pair<String, ApiUser> =
        withContext(Dispatchers.IO) {
            // Email and display name are trimmed, but the password is sent exactly as typed so
            // surrounding spaces stay part of it.
            val out = request("POST", "/v1/auth/register", body = JSONObject()
                .put("email", email.trim()).put("password", password).put("display_name", displayName.trim()))
            // getString and getJSONObject throw JSONException if the reply lacks access_token or
            // user, so a malformed success reply surfaces as an exception rather than a partial
            // result.
            out.getString("access_token") to out.getJSONObject("user").toUser()
        }

    suspend fun login(email: String, password: String): Pair<String, ApiUser> =
        withContext(Dispatchers.IO) {
            val out = request("POST", "/v1/auth/login", body = JSONObject()
                .put("email", email.trim()).put("password", password))
            out.getString("access_token") to out.getJSONObject("user").toUser()
        }

    suspend fun me(token: String) = withContext(Dispatchers.IO) {
        request("GET", "/v1/auth/me", token).toUser()
    }

    suspend fun workspaces(token: String) = withContext(Dispatchers.IO) {
        requestArray("GET", "/v1/workspaces", token).map { it.toWorkspace() }
    }

    suspend fun createWorkspace(token: String, name: String, kind: String) = withContext(Dispatchers.IO) {
        request("POST", "/v1/workspaces", token, JSONObject().put("name", name).put("kind", kind)).toWorkspace()
    }

    suspend fun members(token: String, workspaceId: Int) = withContext(Dispatchers.IO) {
        requestArray("GET", "/v1/workspaces/$workspaceId/members", token).map {
            // Each array element must carry all four keys; one missing key makes the whole call
            // fail.
            ApiMember(it.getInt("user_id"), it.getString("display_name"), it.getString("role"),
                it.getString("sharing_level"))
        }
    }

    suspend fun invite(token: String, workspaceId: Int, email: String, role: String) =
        withContext(Dispatchers.IO) {
            val out = request("POST", "/v1/workspaces/$workspaceId/invites", token,
                JSONObject().put("email", email.trim()).put("role", role))
            ApiInvite(out.getString("invite_token"), out.getString("expires_at"),
                out.getString("invited_email"), out.getString("role"))
        }

    suspend fun join(token: String, inviteToken: String) = withContext(Dispatchers.IO) {
        // URLEncoder produces form encoding, where a space becomes "+", which a path would read as
        // a literal plus; replacing it gives "ab c" -> "ab%20c".
        request("POST", "/v1/workspaces/join/${URLEncoder.encode(inviteToken.trim(), "UTF-8").replace("+", "%20")}", token).toWorkspace()
    }

    /**
     * Without arguments the server is asked for a link usable 10 times for 7 days; the returned
     * max_uses is read back from the reply, not copied from the argument.
     */
    suspend fun createInviteLink(token: String, workspaceId: Int, maxUses: Int = 10, daysValid: Int = 7) =
        withContext(Dispatchers.IO) {
            val out = request("POST", "/v1/workspaces/$workspaceId/invite-links", token,
                JSONObject().put("max_uses", maxUses).put("days_valid", daysValid))
            ApiInviteLink(out.getString("code"), out.getString("expires_at"), out.getInt("max_uses"))
        }

    suspend fun previewInvite(token: String, code: String) = withContext(Dispatchers.IO) {
        val out = request("GET", "/v1/workspaces/invite-links/${URLEncoder.encode(code.trim(), "UTF-8").replace("+", "%20")}", token)
        ApiInvitePreview(out.getString("workspace_name"), out.getString("kind"),
            out.getString("invited_by"), out.getInt("member_count"), out.getBoolean("already_member"))
    }

    suspend fun revokeInviteLinks(token: String, workspaceId: Int): Unit = withContext(Dispatchers.IO) {
        // The reply body is discarded; success means only that raw did not throw, since any
        // non-2xx status raises ApiException.
        raw("DELETE", "/v1/workspaces/$workspaceId/invite-links", token)
        Unit
    }

    suspend fun deleteWorkspace(token: String, workspaceId: Int): Unit = withContext(Dispatchers.IO) {
        raw("DELETE", "/v1/workspaces/$workspaceId", token)
        Unit
    }

    suspend fun leave(token: String, workspaceId: Int): Unit = withContext(Dispatchers.IO) {
        raw("DELETE", "/v1/workspaces/$workspaceId/members/me", token)
        Unit
    }

    suspend fun profiles(token: String) = withContext(Dispatchers.IO) {
        requestArray("GET", "/v1/profiles", token).map { it.toProfile() }
    }

    suspend fun createProfile(token: String, name: String, birthYear: Int?, sex: String, minor: Boolean) =
        withContext(Dispatchers.IO) {
            val body = JSONObject().put("display_name", name.trim())
                .put("sex_reference", sex).put("is_minor", minor)
            // birth_year is left out of the body entirely when unknown rather than sent as JSON
            // null.
            if (birthYear != null) body.put("birth_year", birthYear)
            request("POST", "/v1/profiles", token, body).toProfile()
        }

    private fun requestArray(method: String, path: String, token: String): List<JSONObject> {
        // The reply must be a top-level JSON array whose elements are all objects, otherwise
        // JSONException is thrown.
        val array = JSONArray(raw(method, path, token))
        return List(array.length()) { array.getJSONObject(it) }
    }

    /**
     * token defaults to null for register and login, which then send no Authorization header.
     */
    private fun request(method: String, path: String, token: String? = null, body: JSONObject? = null): JSONObject =
        JSONObject(raw(method, path, token, body))

    private fun raw(method: String, path: String, token: String?, body: JSONObject? = null): String {
        // Checked before opening a connection, so an unconfigured client never touches the
        // network.
        if (root.isBlank()) {
            throw IOException("API URL is not configured. Set the zalletoApiBaseUrl property in pom.xml (or mvn -DzalletoApiBaseUrl=...).")
        }
        val connection = URL(root + path).openConnection() as HttpURLConnection
        connection.requestMethod = method
        connection.connectTimeout = timeoutMs
        connection.readTimeout = timeoutMs
        // A 3xx reply is not followed and falls into the error branch below, e.g. becoming
        // ApiException with "HTTP 301".
        connection.instanceFollowRedirects = false
        connection.setRequestProperty("Accept", "application/json")
        if (body != null) {
            connection.doOutput = true
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8")
        }
        // A blank token is treated the same as no token.
        if (!token.isNullOrBlank()) {
            connection.setRequestProperty("Authorization", "Bearer $token")
        }
        try {
            if (body != null) {
                connection.outputStream.use { it.write(body.toString().toByteArray(Charsets.UTF_8)) }
            }
            // Reading responseCode sends the request; for error statuses inputStream would throw,
            // hence errorStream, which may be null and then yields an empty payload.
            val code = connection.responseCode
            val stream = if (code in 200..299) connection.inputStream else connection.errorStream
            val payload = stream?.bufferedReader(Charsets.UTF_8)?.use { it.readText() } ?: ""
            if (code !in 200..299) {
                // Prefer the server's "detail" message, fall back to the status code
                val detail = try {
                    (JSONObject(payload).opt("detail") as? String)?.takeIf { it.isNotBlank() } ?: "HTTP $code"
                } catch (e: Exception) {
                    "HTTP $code"
                }
                // A detail that is not a non-blank string, such as a list of validation errors,
                // falls back to the status text, e.g. "HTTP 422" with code 422.
                throw ApiException(code, detail)
            }
            return payload
        } finally {
            // Runs on success and on every throw, including ApiException and I/O failures.
            connection.disconnect()
        }
    }

    /**
     * These mappers throw JSONException on any missing key or wrong type, which callers receive as
     * the failure of the whole call.
     */
    private fun JSONObject.toUser() = ApiUser(getInt("id"), getString("email"), getString("display_name"))
    private fun JSONObject.toWorkspace() =
        ApiWorkspace(getInt("id"), getString("name"), getString("kind"), getString("role"),
            getString("sharing_level"))

    /**
     * isNull is true both for an absent key and an explicit null, so either gives a null birth
     * year.
     */
    private fun JSONObject.toProfile() =
        ApiProfile(getInt("id"), getString("display_name"),
            if (isNull("birth_year")) null else getInt("birth_year"),
            getString("sex_reference"), getBoolean("is_minor"))
}

/** Plain http is accepted only for this machine's loopback addresses (localhost, 127.0.0.0/8, [::1]). */
internal fun String.isLocalDebugUrl(): Boolean {
    // Text that is not a valid URI counts as not local instead of throwing.
    val uri = runCatching { URI(trim()) }.getOrNull() ?: return false
    // URIs without a parseable host, such as "http:foo", are rejected here.
    val host = uri.host ?: return false
    // The scheme must be exactly lowercase "http"; java.net.URI keeps brackets on IPv6 hosts,
    // which is why "[::1]" is compared with them.
    return uri.scheme == "http" &&
        (host == "localhost" || host == "[::1]" || Regex("127(\\.\\d{1,3}){3}").matches(host))
}

/**
 * The base URL set at build time: the zalletoApiBaseUrl property of pom.xml, filtered into
 * api.properties beside this class. A JVM system property of the same name takes its place. Empty
 * means no server is configured.
 */
fun configuredApiBaseUrl(): String =
    System.getProperty("zalletoApiBaseUrl") ?: ZalleToApi::class.java.getResourceAsStream("api.properties")
        ?.use { stream -> Properties().apply { load(stream) }.getProperty("zalletoApiBaseUrl") }.orEmpty()

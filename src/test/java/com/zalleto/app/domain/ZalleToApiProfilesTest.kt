/*
 * Runs ZalleToApi against a ZalleToStubServer at its baseUrl. The token is the first element of
 * the pair that register returns, and every profile call needs it. A new account lists no
 * profiles. createProfile returns the stored profile with the name trimmed and a null birth year
 * kept, and profiles lists profiles in the order they were created.
 */
package com.zalleto.app.domain

import com.zalleto.app.data.ApiProfile
import com.zalleto.app.data.ZalleToApi
import com.zalleto.stubs.server.ZalleToStubServer
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test

class ZalleToApiProfilesTest {
    @Test
    fun newAccountCreatesAndListsProfiles() = runBlocking {
        ZalleToStubServer().start().use { server ->
            val api = ZalleToApi(server.baseUrl)
            val token = api.register("anna@example.de", "a-long-password", "Anna").first
            assertEquals(emptyList<ApiProfile>(), api.profiles(token))
            val mia = api.createProfile(token, " Mia ", 2015, "FEMALE", minor = true)
            val anna = api.createProfile(token, "Anna", null, "FEMALE", minor = false)
            assertEquals(ApiProfile(mia.id, "Mia", 2015, "FEMALE", true), mia)
            assertEquals(ApiProfile(anna.id, "Anna", null, "FEMALE", false), anna)
            assertEquals(listOf(mia, anna), api.profiles(token))
        }
    }
}

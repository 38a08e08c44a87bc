package com.zalleto.app

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import org.junit.rules.ExternalResource

/** Sets the app's language in its settings, as the profile page does; call before the activity starts. */
fun setAppLanguage(lang: String) {
    ApplicationProvider.getApplicationContext<Context>().getSharedPreferences("zalleto_settings", Context.MODE_PRIVATE)
        .edit().putString("language", lang).commit()
}

/** A rule that sets the app's language before the activity starts. */
fun appLanguageRule(lang: String) = object : ExternalResource() {
    override fun before() = setAppLanguage(lang)
}

package com.zalleto.app

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.zalleto.app.domain.FunctionalTestResults
import com.zalleto.app.domain.StartingProfile
import com.zalleto.app.ui.t

@Composable
internal fun BaselineAssessmentPage(
    lang: String, age: Int, onAge: (Int) -> Unit, pad: PaddingValues,
    onFinished: (StartingProfile, FunctionalTestResults, Boolean) -> Unit, onSkip: () -> Unit,
) {
    PageColumn(pad, t(lang, "Bewegungstest", "Movement check", "Тест движений")) {
        Button(onSkip) { Text(t(lang, "Überspringen", "Skip", "Пропустить")) }
    }
}

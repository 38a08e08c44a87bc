/*
 * Runs the baseline movement check: age, limited body areas, risk flags and seven test values are
 * typed or ticked, then parsed again on every composition. When every entry is acceptable,
 * AssessmentEngine.classify turns them into a StartingProfile, and the result card shows it live
 * as the inputs change. "Use this result" hands the profile, the parsed test results, and whether
 * the outcome is the supported level to onFinished, while skip leaves without any of them. A valid
 * age is also passed to onAge as soon as it is typed.
 */
package com.zalleto.app

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.FactCheck
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.TrendingUp
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.zalleto.app.domain.AssessmentEngine
import com.zalleto.app.domain.FunctionalTestResults
import com.zalleto.app.domain.RiskFlag
import com.zalleto.app.domain.StartingProfile
import com.zalleto.app.domain.UserAssessmentProfile
import com.zalleto.app.ui.SectionCard
import com.zalleto.app.ui.bodyAreaName
import com.zalleto.app.ui.t
import com.zalleto.shared.training.BodyArea

/** One number field of the check: its label, the largest value accepted and whether it counts. */
private class TestField(val de: String, val en: String, val ru: String, val max: Int, val whole: Boolean = true)

// Order: chair stands, wall push-ups, tandem, single leg, step test, exertion, pain.
private val testFields = listOf(
    TestField("Aufstehen vom Stuhl in 30 s", "Chair stands in 30 s", "Вставания со стула за 30 с", 60),
    TestField("Wand-Liegestütze", "Wall push-ups", "Отжимания от стены", 100),
    TestField("Tandemstand (Sekunden)", "Tandem stand (seconds)", "Тандемная стойка (секунды)", 600, whole = false),
    TestField("Einbeinstand (Sekunden)", "Single-leg stand (seconds)", "Стойка на одной ноге (секунды)", 600, whole = false),
    TestField("Schritte auf der Stelle in 2 Minuten", "Steps on the spot in 2 minutes", "Шаги на месте за 2 минуты", 300),
    TestField("Anstrengung (0–10)", "Exertion (0–10)", "Нагрузка (0–10)", 10),
    TestField("Schmerz beim Test (0–10)", "Pain during the check (0–10)", "Боль во время теста (0–10)", 10),
)

/** An age that UserAssessmentProfile accepts (35–75), else null. */
private fun ageOf(text: String): Int? = text.trim().toIntOrNull()?.takeIf { it in 35..75 }

/** Empty gives null; a number in 0..max gives the number; anything else gives NaN (refused). */
private fun entry(text: String, field: TestField): Double? {
    // A comma is read as a decimal point, so "12,5" becomes 12.5.
    val number = text.trim().replace(',', '.')
    if (number.isEmpty()) return null
    // For chair stands (max 60, whole), "7" gives 7.0 and "61" gives NaN. "3.5" gives NaN there
    // because 3.5 % 1.0 is 0.5, yet "3.5" is accepted for tandem stand. Text such as "abc" also
    // gives NaN. NaN marks a refused entry, and null marks an empty one.
    return number.toDoubleOrNull()?.takeIf { it in 0.0..field.max.toDouble() && (!field.whole || it % 1.0 == 0.0) } ?: Double.NaN
}

/**
 * The when covers every RiskFlag, so a new flag will not compile until it gets a label here.
 */
private fun riskName(flag: RiskFlag, lang: String): String = when (flag) {
    RiskFlag.CHEST_PAIN -> t(lang, "Brustschmerz bei Belastung", "Chest pain on exertion", "Боль в груди при нагрузке")
    RiskFlag.FAINTING -> t(lang, "Ohnmacht oder Beinahe-Ohnmacht", "Fainting or near-fainting", "Обмороки или предобморочные состояния")
    RiskFlag.UNEXPLAINED_BREATHLESSNESS -> t(lang, "Unerklärliche Atemnot", "Unexplained breathlessness", "Необъяснимая одышка")
    RiskFlag.ACUTE_INJURY -> t(lang, "Akute Verletzung", "Acute injury", "Острая травма")
    RiskFlag.UNCONTROLLED_CONDITION -> t(lang, "Nicht eingestellte Erkrankung (z. B. Blutdruck, Zucker)", "Uncontrolled condition (e.g. blood pressure, diabetes)", "Неконтролируемое заболевание (например, давление, сахар)")
    RiskFlag.RECENT_SURGERY -> t(lang, "Kürzliche Operation", "Recent surgery", "Недавняя операция")
    RiskFlag.BALANCE_UNSAFE -> t(lang, "Unsicher beim Stehen ohne Halt", "Unsafe standing without support", "Неустойчивость без опоры")
}

/**
 * Maps the level strings from classify to labels in the current language; any other string is
 * shown as it is.
 */
private fun levelName(level: String, lang: String): String = when (level) {
    "Supported Foundation" -> t(lang, "Begleitete Grundstufe", "Supported Foundation", "Базовый уровень с поддержкой")
    "Foundation — provisional" -> t(lang, "Grundstufe — vorläufig", "Foundation — provisional", "Базовый уровень — предварительно")
    "Foundation" -> t(lang, "Grundstufe", "Foundation", "Базовый уровень")
    "Build" -> t(lang, "Aufbau", "Build", "Развитие")
    "Progress" -> t(lang, "Fortschritt", "Progress", "Прогресс")
    else -> level
}

/**
 * The whole row is the toggle, with the checkbox role, and the Checkbox takes no click handler of
 * its own. A tap anywhere on the row flips the value, and the row is announced as one checkbox.
 */
@Composable
private fun CheckRow(text: String, checked: Boolean, onChange: (Boolean) -> Unit) {
    Row(Modifier.fillMaxWidth().toggleable(checked, role = Role.Checkbox, onValueChange = onChange), verticalAlignment = Alignment.CenterVertically) {
        Checkbox(checked, onCheckedChange = null)
        Spacer(Modifier.width(10.dp))
        Text(text)
    }
}

@Composable
internal fun BaselineAssessmentPage(
    lang: String, age: Int, onAge: (Int) -> Unit, pad: PaddingValues,
    onFinished: (StartingProfile, FunctionalTestResults, Boolean) -> Unit, onSkip: () -> Unit,
) {
    // The field starts from the age given at first composition; a later change to age does not
    // reset it.
    var ageText by remember { mutableStateOf("$age") }
    var flags by remember { mutableStateOf(emptySet<RiskFlag>()) }
    var limitations by remember { mutableStateOf(emptySet<String>()) }
    // There is one text per entry of testFields, kept in the same index order.
    val texts = remember { mutableStateListOf(*Array(testFields.size) { "" }) }
    var stopped by remember { mutableStateOf(false) }
    val scheme = MaterialTheme.colorScheme

    val ageValue = ageOf(ageText)
    // values[i] always belongs to testFields[i].
    val values = testFields.mapIndexed { i, field -> entry(texts[i], field) }
    // The arguments follow the testFields order: chair stands, push-ups, tandem, single leg,
    // steps, exertion and pain, then stopped. The two stance times stay Double and the rest become
    // Int. A NaN entry turns into 0 here, but profile is then null and the button is disabled, so
    // such results are never passed on.
    val tests = FunctionalTestResults(
        values[0]?.toInt(), values[1]?.toInt(), values[2], values[3], values[4]?.toInt(), values[5]?.toInt(), values[6]?.toInt(), stopped,
    )
    // A refused value (age outside 35–75 or a test value out of range) gives no result.
    val profile = if (ageValue != null && values.none { it?.isNaN() == true })
        AssessmentEngine.classify(UserAssessmentProfile(ageValue, movementLimitations = limitations, riskFlags = flags), tests) else null

    PageColumn(pad, t(lang, "Bewegungstest", "Movement check", "Тест движений")) {
        Text(t(lang,
            "Stuhl und Wand in Reichweite. Lassen Sie einen Test leer, wenn Sie ihn nicht sicher machen können.",
            "Keep a chair and a wall within reach. Leave a test empty if you cannot do it safely.",
            "Держите рядом стул и стену. Оставьте тест пустым, если не можете выполнить его безопасно."), color = scheme.onSurfaceVariant)
        SectionCard(Icons.Default.Person, t(lang, "Über Sie", "About you", "О вас")) {
            // The text is cut to three characters, and only a valid age reaches onAge. Typing "70"
            // sends nothing for "7" and sends 70 for "70".
            OutlinedTextField(
                ageText, { text -> ageText = text.take(3); ageOf(text)?.let(onAge) },
                Modifier.fillMaxWidth(), label = { Text(t(lang, "Alter", "Age", "Возраст")) }, isError = ageValue == null,
                supportingText = { Text(t(lang, "35–75 Jahre", "35–75 years", "35–75 лет")) },
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number), singleLine = true,
            )
            Text(t(lang, "Eingeschränkte Beweglichkeit", "Limited movement", "Ограничения подвижности"), fontWeight = FontWeight.Bold)
            // Limitations are kept as BodyArea names, not enum values.
            BodyArea.entries.forEach { area ->
                CheckRow(bodyAreaName(area, lang), area.name in limitations) { on -> limitations = if (on) limitations + area.name else limitations - area.name }
            }
        }
        SectionCard(Icons.Default.Warning, t(lang, "Vor dem Test", "Before the check", "Перед тестом")) {
            Text(t(lang,
                "Trifft etwas davon zu, wird nicht getestet: Bitte zuerst ärztlich abklären.",
                "If any of these applies, there is no testing: please get medical advice first.",
                "Если что-то из этого есть, тест не проводится: сначала посоветуйтесь с врачом."), color = scheme.onSurfaceVariant)
            // Each ticked flag is passed to the engine in riskFlags.
            RiskFlag.entries.forEach { flag ->
                CheckRow(riskName(flag, lang), flag in flags) { on -> flags = if (on) flags + flag else flags - flag }
            }
        }
        SectionCard(Icons.Default.FactCheck, t(lang, "Tests", "Tests", "Тесты")) {
            // Each entry is cut to six characters. A refused value turns the field red and shows
            // its range, and the stance times get a decimal keyboard.
            testFields.forEachIndexed { i, field ->
                OutlinedTextField(
                    texts[i], { texts[i] = it.take(6) }, Modifier.fillMaxWidth(), label = { Text(t(lang, field.de, field.en, field.ru)) },
                    isError = values[i]?.isNaN() == true, supportingText = if (values[i]?.isNaN() == true) { { Text("0–${field.max}") } } else null,
                    keyboardOptions = KeyboardOptions(keyboardType = if (field.whole) KeyboardType.Number else KeyboardType.Decimal), singleLine = true,
                )
            }
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The switch sets the last field of the test results.
                Switch(stopped, { stopped = it })
                Spacer(Modifier.width(10.dp))
                Text(t(lang, "Test abgebrochen (Schmerz, Schwindel, Atemnot)", "Check stopped (pain, dizziness, breathlessness)", "Тест прерван (боль, головокружение, одышка)"))
            }
        }
        SectionCard(Icons.Default.TrendingUp, t(lang, "Ergebnis", "Result", "Результат")) {
            // profile is also null for an age outside 35–75, which the age field itself marks in
            // red.
            if (profile == null) {
                Text(t(lang, "Bitte die rot markierten Werte korrigieren.", "Please correct the values marked in red.", "Исправьте значения, отмеченные красным."), color = scheme.error)
            } else {
                Text(levelName(profile.level, lang), style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
                Text(
                    t(lang, "Kraft", "Strength", "Сила") + " ${profile.strengthCapacity}/3 · " + t(lang, "Gleichgewicht", "Balance", "Равновесие") + " ${profile.balanceCapacity}/3 · " +
                        t(lang, "Ausdauer", "Endurance", "Выносливость") + " ${profile.aerobicCapacity}/3 · " + t(lang, "Beweglichkeit", "Mobility", "Подвижность") + " ${profile.mobilityCapacity}/3",
                )
                // Any confidence other than "Moderate" is shown as low.
                Text(t(lang, "Sicherheit der Einstufung: ", "Confidence: ", "Надёжность оценки: ") +
                    if (profile.confidence == "Moderate") t(lang, "mittel", "moderate", "средняя") else t(lang, "niedrig", "low", "низкая"), color = scheme.onSurfaceVariant)
                (profile.restrictions + profile.rationale).forEach { Text("• $it", style = MaterialTheme.typography.bodySmall, color = scheme.onSurfaceVariant) }
            }
            // The safety gate is the only path that gives "Supported Foundation".
            Button({ profile?.let { onFinished(it, tests, it.level == "Supported Foundation") } }, Modifier.fillMaxWidth(), enabled = profile != null) {
                Text(t(lang, "Ergebnis übernehmen", "Use this result", "Применить результат"))
            }
        }
        // Skipping is always possible, even with refused entries.
        OutlinedButton(onSkip, Modifier.fillMaxWidth()) { Text(t(lang, "Überspringen", "Skip", "Пропустить")) }
    }
}

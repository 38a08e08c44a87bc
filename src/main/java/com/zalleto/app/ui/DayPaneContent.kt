/*
 * Builds the per-day nutrition pane by turning shared state holders into callbacks for DayPane.
 * NutritionDayPane constructs a DayPaneContent and immediately invokes it with the modifier. Day
 * navigation writes the epoch day into dayValue, and meal or entry taps set editing. Confirm and
 * copy each hand a diary transform to nutritionPageChange, together with the diary and problem
 * holders, and the pane shows problem's current value.
 */
package com.zalleto.app.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import com.zalleto.app.data.nutrition.Diary
import com.zalleto.app.data.nutrition.DiaryEntry
import com.zalleto.app.data.nutrition.DiaryStore
import com.zalleto.app.data.nutrition.FoodCatalog
import com.zalleto.app.data.nutrition.Meal
import kotlinx.coroutines.CoroutineScope
import java.time.LocalDate

/**
 * Holds the pane's inputs so that invoke can close over them; it keeps no state of its own beyond
 * these references.
 */
private class DayPaneContent(
    private val lang: String,
    private val today: LocalDate,
    private val day: LocalDate,
    private val current: Diary,
    private val onBack: () -> Unit,
    private val dayValue: MutableLongState,
    private val scope: CoroutineScope,
    private val store: DiaryStore,
    private val problem: MutableState<String?>,
    private val catalog: MutableState<FoodCatalog?>,
    private val editing: MutableState<Editing?>,
    private val diary: MutableState<Diary?>,
) {
    @Composable
    operator fun invoke(modifier: Modifier) {
        // Passes the catalog holder rather than its value, so the remembered function is rebuilt
        // only when lang changes.
        val nameOf = remember(lang) { dayPaneNameOf(catalog, lang) }
        val onDayChange = remember(dayValue) {
            { date: LocalDate ->
                dayValue.longValue = date.toEpochDay()
                // Only a Choose edit outlives a day change; any other edit, such as Existing, is
                // reset to null.
                if (editing.value !is Editing.Choose) {
                    editing.value = null
                }
            }
        }
        // Remembered without keys, so one lambda instance is kept across recompositions.
        val onLog = remember {
            { meal: Meal ->
                editing.value = Editing.Choose(meal)
            }
        }
        val onOpen = remember {
            { entry: DiaryEntry ->
                editing.value = Editing.Existing(entry)
            }
        }
        // Gives nutritionPageChange a transform that confirms the entry with the given id.
        val onConfirm = remember(scope, store, lang) {
            { id: String -> nutritionPageChange(scope, store, lang, this.diary, problem) { it.confirm(id) } }
        }
        // Copies the previous day's entries into this day.
        val onCopy = remember(scope, store, lang, day) {
            {
                // Keyed on day so that the copy targets the day now shown; LocalDate handles month
                // and year boundaries, so the first of a month copies from the previous month's
                // last day.
                nutritionPageChange(scope, store, lang, this.diary, problem) {
                    it.copyDay(
                        day.minusDays(1),
                        day
                    )
                }
            }
        }
        DayPane(
            modifier = modifier,
            lang = lang,
            today = today,
            day = day,
            diary = current,
            problem = problem.value,
            nameOf = nameOf,
            onBack = onBack,
            onDayChange = onDayChange,
            onLog = onLog,
            onOpen = onOpen,
            onConfirm = onConfirm,
            onCopy = onCopy,
        )
    }
}

@Composable
internal fun NutritionDayPane(
    modifier: Modifier,
    lang: String,
    today: LocalDate,
    day: LocalDate,
    current: Diary,
    onBack: () -> Unit,
    dayValue: MutableLongState,
    scope: CoroutineScope,
    store: DiaryStore,
    problem: MutableState<String?>,
    catalog: MutableState<FoodCatalog?>,
    editing: MutableState<Editing?>,
    diary: MutableState<Diary?>,
) = DayPaneContent(lang, today, day, current, onBack, dayValue, scope, store, problem, catalog, editing, diary)(modifier)

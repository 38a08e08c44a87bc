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
        val s = lang
        val date = today
        val date1 = day
        // This local shadows the diary property, so the callbacks below reach the MutableState
        // through this.diary while this value is only passed on for display.
        val diary = current
        val s1 = problem.value
        // Rebuilt only when lang changes.
        val function = remember(lang) { catalogLoader(catalog, lang) }
        val function2 = onBack
        val function3 = remember(dayValue) {
            { it: LocalDate ->
                dayValue.longValue = it.toEpochDay()
                // Picking a date drops an open edit but leaves the meal chooser open, so a meal
                // choice carries over to the new day.
                if (editing.value !is Editing.Choose) {
                    editing.value = null
                }
            }
        }
        // With no keys this lambda is built once and kept for as long as it stays composed.
        val function4 = remember {
            { meal: Meal ->
                editing.value = Editing.Choose(meal)
            }
        }
        val function5 = remember {
            { entry: DiaryEntry ->
                editing.value = Editing.Existing(entry)
            }
        }
        val function6 = remember(scope, store, lang) {
            { id: String -> nutritionPageChange(scope, store, lang, this.diary, problem) { it.confirm(id) } }
        }
        // Copies the previous day's entries into this day.
        val function7 = remember(scope, store, lang, day) {
            {
                // Keyed on day so the source is always the day before the one shown: viewing day D
                // copies D-1 into D.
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
            lang = s,
            today = date,
            day = date1,
            diary = diary,
            problem = s1,
            catalog = function,
            onBack = function2,
            onPrevious = function3,
            onLog = function4,
            onOpen = function5,
            onConfirm = function6,
            onCopy = function7,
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

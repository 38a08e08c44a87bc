/*
 * Chooses what the nutrition page body shows from three inputs: the loaded diary, the available
 * width and the current editing selection. Both panes get the same shared mutable states (diary,
 * editing, catalog, problem, scan message), so a change one pane writes is seen by the other and
 * by this layout on the next recomposition. On wide screens both panes are always present. On
 * narrow screens the editing state alone decides which single pane appears.
 */
package com.zalleto.app.ui

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.zalleto.app.data.nutrition.Diary
import com.zalleto.app.data.nutrition.DiaryStore
import com.zalleto.app.data.nutrition.FoodCatalog
import com.zalleto.app.data.nutrition.OfflineNutritionProvider
import com.zalleto.app.data.nutrition.mealFor
import com.zalleto.shared.layout.TWO_PANE_WIDTH_DP
import java.time.LocalDate
import java.time.LocalTime
import kotlinx.coroutines.CoroutineScope

/**
 * The body of the nutrition page's root `BoxWithConstraints` — the width-responsive split.
 * While the diary is loading, a centred progress indicator. ≥720dp: the day pane (left) and the
 * add pane (right). Phone: the day pane, or the add pane while something is being edited, takes
 * the whole body.
 */
internal class NutritionPageBoxContent(
    private val diary: MutableState<Diary?>,
    private val lang: String,
    private val today: LocalDate,
    private val day: LocalDate,
    private val onBack: () -> Unit,
    private val dayValue: MutableLongState,
    private val scope: CoroutineScope,
    private val store: DiaryStore,
    private val problem: MutableState<String?>,
    private val catalog: MutableState<FoodCatalog?>,
    private val editing: MutableState<Editing?>,
    private val provider: OfflineNutritionProvider,
    private val context: Context,
    private val scanMessage: MutableState<String?>,
) {
    /**
     * Declared as an extension on BoxWithConstraintsScope so that maxWidth is available, which
     * means it can only be called from inside a BoxWithConstraints.
     */
    @Composable
    fun BoxWithConstraintsScope.Content() {
        // The comparison is inclusive, so a width exactly equal to the threshold already gets the
        // two-pane layout.
        val wideDevice = maxWidth >= TWO_PANE_WIDTH_DP.dp
        // Reading the state once lets the null check smart-cast current to Diary. Reading it here
        // also makes this composable recompose when the diary finishes loading.
        val current = diary.value
        if (current == null) {
            Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { CircularProgressIndicator() }
        } else if (wideDevice) {
            Row(
                Modifier.fillMaxSize().padding(horizontal = 12.dp),
                horizontalArrangement = Arrangement.spacedBy(16.dp),
                verticalAlignment = Alignment.Top,
            ) {
                NutritionDayPane(
                    Modifier.weight(1f).fillMaxHeight(),
                    lang, today, day, current, onBack,
                    dayValue, scope, store, problem, catalog, editing, diary,
                )
                // With nothing selected, the add pane still needs a value, so it gets a meal
                // chooser for the meal matching the current time, and active is false. For
                // example, editing = null gives Choose(mealFor(now)) with active false, while a
                // NewEntry selection is passed unchanged with active true.
                NutritionAddPane(
                    Modifier.weight(1f).fillMaxHeight(),
                    editing.value ?: Editing.Choose(mealFor(LocalTime.now())),
                    active = editing.value != null && editing.value !is Editing.Choose,
                    lang, current, day, provider, context, scope, store,
                    wideDevice, catalog, scanMessage, editing, diary, problem,
                )
            }
        } else {
            // Snapshot of the selection, so the branch and the pane argument see the same value.
            val sel = editing.value
            val phone = Modifier.fillMaxSize().padding(horizontal = 12.dp)
            if (sel == null) {
                // As soon as editing becomes non-null, the next composition replaces this pane
                // with the add pane.
                NutritionDayPane(phone, lang, today, day, current, onBack, dayValue, scope, store, problem, catalog, editing, diary)
            } else {
                // Active is always true here, even for Choose, because the add pane only appears
                // once something has been selected.
                NutritionAddPane(phone, sel, active = true, lang, current, day, provider, context, scope, store, wideDevice, catalog, scanMessage, editing, diary, problem)
            }
        }
    }

}

/*
 * Builds the diary's add/edit pane for one editing state. NutritionAddPane creates a holder from
 * the page's shared mutable states and invokes it straight away. The holder reads the catalog,
 * builds remembered callbacks for search, scanning, naming, navigation, saving and removal, and
 * hands them to AddPane. Save and remove pass their diary change to nutritionPageChange along with
 * diaryState and problemState. They then write editingState to move the pane on.
 */
package com.zalleto.app.ui

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import com.zalleto.app.data.nutrition.Diary
import com.zalleto.app.data.nutrition.DiaryEntry
import com.zalleto.app.data.nutrition.DiaryStore
import com.zalleto.app.data.nutrition.FoodCatalog
import com.zalleto.app.data.nutrition.Meal
import com.zalleto.app.data.nutrition.OfflineFood
import com.zalleto.app.data.nutrition.OfflineNutritionProvider
import java.time.LocalDate
import kotlinx.coroutines.CoroutineScope

private class NutritionPageAddPane(
    private val lang: String,
    private val current: Diary,
    private val day: LocalDate?,
    private val provider: OfflineNutritionProvider,
    private val context: Context,
    private val scope: CoroutineScope,
    private val store: DiaryStore,
    private val wide: Boolean,
    private val catalogState: MutableState<FoodCatalog?>,
    private val scanMessageState: MutableState<String?>,
    private val editingState: MutableState<Editing?>,
    private val diaryState: MutableState<Diary?>,
    private val problemState: MutableState<String?>,
) {
    @Composable
    operator fun invoke(
        modifier: Modifier,
        state: Editing,
        closable: Boolean,
    ) {
        val catalog = nutritionPageCatalog(catalogState)
        val diary = current
        // The pane needs a chosen day; if day is null, `!!` throws a NullPointerException during
        // composition.
        val date = day!!
        // Keyed on provider and lang, so the search function is rebuilt only when one of them
        // changes, not on every recomposition.
        val search = remember(provider, lang) { catalogSearch(provider, lang) }
        val warmUp = remember(provider) { providerWarmUp(provider) }
        // The scan callback takes the target meal. scanMessageState and editingState go with it,
        // so the scan result can post a message or open an editing state.
        val startScan =
            remember(context, scope, provider, lang) {
                { meal: Meal ->
                    nutritionPageStartScan(
                        context,
                        scanMessageState,
                        scope,
                        provider,
                        lang,
                        editingState,
                        meal,
                    )
                }
            }
        val scanMessage = nutritionPageScanMessage(scanMessageState)
        val prefetchMyProducts = remember(provider) { myProductsPrefetch(provider) }
        // Keyed only on lang, because catalogName reads catalogState when it is called. Names
        // switch to localized ones once the catalog loads, without rebuilding this lambda.
        val nameFor = remember(lang) { { food: OfflineFood -> catalogName(lang, catalogState, food) } }
        // go and close both write editingState, and close clears it to null.
        val go = remember { { target: Editing -> nutritionPageSetEditing(editingState, target) } }
        val close = remember { { nutritionPageSetEditing(editingState, null) } }
        val save =
            remember(scope, store, lang, wide) {
                { entry: DiaryEntry, replace: Boolean ->
                    saveEntry(
                        wide,
                        scope,
                        store,
                        lang,
                        diaryState,
                        problemState,
                        editingState,
                        entry,
                        replace,
                    )
                }
            }
        val remove =
            remember(scope, store, lang) {
                { id: String ->
                    removeEntry(scope, store, lang, diaryState, problemState, editingState, id)
                }
            }
        AddPane(
            modifier,
            lang,
            state,
            catalog,
            diary,
            date,
            closable,
            search,
            warmUp,
            startScan,
            scanMessage,
            prefetchMyProducts,
            nameFor,
            go,
            close,
            save,
            remove,
        )
    }

    // Localized catalog name, falling back to the food's own name.
    private fun catalogName(
        lang: String,
        catalogState: MutableState<FoodCatalog?>,
        food: OfflineFood,
    ): String {
        // This falls back to food.name when the catalog has not loaded (null) or when displayName
        // returns null for this food and lang.
        val catalog = nutritionPageCatalog(catalogState)
        return catalog?.displayName(food, lang) ?: food.name
    }

    private fun saveEntry(
        wide: Boolean,
        scope: CoroutineScope,
        store: DiaryStore,
        lang: String,
        diaryState: MutableState<Diary?>,
        problemState: MutableState<String?>,
        editingState: MutableState<Editing?>,
        entry: DiaryEntry,
        replace: Boolean,
    ) {
        nutritionPageChange(scope, store, lang, diaryState, problemState) {
            // With replace true, the existing entry is updated, as when editing. With false, it is
            // added as a new entry.
            if (replace) {
                it.update(entry)
            } else {
                it.add(entry)
            }
        }
        // After a save, a wide layout stays open on Editing.Choose for the saved entry's meal, so
        // another food can be picked. A narrow layout closes the pane by setting null.
        nutritionPageSetEditing(editingState, if (wide) Editing.Choose(entry.meal) else null)
    }

    private fun removeEntry(
        scope: CoroutineScope,
        store: DiaryStore,
        lang: String,
        diaryState: MutableState<Diary?>,
        problemState: MutableState<String?>,
        editingState: MutableState<Editing?>,
        id: String,
    ) {
        nutritionPageChange(scope, store, lang, diaryState, problemState) { it.remove(id) }
        // Removal always closes the pane, whatever the layout width.
        nutritionPageSetEditing(editingState, null)
    }
}

/**
 * The caller's active flag is passed on as closable. A new holder is built on every composition of
 * this function.
 */
@Composable
internal fun NutritionAddPane(
    modifier: Modifier,
    state: Editing,
    active: Boolean,
    lang: String,
    current: Diary,
    day: LocalDate?,
    provider: OfflineNutritionProvider,
    context: Context,
    scope: CoroutineScope,
    store: DiaryStore,
    wide: Boolean,
    catalog: MutableState<FoodCatalog?>,
    scanMessage: MutableState<String?>,
    editing: MutableState<Editing?>,
    diary: MutableState<Diary?>,
    problem: MutableState<String?>,
) = NutritionPageAddPane(
    lang, current, day, provider, context, scope, store, wide,
    catalog, scanMessage, editing, diary, problem,
)(modifier, state, active)

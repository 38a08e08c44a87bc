package com.zalleto.app.ui

import android.content.Context
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import com.zalleto.app.data.nutrition.Diary
import com.zalleto.app.data.nutrition.DiaryEntry
import com.zalleto.app.data.nutrition.DiaryStore
import com.zalleto.app.data.nutrition.FoodCatalog
import com.zalleto.app.data.nutrition.Meal
import com.zalleto.app.data.nutrition.NutritionServices
import com.zalleto.app.data.nutrition.OfflineFood
import com.zalleto.app.data.nutrition.OfflineNutritionProvider
import java.time.LocalDate
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** The nutrition files' name for [t]. */
internal fun n(lang: String, de: String, en: String, ru: String): String = t(lang, de, en, ru)

/** The food diary: the day and the add pane over the saved diary and the offline food data. */
@Composable
fun NutritionPage(lang: String, pad: PaddingValues, onBack: () -> Unit) {
    val context = LocalContext.current
    val store = remember { NutritionServices.diary(context) }
    val provider = remember { NutritionServices.provider(context) }
    val scope = rememberCoroutineScope()
    val diary = remember { mutableStateOf<Diary?>(null) }
    val catalog = remember { mutableStateOf<FoodCatalog?>(null) }
    val editing = remember { mutableStateOf<Editing?>(null) }
    val problem = remember { mutableStateOf<String?>(null) }
    val scanMessage = remember { mutableStateOf<String?>(null) }
    val today = LocalDate.now()
    val dayValue = rememberSaveable { mutableLongStateOf(today.toEpochDay()) }
    LaunchedEffect(store) {
        diary.value = try {
            store.load()
        } catch (e: Exception) {
            problem.value = n(lang, "Das Tagebuch ließ sich nicht lesen.", "The diary could not be read.", "Не удалось прочитать дневник.")
            Diary()
        }
    }
    LaunchedEffect(provider) { catalog.value = runCatching { provider.catalog() }.getOrNull() }
    val content = NutritionPageBoxContent(
        diary, lang, today, LocalDate.ofEpochDay(dayValue.longValue), onBack, dayValue, scope, store,
        problem, catalog, editing, provider, context, scanMessage,
    )
    BoxWithConstraints(Modifier.fillMaxSize().padding(pad)) { with(content) { Content() } }
}

/** Runs [change] on the stored diary and shows the result, or a problem text when it fails. */
internal fun nutritionPageChange(
    scope: CoroutineScope,
    store: DiaryStore,
    lang: String,
    diary: MutableState<Diary?>,
    problem: MutableState<String?>,
    change: (Diary) -> Diary,
) {
    scope.launch {
        try {
            diary.value = store.change(change)
            problem.value = null
        } catch (e: Exception) {
            problem.value = n(lang, "Die Änderung wurde nicht gespeichert.", "The change was not saved.", "Изменение не сохранено.")
        }
    }
}

internal fun nutritionPageCatalog(catalog: MutableState<FoodCatalog?>): FoodCatalog? = catalog.value

/** An entry's name in the page language from the loaded catalog, else the stored name. */
internal fun nutritionPageNameOf(catalog: MutableState<FoodCatalog?>, lang: String, entry: DiaryEntry): String {
    val loaded = catalog.value ?: return entry.name
    return loaded.byId(entry.foodId)?.let { loaded.displayName(it, lang) } ?: entry.name
}

/** The catalog search in the page language. */
internal fun catalogSearch(provider: OfflineNutritionProvider, lang: String): suspend (String) -> List<OfflineFood> =
    { query -> provider.searchFoods(query, lang) }

/** Loads the food catalog and the barcode table ahead of the first search or scan. */
internal fun providerWarmUp(provider: OfflineNutritionProvider): suspend () -> Unit =
    { provider.catalog(); provider.barcodeTable() }

/** Reads the user's own products ahead of the first scan. */
internal fun myProductsPrefetch(provider: OfflineNutritionProvider): suspend () -> Unit =
    { provider.myProducts.all() }

internal fun nutritionPageScanMessage(scanMessage: MutableState<String?>): String? = scanMessage.value

internal fun nutritionPageSetEditing(editing: MutableState<Editing?>, target: Editing?) {
    editing.value = target
}

/** Starts the barcode scan; a code goes on to [NutritionScanAction], a problem to the scan message. */
internal fun nutritionPageStartScan(
    context: Context,
    scanMessage: MutableState<String?>,
    scope: CoroutineScope,
    provider: OfflineNutritionProvider,
    lang: String,
    editing: MutableState<Editing?>,
    meal: Meal,
) {
    scanMessage.value = null
    BarcodeScan.start(
        context,
        onCode = { code, format ->
            scope.launch {
                try {
                    NutritionScanAction(code, format, provider, meal, lang, editing, scanMessage).perform()
                } catch (e: Exception) {
                    scanMessage.value = n(lang, "Der Code konnte nicht nachgeschlagen werden.", "The code could not be looked up.", "Не удалось найти код.")
                }
            }
        },
        onCancel = { scanMessage.value = null },
        onProblem = { scanMessage.value = scanProblemText(it, lang) },
    )
}

internal fun scanProblemText(problem: ScanProblem, lang: String): String = when (problem) {
    ScanProblem.NO_PLAY_SERVICES -> n(lang, "Zum Scannen werden die Google Play-Dienste benötigt.", "Scanning needs Google Play services.", "Для сканирования нужны сервисы Google Play.")
    ScanProblem.PREPARING -> n(lang, "Der Scanner wird noch vorbereitet. Bitte gleich noch einmal versuchen.", "The scanner is still being prepared. Please try again in a moment.", "Сканер ещё готовится. Попробуйте чуть позже.")
    ScanProblem.OTHER -> n(lang, "Der Scan hat nicht geklappt.", "The scan did not work.", "Сканирование не удалось.")
}

/*
 * Holds the diary's add and edit pane. AddPane chooses a header and body from the Editing state
 * and passes every move onward through go, save, remove or close. ChooseFood searches and scans
 * for a food and leads to NewEntry, but its quick picks save at once. EntryEditor turns portion,
 * grams, count and meal input into a single onSave call. ProductForm checks a typed label, stores
 * it as a product of the user's own, and then moves to NewEntry with barcode origin. The Boolean
 * passed to save is false for new entries and true for edits of an existing one.
 */
package com.zalleto.app.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.QrCodeScanner
import androidx.compose.material3.Button
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.zalleto.app.data.nutrition.Diary
import com.zalleto.app.data.nutrition.DiaryEntry
import com.zalleto.app.data.nutrition.EntryOrigin
import com.zalleto.app.data.nutrition.FoodCatalog
import com.zalleto.app.data.nutrition.LabelError
import com.zalleto.app.data.nutrition.LabelForm
import com.zalleto.app.data.nutrition.Meal
import com.zalleto.app.data.nutrition.NutritionServices
import com.zalleto.app.data.nutrition.NutritionText
import com.zalleto.app.data.nutrition.OfflineFood
import com.zalleto.app.data.nutrition.Portion
import com.zalleto.app.data.nutrition.QuickPick
import java.time.LocalDate
import kotlinx.coroutines.launch

/** Adding to the diary, per [Editing]: choose a food, set its portion, or create a product from its label. */
@Composable
internal fun AddPane(
    modifier: Modifier,
    lang: String,
    state: Editing,
    catalog: FoodCatalog?,
    diary: Diary,
    date: LocalDate,
    closable: Boolean,
    search: suspend (String) -> List<OfflineFood>,
    warmUp: suspend () -> Unit,
    startScan: (Meal) -> Unit,
    scanMessage: String?,
    prefetchMyProducts: suspend () -> Unit,
    nameFor: (OfflineFood) -> String,
    go: (Editing) -> Unit,
    close: () -> Unit,
    save: (DiaryEntry, Boolean) -> Unit,
    remove: (String) -> Unit,
) {
    // Keyed on Unit, so this runs once when the pane enters composition and not again when state
    // changes. Each call has its own runCatching, so a failing warm-up neither skips the prefetch
    // nor breaks the pane.
    LaunchedEffect(Unit) {
        runCatching { warmUp() }
        runCatching { prefetchMyProducts() }
    }
    // The whole pane scrolls as one column, so long search results and the product form stay
    // reachable on small screens.
    Column(modifier.verticalScroll(rememberScrollState()).padding(vertical = 16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The header follows the state: the target meal while choosing, the food's name for a
            // new entry, the stored name when editing, and a fixed title for a new product.
            Text(
                when (state) {
                    is Editing.Choose -> n(lang, "Hinzufügen: ", "Add to ", "Добавить: ") + NutritionText.meal(state.meal, lang)
                    is Editing.NewEntry -> nameFor(state.food)
                    is Editing.Existing -> state.entry.name
                    is Editing.CreateProduct -> n(lang, "Neues Produkt", "New product", "Новый продукт")
                },
                Modifier.weight(1f), style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Bold,
            )
            // Without closable there is no close button, so the caller decides whether this pane
            // can be dismissed.
            if (closable) IconButton(onClick = close) {
                Icon(Icons.Default.Close, contentDescription = n(lang, "Schließen", "Close", "Закрыть"))
            }
        }
        when (state) {
            is Editing.Choose -> ChooseFood(lang, state.meal, diary, date, search, startScan, scanMessage, nameFor, go, save)
            is Editing.NewEntry -> EntryEditor(lang, state.food, state.meal, state.start, date) { meal, grams, portion, count ->
                save(DiaryEntry.of(state.food, date, meal, grams, portion, count, state.origin), false)
            }
            is Editing.Existing -> {
                // An existing entry is edited against the nutrient values it was saved with, not
                // against the catalog's current values.
                val e = state.entry
                // The catalog food is used with per100g taken from the entry. With no catalog, or
                // no match for the id, an OfflineFood is rebuilt from the entry, with one portion
                // only if the entry had a portion label.
                val food = catalog?.byId(e.foodId)?.copy(per100g = e.per100g)
                    ?: OfflineFood(e.foodId, e.name, e.source, e.per100g, listOfNotNull(e.portionLabel?.let { Portion(it, e.portionGrams) }), brand = e.brand)
                // The entry's own date is used here instead of the pane's date, so editing never
                // moves an entry to another day.
                EntryEditor(lang, food, e.meal, e, e.date, onRemove = { remove(e.id) }) { meal, grams, portion, count ->
                    val edited = DiaryEntry.of(food, e.date, meal, grams, portion, count, e.origin, e.status, e.time)
                    // The rebuilt entry keeps the original id, name and creation time, while
                    // origin, status and time were passed into DiaryEntry.of. True marks this save
                    // as an edit.
                    save(edited.copy(id = e.id, name = e.name, createdAt = e.createdAt), true)
                }
            }
            is Editing.CreateProduct -> ProductForm(lang, state.barcode, state.meal, go)
        }
    }
}

@Composable
private fun ChooseFood(
    lang: String,
    meal: Meal,
    diary: Diary,
    date: LocalDate,
    search: suspend (String) -> List<OfflineFood>,
    startScan: (Meal) -> Unit,
    scanMessage: String?,
    nameFor: (OfflineFood) -> String,
    go: (Editing) -> Unit,
    save: (DiaryEntry, Boolean) -> Unit,
) {
    // rememberSaveable keeps the typed query through configuration changes.
    var query by rememberSaveable { mutableStateOf("") }
    // produceState restarts whenever query or search changes and cancels the previous search. An
    // empty query is still searched, and a failing search shows no results instead of an error.
    val found by produceState(emptyList<OfflineFood>(), query, search) {
        value = runCatching { search(query) }.getOrDefault(emptyList())
    }
    OutlinedTextField(
        query, { query = it }, Modifier.fillMaxWidth(), singleLine = true,
        label = { Text(n(lang, "Lebensmittel suchen", "Search food", "Поиск продукта")) },
    )
    // Choosing a result only moves to the editor with SEARCH origin; nothing is saved until the
    // editor's save.
    found.forEach { food ->
        Row(
            Modifier.fillMaxWidth().clickable { go(Editing.NewEntry(food, meal, EntryOrigin.SEARCH)) }.padding(vertical = 6.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(nameFor(food), Modifier.weight(1f), fontWeight = FontWeight.SemiBold)
            // The value is per 100 g, and foods without a kcal value show a dash.
            Text(food.per100g["kcal"]?.let { NutritionText.kcal(it) + " / 100 g" } ?: "–", color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
    }
    // The meal goes with the scan, so a scanned product can be logged to the same meal.
    OutlinedButton(onClick = { startScan(meal) }, modifier = Modifier.fillMaxWidth()) {
        Icon(Icons.Default.QrCodeScanner, contentDescription = null)
        Text(n(lang, "Barcode scannen", "Scan barcode", "Сканировать штрихкод"), Modifier.padding(start = 8.dp))
    }
    // The scan message is only set by the caller, and it shows in the error colour below the scan
    // button.
    scanMessage?.let { Text(it, color = MaterialTheme.colorScheme.error) }
    // The five most recent picks, followed by the five most frequent relative to the chosen date.
    Picks(lang, n(lang, "Zuletzt", "Recent", "Недавние"), diary.recent(5), diary, date, meal, save)
    Picks(lang, n(lang, "Häufig", "Frequent", "Часто"), diary.frequent(date, 5), diary, date, meal, save)
}

@Composable
private fun Picks(lang: String, title: String, picks: List<QuickPick>, diary: Diary, date: LocalDate, meal: Meal, save: (DiaryEntry, Boolean) -> Unit) {
    // An empty list draws nothing at all, not even the card title.
    if (picks.isEmpty()) return
    DiaryCard(title) {
        picks.forEach { pick ->
            Row(
                Modifier.fillMaxWidth().clickable { save(diary.again(pick, date, meal), false) }.padding(vertical = 4.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Column(Modifier.weight(1f)) {
                    Text(pick.name, fontWeight = FontWeight.SemiBold)
                    // The subtitle repeats the portion of the last time this pick was logged.
                    Text(NutritionText.portion(pick.lastEntry, lang), color = MaterialTheme.colorScheme.onSurfaceVariant)
                }
            }
        }
    }
}

/** Portion (one of the food's portions, or grams) and count, meal, save and, for a logged entry, remove. */
@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun EntryEditor(
    lang: String,
    food: OfflineFood,
    startMeal: Meal,
    start: DiaryEntry?,
    date: LocalDate,
    onRemove: (() -> Unit)? = null,
    onSave: (meal: Meal, grams: Double, portion: Portion?, count: Double) -> Unit,
) {
    // -1 stands for grams; otherwise the index into the food's portions.
    var portionIndex by rememberSaveable(food.id) {
        // For an existing entry the index of its portion label is used, and a label missing from
        // the food gives -1, which is grams mode. A new entry starts on the first portion, or on
        // grams when the food has none. Keying on food.id resets all fields when the food changes.
        mutableStateOf(
            if (start != null) food.portions.indexOfFirst { it.label == start.portionLabel }
            else if (food.portions.isNotEmpty()) 0 else -1
        )
    }
    var grams by rememberSaveable(food.id) {
        // A grams-only entry starts with its own grams, and any other case starts with the food's
        // serving size, formatted with "EN".
        mutableStateOf(NutritionText.number(start?.takeIf { it.portionLabel == null }?.grams ?: food.servingG, "EN"))
    }
    var count by rememberSaveable(food.id) { mutableStateOf(NutritionText.number(start?.portionCount ?: 1.0, "EN")) }
    var meal by rememberSaveable(food.id) { mutableStateOf(startMeal) }
    // getOrNull turns -1, or any index out of range, into null, which means grams mode.
    val portion = food.portions.getOrNull(portionIndex)
    // A comma is accepted as the decimal sign. Only values above 0 and up to 5000 count, and
    // anything else becomes null.
    val gramsValue = grams.trim().replace(',', '.').toDoubleOrNull()?.takeIf { it > 0 && it <= 5000 }
    // A count must be above 0 and at most 50, so "2,5" is taken as 2.5 while "0" and "60" become
    // null.
    val countValue = count.trim().replace(',', '.').toDoubleOrNull()?.takeIf { it > 0 && it <= 50 }
    // In portion mode the eaten grams are count times portion grams, so 2 × 30 g gives 60 g. In
    // grams mode they are the parsed grams. Invalid input leaves this null.
    val eaten = if (portion != null) countValue?.let { it * portion.grams } else gramsValue
    FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        food.portions.forEachIndexed { i, p ->
            FilterChip(portionIndex == i, { portionIndex = i }, { Text(NutritionText.portion(p, lang)) })
        }
        // The grams chip is selected exactly when no portion applies, so it stays in step with the
        // field shown below.
        FilterChip(portion == null, { portionIndex = -1 }, { Text(n(lang, "Gramm", "Grams", "Граммы")) })
    }
    // Only one field shows at a time, but both texts are kept, so switching modes does not lose
    // the other value.
    if (portion == null) {
        OutlinedTextField(grams, { grams = it }, Modifier.fillMaxWidth(), singleLine = true, label = { Text(n(lang, "Gramm", "Grams", "Граммы")) })
    } else {
        OutlinedTextField(count, { count = it }, Modifier.fillMaxWidth(), singleLine = true, label = { Text(n(lang, "Anzahl", "Count", "Количество")) })
    }
    FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        Meal.entries.forEach { m -> FilterChip(meal == m, { meal = m }, { Text(NutritionText.meal(m, lang)) }) }
    }
    // Energy is kcal per 100 g × eaten grams / 100, so 250 kcal at 60 g shows 150. A food without
    // kcal shows a dash, and an invalid amount asks the user to check it.
    Text(
        eaten?.let { g -> food.per100g["kcal"]?.let { NutritionText.kcal(it * g / 100.0) } ?: "–" }
            ?: n(lang, "Menge prüfen", "Check the amount", "Проверьте количество"),
        style = MaterialTheme.typography.titleMedium,
    )
    // Save is only enabled when the amount is valid. The value of the unused mode falls back to
    // the serving size or to a count of 1.0, so onSave always gets both.
    Button(
        onClick = { onSave(meal, gramsValue ?: food.servingG, portion, countValue ?: 1.0) },
        enabled = eaten != null,
        modifier = Modifier.fillMaxWidth(),
    ) { Text(n(lang, "Speichern", "Save", "Сохранить")) }
    // Only edits of an existing entry pass onRemove, so new entries have no remove button.
    if (onRemove != null) {
        OutlinedButton(onClick = onRemove, modifier = Modifier.fillMaxWidth()) { Text(n(lang, "Entfernen", "Remove", "Удалить")) }
    }
}

/** The label of an unknown product: saved to my products, then logged. */
@Composable
private fun ProductForm(lang: String, barcode: String, meal: Meal, go: (Editing) -> Unit) {
    // The context is only needed to reach the nutrition provider when saving.
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Form state and both flags are keyed on the barcode, so a new barcode starts an empty form.
    var form by remember(barcode) { mutableStateOf(LabelForm(barcode)) }
    // Field errors stay hidden until the first press of save, so an empty form does not open in
    // red.
    var tried by remember(barcode) { mutableStateOf(false) }
    var failed by remember(barcode) { mutableStateOf(false) }
    // Errors are recomputed from the whole form on every recomposition.
    val errors = form.errors()
    // Each field is checked alone on an otherwise valid label, so an error shows under the field
    // that causes it; errors between fields (sugars above carbs) show under the form.
    val valid = LabelForm(barcode, name = "-", kcal = "0")
    // Each entry holds a label, the current text and a setter that returns a changed copy of a
    // LabelForm. The same setter serves both typing and the per-field check below.
    val fields: List<Triple<String, String, LabelForm.(String) -> LabelForm>> = listOf(
        Triple(n(lang, "Name", "Name", "Название"), form.name) { copy(name = it) },
        Triple(n(lang, "Marke", "Brand", "Марка"), form.brand) { copy(brand = it) },
        Triple(n(lang, "Energie (kcal / 100 g)", "Energy (kcal / 100 g)", "Энергия (ккал / 100 г)"), form.kcal) { copy(kcal = it) },
        Triple(n(lang, "Eiweiß (g)", "Protein (g)", "Белки (г)"), form.protein) { copy(protein = it) },
        Triple(n(lang, "Kohlenhydrate (g)", "Carbs (g)", "Углеводы (г)"), form.carbs) { copy(carbs = it) },
        Triple(n(lang, "davon Zucker (g)", "of which sugars (g)", "в т. ч. сахара (г)"), form.sugars) { copy(sugars = it) },
        Triple(n(lang, "Fett (g)", "Fat (g)", "Жиры (г)"), form.fat) { copy(fat = it) },
        Triple(n(lang, "davon gesättigt (g)", "of which saturated (g)", "в т. ч. насыщенные (г)"), form.satFat) { copy(satFat = it) },
        Triple(n(lang, "Ballaststoffe (g)", "Fibre (g)", "Клетчатка (г)"), form.fiber) { copy(fiber = it) },
        Triple(n(lang, "Salz (g)", "Salt (g)", "Соль (г)"), form.salt) { copy(salt = it) },
        Triple(n(lang, "Portion (g)", "Serving (g)", "Порция (г)"), form.servingG) { copy(servingG = it) },
    )
    // Collects the errors already shown under a field during this composition, so they are not
    // repeated under the form.
    val shown = mutableSetOf<LabelError>()
    Text(n(lang, "Barcode ", "Barcode ", "Штрихкод ") + barcode, color = MaterialTheme.colorScheme.onSurfaceVariant)
    fields.forEach { (label, value, set) ->
        val own = if (!tried) emptySet() else valid.set(value).errors().intersect(errors)
        shown += own
        OutlinedTextField(
            value, { form = form.set(it) }, Modifier.fillMaxWidth(), singleLine = true,
            label = { Text(label) }, isError = own.isNotEmpty(),
            supportingText = if (own.isEmpty()) null else ({ Text(own.joinToString(" ") { labelErrorText(it, lang) }) }),
        )
    }
    // What is left, usually errors that span fields, shows below the form once save has been
    // pressed.
    if (tried) (errors - shown).forEach { Text(labelErrorText(it, lang), color = MaterialTheme.colorScheme.error) }
    // This is a warning in the tertiary colour and does not block saving.
    if (form.energyLooksWrong()) {
        Text(
            n(lang, "Die Energie passt nicht zu Eiweiß, Kohlenhydraten und Fett. Bitte prüfen.", "The energy does not match protein, carbs and fat. Please check.", "Энергия не сходится с белками, углеводами и жирами. Проверьте."),
            color = MaterialTheme.colorScheme.tertiary,
        )
    }
    if (failed) Text(n(lang, "Das Produkt wurde nicht gespeichert.", "The product was not saved.", "Продукт не сохранён."), color = MaterialTheme.colorScheme.error)
    // The first press turns on error display, and saving only starts when the form has no errors.
    Button(
        onClick = {
            tried = true
            if (errors.isEmpty()) scope.launch {
                // Only after the product is saved does the pane move to NewEntry with BARCODE
                // origin, so the entry refers to a stored product. Any exception keeps the form
                // open and shows the "not saved" notice.
                try {
                    val food = form.toFood()
                    NutritionServices.provider(context).saveMyProduct(food)
                    go(Editing.NewEntry(food, meal, EntryOrigin.BARCODE))
                } catch (e: Exception) {
                    failed = true
                }
            }
        },
        modifier = Modifier.fillMaxWidth(),
    ) { Text(n(lang, "Produkt speichern", "Save product", "Сохранить продукт")) }
}

/**
 * Every LabelError is given a short message in the chosen language, used both under fields and
 * below the form.
 */
private fun labelErrorText(error: LabelError, lang: String): String = when (error) {
    LabelError.NAME_MISSING -> n(lang, "Name fehlt.", "Name missing.", "Нет названия.")
    LabelError.ENERGY_MISSING -> n(lang, "Energie fehlt.", "Energy missing.", "Не указана энергия.")
    LabelError.VALUE_INVALID -> n(lang, "Ungültiger Wert.", "Invalid value.", "Неверное значение.")
    LabelError.GRAMS_TOO_HIGH -> n(lang, "Mehr Gramm als möglich je 100 g.", "More grams than possible per 100 g.", "Больше граммов, чем возможно на 100 г.")
    LabelError.SERVING_INVALID -> n(lang, "Portion muss über 0 und bis 5000 g sein.", "Serving must be above 0 and up to 5000 g.", "Порция должна быть больше 0 и до 5000 г.")
}

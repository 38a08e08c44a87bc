/*
 * Checks the food diary's model and data rules without a device. The file covers DiaryStore over a
 * file, the Diary totals, drafts, copying, recent and frequent lists, and the DiaryJson format. It
 * also covers the bundled barcode table and product code rules, label form checks, and the texts
 * for portions, numbers and totals. Every entry built by entry is 200 g at breakfast, so kcal
 * totals trace as twice the per-100 g value. Bundled files are read from src/main/assets/nutrition
 * by a path relative to the working directory.
 */
package com.zalleto.app.nutrition

import com.zalleto.app.data.nutrition.BarcodeTable
import com.zalleto.app.data.nutrition.CodeFormat
import com.zalleto.app.data.nutrition.Diary
import com.zalleto.app.data.nutrition.DiaryEntry
import com.zalleto.app.data.nutrition.DiaryJson
import com.zalleto.app.data.nutrition.DiaryStore
import com.zalleto.app.data.nutrition.EntryOrigin
import com.zalleto.app.data.nutrition.EntryStatus
import com.zalleto.app.data.nutrition.FileDiaryStorage
import com.zalleto.app.data.nutrition.FoodCatalog
import com.zalleto.app.data.nutrition.FoodSource
import com.zalleto.app.data.nutrition.LabelError
import com.zalleto.app.data.nutrition.LabelForm
import com.zalleto.app.data.nutrition.Meal
import com.zalleto.app.data.nutrition.NutritionText
import com.zalleto.app.data.nutrition.OfflineFood
import com.zalleto.app.data.nutrition.Portion
import com.zalleto.app.data.nutrition.ProductCodes
import java.io.File
import java.nio.file.Files
import java.time.LocalDate
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** The rules the food diary rests on, over the bundled data where they read it. */
class NutritionRulesTest {
    private val day = LocalDate.of(2025, 3, 10)
    private val apple = OfflineFood("apple", "Apple", FoodSource.MEASURED, mapOf("kcal" to 52.0, "protein" to 0.3))
    private val bar = OfflineFood("bar", "Bar", FoodSource.PRODUCT, mapOf("kcal" to 400.0))
    /**
     * createdAt is set through copy, so the tests control the order that recent depends on.
     */
    private fun entry(food: OfflineFood, date: LocalDate = day, at: Long = 0, status: EntryStatus = EntryStatus.CONFIRMED) =
        DiaryEntry.of(food, date, Meal.BREAKFAST, 200.0, status = status).copy(createdAt = at)
    private fun asset(name: String) = File("src/main/assets/nutrition/$name")

    @Test
    fun damagedDiaryFileIsSetAsideAndANewOneWritten() = runBlocking {
        val dir = Files.createTempDirectory("diary").toFile()
        // A truncated JSON file does not fail the load. load gives an empty Diary, and the old
        // file is kept beside it with a .damaged suffix.
        val file = File(dir, "diary.json").apply { writeText("{\"version\":1,\"entries\":[{\"id\":") }
        val store = DiaryStore(FileDiaryStorage(file))
        assertEquals(Diary(), store.load())
        assertEquals(1, dir.listFiles()!!.count { it.name.endsWith(".damaged") })
        // The next change writes a new file that a fresh store reads back.
        store.change { it.add(entry(apple)) }
        assertEquals("Apple", DiaryStore(FileDiaryStorage(file)).load().entries.single().name)
        // A change that throws leaves the diary and the file as they were.
        val e = store.load().entries.single()
        // Adding again the entry that is already stored, with its id, throws inside change. The
        // file still holds one entry.
        assertTrue(runCatching { store.change { it.add(e) } }.isFailure)
        assertEquals(1, DiaryJson.read(file.readText()).entries.size)
    }

    @Test
    fun totalsCountConfirmedOnlyAndCopyRecentFrequentFollowTheirRules() {
        // Today holds a confirmed 200 g apple (104 kcal, 0.6 g protein) and a draft 200 g bar.
        // Yesterday holds a confirmed bar.
        val d = Diary()
            .add(entry(apple, at = 1))
            .add(entry(bar, at = 2, status = EntryStatus.DRAFT))
            .add(entry(bar, day.minusDays(1), at = 3))
        // Only confirmed entries count, so 52 × 2 = 104 kcal and the draft bar is left out.
        assertEquals("104 kcal", NutritionText.total(d.totals(day), "kcal", "kcal", "EN"))
        assertEquals("0.6 g", NutritionText.total(d.totals(day), "protein", "g", "EN"))
        // A day with no entries shows a dash, not 0.
        assertEquals("–", NutritionText.total(d.totals(day.plusDays(1)), "kcal", "kcal", "EN"))
        assertEquals(listOf("bar"), d.drafts(day).map { it.foodId })
        val confirmed = d.confirm(d.drafts(day).single().id)
        // Confirming the draft adds 400 × 2 = 800 kcal. The bar lists no protein, so the protein
        // total becomes a lower bound shown with ≥.
        assertEquals("904 kcal", NutritionText.total(confirmed.totals(day), "kcal", "kcal", "EN"))
        assertEquals("≥ 0.6 g", NutritionText.total(confirmed.totals(day), "protein", "g", "EN"))

        // Copying yesterday to the next day gives a COPIED entry with a new id. Copying today does
        // not bring its draft along.
        val copied = d.copyDay(day.minusDays(1), day.plusDays(1), now = 50)
        val copy = copied.on(day.plusDays(1)).single()
        assertEquals(EntryOrigin.COPIED, copy.origin)
        assertFalse(copy.id == d.entries[2].id)
        assertTrue(d.copyDay(day, day.plusDays(1)).on(day.plusDays(1)).none { it.status == EntryStatus.DRAFT })

        // recent lists each food once, newest first: the bar at createdAt 3 comes before the apple
        // at 1.
        assertEquals(listOf("bar", "apple"), d.recent().map { it.foodId })
        // One use is not frequent. A second apple two days back makes apple frequent, and forty
        // days later it no longer counts.
        assertTrue(d.frequent(day).isEmpty())
        val twice = d.add(entry(apple, day.minusDays(2), at = 4))
        assertEquals(listOf("apple"), twice.frequent(day).map { it.foodId })
        assertTrue(twice.frequent(day.plusDays(40)).isEmpty())
        // again logs a frequent food on the chosen day and meal as a RECENT entry, keeping its 200
        // g.
        val again = d.again(twice.frequent(day).single(), day, Meal.DINNER, now = 9)
        assertEquals(EntryOrigin.RECENT to 200.0, again.origin to again.grams)
    }

    @Test
    fun diaryJsonRoundTripsAndRejectsOtherVersions() {
        // A portion label, a count and a null brand must survive write and read unchanged.
        val d = Diary().add(entry(apple).copy(portionLabel = "1 medium", portionCount = 2.0, brand = null))
        assertEquals(d, DiaryJson.read(DiaryJson.write(d)))
        // A missing version and version 2 both fail to read, rather than giving an empty diary.
        for (bad in listOf("{\"entries\":[]}", "{\"version\":2,\"entries\":[]}")) {
            assertTrue(bad, runCatching { DiaryJson.read(bad) }.isFailure)
        }
    }

    @Test
    fun barcodeTableAndProductCodesFindTheBundledProducts() {
        // barcodes.nlbc is read through BarcodeTable.fromStream. A lookup yields the name, brand,
        // per-100 g values and portions.
        val table = asset("barcodes.nlbc").inputStream().use { BarcodeTable.fromStream(it) }
        val oats = table.lookup("4001234000015")!!
        assertEquals(listOf(Portion("1 Portion", 40.0), Portion("100 g", 100.0)), oats.portions)
        assertEquals(372.0 to "Kornfeld", oats.per100g.getValue("kcal") to oats.brand)
        // A product without a sugars value has no sugars key, and one without listed portions gets
        // only 100 g.
        val buckwheat = table.lookup("4601234000031")!!
        assertFalse(buckwheat.per100g.containsKey("sugars"))
        assertEquals(listOf(Portion("100 g", 100.0)), buckwheat.portions)
        assertEquals("Peanut Butter", table.lookup("012345678905")!!.name)
        // A code absent from the table and a five-digit code both give null.
        assertNull(table.lookup("4001234000039"))
        assertNull(table.lookup("12345"))

        // UPC-E codes expand to a 13-digit key after spaces are dropped. 0123450 with check digit
        // 5 ends in 0, so it expands to 01200000345 plus 5, padded to 13 digits. A leading 2 is
        // refused, and the bare six digits give the same key.
        assertEquals("0012000003455", ProductCodes.key("0123 4505", CodeFormat.UPC_E))
        assertEquals("Cola", table.lookup(ProductCodes.key("01234505", CodeFormat.UPC_E)!!)!!.name)
        assertNull(ProductCodes.key("21234505", CodeFormat.UPC_E))
        assertEquals("0012000003455", ProductCodes.key("123450", CodeFormat.UPC_E))
        // lookup expands a bare six-digit code by itself.
        assertEquals("Cola", table.lookup("123450")!!.name)
        assertNull(ProductCodes.key("HELLO"))
        // Changing the last digit of a valid code breaks its check digit.
        assertTrue(ProductCodes.checkDigitOk("4001234000015"))
        assertFalse(ProductCodes.checkDigitOk("4001234000016"))
    }

    @Test
    fun labelFormErrorsAndEnergyWarning() {
        // ok is a valid label for a 50 g serving, and its fat is written with a decimal comma.
        val ok = LabelForm("1", name = "Bread", kcal = "250", protein = "9", carbs = "45", fat = "3,5", servingG = "50")
        assertEquals(emptySet<LabelError>(), ok.errors())
        assertFalse(ok.energyLooksWrong())
        // An empty form lacks both a name and energy.
        assertEquals(setOf(LabelError.NAME_MISSING, LabelError.ENERGY_MISSING), LabelForm("1").errors())
        // 950 kcal and a negative fiber are invalid values. Carbs of 90 would put protein, carbs
        // and fat at 102.5 g in 100 g. Sugars of 46 exceed the 45 g of carbs. A zero serving is
        // invalid.
        assertEquals(setOf(LabelError.VALUE_INVALID), ok.copy(kcal = "950").errors())
        assertEquals(setOf(LabelError.VALUE_INVALID), ok.copy(fiber = "-1").errors())
        assertEquals(setOf(LabelError.GRAMS_TOO_HIGH), ok.copy(carbs = "90").errors())
        assertEquals(setOf(LabelError.GRAMS_TOO_HIGH), ok.copy(sugars = "46").errors())
        assertEquals(setOf(LabelError.SERVING_INVALID), ok.copy(servingG = "0").errors())
        // The macros come to about 247.5 kcal at the usual 4, 4 and 9 kcal per gram, close to 250
        // and far from 400.
        assertTrue(ok.copy(kcal = "400").energyLooksWrong())
        // Only the filled fields reach per100g, as doubles.
        assertEquals(mapOf("kcal" to 250.0, "protein" to 9.0, "carbs" to 45.0, "fat" to 3.5), ok.toFood().per100g)
    }

    @Test
    fun portionAndNumberTexts() {
        val e = entry(apple)
        // Plain grams read the same in every language.
        assertEquals("200 g", NutritionText.portion(e, "DE"))
        assertEquals("2 × 1 medium (364 g)", NutritionText.portion(e.copy(portionLabel = "1 medium", portionGrams = 182.0, portionCount = 2.0), "EN"))
        // 250ml is shown alone, while 1 glass shows its 1250 g. Without a label, count and grams
        // read 2 × 65 g.
        assertEquals("250ml", NutritionText.portion(e.copy(portionLabel = "250ml", portionGrams = 250.0), "EN"))
        assertEquals("1 glass (1250 g)", NutritionText.portion(e.copy(portionLabel = "1 glass", portionGrams = 1250.0), "EN"))
        assertEquals("2 × 65 g", NutritionText.portion(e.copy(portionGrams = 65.0, portionCount = 2.0), "EN"))
        // Small values keep one decimal and drop a trailing zero (4.96 gives 5). DE uses a comma,
        // and 12.5 rounds up to 13.
        assertEquals(listOf("6,3", "6.3", "5", "13"), listOf(NutritionText.number(6.28, "DE"), NutritionText.number(6.28, "EN"), NutritionText.number(4.96, "RU"), NutritionText.number(12.5, "DE")))
    }

    @Test
    fun catalogSearchFindsBundledFoodsInEveryLanguage() {
        // The catalog is built from three JSON assets and the names parsed by parseNames. Search
        // finds partial and Cyrillic words in their language, marks borscht as ESTIMATE, and
        // returns nothing for a one-letter query.
        val catalog = FoodCatalog.parse(
            asset("nutrition-db.json").readText(), asset("nutrition-library.json").readText(),
            asset("vocabulary.json").readText(), FoodCatalog.parseNames(asset("names.json").readText()),
        )
        assertEquals("apple", catalog.search("apf", "DE").first().id)
        assertEquals("buckwheat", catalog.search("гречка", "RU").first().id)
        assertEquals(FoodSource.ESTIMATE, catalog.search("borscht", "EN").single().source)
        assertTrue(catalog.search("a").isEmpty())
        assertEquals("Овсяная каша", catalog.displayName(catalog.byId("oatmeal")!!, "RU"))
        // Apple has a single portion of 182 g, which is also its serving.
        assertEquals(listOf(Portion("1 medium", 182.0)) to 182.0, catalog.byId("apple")!!.let { it.portions to it.servingG })
    }
}

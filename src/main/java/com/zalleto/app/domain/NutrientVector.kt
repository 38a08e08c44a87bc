/*
 * Holds nineteen nutrient amounts, each defaulting to zero, so NutrientVector() acts as the
 * identity for addition. Several vectors can be totalled by folding them with plus, starting from
 * that empty vector.
 */
package com.zalleto.app.domain

/**
 * Units come only from each field name's suffix (Kcal, G, Mg, Mcg), and nothing converts between
 * them, so values must already be in those units.
 */
data class NutrientVector(
    val energyKcal: Double = 0.0,
    val proteinG: Double = 0.0,
    val carbohydrateG: Double = 0.0,
    val fatG: Double = 0.0,
    val fiberG: Double = 0.0,
    val sugarG: Double = 0.0,
    val sodiumMg: Double = 0.0,
    val potassiumMg: Double = 0.0,
    val calciumMg: Double = 0.0,
    val magnesiumMg: Double = 0.0,
    val ironMg: Double = 0.0,
    val zincMg: Double = 0.0,
    val vitaminAMcg: Double = 0.0,
    val vitaminCMg: Double = 0.0,
    val vitaminDMcg: Double = 0.0,
    val vitaminEMg: Double = 0.0,
    val vitaminKMcg: Double = 0.0,
    val vitaminB12Mcg: Double = 0.0,
    val folateMcg: Double = 0.0,
) {
    /**
     * Sums each of the nineteen fields pairwise into a new vector and leaves both operands
     * unchanged; for example, 120 kcal plus 80 kcal gives 200 kcal, and every other field adds the
     * same way.
     */
    operator fun plus(other: NutrientVector): NutrientVector = NutrientVector(
        energyKcal = energyKcal + other.energyKcal,
        proteinG = proteinG + other.proteinG,
        carbohydrateG = carbohydrateG + other.carbohydrateG,
        fatG = fatG + other.fatG,
        fiberG = fiberG + other.fiberG,
        sugarG = sugarG + other.sugarG,
        sodiumMg = sodiumMg + other.sodiumMg,
        potassiumMg = potassiumMg + other.potassiumMg,
        calciumMg = calciumMg + other.calciumMg,
        magnesiumMg = magnesiumMg + other.magnesiumMg,
        ironMg = ironMg + other.ironMg,
        zincMg = zincMg + other.zincMg,
        vitaminAMcg = vitaminAMcg + other.vitaminAMcg,
        vitaminCMg = vitaminCMg + other.vitaminCMg,
        vitaminDMcg = vitaminDMcg + other.vitaminDMcg,
        vitaminEMg = vitaminEMg + other.vitaminEMg,
        vitaminKMcg = vitaminKMcg + other.vitaminKMcg,
        vitaminB12Mcg = vitaminB12Mcg + other.vitaminB12Mcg,
        folateMcg = folateMcg + other.folateMcg,
    )
}

package com.zalleto.shared.figure

/**
 * Ein Strichmann aus 17 benannten Punkten und einer optionalen Nase.
 */
data class FigurePose(
    val head: FigPoint,
    val neck: FigPoint,
    val pelvis: FigPoint,
    // N = nahe Seite / F = ferne Seite
    val shN: FigPoint,  val elN: FigPoint,  val haN: FigPoint,
    val shF: FigPoint,  val elF: FigPoint,  val haF: FigPoint,
    val hipN: FigPoint, val knN: FigPoint,  val anN: FigPoint,  val toN: FigPoint,
    val hipF: FigPoint, val knF: FigPoint,  val anF: FigPoint,  val toF: FigPoint,
    /** Nasenspitze, optional. */
    val nose: FigPoint? = null,
) {
    /** Alle vorhandenen Punkte dieser Figur; eine fehlende Nase wird ausgelassen. */
    val points: List<FigPoint>
        get() = listOfNotNull(head, neck, pelvis, shN, elN, haN, shF, elF, haF,
            hipN, knN, anN, toN, hipF, knF, anF, toF, nose)
}

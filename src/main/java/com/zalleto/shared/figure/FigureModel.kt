package com.zalleto.shared.figure

/** Beschriftung einer Ansicht: "EN" und "RU" haben eigene Texte, sonst Deutsch. */
fun figureAngleLabel(angle: FigureAngle, lang: String): String = when (angle) {
    // Language codes must match exactly, so lowercase "en" gets the German text.
    FigureAngle.SIDE -> when (lang) { "EN" -> "Side"; "RU" -> "Сбоку"; else -> "Seite" }
    FigureAngle.FRONT -> when (lang) { "EN" -> "Front"; "RU" -> "Спереди"; else -> "Vorne" }
    FigureAngle.BACK -> when (lang) { "EN" -> "From behind"; "RU" -> "Сзади"; else -> "Von hinten" }
    FigureAngle.HEAD_END -> when (lang) {
        "EN" -> "From the head end"; "RU" -> "Со стороны головы"; else -> "Vom Kopfende"
    }
}

/** Kurzfassungen für Seiten- und Frontansicht. */
fun sideView(a: FigurePose, b: FigurePose, prop: FigureProp = FigureProp.NONE) =
    FigureView(a, b, prop, FigureAngle.SIDE)

fun frontView(a: FigurePose, b: FigurePose, prop: FigureProp = FigureProp.NONE) =
    FigureView(a, b, prop, FigureAngle.FRONT)

/**
 * Any Number is narrowed to Float.
 */
fun fp(x: Number, y: Number) = FigPoint(x.toFloat(), y.toFloat())

// Lineare Interpolation zwischen zwei Punkten.
private fun mix(a: FigPoint, b: FigPoint, t: Float) =
    FigPoint(a.x + (b.x - a.x) * t, a.y + (b.y - a.y) * t)

/**
 * t = 0 gives a and t = 1 gives b; the nose is kept only when both poses have one, otherwise it is
 * null.
 */
fun lerpPose(a: FigurePose, b: FigurePose, t: Float) = FigurePose(
    mix(a.head, b.head, t), mix(a.neck, b.neck, t), mix(a.pelvis, b.pelvis, t),
    mix(a.shN, b.shN, t), mix(a.elN, b.elN, t), mix(a.haN, b.haN, t),
    mix(a.shF, b.shF, t), mix(a.elF, b.elF, t), mix(a.haF, b.haF, t),
    mix(a.hipN, b.hipN, t), mix(a.knN, b.knN, t), mix(a.anN, b.anN, t),
    mix(a.toN, b.toN, t), mix(a.hipF, b.hipF, t), mix(a.knF, b.knF, t),
    mix(a.anF, b.anF, t), mix(a.toF, b.toF, t),
    if (a.nose != null && b.nose != null) mix(a.nose, b.nose, t) else null,
)

/** Hebt die Pose um dy an; die Zehen bleiben stehen. */
fun FigurePose.raise(dy: Float): FigurePose {
    // Smaller y is higher, so dy = 5 moves a head at y 20 to 15; toN and toF are passed through
    // unchanged.
    fun u(q: FigPoint) = FigPoint(q.x, q.y - dy)
    return FigurePose(u(head), u(neck), u(pelvis), u(shN), u(elN), u(haN),
        u(shF), u(elF), u(haF), u(hipN), u(knN), u(anN), toN, u(hipF), u(knF),
        u(anF), toF, nose?.let(::u))
}

/** Tauscht Ellbogen, Hände, Knie, Knöchel und Zehen zwischen naher und ferner Seite;
 *  Schultern und Hüften bleiben. */
fun FigurePose.swapSides() = copy(
    shN = shN, elN = elF, haN = haF, hipN = hipN, knN = knF, anN = anF, toN = toF,
    shF = shF, elF = elN, haF = haN, hipF = hipF, knF = knN, anF = anN, toF = toN,
)

/** Spiegelt eine Pose waagrecht an x = 50; nahe und ferne Seite tauschen dabei. */
fun FigurePose.mirrorX(): FigurePose {
    val w = 100f
    // With w = 100, x 30 maps to 70 and x 50 stays put.
    fun m(q: FigPoint) = FigPoint(w - q.x, q.y)
    return FigurePose(m(head), m(neck), m(pelvis),
        // Schulter/Arm und Bein/Fuß wandern von der einen Seite auf die andere.
        m(shF), m(elF), m(haF), m(shN), m(elN), m(haN),
        m(hipF), m(knF), m(anF), m(toF), m(hipN), m(knN), m(anN), m(toN), nose?.let(::m))
}

/** Senkt die Pose um dy; die Knie gehen halb so weit mit und weichen seitlich aus,
 *  Knöchel, Zehen und Nase bleiben. */
fun FigurePose.sink(dy: Float): FigurePose {
    // Knee y moves by dy / 2, so with dy = 4 the hips drop 4 and the knees 2; ankles, toes and
    // nose keep their copied positions.
    fun dn(q: FigPoint) = FigPoint(q.x, q.y + dy)
    return copy(head = dn(head), neck = dn(neck), pelvis = dn(pelvis),
        shN = dn(shN), elN = dn(elN), haN = dn(haN),
        shF = dn(shF), elF = dn(elF), haF = dn(haF),
        hipN = dn(hipN), knN = fp(knN.x + 1.5f, knN.y + dy / 2),
        hipF = dn(hipF), knF = fp(knF.x - 1.5f, knF.y + dy / 2))
}

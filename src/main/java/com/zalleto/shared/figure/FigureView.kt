package com.zalleto.shared.figure

/**
 * One view on the coach's figure: pose [a] -> pose [b] in the same view, plus an optional prop.
 *
 * The default view is [FigureAngle.SIDE]; any other angle counts as [flat].
 */
data class FigureView(
    val a: FigurePose,
    val b: FigurePose,
    val prop: FigureProp = FigureProp.NONE,
    val angle: FigureAngle = FigureAngle.SIDE,
) {
    /** True for any view other than the side view. */
    val flat: Boolean get() = angle != FigureAngle.SIDE

    /** True when the view actually moves (a != b). */
    val moves: Boolean get() = a != b
}

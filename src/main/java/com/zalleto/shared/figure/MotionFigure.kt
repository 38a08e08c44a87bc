package com.zalleto.shared.figure

/**
 * The motion's figure for a given move: the side view plus a second view.
 */
data class MotionFigure(
    val side: FigureView,
    val second: FigureView,
    /** Shared motion period for both views. */
    val periodMs: Int = 1500,
) {
    /** Both views in order. */
    val views: List<FigureView> get() = listOf(side, second)
}

package com.zalleto.app.ui

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.zalleto.shared.figure.MotionFigureView

/**
 * Die Bewegungsfigur für eine Übung. Rendert die Figur aus [exerciseFigures] über
 * [MotionFigureView]. Liefert der Katalog für [figureKey] keine Figur, wird nichts gezeichnet.
 */
@Composable
fun ExerciseMotionFigure(
    figureKey: String,
    description: String,
    lang: String,
    modifier: Modifier = Modifier,
) {
    // A key missing from exerciseFigures returns early, so nothing is drawn and the modifier goes
    // unused.
    val figure = exerciseFigures[figureKey] ?: return
    MotionFigureView(figure, description, lang, modifier)
}

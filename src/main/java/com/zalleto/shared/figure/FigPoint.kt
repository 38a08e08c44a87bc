package com.zalleto.shared.figure

/** Ein Punkt der Figur in Bühneneinheiten (0..100, kleineres y liegt höher). */
data class FigPoint(val x: Float, val y: Float)

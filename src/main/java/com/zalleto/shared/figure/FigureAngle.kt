package com.zalleto.shared.figure

/** The views from which a figure can be drawn. */
enum class FigureAngle { SIDE, FRONT, BACK, HEAD_END }

package com.zalleto.shared.figure

/** Was neben dem Menschen steht. */
enum class FigureProp {
    /**
     * Default prop for sideView and frontView when none is given.
     */
    NONE,
    CHAIR,
    SUPPORT,
    WALL,
    MAT,
    BREATH,
    CAB,
    SEAT_FRONT,
    RAIL_FRONT,
    WALL_BACK,
}

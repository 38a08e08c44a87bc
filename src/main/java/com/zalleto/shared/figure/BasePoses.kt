package com.zalleto.shared.figure

/** Canonical poses for the side and front views. */
object BasePoses {

    // ---- side-view poses -------------------------------------------------

    /** Neutral standing. */
    val sideStand = FigurePose(
        head = fp(51, 17), neck = fp(50, 25),
        shoulder = fp(50, 54),
        elbow = fp(50, 28), hand = fp(50, 41),
        chest = fp(51, 53), waist = fp(50, 28), hip = fp(50.5, 41),
        pelvis = fp(51.5, 53),
        knee = fp(50, 54), shin = fp(50, 72), ankle = fp(49, 88),
        foot = fp(56, 89.5), heel = fp(50, 54), toe = fp(51, 72),
        thigh = fp(50, 88), calf = fp(57, 89.5),
        top = fp(56.5, 18)
    )

    /** Side stand with the hands on a support. */
    val sideAtSupport = sideStand.copy(
        hand = fp(58, 40), chest = fp(68, 44.5),
        hip = fp(59, 40), pelvis = fp(69, 44.5)
    )

    /** Side stand with the pelvis pushed forward. */
    val pelvisForward = sideStand.copy(
        shoulder = fp(51.5, 54),
        hand = fp(44, 41), chest = fp(50, 51), hip = fp(44.5, 41),
        pelvis = fp(50.5, 51), knee = fp(51.5, 54),
        heel = fp(51.5, 54)
    )

    /** Side stand with the pelvis pushed back. */
    val pelvisBack = sideStand.copy(
        head = fp(52.5, 17.5), neck = fp(51, 25.5),
        shoulder = fp(48, 54.5),
        hand = fp(43, 41), chest = fp(47.5, 51),
        hip = fp(43.5, 41), pelvis = fp(48, 51),
        knee = fp(48, 54.5),
        heel = fp(48, 54.5), top = fp(58, 19)
    )

    /** Standing up from a chair. */
    val standFromChair = FigurePose(
        head = fp(55, 17), neck = fp(54, 25),
        shoulder = fp(54, 54),
        elbow = fp(54, 28), hand = fp(56, 41),
        chest = fp(58, 52), waist = fp(54, 28), hip = fp(56.5, 41),
        pelvis = fp(59, 52),
        knee = fp(54, 54), shin = fp(55, 72), ankle = fp(55, 88),
        foot = fp(62, 89.5), heel = fp(54, 54), toe = fp(56, 72),
        thigh = fp(56, 88), calf = fp(63, 89.5),
        top = fp(60.5, 18)
    )

    /** Side-view walking stride. */
    val walkStride = sideStand.copy(
        hand = fp(46, 40), chest = fp(44, 51), hip = fp(55, 40),
        pelvis = fp(60, 49),
        shin = fp(56, 71), ankle = fp(61, 86.5), foot = fp(68, 87),
        toe = fp(47, 72), thigh = fp(40, 85), calf = fp(46, 89.5)
    )

    /** Seated on a chair. */
    val chairSit = FigurePose(
        head = fp(42, 25), neck = fp(41.5, 33),
        shoulder = fp(40, 62),
        elbow = fp(41.5, 36), hand = fp(44, 48),
        chest = fp(51, 58), waist = fp(41.5, 36), hip = fp(44.5, 48),
        pelvis = fp(52, 58),
        knee = fp(40, 62), shin = fp(56, 63), ankle = fp(55, 88),
        foot = fp(62, 89.5), heel = fp(40, 62), toe = fp(57, 63),
        thigh = fp(56, 88), calf = fp(63, 89.5),
        top = fp(47.5, 26)
    )

    /** Seated on a chair, leaning forward ready to rise. */
    val chairSitReady = FigurePose(
        head = fp(46, 26), neck = fp(44.5, 34),
        shoulder = fp(40, 62),
        elbow = fp(44.5, 37), hand = fp(52, 44),
        chest = fp(62, 42), waist = fp(44.5, 37), hip = fp(52.5, 44),
        pelvis = fp(63, 42),
        knee = fp(40, 62), shin = fp(56, 63), ankle = fp(55, 88),
        foot = fp(62, 89.5), heel = fp(40, 62), toe = fp(57, 63),
        thigh = fp(56, 88), calf = fp(63, 89.5),
        top = fp(51.5, 27)
    )

    // ---- front-view poses ------------------------------------------------

    /** Neutral standing facing forward. */
    val frontStand = FigurePose(
        head = fp(50, 17), neck = fp(50, 25),
        shoulder = fp(50, 54),
        elbow = fp(59, 29), hand = fp(62, 42),
        chest = fp(62, 54), waist = fp(41, 29), hip = fp(38, 42),
        pelvis = fp(38, 54),
        knee = fp(55, 54), shin = fp(56, 72), ankle = fp(56, 88),
        foot = fp(59, 89.5), heel = fp(45, 54), toe = fp(44, 72),
        thigh = fp(44, 88), calf = fp(41, 89.5)
    )

    /** Front stand with the hands on the hips. */
    val frontHandsOnHips = frontStand.copy(
        hand = fp(67, 41), chest = fp(58, 52),
        hip = fp(33, 41), pelvis = fp(42, 52)
    )

    /** Seated, seen from the front. */
    val frontSeat = FigurePose(
        head = fp(50, 22), neck = fp(50, 30),
        shoulder = fp(50, 60),
        elbow = fp(59, 34), hand = fp(61, 46),
        chest = fp(47, 41), waist = fp(41, 34), hip = fp(39, 46),
        pelvis = fp(53, 41),
        knee = fp(55, 60), shin = fp(58, 65), ankle = fp(58, 86),
        foot = fp(61, 89.5), heel = fp(45, 60), toe = fp(42, 65),
        thigh = fp(42, 86), calf = fp(39, 89.5)
    )

    /** Seated from the front with the arms relaxed. */
    val frontSeatRelaxed = frontSeat.copy(
        hand = fp(62, 47), chest = fp(58, 60),
        hip = fp(38, 47), pelvis = fp(42, 60)
    )

    /** Front stand with the feet placed as when rising from a seat. */
    val frontStandFromSeat = frontStand.copy(
        shin = fp(57, 72), ankle = fp(58, 86), foot = fp(61, 89.5),
        toe = fp(43, 72), thigh = fp(42, 86), calf = fp(39, 89.5)
    )

    /** Front stand with the hands holding a rail. */
    val frontAtRail = frontStand.copy(
        hand = fp(61, 38), chest = fp(57, 45),
        hip = fp(39, 38), pelvis = fp(43, 45)
    )

    /** Front-view walking phase. */
    val walkFront = frontStand.copy(
        hand = fp(63, 41), chest = fp(64, 52),
        hip = fp(38, 40), pelvis = fp(40, 49),
        shin = fp(57, 69), ankle = fp(57, 83), foot = fp(60, 86)
    )

    /** Front stand with the weight shifted to one side. */
    val hipShift = frontStand.copy(
        head = fp(54, 17), neck = fp(54, 25),
        shoulder = fp(55, 54),
        elbow = fp(63, 29), hand = fp(69, 41),
        chest = fp(62, 52), waist = fp(45, 29), hip = fp(40, 42),
        pelvis = fp(48, 52),
        knee = fp(60, 54), shin = fp(61, 72), ankle = fp(61, 88),
        foot = fp(64, 89.5), heel = fp(50, 54), toe = fp(43, 72),
        thigh = fp(39, 88), calf = fp(36, 89.5)
    )
}

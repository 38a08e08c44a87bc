package com.zalleto.shared.figure

/** Canonical poses for the side and front views. */
object BasePoses {

    // ---- side-view poses -------------------------------------------------

    /** Neutral standing. */
    val sideStand = FigurePose(
        head = fp(51, 17), neck = fp(50, 25),
        pelvis = fp(50, 54),
        shN = fp(50, 28), elN = fp(50, 41),
        haN = fp(51, 53), shF = fp(50, 28), elF = fp(50.5, 41),
        haF = fp(51.5, 53),
        hipN = fp(50, 54), knN = fp(50, 72), anN = fp(49, 88),
        toN = fp(56, 89.5), hipF = fp(50, 54), knF = fp(51, 72),
        anF = fp(50, 88), toF = fp(57, 89.5),
        nose = fp(56.5, 18)
    )

    /** Side stand with the hands on a support. */
    val sideAtSupport = sideStand.copy(
        elN = fp(58, 40), haN = fp(68, 44.5),
        elF = fp(59, 40), haF = fp(69, 44.5)
    )

    /** Side stand with the pelvis pushed forward. */
    val pelvisForward = sideStand.copy(
        pelvis = fp(51.5, 54),
        elN = fp(44, 41), haN = fp(50, 51), elF = fp(44.5, 41),
        haF = fp(50.5, 51), hipN = fp(51.5, 54),
        hipF = fp(51.5, 54)
    )

    /** Side stand with the pelvis pushed back. */
    val pelvisBack = sideStand.copy(
        head = fp(52.5, 17.5), neck = fp(51, 25.5),
        pelvis = fp(48, 54.5),
        elN = fp(43, 41), haN = fp(47.5, 51),
        elF = fp(43.5, 41), haF = fp(48, 51),
        hipN = fp(48, 54.5),
        hipF = fp(48, 54.5), nose = fp(58, 19)
    )

    /** Standing up from a chair. */
    val standFromChair = FigurePose(
        head = fp(55, 17), neck = fp(54, 25),
        pelvis = fp(54, 54),
        shN = fp(54, 28), elN = fp(56, 41),
        haN = fp(58, 52), shF = fp(54, 28), elF = fp(56.5, 41),
        haF = fp(59, 52),
        hipN = fp(54, 54), knN = fp(55, 72), anN = fp(55, 88),
        toN = fp(62, 89.5), hipF = fp(54, 54), knF = fp(56, 72),
        anF = fp(56, 88), toF = fp(63, 89.5),
        nose = fp(60.5, 18)
    )

    /** Side-view walking stride. */
    val walkStride = sideStand.copy(
        elN = fp(46, 40), haN = fp(44, 51), elF = fp(55, 40),
        haF = fp(60, 49),
        knN = fp(56, 71), anN = fp(61, 86.5), toN = fp(68, 87),
        knF = fp(47, 72), anF = fp(40, 85), toF = fp(46, 89.5)
    )

    /** Seated on a chair. */
    val chairSit = FigurePose(
        head = fp(42, 25), neck = fp(41.5, 33),
        pelvis = fp(40, 62),
        shN = fp(41.5, 36), elN = fp(44, 48),
        haN = fp(51, 58), shF = fp(41.5, 36), elF = fp(44.5, 48),
        haF = fp(52, 58),
        hipN = fp(40, 62), knN = fp(56, 63), anN = fp(55, 88),
        toN = fp(62, 89.5), hipF = fp(40, 62), knF = fp(57, 63),
        anF = fp(56, 88), toF = fp(63, 89.5),
        nose = fp(47.5, 26)
    )

    /** Seated on a chair, leaning forward ready to rise. */
    val chairSitReady = FigurePose(
        head = fp(46, 26), neck = fp(44.5, 34),
        pelvis = fp(40, 62),
        shN = fp(44.5, 37), elN = fp(52, 44),
        haN = fp(62, 42), shF = fp(44.5, 37), elF = fp(52.5, 44),
        haF = fp(63, 42),
        hipN = fp(40, 62), knN = fp(56, 63), anN = fp(55, 88),
        toN = fp(62, 89.5), hipF = fp(40, 62), knF = fp(57, 63),
        anF = fp(56, 88), toF = fp(63, 89.5),
        nose = fp(51.5, 27)
    )

    // ---- front-view poses ------------------------------------------------

    /** Neutral standing facing forward. */
    val frontStand = FigurePose(
        head = fp(50, 17), neck = fp(50, 25),
        pelvis = fp(50, 54),
        shN = fp(59, 29), elN = fp(62, 42),
        haN = fp(62, 54), shF = fp(41, 29), elF = fp(38, 42),
        haF = fp(38, 54),
        hipN = fp(55, 54), knN = fp(56, 72), anN = fp(56, 88),
        toN = fp(59, 89.5), hipF = fp(45, 54), knF = fp(44, 72),
        anF = fp(44, 88), toF = fp(41, 89.5)
    )

    /** Front stand with the hands on the hips. */
    val frontHandsOnHips = frontStand.copy(
        elN = fp(67, 41), haN = fp(58, 52),
        elF = fp(33, 41), haF = fp(42, 52)
    )

    /** Seated, seen from the front. */
    val frontSeat = FigurePose(
        head = fp(50, 22), neck = fp(50, 30),
        pelvis = fp(50, 60),
        shN = fp(59, 34), elN = fp(61, 46),
        haN = fp(47, 41), shF = fp(41, 34), elF = fp(39, 46),
        haF = fp(53, 41),
        hipN = fp(55, 60), knN = fp(58, 65), anN = fp(58, 86),
        toN = fp(61, 89.5), hipF = fp(45, 60), knF = fp(42, 65),
        anF = fp(42, 86), toF = fp(39, 89.5)
    )

    /** Seated from the front with the arms relaxed. */
    val frontSeatRelaxed = frontSeat.copy(
        elN = fp(62, 47), haN = fp(58, 60),
        elF = fp(38, 47), haF = fp(42, 60)
    )

    /** Front stand with the feet placed as when rising from a seat. */
    val frontStandFromSeat = frontStand.copy(
        knN = fp(57, 72), anN = fp(58, 86), toN = fp(61, 89.5),
        knF = fp(43, 72), anF = fp(42, 86), toF = fp(39, 89.5)
    )

    /** Front stand with the hands holding a rail. */
    val frontAtRail = frontStand.copy(
        elN = fp(61, 38), haN = fp(57, 45),
        elF = fp(39, 38), haF = fp(43, 45)
    )

    /** Front-view walking phase. */
    val walkFront = frontStand.copy(
        elN = fp(63, 41), haN = fp(64, 52),
        elF = fp(38, 40), haF = fp(40, 49),
        knN = fp(57, 69), anN = fp(57, 83), toN = fp(60, 86)
    )

    /** Front stand with the weight shifted to one side. */
    val hipShift = frontStand.copy(
        head = fp(54, 17), neck = fp(54, 25),
        pelvis = fp(55, 54),
        shN = fp(63, 29), elN = fp(69, 41),
        haN = fp(62, 52), shF = fp(45, 29), elF = fp(40, 42),
        haF = fp(48, 52),
        hipN = fp(60, 54), knN = fp(61, 72), anN = fp(61, 88),
        toN = fp(64, 89.5), hipF = fp(50, 54), knF = fp(43, 72),
        anF = fp(39, 88), toF = fp(36, 89.5)
    )
}

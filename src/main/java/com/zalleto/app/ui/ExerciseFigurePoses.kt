/*
 * Builds a table of two-frame stick-figure animations, one per exercise key, out of FigurePose
 * values made with fp points. Private poses are either written point by point or made with copy
 * from BasePoses or from another pose here, so only the named points change and every other point
 * is inherited. exerciseFigures pairs each key with a MotionFigure holding a side view and a
 * second view, each built from two poses plus an optional FigureProp; the push and bridge entries
 * set a FigureAngle explicitly through FigureView. Each entry ends with an integer, except
 * heel_raise, which leaves it to MotionFigure's default. Top-level properties in one file start in
 * text order, so a pose must stay declared above every pose or map entry that reads it; for
 * example, cloudHands needs wideStanceShifted, which needs wideStanceFront.
 */
package com.zalleto.app.ui

import com.zalleto.shared.figure.BasePoses
import com.zalleto.shared.figure.FigureAngle
import com.zalleto.shared.figure.FigurePose
import com.zalleto.shared.figure.FigureProp
import com.zalleto.shared.figure.FigureView
import com.zalleto.shared.figure.MotionFigure
import com.zalleto.shared.figure.fp
import com.zalleto.shared.figure.frontView
import com.zalleto.shared.figure.mirrorX
import com.zalleto.shared.figure.raise
import com.zalleto.shared.figure.sideView
import com.zalleto.shared.figure.sink
import com.zalleto.shared.figure.swapSides

/**
 * 各动作演示图的关键姿态：每个动作一组侧视与正视（或背视/头端视）的两帧，
 * 由基础姿态派生或逐点手绘。
 */

/** 原地踏步（侧视）：近侧抬膝，双臂前后摆。 */
private val marchInPlace = with(BasePoses) {
    // Inside with(BasePoses), sideStand resolves to the BasePoses member without a prefix, and the
    // block's value is this copy. The arms change, and on the leg only knN, anN and toN change, so
    // head, trunk and the whole F-side leg keep sideStand's points. This one pose is the only
    // hand-placed frame for the warm side view; its second frame is this pose passed through
    // swapSides. Any leg change made here therefore shows up in both frames of that animation.
    sideStand.copy(
        elN   = fp(46, 40), haN  = fp(44, 51),
        elF   = fp(56, 39),
        haF   = fp(62, 46),
        knN   = fp(59, 65), anN = fp(56, 79), toN = fp(63, 80.5),
    )
}

/** 仰卧屈膝（脚掌贴地），侧视。 */
private val supine = FigurePose(
    head  = fp(18, 84), neck = fp(25, 85), pelvis = fp(52, 85),
    shN   = fp(27, 85), elN  = fp(38, 87), haN    = fp(48, 87.5),
    shF   = fp(27, 85), elF  = fp(38.5, 87),
    haF   = fp(49, 87.5),
    hipN  = fp(52, 85),
    knN   = fp(68, 68), anN  = fp(76, 87),
    toN   = fp(83, 88.5), hipF = fp(52, 85),
    knF   = fp(69, 68), anF  = fp(77, 87),
    toF   = fp(84, 88.5), nose = fp(18.5, 78),
)

/** 四点跪撑，侧视。 */
private val allFours = FigurePose(
    head  = fp(71, 54), neck = fp(64, 57), pelvis = fp(36, 58),
    shN   = fp(62, 58), elN  = fp(62, 73), haN    = fp(62, 88),
    shF   = fp(62, 58), elF  = fp(63, 73),
    haF   = fp(63, 88),
    hipN  = fp(36, 58),
    knN   = fp(36, 87), anN  = fp(22, 88),
    toN   = fp(17, 89), hipF = fp(36, 58),
    knF   = fp(37, 87), anF  = fp(23, 88),
    toF   = fp(18, 89), nose = fp(76.5, 56),
)

/** 面墙站立、双手前伸按墙，侧视。 */
private val wallLean = FigurePose(
    head  = fp(54, 19), neck = fp(52, 27), pelvis = fp(46, 55),
    shN   = fp(52, 30), elN  = fp(64, 33), haN    = fp(78, 34),
    shF   = fp(52, 30), elF  = fp(64.5, 34),
    haF   = fp(78, 36),
    hipN  = fp(46, 55),
    knN   = fp(43, 72), anN  = fp(40, 88),
    toN   = fp(47, 89.5), hipF = fp(46, 55),
    knF   = fp(44, 72), anF  = fp(41, 88),
    toF   = fp(48, 89.5), nose = fp(59.5, 20),
)

/** 弓步，重心在后，侧视。 */
private val bowStanceBack = FigurePose(
    head  = fp(47, 20), neck = fp(46, 28), pelvis = fp(46, 58),
    shN   = fp(46, 31), elN  = fp(52, 42), haN    = fp(56, 36),
    shF   = fp(46, 31), elF  = fp(52, 46),
    haF   = fp(56, 50),
    hipN  = fp(46, 58),
    knN   = fp(55, 73), anN  = fp(62, 88),
    toN   = fp(69, 89.5), hipF = fp(46, 58),
    knF   = fp(43, 73), anF  = fp(38, 88),
    toF   = fp(44, 89.5), nose = fp(52.5, 21),
)

/** 弓步，重心前移，前膝屈。 */
private val bowStanceFront = bowStanceBack.copy(
    head = fp(55, 20), neck = fp(54, 28),
    pelvis = fp(54, 58), shN = fp(54, 31),
    shF = fp(54, 31), hipN = fp(54, 58),
    knN = fp(62, 72),
    hipF = fp(54, 58),
    knF = fp(46, 72),
    nose = fp(60.5, 21),
)

/** 侧立微屈膝（身体略降）。 */
private val sideSoftKnees = with(BasePoses) {
    // Only the ankles and toes on both sides are left out of this copy, so they keep sideStand's
    // points while everything above them is placed again. As in the other side poses, pelvis, hipN
    // and hipF all share one point (49, 56), and shN and shF share (50, 30). A change to pelvis
    // needs the same change to both hips, or the joints will come apart. tai_wuji,
    // tai_commencement, tai_crane and tai_cloud all copy this pose again, mostly to move the arms.
    // In tai_crane the F-side leg is also moved, so those entries take their trunk and knees from
    // the values here.
    sideStand.copy(
        head  = fp(51, 19), neck = fp(50, 27), pelvis = fp(49, 56),
        shN   = fp(50, 30), elN  = fp(50, 43), haN    = fp(51, 55),
        shF   = fp(50, 30), elF  = fp(50.5, 43),
        haF   = fp(51.5, 55),
        hipN  = fp(49, 56),
        knN   = fp(52.5, 73),
        hipF  = fp(49, 56),
        knF   = fp(53.5, 73),
        nose  = fp(56.5, 20),
    )
}

/** 原地踏步（正视）：近侧抬膝，双臂摆动。 */
private val marchFront = with(BasePoses) {
    // The front-view partner of marchInPlace. The warm entry makes its second frame with mirrorX
    // on this pose, not with swapSides as the side view does. Here the N-side and F-side x values
    // are not mirror pairs about 50: elN 63 with elF 37 sum to 100, but haN 65 with haF 41 sum to
    // 106. Only the N-side leg moves, so the mirrored copy is what gives the other leg its turn.
    frontStand.copy(
        elN   = fp(63, 41), haN  = fp(65, 52),
        elF   = fp(37, 39),
        haF   = fp(41, 46),
        knN   = fp(57, 64), anN = fp(57, 78),
        toN   = fp(60, 81),
    )
}

/** 背对观者、双手按墙。 */
private val wallLeanBack = with(BasePoses) {
    // Only the four arm points change here; the trunk and legs stay as in frontStand. The pairs
    // mirror each other about x = 50: 63 with 37, and 62 with 38. In the push entry this pose is
    // the first frame of a FigureView with WALL_BACK and FigureAngle.BACK. That entry's second
    // frame moves head, neck, shoulders and elbows but not haN or haF. The hands therefore stay at
    // (62, 29) and (38, 29) in both frames, so any change to the hands here moves them in both
    // frames of the push view.
    frontStand.copy(
        elN = fp(63, 37), haN = fp(62, 29),
        elF = fp(37, 37), haF = fp(38, 29),
    )
}

/** 仰卧屈膝，从头端看。 */
private val supineFromHead = FigurePose(
    head  = fp(50, 84), neck = fp(50, 79.5), pelvis = fp(50, 64),
    shN   = fp(61, 80), elN  = fp(69, 72), haN    = fp(68, 62),
    shF   = fp(39, 80), elF  = fp(31, 72),
    haF   = fp(32, 62),
    hipN  = fp(56, 64),
    knN   = fp(58, 44), anN  = fp(58, 56),
    toN   = fp(59, 50), hipF = fp(44, 64),
    knF   = fp(42, 44), anF  = fp(42, 56),
    toF   = fp(41, 50),
)

/** 四点跪撑，正视。 */
private val allFoursFront = FigurePose(
    head  = fp(50, 52), neck = fp(50, 57),
    pelvis = fp(50, 61), shN = fp(58, 59),
    elN   = fp(58, 74), haN  = fp(58, 88),
    shF   = fp(42, 59), elF  = fp(42, 74),
    haF   = fp(42, 88), hipN = fp(55, 61),
    knN   = fp(55, 86), anN  = fp(55, 89),
    toN   = fp(56, 90), hipF = fp(45, 61),
    knF   = fp(45, 86), anF  = fp(45, 89),
    toF   = fp(44, 90),
)

/** 开立宽步，正视。 */
private val wideStanceFront = FigurePose(
    head  = fp(50, 19), neck = fp(50, 27),
    pelvis = fp(50, 56), shN = fp(59, 31),
    elN   = fp(63, 41), haN  = fp(54, 37),
    shF   = fp(41, 31), elF  = fp(38, 44),
    haF   = fp(48, 49), hipN = fp(55, 56),
    knN   = fp(60, 73), anN  = fp(63, 88),
    toN   = fp(66, 89.5), hipF = fp(45, 56),
    knF   = fp(40, 73), anF  = fp(37, 88),
    toF   = fp(34, 89.5),
)

/** 开立宽步，重心移向近侧。 */
private val wideStanceShifted = wideStanceFront.copy(
    head = fp(54, 19), neck = fp(54, 27),
    pelvis = fp(54, 56), shN = fp(63, 31),
    shF = fp(45, 31), hipN = fp(59, 56),
    knN = fp(62, 73),
    hipF = fp(49, 56),
    knF = fp(42, 73),
)

/** 云手：一手高、一手低。 */
private val cloudHands = wideStanceShifted.copy(
    elN = fp(70, 38), haN = fp(64, 27),
    elF = fp(42, 44), haF = fp(52, 50),
)

/** 动作 key → 演示动画（侧视与正视各两帧）。 */
val exerciseFigures: Map<String, MotionFigure> = mapOf(
    // 原地踏步：两侧交替抬膝。
    "warm" to MotionFigure(
        side = sideView(
            marchInPlace,
            marchInPlace.swapSides(),
        ),
        second = frontView(
            marchFront,
            marchFront.mirrorX(),   // 换另一侧腿
        ),
        750,
    ),
    // 坐站起：侧视椅上起身；正视凳上起身。
    "squat" to MotionFigure(
        side = sideView(BasePoses.chairSitReady, BasePoses.standFromChair, FigureProp.CHAIR),
        second = frontView(
            with(BasePoses) {
                // The with(BasePoses) block lets frontSeat resolve unqualified and returns this
                // copy as the first frame of the squat front view. Its second frame is
                // BasePoses.frontStandFromSeat, and both frames are shown with
                // FigureProp.SEAT_FRONT. The arm points mirror each other about x = 50: elN 61
                // with elF 39, and haN 54 with haF 46, each pair summing to 100. Keeping that sum
                // keeps the seated arms symmetric. The side view of the same entry uses two
                // BasePoses poses with CHAIR unchanged, and both views share the entry's 2200.
                frontSeat.copy(
                    elN = fp(61, 45), haN = fp(54, 47),
                    elF = fp(39, 45), haF = fp(46, 47),
                )
            },
            BasePoses.frontStandFromSeat,
            FigureProp.SEAT_FRONT,
        ),
        2200,
    ),
    // 推墙：侧视屈臂靠近墙面；背视双手按墙屈肘。
    "push" to MotionFigure(
        side = sideView(
            wallLean,
            wallLean.copy(
                head   = fp(62, 21.5),
                neck   = fp(59, 29),
                pelvis = fp(49, 56),
                shN    = fp(59, 32),
                elN    = fp(66, 43),
                shF    = fp(59, 32),
                elF    = fp(66.5, 44),
                hipN   = fp(49, 56),
                knN    = fp(44.5, 72),
                hipF   = fp(49, 56),
                knF    = fp(45.5, 72),
                nose   = fp(67.5, 22.5),
            ),
            FigureProp.WALL,
        ),
        second = FigureView(
            wallLeanBack,
            wallLeanBack.copy(
                head = fp(50, 18.5), neck = fp(50, 26.5),
                shN = fp(59, 30.5), elN = fp(68, 40),
                shF = fp(41, 30.5), elF = fp(32, 40),
            ),
            FigureProp.WALL_BACK,
            FigureAngle.BACK,
        ),
        2000,
    ),
    // 臀桥：仰卧屈膝抬起骨盆；头端视同。
    "bridge" to MotionFigure(
        side = sideView(
            supine,
            supine.copy(
                pelvis = fp(52, 72),
                hipN   = fp(52, 72),
                knN    = fp(68, 67),
                hipF   = fp(52, 72),
                knF    = fp(69, 67),
            ),
            FigureProp.MAT,
        ),
        second = FigureView(
            supineFromHead,
            supineFromHead.copy(
                pelvis = fp(50, 54), hipN = fp(56, 54),
                knN    = fp(58, 41), hipF = fp(44, 54),
                knF    = fp(42, 41),
            ),
            FigureProp.MAT,
            FigureAngle.HEAD_END,
        ),
        2200,
    ),
    // 鸟狗式：四点跪撑，一侧手臂前伸、对侧腿后伸。
    "bird" to MotionFigure(
        side = sideView(
            allFours,
            allFours.copy(
                elN = fp(74, 56.5), haN = fp(86, 55),
                knF = fp(22, 58.5), anF = fp(9, 58),
                toF = fp(6, 61),
            ),
            FigureProp.MAT,
        ),
        second = frontView(
            allFoursFront,
            allFoursFront.copy(
                elN = fp(61, 61), haN = fp(63, 63),
                knF = fp(44, 66), anF = fp(44, 63),
                toF = fp(43, 61),
            ),
            FigureProp.MAT,
        ),
        2200,
    ),
    // 放松呼吸：站立，双臂随吸气上举。
    "cool" to MotionFigure(
        side = sideView(
            BasePoses.sideStand,
            BasePoses.sideStand.copy(
                elN = fp(51, 28),
                haN = fp(52, 16),
                elF = fp(51.5, 28),
                haF = fp(52.5, 17),
            ),
            FigureProp.BREATH,
        ),
        second = frontView(
            BasePoses.frontStand,
            BasePoses.frontStand.copy(
                elN = fp(71, 28),
                haN = fp(81, 20),
                elF = fp(29, 28),
                haF = fp(19, 20),
            ),
            FigureProp.BREATH,
        ),
        3200,
    ),
    // 步行：两侧交替迈步。
    "walk" to MotionFigure(
        side = sideView(
            BasePoses.walkStride,
            BasePoses.walkStride.swapSides(),
        ),
        second = frontView(
            BasePoses.walkFront,
            BasePoses.walkFront.mirrorX(),
        ),
        800,
    ),
    // 髋部活动：侧视骨盆前后倾；正视左右移髋。
    "mobility" to MotionFigure(
        side = sideView(BasePoses.pelvisForward, BasePoses.pelvisBack),
        second = frontView(
            BasePoses.hipShift,
            BasePoses.hipShift.mirrorX(),
        ),
        2200,
    ),
    // 扶物单腿站：抬起近侧腿。
    "balance" to MotionFigure(
        side = sideView(
            BasePoses.sideAtSupport,
            BasePoses.sideAtSupport.copy(
                knN = fp(57, 68), anN = fp(53, 82), toN = fp(60, 83.5),
            ),
            FigureProp.SUPPORT,
        ),
        second = frontView(
            BasePoses.frontAtRail,
            BasePoses.frontAtRail.copy(
                head = fp(48, 17), neck = fp(48, 25), pelvis = fp(48, 54),
                shN = fp(57, 29), shF = fp(39, 29),
                hipN = fp(53, 54), knN = fp(56, 68), anN = fp(56, 82), toN = fp(59, 85),
                hipF = fp(43, 54), knF = fp(43, 72),
            ),
            FigureProp.RAIL_FRONT,
        ),
        2200,
    ),
    // 提踵：整体上抬，双手仍停在扶手原处。
    "heel_raise" to MotionFigure(
        side = sideView(
            BasePoses.sideAtSupport,
            BasePoses.sideAtSupport.raise(4.0f).copy(
                haN = BasePoses.sideAtSupport.haN,
                haF = BasePoses.sideAtSupport.haF,
            ),
            FigureProp.SUPPORT,
        ),
        second = frontView(
            BasePoses.frontAtRail,
            BasePoses.frontAtRail.raise(4.0f).copy(
                haN = BasePoses.frontAtRail.haN,
                haF = BasePoses.frontAtRail.haF,
            ),
            FigureProp.RAIL_FRONT,
        ),
    ),
    // 坐姿伸膝：小腿前伸抬起。
    "knee_extension" to MotionFigure(
        side = sideView(
            BasePoses.chairSit,
            BasePoses.chairSit.copy(
                anN = fp(73, 65), toN = fp(76, 58.5),
            ),
            FigureProp.CHAIR,
        ),
        second = frontView(
            BasePoses.frontSeatRelaxed,
            BasePoses.frontSeatRelaxed.copy(
                anN = fp(58.5, 71), toN = fp(59, 64),
            ),
            FigureProp.SEAT_FRONT,
        ),
        1800,
    ),
    // 扶物侧抬腿：远侧腿向外抬。
    "hip_abduction" to MotionFigure(
        side = sideView(
            BasePoses.sideAtSupport,
            BasePoses.sideAtSupport.copy(
                knF = fp(51, 71), anF = fp(50, 84), toF = fp(57, 85.5),
            ),
            FigureProp.SUPPORT,
        ),
        second = frontView(
            BasePoses.frontAtRail,
            BasePoses.frontAtRail.copy(
                knF = fp(38, 71), anF = fp(31, 85), toF = fp(27, 86.5),
            ),
            FigureProp.RAIL_FRONT,
        ),
        1800,
    ),
    // 坐姿踏步：两腿交替抬膝。
    "seated_march" to MotionFigure(
        side = sideView(
            BasePoses.chairSit.copy(
                knN = fp(56, 56), anN = fp(57, 80), toN = fp(64, 81.5),
            ),
            BasePoses.chairSit.copy(
                knF = fp(57, 56), anF = fp(58, 80), toF = fp(65, 81.5),
            ),
            FigureProp.CHAIR,
        ),
        second = frontView(
            BasePoses.frontSeatRelaxed.copy(
                haN = fp(58, 55),
                knN = fp(58, 59), anN = fp(58, 79), toN = fp(61, 82.5),
            ),
            BasePoses.frontSeatRelaxed.copy(
                haF = fp(42, 55),
                knF = fp(42, 59), anF = fp(42, 79), toF = fp(39, 82.5),
            ),
            FigureProp.SEAT_FRONT,
        ),
        1000,
    ),

    // ── 太极段 ──────────
    // 无极桩：站立，微屈膝下沉。
    "tai_wuji" to MotionFigure(
        side = sideView(BasePoses.sideStand, sideSoftKnees, FigureProp.BREATH),
        second = frontView(BasePoses.frontStand, BasePoses.frontStand.sink(2.0f), FigureProp.BREATH),
        3200,
    ),
    // 开合：两臂前抬；正视双臂向外分展。
    "tai_opening" to MotionFigure(
        side = sideView(
            BasePoses.sideStand,
            BasePoses.sideStand.copy(
                elN = fp(59, 36), haN = fp(70, 31),
                elF = fp(59.5, 37), haF = fp(70.5, 33),
            ),
        ),
        second = frontView(
            BasePoses.frontStand,
            BasePoses.frontStand.copy(
                elN = fp(61, 39), haN = fp(60, 32),
                elF = fp(39, 39), haF = fp(40, 32),
            ),
        ),
        2800,
    ),
    // 起势：两臂由腹前抬至胸前，同时微屈膝。
    "tai_commencement" to MotionFigure(
        side = sideView(
            BasePoses.sideStand.copy(
                elN = fp(53, 41), haN = fp(58, 51),
                elF = fp(53.5, 41), haF = fp(58.5, 52),
            ),
            sideSoftKnees.copy(
                elN = fp(57, 39), haN = fp(63, 34),
                elF = fp(57.5, 39), haF = fp(63.5, 35),
            ),
        ),
        second = frontView(
            BasePoses.frontStand.copy(
                elN = fp(62, 42), haN = fp(55, 52),
                elF = fp(38, 42), haF = fp(45, 52),
            ),
            BasePoses.frontStand.sink(2.0f).copy(
                elN = fp(65, 37), haN = fp(57, 33),
                elF = fp(35, 37), haF = fp(43, 33),
            ),
        ),
        2800,
    ),
    // 弓步推掌：重心由后移前，手臂前推。
    "tai_horse" to MotionFigure(
        side = sideView(
            bowStanceBack,
            bowStanceFront.copy(
                elN = fp(63, 38), haN = fp(72, 31),
                elF = fp(52, 44), haF = fp(47, 54),
            ),
        ),
        second = frontView(
            wideStanceFront,
            wideStanceShifted.copy(
                elN = fp(69, 38), haN = fp(72, 30),
                elF = fp(40, 44), haF = fp(38, 55),
            ),
        ),
        2800,
    ),
    // 白鹤亮翅：一手上举、一手下按，提起远侧脚跟。
    "tai_crane" to MotionFigure(
        side = sideView(
            BasePoses.sideStand,
            sideSoftKnees.copy(
                elN = fp(55, 29), haN = fp(58, 17),
                elF = fp(48, 43), haF = fp(46, 55),
                knF = fp(55, 72), anF = fp(57, 86), toF = fp(63, 89),
            ),
        ),
        second = frontView(
            BasePoses.frontStand,
            BasePoses.frontStand.sink(2.0f).copy(
                elN = fp(68, 27), haN = fp(71, 15),
                elF = fp(37, 44), haF = fp(33, 56),
                anF = fp(45, 87), toF = fp(43, 89.5),
            ),
        ),
        2800,
    ),
    // 搂膝拗步：弓步中一手前推、一手下搂。
    "tai_brush" to MotionFigure(
        side = sideView(
            bowStanceBack.copy(
                elN = fp(42, 37), haN = fp(49, 28),
                elF = fp(54, 42), haF = fp(61, 46),
            ),
            bowStanceFront.copy(
                elN = fp(63, 36), haN = fp(74, 33),
                elF = fp(56, 45), haF = fp(59, 57),
            ),
        ),
        second = frontView(
            wideStanceFront.copy(
                elN = fp(67, 35), haN = fp(63, 25),
                elF = fp(40, 42), haF = fp(47, 47),
            ),
            wideStanceShifted.copy(
                elN = fp(66, 39), haN = fp(61, 33),
                elF = fp(40, 45), haF = fp(38, 57),
            ),
        ),
        2800,
    ),
    // 云手：两手上下交换；正视左右镜像往返。
    "tai_cloud" to MotionFigure(
        side = sideView(
            sideSoftKnees.copy(
                elN = fp(56, 39), haN = fp(60, 29),
                elF = fp(55, 45), haF = fp(59, 52),
            ),
            sideSoftKnees.copy(
                elN = fp(55, 45), haN = fp(59, 52),
                elF = fp(56, 39), haF = fp(60, 29),
            ),
        ),
        second = frontView(
            cloudHands,
            cloudHands.mirrorX(),
        ),
        3000,
    ),
    // 收势：两臂由体侧收回腹前。
    "tai_closing" to MotionFigure(
        side = sideView(
            BasePoses.sideStand.copy(
                elN = fp(50, 38), haN = fp(51, 46),
                elF = fp(50.5, 38), haF = fp(51.5, 46.5),
            ),
            BasePoses.sideStand.copy(
                elN = fp(53, 41), haN = fp(58, 51),
                elF = fp(53.5, 41), haF = fp(58.5, 52),
            ),
        ),
        second = frontView(
            BasePoses.frontStand.copy(
                elN = fp(70, 40), haN = fp(79, 46),
                elF = fp(30, 40), haF = fp(21, 46),
            ),
            BasePoses.frontStand.copy(
                elN = fp(62, 43), haN = fp(53, 52),
                elF = fp(38, 43), haF = fp(47, 52),
            ),
        ),
        2800,
    ),
)

/*
 * Tests the exercise figures and the pose helpers on a canvas where mirroring maps x to 100 - x
 * and y grows downwards. It checks per-figure invariants over exerciseFigures, then lerpPose,
 * raise, sink, mirrorX, swapSides and the localized angle labels.
 */
package com.zalleto.shared.figure

import com.zalleto.app.ui.exerciseFigures
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class FigurePoseTest {
    private val stand = BasePoses.sideStand

    @Test
    fun warmFigureStepsEachLegInTurn() {
        val f = exerciseFigures.getValue("warm")
        assertEquals(750, f.periodMs)
        assertTrue(f.views.all { it.moves })
        // Side: the second frame lifts the other leg; front: mirrored about x 50.
        assertEquals(f.side.a.knN, f.side.b.knF)
        assertEquals(f.side.a.shN, f.side.b.shN)
        assertEquals(fp(43, 64), f.second.b.knF)
        assertEquals(FigureAngle.FRONT, f.second.angle)
        assertEquals(FigureAngle.BACK, exerciseFigures.getValue("push").second.angle)
    }

    @Test
    fun everyFigureKeepsHipsOnPelvisInSideAndNearSideRightInSecondView() {
        for ((key, f) in exerciseFigures) {
            for (p in listOf(f.side.a, f.side.b)) {
                assertEquals(key, p.pelvis, p.hipN)
                assertEquals(key, p.pelvis, p.hipF)
            }
            for (p in listOf(f.second.a, f.second.b)) {
                assertTrue(key, p.shN.x > p.shF.x && p.hipN.x > p.hipF.x)
            }
        }
    }

    @Test
    fun lerpPoseMixesPointsAndKeepsNoseOnlyWhenBothHaveOne() {
        val b = stand.copy(head = fp(61, 27))
        val mid = lerpPose(stand, b, 0.5f)
        // The stand's head is at (51, 17), so halfway to (61, 27) gives (56, 22); the nose stays
        // because both poses have one.
        assertEquals(fp(56, 22), mid.head)
        assertEquals(stand.nose, mid.nose)
        assertEquals(stand, lerpPose(stand, b, 0f))
        assertNull(lerpPose(stand, stand.copy(nose = null), 0.5f).nose)
    }

    @Test
    fun raiseAndSinkMoveTheBodyButKeepTheFeet() {
        // raise(4) lifts the head by 4, from y 17 to 13, and the ankle to (49, 84), while the toe
        // point stays.
        val up = stand.raise(4f)
        assertEquals(fp(51, 13), up.head)
        assertEquals(stand.toN, up.toN)
        assertEquals(fp(49, 84), up.anN)

        val down = stand.sink(4f)
        // sink(4) lowers the hip to y 58 and spreads the knees to x 51.5 and 49.5 at y 74, keeping
        // ankles and nose where they were.
        assertEquals(fp(50, 58), down.hipN)
        assertEquals(fp(51.5, 74), down.knN)
        assertEquals(fp(49.5, 74), down.knF)
        assertEquals(stand.anN, down.anN)
        assertEquals(stand.nose, down.nose)
    }

    @Test
    fun mirrorAndSwapExchangeNearAndFarSides() {
        val front = BasePoses.frontStand
        val m = front.mirrorX()
        assertEquals(fp(100 - front.haF.x, front.haF.y), m.haN)
        assertEquals(fp(100 - front.head.x, front.head.y), m.head)
        assertEquals(front, m.mirrorX())

        val s = BasePoses.walkStride.swapSides()
        assertEquals(BasePoses.walkStride.haF, s.haN)
        assertEquals(BasePoses.walkStride.toN, s.toF)
        // swapSides exchanges hands and toes between the sides but leaves shoulders and hips in
        // place.
        assertEquals(BasePoses.walkStride.shN, s.shN)
        assertEquals(BasePoses.walkStride.hipF, s.hipF)
    }

    @Test
    fun angleLabelFollowsLanguageCode() {
        assertEquals("From behind", figureAngleLabel(FigureAngle.BACK, "EN"))
        assertEquals("Сбоку", figureAngleLabel(FigureAngle.SIDE, "RU"))
        assertEquals("Vorne", figureAngleLabel(FigureAngle.FRONT, "DE"))
    }
}

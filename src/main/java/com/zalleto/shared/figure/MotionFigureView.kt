/*
 * Draws an animated stick figure, one square panel per view, each moving back and forth between
 * two poses. MotionFigureView builds one reversing 0‥1 value t from figure.periodMs and gives the
 * same t to every panel's Canvas, so all views move together. drawFigureView maps a 100×100 stage
 * onto the panel, draws the ground, calls drawProp for the prop behind the figure, then draws the
 * pose from lerpPose back to front. An angle label from figureAngleLabel sits over each panel's
 * top-start corner.
 */
package com.zalleto.shared.figure

import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.dp

/** Figure colors: skin, far limbs, vest, prop, ground. */
private val figureSkin = Color(0xFFF3F7FC)
/**
 * Far limbs use this darker tone so the side turned away reads as being behind the near side; flat
 * views use figureSkin for them instead.
 */
private val figureFar = Color(0xFF8FA9C4)
private val figureVest = Color(0xFFFF9A18)
private val figureProp = Color(0xFF55C9F2)
private val figureGround = Color(0xFF6F8CAA)

/**
 * Renders a [MotionFigure]: its views are drawn side by side, each looping
 * between its two poses, with the view's prop drawn behind the figure.
 */
@Composable
fun MotionFigureView(
    figure: MotionFigure,
    description: String,
    lang: String,
    modifier: Modifier = Modifier,
) {
    // The transition is remembered across recompositions, so recomposing does not restart the
    // loop; the single t it yields drives both the pose blend and the breath rings.
    val transition = rememberInfiniteTransition(label = "motionFigure")
    // 0→1→0 between the two poses, so the loop is seamless.
    val t by transition.animateFloat(
        initialValue = 0f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(
            animation = tween(figure.periodMs, easing = FastOutSlowInEasing),
            repeatMode = RepeatMode.Reverse,
        ),
        label = "pose",
    )

    // BoxWithConstraints exposes maxWidth, maxHeight and constraints, which are used to size the
    // panels; the semantics description covers the whole group of panels.
    BoxWithConstraints(
        modifier = modifier.semantics { contentDescription = description },
        contentAlignment = Alignment.Center,
    ) {
        // The gap is subtracted once before halving, so two panels plus one gap fill the width
        // exactly.
        val gap = 8.dp
        // Available after the gap; never let the panel overflow either axis.
        val byWidth = (maxWidth - gap) / 2
        // Example: maxWidth 400dp gives byWidth 196dp; with a bounded maxHeight of 150dp the panel
        // is 150dp, and with unbounded height the 250dp cap is used, giving 196dp.
        val panel = minOf(byWidth, if (constraints.maxHeight != Constraints.Infinity) maxHeight else 250.dp)
        Row(
            horizontalArrangement = Arrangement.spacedBy(gap),
        ) {
            // Every view gets the same panel size and reads the same t, so their poses stay in
            // step.
            figure.views.forEach { view ->
                Box(
                    modifier = Modifier
                        .size(panel)
                        .clip(RoundedCornerShape(16.dp))
                        .background(
                            Brush.verticalGradient(
                                listOf(Color(0xFF123A61), Color(0xFF081D35)),
                            ),
                        ),
                ) {
                    // The Canvas fills the square panel, so drawFigureView sees a size equal to
                    // panel in pixels.
                    Canvas(modifier = Modifier.fillMaxSize()) {
                        drawFigureView(view, t)
                    }
                    // Angle label in the top-start corner.
                    Text(
                        text = figureAngleLabel(view.angle, lang),
                        modifier = Modifier
                            .align(Alignment.TopStart)
                            .padding(6.dp)
                            .clip(RoundedCornerShape(8.dp))
                            .background(Color(0x99081D35))
                            .padding(horizontal = 7.dp, vertical = 2.dp),
                        color = figureSkin,
                        fontWeight = FontWeight.Bold,
                        style = MaterialTheme.typography.labelSmall,
                    )
                }
            }
        }
    }
}

/**
 * Draws in layers, with each later call painting over the earlier ones: ground, prop, far leg, far
 * arm (non-flat), torso, head, near leg, far arm (flat), near arm.
 */
private fun DrawScope.drawFigureView(view: FigureView, t: Float) {
    // Square stage fitted to the panel: shortest edge defines the scale, centered.
    val unit = size.minDimension / 100f
    // Any spare space on the longer axis is split evenly on both sides; for a 300×200 px canvas,
    // unit is 2, left is 50 and top is 0.
    val left = (size.width - 100f * unit) / 2f
    val top = (size.height - 100f * unit) / 2f
    // Maps stage coordinates (0‥100 on each axis) to pixels, so every shape below is written in
    // stage units.
    fun px(x: Float, y: Float) = Offset(left + x * unit, top + y * unit)
    // Stroke width is in stage units and is scaled by unit, so limbs thicken as the panel grows.
    fun bone(ax: Float, ay: Float, bx: Float, by: Float, color: Color, w: Float) {
        drawLine(
            color = color,
            start = px(ax, ay),
            end = px(bx, by),
            strokeWidth = w * unit,
            cap = StrokeCap.Round,
        )
    }

    // Ground line.
    drawLine(
        figureGround.copy(alpha = 0.55f), px(6f, 91.5f), px(94f, 91.5f), 1.2f * unit, StrokeCap.Round,
    )

    // Prop behind the figure: static shapes in stage units, breath rings animated.
    drawProp(view.prop, t, unit, ::px)

    // At t = 0 the pose is view.a and at t = 1 it is view.b; the Reverse repeat mode walks t back
    // down again.
    val p = lerpPose(view.a, view.b, t)
    // In a flat view neither side is behind, so far limbs take the skin color.
    val farLimbColor = if (view.flat) figureSkin else figureFar

    // Far leg.
    bone(p.hipF.x, p.hipF.y, p.knF.x, p.knF.y, farLimbColor, 4.6f)
    bone(p.knF.x, p.knF.y, p.anF.x, p.anF.y, farLimbColor, 4.2f)
    bone(p.anF.x, p.anF.y, p.toF.x, p.toF.y, farLimbColor, 3.6f)

    // Far arm, drawn behind the torso unless the view is flat.
    if (!view.flat) {
        // The far arm is drawn here, before the torso, so the vest covers where the arm meets the
        // body.
        bone(p.shF.x, p.shF.y, p.elF.x, p.elF.y, farLimbColor, 4.6f)
        bone(p.elF.x, p.elF.y, p.haF.x, p.haF.y, farLimbColor, 4.2f)
        drawCircle(farLimbColor, radius = 2.5f * unit, center = px(p.haF.x, p.haF.y))
    }

    // Torso (vest quad).
    val torso = Path().apply {
        // The corners are visited in order around the quad (near shoulder, far shoulder, far hip,
        // near hip), so the path outlines the torso without its edges crossing.
        moveTo(px(p.shN.x, p.shN.y).x, px(p.shN.x, p.shN.y).y)
        lineTo(px(p.shF.x, p.shF.y).x, px(p.shF.x, p.shF.y).y)
        lineTo(px(p.hipF.x, p.hipF.y).x, px(p.hipF.x, p.hipF.y).y)
        lineTo(px(p.hipN.x, p.hipN.y).x, px(p.hipN.x, p.hipN.y).y)
        close()
    }
    // The fill is followed by a wide round-joined stroke of the same path in the same color, which
    // widens the torso and rounds its corners; the stroke is thinner in flat views.
    drawPath(torso, figureVest)
    // Torso outline: a round-joined widened stroke in the vest color.
    drawPath(
        torso,
        figureVest,
        style = Stroke(
            width = (if (view.flat) 3.6f else 8.5f) * unit,
            cap = StrokeCap.Round,
            join = StrokeJoin.Round,
        ),
    )

    // Neck, nose, head.
    bone(p.neck.x, p.neck.y, p.head.x, p.head.y, figureSkin, 3.4f)
    // The nose dot is drawn only when the pose supplies one.
    p.nose?.let { n ->
        drawCircle(figureSkin, radius = 1.6f * unit, center = px(n.x, n.y))
    }
    // The head is drawn after the neck line, so the end of the neck is hidden under it.
    drawCircle(figureSkin, radius = 5.6f * unit, center = px(p.head.x, p.head.y))

    // Near leg.
    bone(p.hipN.x, p.hipN.y, p.knN.x, p.knN.y, figureSkin, 4.6f)
    bone(p.knN.x, p.knN.y, p.anN.x, p.anN.y, figureSkin, 4.2f)
    bone(p.anN.x, p.anN.y, p.toN.x, p.toN.y, figureSkin, 3.6f)

    // Flat view: far arm in skin tone, in front of the torso.
    if (view.flat) {
        // In flat views the far arm is drawn here, after the torso and near leg, so it appears in
        // front of them like the near arm.
        bone(p.shF.x, p.shF.y, p.elF.x, p.elF.y, figureSkin, 4.6f)
        bone(p.elF.x, p.elF.y, p.haF.x, p.haF.y, figureSkin, 4.2f)
        drawCircle(figureSkin, radius = 2.5f * unit, center = px(p.haF.x, p.haF.y))
    }

    // Near arm (in front of the torso).
    bone(p.shN.x, p.shN.y, p.elN.x, p.elN.y, figureSkin, 4.6f)
    bone(p.elN.x, p.elN.y, p.haN.x, p.haN.y, figureSkin, 4.2f)
    drawCircle(figureSkin, radius = 2.5f * unit, center = px(p.haN.x, p.haN.y))
}

/** Draws the prop in stage units, mapped to pixels by [px]. */
private fun DrawScope.drawProp(
    prop: FigureProp,
    t: Float,
    unit: Float,
    px: (Float, Float) -> Offset,
) {
    // Prop lines are drawn at 75% opacity so the figure in front stands out.
    val propColor = figureProp.copy(alpha = 0.75f)
    // Round-capped prop line; the color defaults to the prop color.
    fun stroke(x1: Float, y1: Float, x2: Float, y2: Float, w: Float, lineColor: Color = propColor) {
        drawLine(lineColor, px(x1, y1), px(x2, y2), w * unit, StrokeCap.Round)
    }
    // The rectangle's size is b minus a, so (x2, y2) must lie below and to the right of (x1, y1)
    // to give a positive size; copy(alpha) replaces the 0.75 opacity instead of multiplying it.
    fun panel(x1: Float, y1: Float, x2: Float, y2: Float, fillAlpha: Float, r: Float) {
        val a = px(x1, y1)
        val b = px(x2, y2)
        drawRoundRect(
            color = propColor.copy(alpha = fillAlpha),
            topLeft = a,
            size = Size(b.x - a.x, b.y - a.y),
            cornerRadius = CornerRadius(r * unit, r * unit),
        )
    }
    // Each prop is a fixed set of lines or rectangles in stage units; only BREATH depends on t.
    when (prop) {
        FigureProp.NONE -> Unit
        FigureProp.CHAIR -> {
            stroke(30f, 67f, 47f, 67f, 3.0f)
            stroke(30f, 67f, 29f, 42f, 3.0f)
            // The chair legs end at y 90, just above the ground line at 91.5.
            stroke(31f, 67f, 31f, 90f, 2.4f)
            stroke(46f, 67f, 46f, 90f, 2.4f)
        }
        FigureProp.CAB -> {
            stroke(29f, 68.5f, 50f, 68.5f, 5.0f)
            stroke(31f, 66f, 28f, 37f, 5.0f)
            stroke(28.5f, 31f, 28f, 25f, 4.5f)
            stroke(38f, 72f, 38f, 90f, 4.0f)
            stroke(62f, 42f, 72f, 55f, 3.0f)
            stroke(67f, 48.5f, 84f, 60f, 2.4f)
            stroke(84f, 54f, 94f, 54f, 2.4f)
            stroke(84f, 54f, 84f, 90f, 2.4f)
        }
        FigureProp.SUPPORT -> {
            stroke(73f, 90f, 73f, 46f, 3.0f)
            stroke(64f, 46f, 82f, 46f, 3.4f)
        }
        FigureProp.RAIL_FRONT -> {
            stroke(28f, 46f, 72f, 46f, 3.4f)
            stroke(30f, 46f, 30f, 90f, 3.0f)
            stroke(70f, 46f, 70f, 90f, 3.0f)
        }
        // A single vertical line at x 82 that runs from the top of the stage down to ground level.
        FigureProp.WALL -> stroke(82f, 8f, 82f, 90f, 4.0f)
        FigureProp.WALL_BACK -> panel(14f, 8f, 86f, 90f, 0.16f, 3.0f)
        // Drawn at y 92.5, one unit below the ground line, so the mat lies just under it.
        FigureProp.MAT -> stroke(6f, 92.5f, 94f, 92.5f, 2.6f)
        FigureProp.SEAT_FRONT -> {
            panel(36f, 27f, 64f, 66f, 0.28f, 5.0f)
            stroke(35f, 67.5f, 65f, 67.5f, 5.0f)
            stroke(50f, 71f, 50f, 90f, 4.0f)
        }
        // The inner ring grows from radius 17 to 26 and its opacity rises from 0.16 to 0.36 as t
        // goes from 0 to 1.
        FigureProp.BREATH -> {
            drawCircle(
                color = propColor.copy(alpha = 0.16f + 0.20f * t),
                radius = (17f + 9f * t) * unit,
                center = px(50f, 41f),
                style = Stroke(1.6f * unit),
            )
            // The outer ring grows from radius 23 to 35 and its opacity rises from 0.10 to 0.22;
            // it shares the inner ring's center at (50, 41).
            drawCircle(
                color = propColor.copy(alpha = 0.10f + 0.12f * t),
                radius = (23f + 12f * t) * unit,
                center = px(50f, 41f),
                style = Stroke(1.1f * unit),
            )
        }
    }
}

package com.zalleto.shared.training

import java.net.URLDecoder
import java.net.URLEncoder
import kotlin.math.min
import kotlin.math.roundToInt

object TrainingAdaptation {

    const val MIN_LEVEL = 0
    const val START_LEVEL = 1
    const val MAX_LEVEL = 4
    /** A retest is due once at least this many days have passed. */
    const val RETEST_INTERVAL_DAYS = 28
    /** Sessions needed since the previous test before advancing after a measured improvement. */
    const val SESSIONS_FOR_PROGRESS = 8

    /** Bodyweight load multiplier per level: 0 easier … 4 most demanding. */
    fun loadFactor(level: Int): Double = when (level.coerceIn(MIN_LEVEL, MAX_LEVEL)) {
        0 -> 0.80
        1 -> 1.00
        2 -> 1.15
        3 -> 1.30
        else -> 1.45
    }

    /** Warm-up and cool-down keep their prescribed length; they are never scaled. */
    private val unscaled = setOf("warm", "cool")

    /** Moderate complaint: specific replacement, put first in the fallback chain. */
    private val moderateSwaps: Map<BodyArea, Map<String, String>> = mapOf(
        BodyArea.KNEE to mapOf("squat" to "knee_extension", "bird" to "seated_march"),
        BodyArea.HIP to mapOf("hip_abduction" to "seated_march", "squat" to "knee_extension"),
        BodyArea.LOWER_BACK to mapOf("bridge" to "seated_march"),
        BodyArea.SHOULDER to mapOf("push" to "heel_raise"),
        BodyArea.WRIST to mapOf("push" to "heel_raise", "bird" to "seated_march"),
        BodyArea.NECK to emptyMap(),
        BodyArea.ANKLE to mapOf("heel_raise" to "knee_extension", "balance" to "seated_march"),
        BodyArea.BALANCE to mapOf("balance" to "seated_march"),
    )

    /** Strong complaint: gentler replacements, put first. */
    private val strongSwaps: Map<BodyArea, Map<String, String>> = mapOf(
        BodyArea.KNEE to mapOf("squat" to "seated_march", "bird" to "seated_march", "knee_extension" to "seated_march"),
        BodyArea.HIP to mapOf("hip_abduction" to "seated_march", "squat" to "knee_extension", "bridge" to "seated_march"),
        BodyArea.LOWER_BACK to mapOf("bridge" to "seated_march", "bird" to "seated_march", "squat" to "knee_extension"),
        BodyArea.SHOULDER to mapOf("push" to "heel_raise", "bird" to "seated_march"),
        BodyArea.WRIST to mapOf("push" to "heel_raise", "bird" to "seated_march"),
        BodyArea.NECK to mapOf("bird" to "seated_march"),
        BodyArea.ANKLE to mapOf("heel_raise" to "knee_extension", "balance" to "seated_march", "hip_abduction" to "seated_march"),
        BodyArea.BALANCE to mapOf("balance" to "seated_march", "hip_abduction" to "seated_march", "heel_raise" to "knee_extension"),
    )

    /** Steps that stay but are flagged for caution when any complaint names the area. */
    private val cautionMoves: Map<BodyArea, Set<String>> = mapOf(
        BodyArea.KNEE to setOf("squat", "bird", "knee_extension", "walk"),
        BodyArea.HIP to setOf("hip_abduction", "squat", "bridge", "walk"),
        BodyArea.LOWER_BACK to setOf("bridge", "bird", "squat", "mobility"),
        BodyArea.SHOULDER to setOf("push", "bird", "warm"),
        BodyArea.WRIST to setOf("push", "bird"),
        BodyArea.NECK to setOf("bird", "mobility", "warm", "cool"),
        BodyArea.ANKLE to setOf("heel_raise", "balance", "walk", "hip_abduction"),
        BodyArea.BALANCE to setOf("balance", "hip_abduction", "heel_raise"),
    )

    /** A strong complaint in one of these areas halves the walk. */
    private val shortenWalkFor = setOf(BodyArea.KNEE, BodyArea.HIP, BodyArea.ANKLE)

    /** Fallback replacements, tried in this order after the specific swap. */
    private val fallbackOrder = listOf("seated_march", "knee_extension", "heel_raise", "mobility")

    /**
     * Applies the safety rules to [moves]. Returns the moves with work steps scaled
     * to the level and any declared complaint applied:
     *  - a step listed in a complaint's swap table is **replaced** (strong swap first
     *    when a strong complaint names the area, then the moderate swap, then fallbacks);
     *  - STRONG complaint -> the level is capped at 1, and walks are halved if the
     *    complaint is in knee/hip/ankle;
     *  - other steps named in a complaint area's caution list stay but are flagged.
     */
    fun adapt(
        moves: List<PlannedMove>,
        level: Int,
        complaints: List<Complaint>,
        dayFactor: Double = 1.0,
        walkFactor: Double = 1.0,
    ): List<AdaptedMove> {
        val strong = complaints.filter { it.band == ComplaintBand.STRONG }
        val moderate = complaints.filter { it.band == ComplaintBand.MODERATE }

        // Any strong complaint caps the load at level 1.
        val effectiveLevel = if (strong.isNotEmpty()) min(level, START_LEVEL) else level
        // The day factor (0.5..1.0) scales the session load on top of the level.
        val clampedDay = dayFactor.coerceIn(0.5, 1.0)
        val factor = loadFactor(effectiveLevel) * clampedDay
        val wf = if (strong.isNotEmpty()) 1.0 else walkFactor.coerceIn(1.0, 1.5)

        // Area-blocked moves and the area that blocks them; strong complaints come first and win.
        val blocked = buildMap<String, BodyArea> {
            (strong.flatMap { c -> strongSwaps.getValue(c.area).keys.map { it to c.area } } +
                moderate.flatMap { c -> moderateSwaps.getValue(c.area).keys.map { it to c.area } })
                .forEach { (type, blockingArea) -> putIfAbsent(type, blockingArea) }
        }

        val used = moves.map { it.type }.filterNot { blocked.containsKey(it) }.toMutableSet()

        val out = mutableListOf<AdaptedMove>()
        for (move in moves) {
            // Scale work steps; warm-up/cool-down keep their prescribed length; a walk
            // additionally takes the walk factor.
            val scaled = when {
                move.type in unscaled -> move.seconds
                move.type == "walk" -> roundToFive(move.seconds * factor * wf)
                else -> roundToFive(move.seconds * factor)
            }

            val area = blocked[move.type]
            if (area != null) {
                val want = strongSwaps.getValue(area)[move.type]?.takeIf { strong.any { c -> c.area == area } }
                    ?: moderateSwaps.getValue(area)[move.type]
                val repl = (listOfNotNull(want) + fallbackOrder)
                    .firstOrNull { it !in blocked && it !in used }
                if (repl != null) {
                    used.add(repl)
                    out.add(AdaptedMove(repl, scaled, MoveChange.REPLACED, move.type, area))
                }
            } else if (move.type == "walk" && strong.any { it.area in shortenWalkFor }) {
                out.add(AdaptedMove("walk", roundToFive(move.seconds * 0.5), MoveChange.SHORTENED, null, strong.first { it.area in shortenWalkFor }.area))
            } else {
                val caution = complaints.firstOrNull { move.type in cautionMoves.getValue(it.area) }?.area
                out.add(if (caution != null) AdaptedMove(move.type, scaled, MoveChange.CAUTION, null, caution) else AdaptedMove(move.type, scaled, MoveChange.NONE, null, null))
            }
        }
        return out
    }

    private fun roundToFive(seconds: Double): Int =
        ((seconds / 5.0).roundToInt() * 5).coerceAtLeast(10)

    /** Days until the next test is due (0 = due now, or never tested). */
    fun daysUntilRetest(lastTestEpochDay: Long?, todayEpochDay: Long): Int =
        if (lastTestEpochDay == null) 0
        else (RETEST_INTERVAL_DAYS - (todayEpochDay - lastTestEpochDay)).toInt().coerceAtLeast(0)

    /** True when a new test is due (or has never been done). */
    fun retestDue(lastTestEpochDay: Long?, todayEpochDay: Long): Boolean =
        daysUntilRetest(lastTestEpochDay, todayEpochDay) == 0

    // ---- Comparative scoring ----------------------
    // The latest test is compared with the previous one; the level only climbs
    // when the numbers and enough recorded sessions support it. Pain or a
    // stopped test steps the level back.

    /** Difference between two measurements, or null if either is missing. */
    private fun measurementDelta(now: Number?, before: Number?): Double? =
        if (now != null && before != null) now.toDouble() - before.toDouble() else null

    /**
     * Decide the next training level from the latest test, the previous one, the
     * current level, and how many sessions were logged since.
     * @param startLevel the level returned after the first test.
     */
    fun decideLevel(
        currentLevel: Int,
        previous: TestSnapshot?,
        latest: TestSnapshot,
        sessionsSincePrevious: Int,
        complaints: List<Complaint>,
        startLevel: Int = START_LEVEL,
    ): LevelDecision {
        val cur = currentLevel.coerceIn(MIN_LEVEL, MAX_LEVEL)
        val pain = latest.pain0to10 ?: 0
        if (latest.stopped || pain >= 4)
            return LevelDecision((cur - 1).coerceAtLeast(MIN_LEVEL), LevelReason.PAIN_OR_STOP)
        if (previous == null)
            return LevelDecision(startLevel.coerceIn(MIN_LEVEL, MAX_LEVEL), LevelReason.FIRST_TEST)

        val deltas = listOfNotNull(
            measurementDelta(latest.chairStand30s, previous.chairStand30s),
            measurementDelta(latest.wallPushUps, previous.wallPushUps),
            measurementDelta(latest.tandemSeconds, previous.tandemSeconds),
        )
        val declined = deltas.any { it <= -3.0 }      // a drop of 3 or more
        val improved = deltas.any { it >= 2.0 }       // a gain of 2 or more

        return when {
            declined -> LevelDecision((cur - 1).coerceAtLeast(MIN_LEVEL), LevelReason.DECLINED)
            !improved -> LevelDecision(cur, LevelReason.STEADY)
            complaints.any { it.band == ComplaintBand.STRONG } ->
                LevelDecision(cur, LevelReason.HELD_BY_COMPLAINT)
            sessionsSincePrevious < SESSIONS_FOR_PROGRESS ->
                LevelDecision(cur, LevelReason.NEEDS_REGULAR_TRAINING)
            else -> LevelDecision((cur + 1).coerceAtMost(MAX_LEVEL), LevelReason.IMPROVED)
        }
    }

    // ---- (De)serialization helpers ----

    /** `AREA:severity:note;AREA:severity:note` */
    fun encodeComplaints(complaints: List<Complaint>): String = complaints.joinToString(";") {
        "${it.area.name}:${it.severity}:${URLEncoder.encode(it.note, "UTF-8")}"
    }

    fun decodeComplaints(text: String?): List<Complaint> = (text ?: "").split(';').mapNotNull { part ->
        val f = part.split(':', limit = 3)
        val area = BodyArea.entries.firstOrNull { it.name == f.getOrNull(0) } ?: return@mapNotNull null
        val sev = f.getOrNull(1)?.toIntOrNull()?.takeIf { it in 1..10 } ?: return@mapNotNull null
        val note = runCatching { URLDecoder.decode(f.getOrNull(2) ?: "", "UTF-8") }.getOrDefault("")
        Complaint(area, sev, note)
    }

    fun encodeSnapshot(s: TestSnapshot): String =
        listOf(s.epochDay, s.chairStand30s ?: "", s.wallPushUps ?: "", s.tandemSeconds ?: "", s.pain0to10 ?: "", if (s.stopped) 1 else 0).joinToString("|")

    fun decodeSnapshot(line: String): TestSnapshot? {
        val f = line.split('|')
        return TestSnapshot(
            f.getOrNull(0)?.toLongOrNull() ?: return null,
            f.getOrNull(1)?.toIntOrNull(),
            f.getOrNull(2)?.toIntOrNull(),
            f.getOrNull(3)?.toDoubleOrNull(),
            f.getOrNull(4)?.toIntOrNull(),
            f.getOrNull(5) == "1",
        )
    }

    fun decodeHistory(text: String?): List<TestSnapshot> =
        (text ?: "").lineSequence().mapNotNull { decodeSnapshot(it) }.toList()

    fun encodeHistory(history: List<TestSnapshot>): String =
        history.take(24).joinToString("\n") { encodeSnapshot(it) }
}

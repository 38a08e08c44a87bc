package com.zalleto.shared.breathing

/**
 * The breathing catalogue of data-driven rhythms. Adding a rhythm is adding an entry here.
 */
object BreathPatterns {

    val belly = pattern("belly", defaultMinutes = 3, BreathPhaseKind.INHALE to 4, BreathPhaseKind.EXHALE to 6)
    val resonance = pattern("resonance", defaultMinutes = 3, BreathPhaseKind.INHALE to 5, BreathPhaseKind.EXHALE to 5)
    val pursedLip = pattern("pursed_lip", defaultMinutes = 2, BreathPhaseKind.INHALE to 2, BreathPhaseKind.EXHALE to 4)
    val box = pattern(
        "box",
        defaultMinutes = 2,
        BreathPhaseKind.INHALE to 4,
        BreathPhaseKind.HOLD to 4,
        BreathPhaseKind.EXHALE to 4,
        BreathPhaseKind.REST to 4,
    )
    val fourSevenEight = pattern(
        "4_7_8",
        defaultMinutes = 1,
        BreathPhaseKind.INHALE to 4,
        BreathPhaseKind.HOLD to 7,
        BreathPhaseKind.EXHALE to 8,
    )

    /** All rhythms on offer. */
    val all: List<BreathPattern> = listOf(belly, resonance, pursedLip, box, fourSevenEight)

    /**
     * Pairs are kept in the order given, which is the order phases run in a cycle.
     */
    private fun pattern(id: String, defaultMinutes: Int, vararg phases: Pair<BreathPhaseKind, Int>) =
        BreathPattern(
            id = id,
            defaultMinutes = defaultMinutes,
            phases = phases.map { (kind, seconds) -> BreathPhase(kind = kind, seconds = seconds) },
        )

    /** The pattern with [id], if one exists. */
    fun byId(id: String): BreathPattern? = all.firstOrNull { it.id == id }

    /**
     * The breathing position [elapsedSeconds] into a session on [pattern]. Negative times count as zero.
     */
    fun momentAt(pattern: BreathPattern, elapsedSeconds: Int): BreathMoment {
        val elapsed = elapsedSeconds.coerceAtLeast(0)
        // Within-cycle offset, so remaining is always below cycleSeconds. A pattern with no phases
        // has a zero cycle and this division throws. For example, box (16 s) at 37 s gives cycle 2
        // and remaining 5, which is HOLD with secondInPhase 1 and secondsLeftInPhase 3.
        var remaining = elapsed % pattern.cycleSeconds
        val cycle = elapsed / pattern.cycleSeconds
        for ((index, phase) in pattern.phases.withIndex()) {
            // Strict comparison, so an offset equal to a phase's length starts the next phase and
            // secondsLeftInPhase stays within 1..seconds.
            if (remaining < phase.seconds) {
                return BreathMoment(
                    phaseIndex = index,
                    phase = phase,
                    secondInPhase = remaining,
                    secondsLeftInPhase = phase.seconds - remaining,
                    cycle = cycle,
                )
            }
            // Makes remaining relative to the start of the next phase.
            remaining -= phase.seconds
        }
        // Unreachable: `remaining` is always < cycleSeconds, so the loop returns above.
        error("unreachable: phases cover the whole cycle")
    }

    /**
     * How filled the orb should be for [moment], 0..1: rising as you inhale, full through a hold, emptying as you
     * exhale, and resting at empty. [fractionOfSecond] smooths the rise/fall between whole-second ticks.
     */
    fun fillAt(moment: BreathMoment, fractionOfSecond: Float = 0f): Float {
        // Float division. On a 4 s inhale at second 2 plus 0.5, progress is 2.5 / 4 = 0.625.
        val progress = ((moment.secondInPhase + fractionOfSecond.coerceIn(0f, 1f)) / moment.phase.seconds)
            .coerceIn(0f, 1f)
        return when (moment.phase.kind) {
            BreathPhaseKind.INHALE -> progress
            BreathPhaseKind.HOLD -> 1f
            BreathPhaseKind.EXHALE -> 1f - progress
            BreathPhaseKind.REST -> 0f
        }
    }
}

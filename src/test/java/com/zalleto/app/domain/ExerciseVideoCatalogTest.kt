/*
 * Tests the exercise-to-video lookup of ExerciseVideoCatalog and the checks that ExerciseVideo
 * makes when it is constructed.
 */
package com.zalleto.app.domain

import com.zalleto.app.data.catalog.ExerciseVideoCatalog
import com.zalleto.app.data.model.ExerciseVideo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Test

class ExerciseVideoCatalogTest {
    @Test
    fun exercisesFindTheirPilotVideo() {
        // Only the two pilot exercises have a video, other ids return null, and pilotVideos lists
        // them in this order.
        val push = ExerciseVideoCatalog.getVideoForExercise("push")!!
        assertEquals("https://www.youtube.com/watch?v=oduG4CjpSw0", push.watchUrl)
        assertEquals("tai-cloud", ExerciseVideoCatalog.getVideoForExercise("tai-cloud")!!.exerciseId)
        assertNull(ExerciseVideoCatalog.getVideoForExercise("squat"))
        assertEquals(listOf("push", "tai-cloud"), ExerciseVideoCatalog.pilotVideos().map { it.exerciseId })
    }

    @Test
    fun videoIdAndClipBoundsAreChecked() {
        // Fills every field except the video id and clip bounds with placeholders.
        fun video(id: String, start: Int = 0, end: Int? = null) =
            ExerciseVideo("push", "t", id, "c", "en", start, end, "d", "n")
        // An 11-character id made of letters, digits, hyphen and underscore is accepted, while 10
        // or 12 characters, or any other character, are refused.
        assertEquals("a-b_C012345", video("a-b_C012345", 5, 6).youtubeVideoId)
        for (bad in listOf("a-b_C01234", "a-b_C0123456", "a-b_C01234!")) {
            assertThrows(bad, IllegalArgumentException::class.java) { video(bad) }
        }
        // The end must lie after the start, so equal bounds fail, and the start may not be
        // negative.
        assertThrows(IllegalArgumentException::class.java) { video("a-b_C012345", 5, 5) }
        assertThrows(IllegalArgumentException::class.java) { video("a-b_C012345", -1) }
    }
}

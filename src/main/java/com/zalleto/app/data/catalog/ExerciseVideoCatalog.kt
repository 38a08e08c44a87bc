/*
 * Holds a fixed in-memory set of two exercise videos and indexes them by exercise id, so callers
 * can look up one video per exercise or list them all. Each entry is checked by the ExerciseVideo
 * constructor when the object is first initialized, so a bad entry fails at first access.
 */
package com.zalleto.app.data.catalog

import com.zalleto.app.data.model.ExerciseVideo
import com.zalleto.app.data.model.VideoReviewStatus

object ExerciseVideoCatalog {
    /**
     * Plays only the span from 28 to 44 seconds, 16 seconds in all.
     */
    val wallPushUp = ExerciseVideo(
        exerciseId = "push",
        title = "How To Properly Do A Wall Push-Up",
        youtubeVideoId = "oduG4CjpSw0",
        channelName = "Wellen",
        language = "en",
        startSeconds = 28,
        endSeconds = 44,
        description = "Short wall push-up demonstration: set-up, controlled elbow bend and return.",
        techniqueNotes = "Stand facing the wall, keep the trunk aligned, bend the elbows and move the chest toward the wall, then press away without snapping the elbows.",
        reviewStatus = VideoReviewStatus.SOURCE_FOUND_NOT_MANUALLY_VERIFIED
    )

    /**
     * The clip runs from 117 to 339 seconds, 222 seconds, which satisfies the end-after-start
     * check.
     */
    val taiChiCloudHands = ExerciseVideo(
        exerciseId = "tai-cloud",
        title = "The STAPLE Tai Chi Movement: Waving Hands Like Clouds For Beginners",
        youtubeVideoId = "AHOQyGWSpGw",
        channelName = "Regeneration Tai Chi",
        language = "en",
        startSeconds = 117,
        endSeconds = 339,
        description = "Beginner lesson covering the Cloud Hands arm pattern, weight shifting, waist turning and continuous flow.",
        techniqueNotes = "Use a comfortable stance, shift weight from side to side without leaning, let the hands pass in rounded arcs, and turn gently from the waist.",
        reviewStatus = VideoReviewStatus.SOURCE_FOUND_NOT_MANUALLY_VERIFIED
    )

    /**
     * This must stay below both videos, since object properties initialize in order. On a
     * duplicate exerciseId, associateBy keeps the last video.
     */
    private val byExerciseId = listOf(wallPushUp, taiChiCloudHands).associateBy { it.exerciseId }

    /**
     * Lookup is an exact string match, so an unknown or differently cased id returns null.
     */
    fun getVideoForExercise(exerciseId: String): ExerciseVideo? {
        return byExerciseId[exerciseId]
    }

    /**
     * Lists the videos in insertion order, push then tai-cloud, as a new list.
     */
    fun pilotVideos(): List<ExerciseVideo> = byExerciseId.values.toList()
}

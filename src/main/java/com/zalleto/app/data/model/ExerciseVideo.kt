/*
 * Describes one YouTube clip tied to an exercise. Construction throws IllegalArgumentException for
 * a blank id, a malformed video id or a bad time range. watchUrl builds the link from the video id
 * alone.
 */
package com.zalleto.app.data.model

data class ExerciseVideo(
    val exerciseId: String,
    val title: String,
    val youtubeVideoId: String,
    val channelName: String,
    val language: String,
    val startSeconds: Int = 0,
    val endSeconds: Int? = null,
    val description: String,
    val techniqueNotes: String,
    val reviewStatus: VideoReviewStatus = VideoReviewStatus.SOURCE_FOUND_NOT_MANUALLY_VERIFIED
) {
    init {
        require(exerciseId.isNotBlank()) { "exerciseId must not be blank" }
        // matches needs the whole id to be exactly 11 letters, digits, underscores or hyphens.
        require(youtubeVideoId matches Regex("[A-Za-z0-9_-]{11}")) { "Invalid YouTube video ID" }
        require(startSeconds >= 0) { "startSeconds must not be negative" }
        // A null end leaves the clip open-ended. Otherwise the end must be strictly later, so 28
        // to 28 is rejected.
        require(endSeconds == null || endSeconds > startSeconds) {
            "endSeconds must be after startSeconds"
        }
    }

    val watchUrl: String
        get() = "https://www.youtube.com/watch?v=$youtubeVideoId"
}

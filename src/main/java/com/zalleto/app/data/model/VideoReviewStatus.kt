/*
 * Marks whether a catalog video was manually verified or only located.
 */
package com.zalleto.app.data.model

enum class VideoReviewStatus {
    SOURCE_FOUND_NOT_MANUALLY_VERIFIED,
    MANUALLY_VERIFIED
}

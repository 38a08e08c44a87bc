package com.zalleto.app.domain

/** Sharing and governance rules for communities. */
object CommunityPolicy {
    fun canManageCommunity(role: CommunityRole): Boolean =
        role in setOf(CommunityRole.OWNER, CommunityRole.ADMIN)

    fun canManageTraining(role: CommunityRole): Boolean =
        role in setOf(CommunityRole.OWNER, CommunityRole.ADMIN, CommunityRole.COACH)

    fun mayViewActivity(viewerId: String, member: CommunityMember): Boolean =
        viewerId == member.userId || member.progressVisibility != ProgressVisibility.PRIVATE

    /**
     * Only FULL_PROFILE exposes the detailed profile to anyone other than the member.
     */
    fun mayViewDetailedProfile(viewerId: String, member: CommunityMember): Boolean =
        viewerId == member.userId || member.progressVisibility == ProgressVisibility.FULL_PROFILE

    /**
     * Both the community switch and an opt-in visibility are required. Inactive members are
     * excluded even when they opted in.
     */
    fun mayShowOnLeaderboard(community: Community, member: CommunityMember): Boolean =
        community.allowLeaderboards &&
            member.isActive &&
            member.progressVisibility in setOf(
                ProgressVisibility.TEAM_ACTIVITY,
                ProgressVisibility.FULL_PROFILE,
            )

    fun visibleActivityForViewer(
        viewerId: String,
        member: CommunityMember,
        activity: SharedActivity,
    ): SharedActivity? {
        // PRIVATE members are already rejected here for other viewers, so the PRIVATE branch below
        // only returns the activity to its owner.
        if (!mayViewActivity(viewerId, member)) return null
        return when (member.progressVisibility) {
            // Numbers are hidden by zeroing sessionsCompleted and activeMinutes, and the owner also receives
            // the zeroed copy.
            ProgressVisibility.ACHIEVEMENTS_ONLY -> activity.copy(sessionsCompleted = 0, activeMinutes = 0)
            ProgressVisibility.PRIVATE -> if (viewerId == member.userId) activity else null
            ProgressVisibility.TEAM_ACTIVITY, ProgressVisibility.FULL_PROFILE -> activity
        }
    }

    /** Minors need recorded guardian consent when the community requires it. */
    fun mayAddMember(community: Community, member: CommunityMember): Boolean =
        !community.requireGuardianConsentForMinors ||
            !member.isMinor ||
            member.guardianConsentRecorded

    /** Health metrics are never published to a community. */
    fun mayPublishHealthMetricToCommunity(metricName: String): Boolean = false
}

/*
 * Six roles a member can hold; CommunityMember limits minors to MEMBER or GUARDIAN.
 */
package com.zalleto.app.domain

enum class CommunityRole { OWNER, ADMIN, COACH, MODERATOR, MEMBER, GUARDIAN }

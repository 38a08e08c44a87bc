/*
 * Carries an invite preview: workspace name, kind, inviter, member count and whether already a
 * member.
 */
package com.zalleto.app.data

data class ApiInvitePreview(
    val workspaceName: String,
    val kind: String,
    val invitedBy: String,
    val memberCount: Int,
    val alreadyMember: Boolean,
)

/*
 * Describes one workspace by id, name and kind, with a role and sharing level.
 */
package com.zalleto.app.data

data class ApiWorkspace(val id: Int, val name: String, val kind: String, val role: String, val sharingLevel: String)

/*
 * Holds a user's numeric id, email and display name as read-only values.
 */
package com.zalleto.app.data

data class ApiUser(val id: Int, val email: String, val displayName: String)

/*
 * Three community visibility levels, declared from PRIVATE to DISCOVERABLE.
 */
package com.zalleto.app.domain

enum class CommunityVisibility { PRIVATE, INVITE_ONLY, DISCOVERABLE }

/*
 * Fixed set of six community kinds, from FAMILY through CUSTOM.
 */
package com.zalleto.app.domain

enum class CommunityType { FAMILY, FRIENDS, COMPANY, CLASS, SPORTS_CLUB, CUSTOM }

/*
 * Five assessment states as plain constants, with no transitions defined here.
 */
package com.zalleto.app.domain

enum class AssessmentStatus { NOT_STARTED, SCREENING_REQUIRED, READY, STOPPED, COMPLETED }

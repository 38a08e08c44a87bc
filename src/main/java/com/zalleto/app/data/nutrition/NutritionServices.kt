/*
 * Lazily builds one diary store and one offline provider per process, each created once and then
 * shared.
 */
package com.zalleto.app.data.nutrition

import android.content.Context

/**
 * Hand-wired, lazily created process-wide services.
 */
object NutritionServices {
    @Volatile
    private var diary: DiaryStore? = null

    @Volatile
    private var provider: OfflineNutritionProvider? = null

    /**
     * Checks again inside the lock so two threads racing here still build only one instance.
     */
    fun provider(context: Context): OfflineNutritionProvider =
        provider ?: synchronized(this) {
            provider ?: OfflineNutritionProvider(context).also { provider = it }
        }

    fun diary(context: Context): DiaryStore =
        diary ?: synchronized(this) {
            // Gets the application context, while provider receives the caller's context.
            diary ?: DiaryStore.forApp(context.applicationContext).also { diary = it }
        }
}

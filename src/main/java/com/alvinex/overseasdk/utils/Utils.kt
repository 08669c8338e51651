/*
 * Keeps a map from names to activities so an activity can be finished later by name. After
 * destroyActivity the entry is null, and isDestroyActivityAdded reports false until the activity
 * is added again.
 */
package com.alvinex.overseasdk.utils

import android.app.Activity
import java.util.HashMap

object Utils {
    private var destroyMap = HashMap<String, Activity?>()
    internal fun getDestroyActivityMap() = destroyMap
    internal fun addDestroyActivity(activity: Activity, activityName: String) {
        destroyMap[activityName] = activity
    }

    internal fun destroyActivity(activityName: String) {
        destroyMap[activityName]?.finish()
        destroyMap[activityName] = null
    }

    internal fun isDestroyActivityAdded(activityName: String): Boolean {
        return destroyMap[activityName] != null
    }
}

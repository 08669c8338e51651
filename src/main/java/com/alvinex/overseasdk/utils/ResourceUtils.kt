package com.alvinex.overseasdk.utils

import com.alvinex.overseasdk.OverseaSdk

/**
 * The SDK's resources looked up by name in the app's package, so that they are found whatever ids the
 * game's build gave them.
 */
object ResourceUtils {
    fun getLayoutIdByName(name: String) = getIdByType(name, "layout")

    fun getIdByName(name: String) = getIdByType(name, "id")

    fun getStringIdByName(name: String) = getIdByType(name, "string")

    fun getDimenIdByName(name: String) = getIdByType(name, "dimen")

    private fun getIdByType(name: String, type: String) =
            OverseaSdk.app.resources.getIdentifier(name, type, OverseaSdk.app.packageName)
}

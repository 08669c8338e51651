/*
 * Checks that a whole string matches a simple e-mail pattern.
 */
package com.alvinex.overseasdk.utils

object RegexUtils {
    private val EMAIL = Regex("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$")

    fun isEmail(text: String) = EMAIL.matches(text)
}

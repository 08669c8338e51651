/*
 * Sends Firebase Analytics events for entering the payment screen, role creation, two-, three- and
 * seven-day logins, the first payment gift and the first 30 minutes online. Each method checks the
 * mutable enabled flag first, so setting it to false makes all of them do nothing. Each event
 * carries the slug in a bundle.
 */
package com.alvinex.overseasdk.utils

import androidx.core.os.bundleOf
import com.alvinex.overseasdk.OverseaSdk

object FirebaseEvent {

    var enabled = true

    fun logEnterPaymentUI(slug: String?) {
        if (!enabled) {
            return
        }
        // A null or empty slug sends nothing; only this method checks its argument.
        if (slug?.isEmpty() ?: true) {
            return
        }
        OverseaSdk.firebaseAnalytics.logEvent("enter_payment_screen", bundleOf("slug" to slug))
    }

    fun createRoleGame(slug: String, name: String? = null) {
        if (!enabled) {
            return
        }
        // The name defaults to null and is then put into the bundle as a null value.
        OverseaSdk.firebaseAnalytics.logEvent("role_creation", bundleOf("roleName" to name, "slug" to slug))
    }

    fun twoDaysLogin(userSlug: String) {
        if (!enabled) {
            return
        }
        OverseaSdk.firebaseAnalytics.logEvent("twoDays_login", bundleOf("slug" to userSlug))
    }

    fun threeDaysLogin(userSlug: String) {
        if (!enabled) {
            return
        }
        OverseaSdk.firebaseAnalytics.logEvent("threeDays_login", bundleOf("slug" to userSlug))
    }

    fun sevenDaysLogin(userSlug: String) {
        if (!enabled) {
            return
        }
        OverseaSdk.firebaseAnalytics.logEvent("sevenDays_login", bundleOf("slug" to userSlug))
    }

    fun firstPaymentGift(slug: String) {
        if (!enabled) {
            return
        }
        OverseaSdk.firebaseAnalytics.logEvent("first_pay_gift", bundleOf("slug" to slug))
    }

    fun firstTime30minOnline(userSlug: String) {
        if (!enabled) {
            return
        }
        OverseaSdk.firebaseAnalytics.logEvent("first_time_30min_online", bundleOf("slug" to userSlug))
    }
}

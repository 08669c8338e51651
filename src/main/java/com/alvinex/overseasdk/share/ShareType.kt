/*
 * Lists the share targets; Facebook is its only value.
 */
package com.alvinex.overseasdk.share

enum class ShareType {
    Facebook
}

package com.alvinex.overseasdk.share

/**
 * What a Facebook share gives the game.
 */
data class FacebookShareResult(val result: String)

/*
 * Tells the game how a share ended: success, cancel or error.
 */
package com.alvinex.overseasdk.share

/**
 * 分享回调
 */
interface OverseaShareListener {
    fun shareSuccess(type: ShareType, result: FacebookShareResult)

    fun shareCancel()

    fun shareError(message: String?)
}

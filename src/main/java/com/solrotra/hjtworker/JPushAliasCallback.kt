/*
 * Receives the result code, alias and tag set for a JPush alias registration through
 * TagAliasCallback.
 */
package com.solrotra.hjtworker

import cn.jpush.android.api.TagAliasCallback

/**
 * @FileName:com.solrotra.hjtworker.JPushAliasCallback
 * @Description:极光别名callback
 */

internal object JPushAliasCallback: TagAliasCallback {

    override fun gotResult(responseCode: Int, alias: String?, tags: MutableSet<String>?) {

    }
}

package com.daldario.calvirel.core.entity

import androidx.annotation.Keep
import com.google.gson.JsonElement

/**
 * One tracked event, as CalvirelApi posts it.
 */
@Keep
class CrumbEntity {
    var sessionId: String? = null
    var eventTime: Long = 0
    var sequenceNumber: Long = 0
    var uid: String? = null
    var eventName: String? = null
    var extra: JsonElement? = null
    var payload: JsonElement? = null
}

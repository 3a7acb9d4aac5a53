/*
 * Gson model for one storage bucket entry. @Keep and @SerializedName keep the JSON mapping working
 * when the code is shrunk.
 */
package com.daldario.pribetro.core.network.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class RespOssBucket(
    @SerializedName("endpoint")
    val endpoint: String,
    @SerializedName("name")
    val name: String,
    @SerializedName("type")
    val type: String
) {
    companion object {
        /**
         * The value of type that marks an image bucket.
         */
        const val TYPE_IMAGE = "image"
    }
}

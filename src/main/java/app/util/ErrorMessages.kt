/*
 * Turns a Retrofit HTTP error into text for the user. It parses the error body with Gson as a
 * RespError and returns its userMessage. It falls back to a generic string resource when there is
 * no body, the body won't parse, or it has no message.
 */
package app.util

import app.global.globalContext
import com.daldario.pribetro.R
import com.daldario.pribetro.core.model.RespError
import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken
import retrofit2.HttpException

private val gson = Gson()

fun HttpException.userMessage(): String {
    val json = response()?.errorBody()?.string()

    // A parse failure is logged and becomes null, so it ends in the fallback text instead of
    // throwing.
    val error: RespError? = json?.let {
        try {
            gson.fromJson<RespError>(it, object : TypeToken<RespError>() {}.type)
        } catch (e: JsonSyntaxException) {
            e.printStackTrace()
            null
        } catch (e: JsonParseException) {
            e.printStackTrace()
            null
        }
    }

    return error?.userMessage ?: globalContext.getString(R.string.error_something_went_wrong)
}

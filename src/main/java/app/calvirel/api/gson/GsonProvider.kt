/*
 * Shares one lazily built GsonBuilder carrying the Exclude strategy, while each gson read creates
 * a new Gson.
 */
package app.calvirel.api.gson

import com.google.gson.Gson
import com.google.gson.GsonBuilder

object GsonProvider {
    val defaultBuilder: GsonBuilder by lazy {
        GsonBuilder().apply {
            setExclusionStrategies(ExcludeStrategy())
        }
    }

    val gson: Gson get() = defaultBuilder.create()
}

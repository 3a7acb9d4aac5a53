package app.calvirel.api.gson

import com.google.gson.ExclusionStrategy
import com.google.gson.Gson
import com.google.gson.GsonBuilder

object GsonProvider {
    val defaultBuilder: GsonBuilder by lazy {
        GsonBuilder().apply {
            val strategies: Array<ExclusionStrategy> = arrayOf(ExcludeStrategy())
            strategies.forEach {
                setExclusionStrategies(it)
            }
        }
    }

    val gson: Gson get() = defaultBuilder.create()
}

/*
 * Gson exclusion rule that never skips a class and skips a field whenever it carries the Exclude
 * annotation.
 */
package app.calvirel.api.gson

import com.daldario.calvirel.core.gson.Exclude
import com.google.gson.ExclusionStrategy
import com.google.gson.FieldAttributes

class ExcludeStrategy: ExclusionStrategy {
    override fun shouldSkipClass(clazz: Class<*>?): Boolean {
        return false
    }

    override fun shouldSkipField(f: FieldAttributes?): Boolean {
        return f?.getAnnotation(Exclude::class.java) != null
    }

}

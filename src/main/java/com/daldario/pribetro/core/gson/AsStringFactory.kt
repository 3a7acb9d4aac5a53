/*
 * Gson factory that records the @AsString field names of each registered class, then wraps the
 * delegate adapter of matching types in NestedAsStringAdapter with those names.
 */
package com.daldario.pribetro.core.gson

import app.json.adapter.NestedAsStringAdapter
import com.google.gson.Gson
import com.google.gson.TypeAdapter
import com.google.gson.TypeAdapterFactory
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken

class AsStringFactory(vararg classes: Class<*>) : TypeAdapterFactory {

    //取出类里面使用了 AsString 注解的字段名
    //保存一份 Class -> 注解字段名的 map
    private val serializedNamesByClass: Map<Class<*>, List<String>> = classes.map { clazz ->
        val serializedNames = clazz.declaredFields
            .map { it to it.getAnnotation(AsString::class.java) }
            .filter { it.second != null }
            .map {
                val serializedName = it.first.getAnnotation(SerializedName::class.java)
                // Uses the @SerializedName value when present, else the field name; only
                // declaredFields are scanned, so inherited fields are skipped.
                serializedName?.value ?: it.first.name
            }

        clazz to serializedNames
    }.toMap()

    /**
     * Picks the first registered class, in argument order, that the requested type equals or
     * extends; otherwise returns null so Gson tries other factories.
     */
    override fun <T : Any?> create(
        gson: Gson,
        type: TypeToken<T>?
    ): TypeAdapter<T>? {
        //检查是否存在对应需要特殊处理的字段名
        val serializedNames =
            serializedNamesByClass.keys.find { it.isAssignableFrom(type?.rawType) }?.let {
                serializedNamesByClass[it]
            } ?: return null
        // The delegate adapter skips this factory, so the wrapping does not recurse.
        return NestedAsStringAdapter(gson.getDelegateAdapter(this, type), serializedNames)
    }
}

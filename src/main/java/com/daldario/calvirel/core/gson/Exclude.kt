package com.daldario.calvirel.core.gson

/**
 * Marks a field that GsonProvider's Gson leaves out.
 */
@Target(AnnotationTarget.FIELD)
@Retention(AnnotationRetention.RUNTIME)
annotation class Exclude

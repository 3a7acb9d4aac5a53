package com.daldario.filterengine

/**
 * Marks code that must run on the thread holding the GL context.
 */
@Retention(AnnotationRetention.SOURCE)
@Target(AnnotationTarget.FUNCTION, AnnotationTarget.CLASS, AnnotationTarget.PROPERTY)
annotation class GlThread

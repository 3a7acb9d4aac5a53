package com.daldario.pribetro.core.gson

/**
 * 定义一个字段被 AsStringFactory 处理
 */
@Target(AnnotationTarget.FIELD)
@Retention(AnnotationRetention.RUNTIME)
annotation class AsString

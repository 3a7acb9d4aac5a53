/*
 * Pairs a remote resource URL with the local path of its cached file.
 */
package com.daldario.pribetro.core.cache.model

import androidx.annotation.Keep

@Keep
data class CachedRemoteResFile(
    val url: String,
    val localPath: String
)

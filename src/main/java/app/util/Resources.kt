package app.util

import app.resource.download.DownloadableResource

/** The key that a downloaded resource's file is cached under. */
val DownloadableResource.resId: String
    get() = "$type-$id"

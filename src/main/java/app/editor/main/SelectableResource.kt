/*
 * Pairs a downloadable resource with a mutable selected flag that SelectableResourceAdapter.select
 * changes in place.
 */
package app.editor.main

import app.resource.download.DownloadableResource

data class SelectableResource(
    val res: DownloadableResource,
    var selected: Boolean
)

/*
 * Supplies a Koin definition that creates a new FilterPhotoCache each time the definition runs.
 */
package app.account

import app.editor.FilterPhotoCache
import org.koin.core.definition.Definition

val filterPhotoCacheFactory: Definition<FilterPhotoCache> = { FilterPhotoCache() }

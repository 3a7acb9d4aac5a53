/*
 * Persists the preset and official template lists in a file store named "template", exposing each
 * list as a nullable property that reads and writes through a store delegate under its own key.
 */
package app.template

import app.cache.resource.CacheStore
import app.cache.resource.PaperCacheStore
import com.daldario.pribetro.template.model.Template

internal class TemplateCacheStore(cacheManager: CacheStore) {
    /**
     * Throws ClassCastException unless a PaperCacheStore is injected.
     */
    private val store = (cacheManager as PaperCacheStore).createFileStore("template")

    var presetTemplates: List<Template>? by store.delegate("preset templates 20191025")

    var officialTemplates: List<Template>? by store.delegate("official templates 20191025")
}

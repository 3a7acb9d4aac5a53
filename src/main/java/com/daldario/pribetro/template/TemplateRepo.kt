/*
 * Declares the template data contract: fetching and looking up user, official and preset
 * templates, and deciding whether a template is free or locked. It also covers caching and
 * downloading resources, and uploading or deleting user templates. The download methods are not
 * suspend; they take a CoroutineScope and return channels of progress values.
 */
package com.daldario.pribetro.template

import android.graphics.Bitmap
import app.aspect.NestedProgress
import app.resource.download.DownloadableResource
import com.daldario.pribetro.privilege.model.resource.Filter
import com.daldario.pribetro.template.model.Template
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ReceiveChannel
import java.io.File

interface TemplateRepo {

    /**
     * Declared here for preset template lookups; it carries no message or cause.
     */
    class PresetTemplatesNotFoundException: Exception()

    suspend fun refreshUserTemplates(): List<Template>

    suspend fun fetchUserTemplates(): List<Template>

    /**
     * Unlike fetchUserTemplates, this result may be null.
     */
    suspend fun fetchOfficialTemplates(): List<Template>?

    suspend fun findTemplateById(id: Int): Template?

    suspend fun findPresetTemplate(id: Int): Template?

    suspend fun fetchPresetTemplates()

    suspend fun findUnlimitedFilter(): Filter?

    suspend fun isTemplateFree(template: Template, checkFilter: Boolean): Boolean

    suspend fun isTemplateLocked(template: Template): Boolean

    suspend fun isResourceCached(resource: DownloadableResource): Boolean

    suspend fun getResourceFile(resource: DownloadableResource): File

    suspend fun uploadTemplate(template: Template, cover: Bitmap)

    /**
     * Returns a ReceiveChannel, so callers can only read NestedProgress values; downloadResource
     * instead returns a full Channel of Float.
     */
    fun downloadTemplate(scope: CoroutineScope, template: Template): ReceiveChannel<NestedProgress>

    fun downloadResource(scope: CoroutineScope, resource: DownloadableResource): Channel<Float>

    suspend fun deleteUserTemplate(id: Int)
}

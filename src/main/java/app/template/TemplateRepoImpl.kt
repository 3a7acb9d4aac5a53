/*
 * Holds templates for the app: pages of the user's templates kept in memory with a paging cursor,
 * official and preset templates stored through TemplateCacheStore, and checks of which fonts,
 * stickers, filters and backgrounds a template needs. Every template list that comes from the API
 * gets fresh random element ids before it is stored or returned. Downloads run on the caller's
 * scope and report progress through rendezvous channels; each downloaded resource is extracted and
 * its local path saved in the cache store, which isResourceCached and getResourceFile later read.
 * fetchUserTemplates only loads anything after refreshUserTemplates has set the cursor.
 */
package app.template

import android.content.Context
import android.graphics.Bitmap

import app.aspect.NestedProgress
import app.cache.resource.CacheStore
import app.cache.resource.PaperCacheStore
import app.network.FileDownloader
import app.network.OssUploader
import app.network.Uploader
import app.privilege.PrivilegeRepository
import app.privilege.PrivilegeRepositoryImpl
import app.resource.download.DownloadableResource
import app.util.resId
import app.util.toFile

import com.daldario.pribetro.core.cache.model.CachedRemoteResFile
import com.daldario.pribetro.privilege.model.resource.Filter
import com.daldario.pribetro.template.TemplateApi
import com.daldario.pribetro.template.TemplateRepo
import com.daldario.pribetro.template.model.Template

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.channels.consumeEach
import kotlinx.coroutines.launch

import timber.log.Timber

import java.io.File
import java.util.UUID

/**
 * Several methods cast cacheManager to PaperCacheStore, uploader to OssUploader and privilegeRepo
 * to PrivilegeRepositoryImpl, so other implementations fail with ClassCastException at those
 * calls.
 */
class TemplateRepoImpl(
    private val appContext: Context,
    private val api: TemplateApi,
    private val cacheManager: CacheStore,
    private val privilegeRepo: PrivilegeRepository,
    private val uploader: Uploader
) : TemplateRepo {

    /**
     * Null both before the first refresh and after the last page, and in both cases
     * fetchUserTemplates returns an empty list.
     */
    private var nextCursor: String? = null
    /**
     * All loaded user pages in order, with uploaded templates put at the front; findTemplateById
     * and deleteUserTemplate work on this list.
     */
    private val userTemplates = mutableListOf<Template>()

    /**
     * Lazy, so the store is built on first use.
     */
    private val templateCache by lazy { TemplateCacheStore(cacheManager) }

    override suspend fun refreshUserTemplates(): List<Template> {
        // A null cursor asks for the first page.
        val (pagination, templates) = api.getUserTemplates(null)
        assignElementIds(templates)
        // Clearing first makes a refresh replace the pages loaded so far rather than append to
        // them.
        userTemplates.clear()
        userTemplates.addAll(templates)
        nextCursor = pagination.next
        return templates
    }

    override suspend fun fetchUserTemplates(): List<Template> {
        // The local copy shadows the field, so the field is updated through this.nextCursor below.
        val nextCursor = nextCursor ?: return emptyList()
        val (pagination, templates) = api.getUserTemplates(nextCursor)
        assignElementIds(templates)
        this.nextCursor = pagination.next
        userTemplates.addAll(templates)
        return templates
    }

    override suspend fun fetchOfficialTemplates(): List<Template>? {
        return try {
            val officialTemplates = api.getOfficialTemplates().data
            assignElementIds(officialTemplates)
            templateCache.officialTemplates = officialTemplates
            officialTemplates
        } catch (e: Exception) {
            // On any failure the last cached list is returned, which may itself be null.
            templateCache.officialTemplates
        }
    }

    override suspend fun findTemplateById(id: Int): Template? {
        // A failing or empty cache read counts as no templates, so a lookup never throws here.
        val officialTemplates = try {
            templateCache.officialTemplates ?: emptyList()
        } catch (e: Exception) {
            emptyList<Template>()
        }
        val presetTemplates = try {
            templateCache.presetTemplates ?: emptyList()
        } catch (e: Exception) {
            emptyList<Template>()
        }
        // Null when no template, or more than one template, across official, user and preset
        // lists has this id.
        return (officialTemplates + userTemplates + presetTemplates).singleOrNull { it.id == id }
    }

    override suspend fun findPresetTemplate(id: Int): Template? {
        // Example: with presets having one, two and three photo elements, id 3 returns the third;
        // if none or several presets match, PresetTemplatesNotFoundException is thrown.
        val presets = templateCache.presetTemplates
        // Presets are fetched only when the cache is missing or empty; a fetch failure propagates
        // to the caller.
        if (presets.isNullOrEmpty()) {
            fetchPresetTemplates()
        }

        // Matches on the number of photo elements in the preset
        return templateCache.presetTemplates?.singleOrNull { template ->
            template.elements.count { it.type == "photo" } == id
        } ?: throw TemplateRepo.PresetTemplatesNotFoundException()
    }

    override suspend fun fetchPresetTemplates() {
        val presetTemplates = api.getPresetTemplates()
        assignElementIds(presetTemplates)
        templateCache.presetTemplates = presetTemplates
    }

    override suspend fun findUnlimitedFilter(): Filter? {
        // Null when no filter has unlimited usage.
        return privilegeRepo.loadFilters().firstOrNull { it.usageType == "unlimited" }
    }

    suspend fun filterAvailableResources(
        template: Template,
        checkFilter: Boolean = true
    ): List<DownloadableResource> {
        // Each element contributes its resourceId to the list for its type; other types are
        // ignored.
        val fontIds = template.elements.filter { it.type == "text" }.map { it.resourceId }
        val stickerIds = template.elements.filter { it.type == "sticker" }.map { it.resourceId }
        val photoIds = template.elements.filter { it.type == "photo" }.map { it.resourceId }

        val filter = findUnlimitedFilter()
        // Adding a nullable id puts null in the list when there is no unlimited filter. Example:
        // photo resource ids 4 and 9 with unlimited filter 2 give [4, 9, 2].
        val downloads = photoIds + filter?.id
        Timber.v("downloads $downloads")
        Timber.v("downloads default ${findUnlimitedFilter()?.id}")

        // Cached privileges are tried first; a null cache or failed cast is logged, then rethrown
        // when checkFilter is false, otherwise privileges are fetched and a null fetch result
        // throws.
        val privileges = runCatching {
            (privilegeRepo as PrivilegeRepositoryImpl).privilegeCache.privileges!!
        }.recoverCatching { e ->
            Timber.d(e)
            if (!checkFilter) throw e
            privilegeRepo.fetchPrivileges()!!
        }.getOrThrow()

        // Throws unless exactly one background has the template's backgroundId.
        val background = privileges.backgrounds.single { it.id == template.backgroundId }
        val requiredFonts = privileges.fonts.filter { it.id in fontIds }.toSet()
        val requiredStickers = privileges.stickers.filter { it.id in stickerIds }.toSet()
        val filters = privileges.filters.filter { it.id in downloads }.toSet()

        // Sets drop duplicates; only resources not yet on disk are returned, i.e. what still has
        // to be downloaded.
        val requiredResources = requiredFonts.plus(requiredStickers)
            .plus(filters)
            .plus(background)
        return requiredResources.filter { !isResourceCached(it) }
    }

    override suspend fun isTemplateFree(
        template: Template,
        checkFilter: Boolean
    ): Boolean {
        // Free means every required resource is already cached.
        return filterAvailableResources(template, checkFilter).isEmpty()
    }

    override suspend fun isTemplateLocked(template: Template): Boolean {
        if (template.locked) return true
        val background = privilegeRepo.findBackground(template.backgroundId)
        if (background.usageType != "unlimited") return true
        // Elements of other types, or whose resource id is not found, are dropped and so never
        // lock the template.
        val resources = template.elements.mapNotNull {
            when (it.type) {
                "photo" -> privilegeRepo.loadFilters()
                "sticker" -> privilegeRepo.loadStickers()
                "text" -> privilegeRepo.loadFonts()
                else -> null
            }?.firstOrNull { r -> r.id == it.resourceId }
        }
        return resources.any { it.usageType != "unlimited" }
    }

    override suspend fun isResourceCached(resource: DownloadableResource): Boolean {
        // Cached only when an entry exists and the file at its local path still exists.
        return (cacheManager as PaperCacheStore).getCachedFile(resource.resId)?.localPath?.let { File(it).exists() }
            ?: false
    }

    override suspend fun getResourceFile(resource: DownloadableResource): File {
        Timber.v("getResourceFile ${resource.type},${resource.resId}")
        // Throws when no entry exists, so call only after isResourceCached returns true.
        return File((cacheManager as PaperCacheStore).getCachedFile(resource.resId)!!.localPath)
    }

    /**
     * Uploads the cover of the template, then creates the template on the server
     * and adds the result to the local user templates.
     */
    override suspend fun uploadTemplate(template: Template, cover: Bitmap) {
        // A random name keeps covers from overwriting each other in the external cache dir.
        val tmpCoverFile = File(appContext.externalCacheDir, "thumb_${UUID.randomUUID()}.png")
        cover.toFile(tmpCoverFile)
        Timber.d("uploading cover file....")
        template.coverUrl = (uploader as OssUploader).uploadFile(tmpCoverFile)
        Timber.d("done. ${template.coverUrl}")
        // Element ids are blanked before sending; the created template gets new ids from
        // assignElementIds below.
        template.elements.forEach { it.id = "" }
        val newTemplate = api.createTemplate(template)
        Timber.d("add template for user on server side")
        assignElementIds(listOf(newTemplate))
        // Index 0 puts the newest template first.
        userTemplates.add(0, newTemplate)
        Timber.d("added to local user templates")
    }

    override fun downloadTemplate(scope: CoroutineScope, template: Template): ReceiveChannel<NestedProgress> {
        // Capacity 0 makes each send wait until the receiver takes the value.
        val progressChannel = Channel<NestedProgress>(0)

        scope.launch {
            TemplatePreloader(scope, progressChannel, template, this@TemplateRepoImpl)(this)
        }

        return progressChannel
    }

    override fun downloadResource(
        scope: CoroutineScope,
        resource: DownloadableResource
    ): Channel<Float> {
        val progressChannel = Channel<Float>(0)
        scope.launch {
            // Sends 0 first so the receiver sees the download start.
            progressChannel.send(0f)
            Timber.d("downloading resource file: ${resource.type} ${resource.downloadUrl}")
            val url = resource.downloadUrl
            val file = File(
                appContext.externalCacheDir,
                "${UUID.randomUUID()}.${url.substringAfterLast(".", "")}"
            )
            val downloaderChannel = Channel<Float>(0)

            // Runs as a child so the download proceeds while consumeEach below forwards its
            // progress.
            launch {
                FileDownloader(downloaderChannel, this, url, file)(this)
            }

            // Ends when the downloader closes its channel.
            downloaderChannel.consumeEach { p ->
                progressChannel.send(p)
            }
            // Closed before extraction and saving, so a receiver that sees the close cannot assume
            // the cache entry exists yet.
            progressChannel.close()

            Timber.d("download finished. execute the extract")
            val resourceFile = resource.extract(appContext, file)
            // Throws if extract returns null; the entry is keyed by resId and stores the URL and
            // extracted path.
            val cacheFile = CachedRemoteResFile(url, resourceFile!!.absolutePath)
            (cacheManager as PaperCacheStore).saveCachedFile(resource.resId, cacheFile)
        }
        return progressChannel
    }

    override suspend fun deleteUserTemplate(id: Int) {
        // The server delete runs first; if it throws, the local list is left unchanged.
        api.deleteUserTemplate(id)
        userTemplates.removeAll { it.id == id }
    }

    /**
     * 给模板元素分配 id
     */
    private fun assignElementIds(templates: Iterable<Template>) {
        // Each element gets a new random UUID, replacing whatever id it held.
        templates.forEach { template ->
            template.elements.forEach { element ->
                element.id = UUID.randomUUID().toString()
            }
        }
    }

}

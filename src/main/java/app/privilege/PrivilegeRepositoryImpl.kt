/*
 * Serves privilege resources (fonts, stickers, filters, backgrounds and memberships) from a
 * PrivilegeCache built on the injected CacheStore. fetchPrivileges writes fresh API data to the
 * cache and clears the in-memory font, sticker and filter lists. The next getFilters, getFonts or
 * getStickers call then rereads those lists through the load methods. Id lookups search those
 * remembered lists, while backgrounds and memberships are read from the cache on every call.
 */
package app.privilege

import app.cache.resource.CacheStore
import com.daldario.pribetro.privilege.PrivilegeApi
import com.daldario.pribetro.privilege.model.Membership
import com.daldario.pribetro.privilege.model.RespPrivileges
import com.daldario.pribetro.privilege.model.resource.Background
import com.daldario.pribetro.privilege.model.resource.Filter
import com.daldario.pribetro.privilege.model.resource.Font
import com.daldario.pribetro.privilege.model.resource.Sticker
import timber.log.Timber

class PrivilegeRepositoryImpl(
  private val api: PrivilegeApi,
  private val cacheManager: CacheStore
) : PrivilegeRepository {

  /**
   * Built on first access, so the CacheStore is not touched until a lookup or fetch needs it.
   */
  val privilegeCache by lazy {
    PrivilegeCache(cacheManager)
  }

  /**
   * Null means not loaded yet; an empty list still counts as loaded and is not reread.
   */
  private var fonts: List<Font>? = null

  private var stickers: List<Sticker>? = null

  private var filters: List<Filter>? = null

  // Lookups yield null when no entry or more than one entry matches the id.
  override suspend fun findFilter(id: Int?): Filter? {
    return getFilters().singleOrNull { it.id == id }
  }

  override suspend fun findFont(id: Int?): Font? {
    return getFonts().singleOrNull { it.id == id }
  }

  override suspend fun findSticker(id: Int?): Sticker? {
    return getStickers().singleOrNull { it.id == id }
  }

  suspend fun getFilters(): List<Filter> {
    // A remembered list returns at once; otherwise it is read from the cache and kept until the
    // next fetchPrivileges.
    filters?.let { return@getFilters it }
    return loadFilters().also { filters = it }
  }

  suspend fun getFonts(): List<Font> {
    fonts?.let { return@getFonts it }
    return loadFonts().also { fonts = it }
  }

  suspend fun getStickers(): List<Sticker> {
    stickers?.let { return@getStickers it }
    return loadStickers().also { stickers = it }
  }

  override suspend fun fetchPrivileges(): RespPrivileges? {
    return try {
      // Cleared before the request, so even a failed fetch makes the next getter reread the cached
      // privileges.
      fonts = null
      stickers = null
      filters = null
      api.getPrivileges().also {
        privilegeCache.cache.put("resources 20191025", it)
      }
    } catch (e: Exception) {
      // Fall back to the last cached privileges when the request fails
      Timber.d(e)
      privilegeCache.privileges
    }
  }

  override suspend fun loadFilters(): List<Filter> {
    // Requires privileges already stored in the cache; with none stored, the !! throws instead of
    // yielding an empty list.
    return privilegeCache.privileges!!.filters
  }

  override suspend fun loadFonts(): List<Font> {
    return privilegeCache.privileges!!.fonts
  }

  override suspend fun loadStickers(): List<Sticker> {
    return privilegeCache.privileges!!.stickers
  }

  override suspend fun getMembership(): Membership? {
    return privilegeCache.privileges?.memberships?.let { it.firstOrNull() }
  }

  override suspend fun findBackground(id: Int): Background {
    // Unlike the find methods, single throws when zero or several backgrounds carry the id.
    return privilegeCache.privileges!!.backgrounds.single {
      it.id == id
    }
  }
}

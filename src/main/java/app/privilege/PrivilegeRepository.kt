/*
 * Declares suspending operations for privilege resources. These are lookups by id for filters,
 * fonts, stickers and backgrounds, list loads for filters, fonts and stickers, and fetches for
 * privileges and membership.
 */
package app.privilege

import com.daldario.pribetro.privilege.model.Membership
import com.daldario.pribetro.privilege.model.RespPrivileges
import com.daldario.pribetro.privilege.model.resource.Background
import com.daldario.pribetro.privilege.model.resource.Filter
import com.daldario.pribetro.privilege.model.resource.Font
import com.daldario.pribetro.privilege.model.resource.Sticker

/**
 * PrivilegeModule binds PrivilegeRepositoryImpl under this type, so PrivilegeRepositoryImpl must
 * implement it.
 */
interface PrivilegeRepository {
    /**
     * Takes a nullable id and may return null. findBackground instead needs a non-null id and
     * always returns a Background.
     */
    suspend fun findFilter(id: Int?): Filter?

    suspend fun findFont(id: Int?): Font?

    suspend fun findSticker(id: Int?): Sticker?

    suspend fun fetchPrivileges(): RespPrivileges?

    suspend fun loadFilters(): List<Filter>

    suspend fun loadFonts(): List<Font>

    suspend fun loadStickers(): List<Sticker>

    suspend fun getMembership(): Membership?

    suspend fun findBackground(id: Int): Background
}

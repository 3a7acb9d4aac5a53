package app.account

import app.privilege.PrivilegeRepository
import app.privilege.PrivilegeRepositoryImpl
import app.crumb.extra.ExtraProvider
import kotlinx.coroutines.runBlocking
import java.util.Collections

class MembershipProvider(private val dataSource: PrivilegeRepository) : ExtraProvider {

    override fun loadMemberships(): Map<String, Any> {
        return runBlocking {
            // Blocks the caller; the cast fails unless dataSource is a PrivilegeRepositoryImpl. No
            // cache yields an empty list.
            val privilege = (dataSource as PrivilegeRepositoryImpl).privilegeCache.privileges
            (privilege?.memberships ?: emptyList()).filter { it.isValid }
        }.let { Collections.singletonMap("membership", it) }
    }
}

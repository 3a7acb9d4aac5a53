/*
 * Builds the privilege repository for Koin. It implements the two-argument function type, so the
 * module can call it directly. It takes a Retrofit-made PrivilegeApi and the CacheStore from the
 * scope, and both must be registered there.
 */
package app.privilege

import app.cache.resource.CacheStore
import com.daldario.pribetro.privilege.PrivilegeApi
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope
import retrofit2.Retrofit

object PrivilegeRepositoryFactory : (Scope, DefinitionParameters) -> PrivilegeRepositoryImpl {
    override fun invoke(scope: Scope, params: DefinitionParameters): PrivilegeRepositoryImpl {
        val api = scope.get<Retrofit>().create(PrivilegeApi::class.java)
        val cacheManager = scope.get<CacheStore>()
        return PrivilegeRepositoryImpl(api,cacheManager)
    }
}

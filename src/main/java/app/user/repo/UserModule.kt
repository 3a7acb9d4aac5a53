/*
 * Registers a single Koin UserRepo built from a Retrofit-created UserApi and the CacheStore and
 * PrivilegeRepository resolved from the container.
 */
package app.user.repo

import com.daldario.pribetro.user.UserApi
import com.daldario.pribetro.user.UserRepo
import org.koin.core.module.Module
import org.koin.dsl.module
import retrofit2.Retrofit

object UserModule {
    val module: Module = module {
        single<UserRepo> { UserRepositoryImpl(get<Retrofit>().create(UserApi::class.java), get(), get()) }
    }
}

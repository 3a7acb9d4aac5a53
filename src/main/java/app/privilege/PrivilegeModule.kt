/*
 * Registers one shared PrivilegeRepository with Koin, built by PrivilegeRepositoryFactory.
 */
package app.privilege

import org.koin.dsl.module

object PrivilegeModule {
    val module = module {
        single<PrivilegeRepository> { PrivilegeRepositoryFactory.invoke(this, it) }
    }
}

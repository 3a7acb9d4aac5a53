/*
 * Clears the cached user info and privilege cache, then routes to HomeActivity, which starts
 * sign-in again, and finishes, with no transition animation on open or close.
 */
package com.daldario.pribetro.logout

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import app.privilege.PrivilegeRepositoryImpl
import app.router.Router
import app.user.repo.UserRepositoryImpl
import com.daldario.pribetro.home.HomeActivity
import com.daldario.pribetro.user.UserRepo
import kotlinx.coroutines.runBlocking
import org.koin.android.ext.android.get

class LogoutActivity : AppCompatActivity() {

    override fun finish() {
        super.finish()
        overridePendingTransition(0, 0)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        overridePendingTransition(0, 0)

        val userRepo = get<UserRepo>()
        runBlocking {
            // Both casts throw ClassCastException if Koin binds other implementations.
            val repoImpl = userRepo as UserRepositoryImpl
            repoImpl.userCache.userInfoCache.clear()
            (repoImpl.privilegeRepo as PrivilegeRepositoryImpl).privilegeCache.cache.clear()
        }

        // The caches are emptied before routing, so the home screen starts with none of the old
        // cached data.
        Router.route(this, Intent(this, HomeActivity::class.java))
        finish()
    }
}

package com.daldario.pribetro.ad

import com.daldario.pribetro.user.UserRepo

/**
 * Passed to lazy as the initializer. It returns the UserRepo the first time it is invoked.
 */
object ViewUserRepoProvider : () -> UserRepo {
    override fun invoke(): UserRepo {
        return c.a.a.k0.a.U().b.b(UserRepo::class, null, null) as UserRepo
    }
}

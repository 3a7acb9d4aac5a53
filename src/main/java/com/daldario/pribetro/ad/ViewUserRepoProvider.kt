/*
 * Resolves UserRepo from koin; PribetroAdView uses it as a lazy initializer.
 */
package com.daldario.pribetro.ad

import app.global.koin
import com.daldario.pribetro.user.UserRepo

object ViewUserRepoProvider : () -> UserRepo {
    override fun invoke(): UserRepo {
        return koin.get<UserRepo>()
    }
}

package app.global

import android.content.Context
import app.cache.AppState
import org.koin.core.Koin
import org.koin.core.context.GlobalContext

/** The application context, set by MainApplication at start. */
val globalContext: Context
    get() = AppState.application

/** The Koin container that MainApplication starts. */
val koin: Koin
    get() = GlobalContext.get()

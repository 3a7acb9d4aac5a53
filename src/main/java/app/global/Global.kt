package app.global

import android.content.Context
import org.koin.core.Koin
import org.koin.core.context.GlobalContext

/** The application context, as MainApplication hands it to Koin at start. */
val globalContext: Context
    get() = koin.get()

/** The Koin container that MainApplication starts. */
val koin: Koin
    get() = GlobalContext.get()

package app.router

import android.app.Activity
import android.net.Uri
import kotlin.reflect.KClass

/**
 * Base router of the ActivityRoute
 */
abstract class ActivityRouter(
    uri: Uri,
    destination: KClass<out Activity>
) : UriRouter(uri, destination)

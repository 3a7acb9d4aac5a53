package app.cache.render.proxy

import java.lang.reflect.InvocationHandler
import java.lang.reflect.Method

/**
 * Forwards each call to the target; with no target the call does nothing and returns null.
 */
class DelegateHandler(private val target: Any?) : InvocationHandler {
    override fun invoke(proxy: Any, method: Method, args: Array<out Any?>?): Any? =
        target?.let { method.invoke(it, *(args ?: emptyArray())) }
}

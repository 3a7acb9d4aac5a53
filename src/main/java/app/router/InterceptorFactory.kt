package app.router

/**
 * InterceptorFactory to create [Interceptor]
 */
fun interface InterceptorFactory {

    /**
     * Routers call this on every forward and backward pass; nothing is cached.
     */
    fun get(): Interceptor
}

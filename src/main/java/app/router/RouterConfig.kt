package app.router

/**
 * Router config
 *
 * @property globalInterceptorFactoryList List<Pair<Int, InterceptorFactory>>
 * @property routers Set<BaseRouter>
 */
abstract class RouterConfig(
    val globalInterceptorFactoryList: List<Pair<Int, InterceptorFactory>>,
    val routers: Set<BaseRouter>
)

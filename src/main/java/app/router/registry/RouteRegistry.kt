package app.router.registry

import app.router.BaseRouter
import app.router.InterceptorFactory
import app.router.RouterConfig

/**
 * The routes and global interceptors that Router collects at start.
 */
class RouteRegistry(
    globalInterceptorFactoryList: List<Pair<Int, InterceptorFactory>>,
    routers: Set<BaseRouter>
) : RouterConfig(globalInterceptorFactoryList, routers)

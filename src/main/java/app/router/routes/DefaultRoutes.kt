/*
 * Lists the five path routers that routerConfig copies, with no global interceptor factories.
 */
package app.router.routes

import app.router.RouterConfig

object DefaultRoutes : RouterConfig(
    globalInterceptorFactoryList = emptyList(),
    routers = setOf(
        PopupRoute,
        ShopRoute,
        LogoutRoute,
        WebRoute,
        SettingsRoute
    )
)

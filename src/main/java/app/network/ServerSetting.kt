package app.network

import okhttp3.HttpUrl

/**
 * Where the app's servers are. The code names its own addresses; the system property
 * "pribetro.server" (for example http://127.0.0.1:8080/) points all of them at another server,
 * keeping each address's path.
 */
object ServerSetting {
    const val PROPERTY = "pribetro.server"

    fun url(codeUrl: String): String {
        val server = System.getProperty(PROPERTY)?.let { HttpUrl.get(it) } ?: return codeUrl
        return HttpUrl.get(codeUrl).newBuilder()
            .scheme(server.scheme())
            .host(server.host())
            .port(server.port())
            .build()
            .toString()
    }
}

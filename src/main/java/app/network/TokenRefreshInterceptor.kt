package app.network

import timber.log.Timber
import app.base.HeaderProvider
import app.router.Router
import app.util.RequestHeaders
import common.Global
import kotlinx.coroutines.runBlocking
import java.util.concurrent.TimeUnit

class TokenRefreshInterceptor : n.t {
    val actionSubject: l.c.e0.b_2<String>

    init {
        val processor = l.c.e0.b_2<String>()
        // Serialize the processor unless it already is serialized
        val serialized: l.c.e0.a<String> = if ((processor as Any) is l.c.e0.c<*>) processor else l.c.e0.c(processor)
        val actions = b.g.b.a.d.o.e.a(l.c.b0.e.b.g_2(serialized))
            .b(1L, TimeUnit.SECONDS)
            .a(500L, TimeUnit.MILLISECONDS)
        val mainThread = l.c.x.a.a.a_4 ?: throw NullPointerException("scheduler == null")
        val schedulerHook = b.g.b.a.d.o.e.f_4
        actions
            .a(if (schedulerHook != null) b.g.b.a.d.o.e.a(schedulerHook, mainThread) as l.c.t else mainThread)
            .a(UriLauncher)
        actionSubject = processor
    }

    override fun a(chain: n.t.a): n.b0 {
        val chainProceed = ChainProceed(chain)
        var response = chainProceed()
        // The server may ask the app to open a URI through this header
        val action = response.f.a("X-Butter-Action")
        if (action != null) {
            actionSubject.onNext(action)
        }

        if (!response.l() && response.c == 401) {
            Timber.d("user invalid, invoke recover to refresh user token")
            runBlocking { SuspendHooks.recoverHook?.invoke() }
            Timber.d("retry...")
            response = chainProceed()
        }

        return response
    }

    object UriLauncher : l.c.a0.f_2<String> {
        override fun a(uriString: String) {
            Router.route(Global.getContext(), uriString)
        }
    }

    class ChainProceed(val chain: n.t.a) : () -> n.b0 {
        override fun invoke(): n.b0 {
            val builder = (chain as n.g0.f.f_2).f.c()
            for ((name, value) in (Global.getKoin().b.a(RequestHeaders::class, null, null) as HeaderProvider).header()) {
                builder.c.a(name, value)
            }
            return (chain as n.g0.f.f_2).a(builder.a())
        }
    }
}

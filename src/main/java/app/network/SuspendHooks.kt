package app.network

object SuspendHooks {
    // Called when a request is rejected with 401 to refresh the user token.
    var recoverHook: (suspend () -> Unit)? = null
}

/*
 * Gives a view model a coroutine scope tied to a Job and an ErrorHandler. The context is mutable
 * so ErrorHandler can swap in a fresh Job after a failure, and onCleared shuts the executor down
 * and cancels whichever Job is current at that time.
 */
package app.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.asCoroutineDispatcher
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import retrofit2.HttpException

open class BaseViewModel : ViewModel(), CoroutineScope {
    var job = Job()

    /**
     * With a single thread, blocks dispatched in this scope never run in parallel with each other.
     */
    val executor: ExecutorService = Executors.newSingleThreadExecutor()

    /**
     * The handler is registered under CoroutineExceptionHandler's key, so coroutines in this scope
     * use it for uncaught exceptions.
     */
    private var context: CoroutineContext = executor.asCoroutineDispatcher() + job + ErrorHandler(CoroutineExceptionHandler, this)

    val errorLiveData: LiveData<Pair<String, Throwable>> = MutableLiveData()

    fun setContext(context: CoroutineContext) {
        this.context = context
    }

    override fun onCleared() {
        executor.shutdown()
        job.cancel()
    }

    /**
     * Uses [executor] as the dispatcher, together with [job] and an [ErrorHandler].
     */
    override val coroutineContext: CoroutineContext
        get() = context

    class ApiException(message: String, throwable: HttpException) : Exception(message, throwable)
}

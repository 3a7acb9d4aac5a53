package app.util

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Runs the block on the main thread and returns its result. */
suspend fun <T> withMain(block: suspend CoroutineScope.() -> T): T = withContext(Dispatchers.Main, block)

/** Posts a value to a LiveData that is mutable underneath, from any thread. */
fun <T> LiveData<T>.update(value: T?) {
    (this as MutableLiveData<T>).postValue(value)
}

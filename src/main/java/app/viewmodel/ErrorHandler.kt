/*
 * Turns an uncaught coroutine failure from a BaseViewModel into a message for the user and passes
 * the exception to crash reporting. The message goes to the view model's errorLiveData when
 * something observes it, and otherwise appears as a toast. The handler then gives the view model a
 * new Job so that the scope keeps working.
 */
package app.viewmodel

import app.global.globalContext
import app.util.update
import app.util.userMessage
import support.crash.crashlytics
import app.util.ToastUtil
import com.daldario.pribetro.R
import com.daldario.pribetro.editor.main.MainEditorViewModel
import com.daldario.pribetro.user.UserRepo
import com.crashlytics.android.Crashlytics
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Job
import timber.log.Timber
import retrofit2.HttpException
import java.net.ConnectException
import java.net.UnknownHostException

class ErrorHandler(key: CoroutineContext.Key<*>, private val viewModel: BaseViewModel) : AbstractCoroutineContextElement(key), CoroutineExceptionHandler {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        Timber.d(exception, "ViewModel error: ")
        // Known exceptions map to their own strings, and both no-network exceptions share one
        // string. An HttpException supplies its own userMessage(), and anything else gets a
        // generic message.
        val errorMessage = when (exception) {
            is HttpException -> exception.userMessage()
            is MainEditorViewModel.MaxPhotosError -> globalContext.getString(R.string.tips_max_photos)
            is UserRepo.InvalidEmailException -> globalContext.getString(R.string.error_invalid_email)
            is UserRepo.InvalidPassException -> globalContext.getString(R.string.error_invalid_password)
            is UserRepo.InvalidVerifyCodeException -> globalContext.getString(R.string.error_invalid_verify_code)
            is UnknownHostException, is ConnectException -> globalContext.getString(R.string.tips_show_no_network)
            else -> globalContext.getString(R.string.error_something_went_wrong)
        }

        crashlytics(CrashReporter(exception, errorMessage))

        if (viewModel.errorLiveData.hasActiveObservers()) {
            viewModel.errorLiveData.update(errorMessage to exception)
        } else {
            ToastUtil.show(errorMessage)
        }

        // A failing child cancels its parent Job, and every later launch in the scope would then
        // be cancelled at once. Adding the new Job to the context replaces the old one, because
        // both sit under the same key.
        viewModel.job = Job()
        viewModel.setContext(viewModel.coroutineContext + viewModel.job)
    }

    private class CrashReporter(private val error: Throwable, private val message: String) : (Crashlytics) -> Unit {
        override fun invoke(crashlytics: Crashlytics) {
            // HTTP failures are wrapped in ApiException, so the report carries the same message
            // the user saw.
            if (error is HttpException) {
                Crashlytics.logException(BaseViewModel.ApiException(message, error))
            } else {
                Crashlytics.logException(error)
            }
        }
    }
}

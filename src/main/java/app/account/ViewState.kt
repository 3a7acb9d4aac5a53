/*
 * Lifecycle states of a loading job, with Failure carrying the error.
 */
package app.account

sealed class ViewState : UiState {
    object Idle : ViewState()
    object Loading : ViewState()
    object Ready : ViewState()

    data class Failure(val throwable: Throwable) : ViewState()
}

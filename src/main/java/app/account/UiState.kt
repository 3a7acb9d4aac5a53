package app.account

/**
 * A state that a StatefulJob reports to its observer; each job's sealed states implement it.
 */
interface UiState

package app.aspect

/**
 * Declares no members, so implementing it adds no required methods.
 */
interface AspectMarker {
}

/*
 * Declares an empty abstract base that implements CheckListener for concrete checks.
 */
package app.sync.check

abstract class AbstractCheck : CheckListener

/*
 * Provides one shared AbstractCheck instance that adds no behaviour of its own.
 */
package app.sync.check.web

import app.sync.check.AbstractCheck

object NoOpCheck : AbstractCheck()

/*
 * Supplies a Koin definition that returns the RequestHeaders object itself instead of building an
 * instance, so every resolution gives the same reference.
 */
package app.account

import app.util.RequestHeaders
import org.koin.core.definition.Definition

val requestHeadersFactory: Definition<RequestHeaders> = { RequestHeaders }

/*
 * Supplies a Koin definition that creates a new GestureHandler each time the definition runs.
 */
package app.account

import app.editor.selection.GestureHandler
import org.koin.core.definition.Definition

val gestureHandlerFactory: Definition<GestureHandler> = { GestureHandler() }

/*
 * Supplies a Koin definition that creates a new LanguageState each time the definition runs.
 */
package app.account

import app.template.ui.LanguageState
import org.koin.core.definition.Definition

val languageStateFactory: Definition<LanguageState> = { LanguageState() }

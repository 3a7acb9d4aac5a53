/*
 * Supplies a Koin definition that creates a new EditorViewModel each time the definition runs.
 */
package app.account

import app.editor.model.EditorViewModel
import org.koin.core.definition.Definition

val editorViewModelFactory: Definition<EditorViewModel> = { EditorViewModel() }

package app.account

import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.ModuleDeclaration

/**
 * The app's own definitions, which MainApplication starts Koin with.
 */
object ModuleDeclarations {
    val main: ModuleDeclaration = {
        single(definition = requestHeadersFactory)
        // One index for the whole app, so every screen sees the tab that was chosen last.
        single(definition = languageStateFactory)
    }

    val viewModels: ModuleDeclaration = {
        viewModel(definition = campaignViewModelFactory)
        viewModel(definition = templateViewModelFactory)
        viewModel(definition = editorViewModelFactory)
        viewModel(definition = galleryViewModelFactory)
        viewModel(definition = textEditorViewModelFactory)
        viewModel(definition = mainEditorViewModelFactory)
        viewModel(definition = gestureHandlerFactory)
        viewModel(definition = filterPhotoCacheFactory)
        viewModel(definition = templateSaveViewModelFactory)
        viewModel(definition = purchaseViewModelFactory)
        viewModel(definition = redeemViewModelFactory)
        viewModel(definition = settingsViewModelFactory)
    }
}

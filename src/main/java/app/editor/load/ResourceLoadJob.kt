package app.editor.load

import app.editor.TemplateRenderer

/**
 * Renders from the owner's photo cache and returns the renderer's result unchanged.
 */
suspend fun ResourceLoadJob(
    repo: TemplateRenderer,
    owner: TemplateSaveViewModel.ExportBitmapCoroutine
) = repo.renderTemplate(owner.photoCache)

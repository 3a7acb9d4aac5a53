package app.editor.load

import app.editor.FilterPhotoCache
import app.editor.TemplateRenderer

/**
 * Renders from the photo cache and returns the renderer's result unchanged.
 */
suspend fun ResourceLoadJob(
    repo: TemplateRenderer,
    photoCache: FilterPhotoCache
) = repo.renderTemplate(photoCache)

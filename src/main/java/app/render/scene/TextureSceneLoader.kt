package app.render.scene

import app.render.api.FilterFactory
import app.render.api.ImageLoader

/**
 * One type supplies both filter creation and image loading.
 */
interface TextureSceneLoader : FilterFactory, ImageLoader

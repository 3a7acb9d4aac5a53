/*
 * Selects how GradientTexture maps a source bitmap onto the view.
 */
package app.gradient

enum class ImageFillMode {
    FILL,
    CENTER_CROP,
    TILE_NONE,
    TILE_X,
    TILE_Y,
    TILE_BOTH,
}

/*
 * Fills one GL texture from a solid color, a copied source bitmap or a drawn gradient, chosen by
 * state. setSolidColor and setGradients set state and call update; other code sets sourceBitmap,
 * fillMode and state directly, then calls update. For both bitmap states update goes through
 * drawBitmap, which uploads the bitmap and writes a texture transform, but does nothing until
 * viewWidth and viewHeight are positive.
 */
package app.render

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Shader
import android.opengl.GLES20
import app.gradient.ColorPoint
import app.gradient.ImageFillMode
import app.video.decoder.BitmapTexture
import app.util.GlMath
import kotlin.math.max
import kotlin.math.sqrt

class GradientTexture {

    val texture = BitmapTexture(false, false)

    var viewWidth = 0
    var viewHeight = 0

    val singlePixel = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)
    private var solidColor = 0xff000000.toInt()
    /**
     * Created at 500x500 by the first setGradients with more than one stop, then reused; state 2
     * in update dereferences it.
     */
    var bitmap: Bitmap? = null
    var sourceBitmap: Bitmap? = null
    var fillMode = ImageFillMode.FILL

    // 0: solid color, 1: source bitmap, 2: gradient bitmap
    var state = 0

    fun setGradients(gradients: List<ColorPoint>) {

        // An empty list leaves state and texture unchanged.
        if (gradients.isEmpty())
            return

        state = 2

        val start = gradients.firstOrNull()
        val end = gradients.lastOrNull()

        if (start != null && end != null) {

            // ColorPoint compares by reference, so a one-element list takes this path; update then
            // runs again below, still in state 0.
            if (start == end) {
                setSolidColor(start.color)
            } else {

                // Pushes the first stop 1500 units away from the last, so the start color reaches
                // past the drawn area.
                val startPoint = {

                    val (x, y) = extendLine(
                        end.x, end.y,
                        start.x, start.y
                    )

                    listOf(ColorPoint(x, y, start.color))
                }()

                val endPoint = {

                    val (x, y) = extendLine(
                        start.x, start.y,
                        end.x, end.y
                    )

                    listOf(ColorPoint(x, y, end.color))
                }()

                if (bitmap == null) {

                    bitmap = Bitmap.createBitmap(
                        500, 500,
                        Bitmap.Config.ARGB_8888
                    )
                }

                // Draws over the old content without clearing: each adjacent pair of stops, padded
                // ends included, becomes a 3000-wide line shaded between their two colors, so n
                // stops give n+1 segments.
                val canvas = Canvas(bitmap!!)

                (startPoint + gradients + endPoint).windowed(2) { (p1, p2) ->

                    val color1 = p1.color
                    val color2 = p2.color

                    val x1 = toGlCoord(p1.x)
                    val y1 = toGlCoord(p1.y)

                    val x2 = toGlCoord(p2.x)
                    val y2 = toGlCoord(p2.y)

                    val paint = Paint().apply {
                        shader = LinearGradient(x1, y1, x2, y2, color1, color2, Shader.TileMode.CLAMP)
                        strokeWidth = 3000f
                    }

                    canvas.drawLine(x1, y1, x2, y2, paint)
                }
            }
        }

        update()
    }

    fun setSolidColor(color: Int) {
        state = 0
        solidColor = color
        update()
    }

    fun update() {

        when (state) {

            0 -> {

                // No transform is written here, because drawBitmap is not called for a solid
                // color.
                singlePixel.setPixel(0, 0, solidColor)
                texture.uploadBitmap(singlePixel)
            }

            1 -> {
                if (sourceBitmap != null)
                    drawBitmap(sourceBitmap!!, fillMode)
            }

            2 -> {
                // Gradients always use FILL, whatever fillMode holds.
                drawBitmap(bitmap!!, ImageFillMode.FILL)
            }
        }
    }

    /**
     * Moves (x2, y2) a further 1500 units along the direction from (x1, y1): (0,0) to (100,0) has
     * length 100 and yields (1600, 0).
     */
    private fun extendLine(x1: Int, y1: Int, x2: Int, y2: Int): Pair<Int, Int> {

        val vecx = x2 - x1
        val vecy = y2 - y1

        val vecLength = sqrt(
            vecx.toDouble() * vecx +
                    vecy.toDouble() * vecy
        )

        val xx2 = x2 + (vecx * (1500 / vecLength)).toInt()
        val yy2 = y2 + (vecy * (1500 / vecLength)).toInt()
        return Pair(xx2, yy2)
    }

    /**
     * Halves input units into bitmap pixels: 1000 becomes 500f and 1600 becomes 800f.
     */
    private fun toGlCoord(d: Int) = (d.toFloat() / 1000 * 500f)

    fun drawBitmap(bitmap: Bitmap, fillMode: ImageFillMode) {

        if (viewWidth <= 0 || viewHeight <= 0)
            return

        val bitmapWidth = bitmap.width
        val bitmapHeight = bitmap.height

        val width = 3000f
        val height = width / viewWidth * viewHeight

        val matrix = FloatArray(16)

        when (fillMode) {

            // Maps clip coordinates -1..1 to texture coordinates 0..1, stretching the bitmap over
            // the view.
            ImageFillMode.FILL -> {
                GlMath.setIdentity(matrix)
                GlMath.translate(matrix, 0.5f, 0.5f, 0f)
                GlMath.scale(matrix, 0.5f, 0.5f, 1f)
            }

            ImageFillMode.CENTER_CROP -> {
                GlMath.setIdentity(matrix)
                GlMath.translate(matrix, 0.5f, 0.5f, 0f)
                GlMath.scale(matrix, 0.5f, 0.5f, 1f)

                // The virtual size is 3000 wide with the view's aspect ratio; for a 1000x2000 view
                // (3000x6000) and a 500x500 bitmap, fillScale is max(6, 12) = 12, scaleX 0.5 and
                // scaleY 1, so only the middle half of the bitmap's width shows.
                val fillScale = max(
                    width / bitmapWidth,
                    height / bitmapHeight
                )

                val scaleX = width / (bitmapWidth * fillScale)
                val scaleY = height / (bitmapHeight * fillScale)

                GlMath.scale(matrix, scaleX, scaleY, 1f)
            }

            else -> {

                GlMath.setIdentity(matrix)
                GlMath.translate(matrix, 0.5f, 0.5f, 0f)
                GlMath.scale(matrix, 0.5f, 0.5f, 1f)

                // Tiles keep the bitmap's own size in virtual units, e.g. 3000/500 gives 6 repeats
                // across; the last translate acts first on clip coordinates and puts a tile edge
                // at the left and top, so x = -1 maps to texture 0.
                val scaleX = width / bitmapWidth
                val scaleY = height / bitmapHeight

                GlMath.scale(matrix, scaleX, scaleY, 1f)

                GlMath.translate(matrix, (width - bitmapWidth) / width, (bitmapHeight - height) / height, 0f)
            }
        }

        texture.uploadBitmap(bitmap)

        System.arraycopy(matrix, 0, texture.getTransformMatrix(), 0, 16)

        // Tiled axes mirror at each repeat; all other axes use plain repeat.
        val wrapS = when (fillMode) {

            ImageFillMode.TILE_X,
            ImageFillMode.TILE_BOTH -> GLES20.GL_MIRRORED_REPEAT
            else -> GLES20.GL_REPEAT
        }

        val wrapT = when (fillMode) {

            ImageFillMode.TILE_Y,
            ImageFillMode.TILE_BOTH -> GLES20.GL_MIRRORED_REPEAT
            else -> GLES20.GL_REPEAT
        }

        val textureHandle = texture.getTextureId()

        if (textureHandle != -1) {

            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureHandle)

            GLES20.glTexParameteri(
                GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S,
                wrapS
            )

            GLES20.glTexParameteri(
                GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T,
                wrapT
            )
        }
    }
}

/*
 * Draws a background that repeats one decoded bitmap down the view, scaled to the full width, and
 * then lets ImageView draw its own image over it. The bitmap and both rectangles are made once per
 * view and reused on every draw.
 */
package com.daldario.pribetro.templates

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Rect
import android.util.AttributeSet
import android.widget.ImageView
import com.daldario.pribetro.R

class BackgroundView : ImageView {
  private val repeatBitmap: Bitmap = BitmapFactory.decodeResource(context.resources, R.mipmap.index_bg_repeat)
  /**
   * Always the whole bitmap, so each tile is the entire image scaled into targetRect.
   */
  private val sourceRect = Rect(0, 0, repeatBitmap.width, repeatBitmap.height)
  private val targetRect = Rect()

  override fun onDraw(canvas: Canvas?) {
    val scale = width.toFloat() / repeatBitmap.width
    val repeatHeight = (repeatBitmap.height * scale).toInt()
    // Example: width 1080 with a 540x200 bitmap gives scale 2 and repeatHeight 400. A height of
    // 1000 then draws tiles 0, 1 and 2, and the last one is clipped.
    for (i in 0..height / repeatHeight) {
      targetRect.set(0, i * repeatHeight, width, i * repeatHeight + repeatHeight)
      canvas?.drawBitmap(repeatBitmap, sourceRect, targetRect, null)
    }
    // Called after the tiles so the ImageView's drawable appears on top of the background.
    super.onDraw(canvas)
  }

  constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

  constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)

  constructor(context: Context) : super(context)
}

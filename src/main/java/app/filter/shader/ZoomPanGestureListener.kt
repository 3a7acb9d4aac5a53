/*
 * Turns touches on a view into pan and pinch-zoom values sent to a ScalableRenderer, and can move
 * and relabel a TextView to match. onTouch feeds every event to both gesture detectors, then
 * handles down, move and up itself for one-finger drags while no pinch is in progress. The scale
 * callbacks track the pinch span, and double tap resets all state. Shared flags keep drag and
 * pinch apart: a drag starts only when no pinch state is left, and ACTION_UP clears them. width
 * and height, the content size, must be set before touches map to anything.
 */
package app.filter.shader

import android.content.Context
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View
import android.widget.TextView
import app.render.ScalableRenderer
import app.util.GlMath.isSideways

class ZoomPanGestureListener(context: Context)
    : View.OnTouchListener, ScaleGestureDetector.OnScaleGestureListener, GestureDetector.OnDoubleTapListener, GestureDetector.OnGestureListener {
    override fun onDown(e: MotionEvent?): Boolean = false
    override fun onShowPress(e: MotionEvent?) {}
    override fun onSingleTapUp(e: MotionEvent?): Boolean = false
    override fun onScroll(e1: MotionEvent?, e2: MotionEvent?, distanceX: Float, distanceY: Float): Boolean = false
    override fun onLongPress(e: MotionEvent?) {}
    override fun onFling(e1: MotionEvent?, e2: MotionEvent?, velocityX: Float, velocityY: Float): Boolean = false
    override fun onSingleTapConfirmed(e: MotionEvent?): Boolean = false

    var scaleLabel: TextView? = null
    private var commit: Boolean = false
    var scaleEnabled: Boolean = false
    private var scrollEnable: Boolean = false

    var startY: Int = 0
    var startX: Int = 0

    var targetView: View? = null

    var inScale: Boolean = false
    var touchX: Int = 0
    var touchY: Int = 0
    var width: Int = 0
    var height: Int = 0

    var beginSpan: Float = 0.0f
    /**
     * beginSpan is the finger span when the pinch began and defSpan the latest one; their ratio is
     * the live zoom factor.
     */
    var defSpan: Float = 0.0f
    /**
     * Zoom and pan committed by finished gestures; the pan uses the same -1..1 units as
     * touchXMapped.
     */
    var currentScale: Float = 1.0f
    var currentOffsetX: Float = 0.0f
    var currentOffsetY: Float = 0.0f
    var touchXMapped: Float = 0.0f
    var touchYMapped: Float = 0.0f
    var dx: Float = 0.0f
    var dy: Float = 0.0f
    var scale: Float = 1.0f
    private val mScaleGestureDetector: ScaleGestureDetector = ScaleGestureDetector(context, this)
    private val mGestureDetector: GestureDetector = GestureDetector(context, this)
    var callback: ScalableRenderer? = null

    /**
     * Maps the touch to -1..1 across the fitted content, centered on the view, and takes dx and dy
     * as the move from the drag start in those units. Example: a 1080x1920 view, 1000x1000
     * content, w = h = 1080, start at (540, 960) and touch at (810, 960) give touchXMapped 0.5, dx
     * 0.5 and dy 0.
     */
    private fun updateTranslation() {
        val jumpView = targetView ?: return

        val x = jumpView.width
        val y = jumpView.height
        val curW = jumpView.width
        val curY = jumpView.height
        // Fit factor of the content (width x height) into the view, with sides swapped when
        // isSideways(0) holds. For example, a 1080x1920 view with 1000x1000 content gives
        // min(1.08, 1.92) = 1.08.
        val maxScale: Float = if (isSideways(0)) {
            Math.min(curW.toFloat() / height, curY.toFloat() / width)
        } else {
            Math.min(curW.toFloat() / width, curY.toFloat() / height)
        }
        val w = (width * maxScale).toInt()
        val h = (height * maxScale).toInt()
        // Until the content has a size, a touch maps onto nothing.
        if (w == 0 || h == 0) return


        val posxMapped = startX
        val posyMapped = startY
        val screenCenterY = y / 2
        val screenCenterX = x / 2
        val posyMappedInScreen = screenCenterY - posyMapped
        val posxStart = posxMapped - screenCenterX

        // touch x to -1 1
        touchXMapped = (touchX - screenCenterX).toFloat() / w.toFloat() * 2
        touchYMapped = (screenCenterY - touchY).toFloat() / h.toFloat() * 2
        dx = touchXMapped - posxStart.toFloat() / w.toFloat() * 2
        dy = touchYMapped - posyMappedInScreen.toFloat() / h.toFloat() * 2

        callback?.setOffset(touchXMapped, touchYMapped)
        callback?.setFocus(dx, dy)
        callback?.setPivot(currentOffsetX + dx, currentOffsetY + dy)

        scaleLabel?.let {
            // Converts the pan back to pixels, with y negated because mapped y grows upward; in
            // the example the label moves 270 px right.
            it.translationX = w * (currentOffsetX + dx) / 2
            it.translationY = -h * (currentOffsetY + dy) / 2
        }

        // Only the ACTION_UP pass sets scrollEnable, so a drag's final delta is added to the
        // committed pan once.
        if (scrollEnable) {
            currentOffsetX += dx
            currentOffsetY += dy
        }
    }

    /**
     * Example: a pinch from span 200 to 300 gives scale 1.5, and with currentScale 2 the callback
     * and label get 3.0. Only the call from onScaleEnd has commit set, so the factor is folded
     * into currentScale once per pinch.
     */
    private fun updateScale() {
        scale = defSpan / beginSpan
        callback?.setRotation(scale)
        callback?.setAlpha(currentScale * scale)
        scaleLabel?.text = (currentScale * scale).toString()
        if (commit) {
            currentScale *= scale
        }
    }

    /**
     * Ignored until content and view sizes are nonzero. With start and touch at the view centre
     * and both spans at 1, dx and dy are 0 and scale is 1, so the renderer gets zero offset, focus
     * and pivot and 1 for rotation and alpha.
     */
    override fun onDoubleTap(e: MotionEvent?): Boolean {
        if (width == 0 || height == 0) {
            return true
        }
        val x = targetView?.width ?: 0
        val y = targetView?.height ?: 0
        if (x == 0 || y == 0) {
            return true
        }
        scaleEnabled = false
        inScale = false

        startX = x / 2
        startY = y / 2

        touchX = x / 2
        touchY = y / 2

        beginSpan = 1f
        defSpan = 1f
        currentScale = 1f
        currentOffsetX = 0f
        currentOffsetY = 0f
        updateTranslation()
        updateScale()
        return true
    }

    override fun onDoubleTapEvent(e: MotionEvent?): Boolean = false

    /**
     * Pinch updates count only after an ACTION_DOWN has set scaleEnabled for the current sequence.
     */
    override fun onScale(detector: ScaleGestureDetector?): Boolean {
        if (scaleEnabled.not()) {
            return false
        }

        defSpan = detector?.currentSpan ?: return false
        updateScale()
        return true
    }

    /**
     * scaleEnabled is not checked here; clearing commit keeps the onScale updates uncommitted, and
     * equal spans start the factor at 1.
     */
    override fun onScaleBegin(detector: ScaleGestureDetector?): Boolean {
        detector?.let {
            inScale = true
            commit = false
            beginSpan = it.currentSpan
            defSpan = it.currentSpan
            updateScale()
            return true
        }
        return false
    }

    /**
     * Without scaleEnabled only inScale is cleared and nothing is committed.
     */
    override fun onScaleEnd(detector: ScaleGestureDetector?) {
        if (scaleEnabled.not()) {
            inScale = false
            return
        }

        detector?.let {
            defSpan = it.currentSpan
            commit = true
            inScale = false
            updateScale()
        }
    }

    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        v ?: return false
        event ?: return false
        mGestureDetector.onTouchEvent(event)
        mScaleGestureDetector.onTouchEvent(event)

        // Own handling runs only while no pinch is in progress, after both detectors have seen the
        // event.
        if (!mScaleGestureDetector.isInProgress) {
            val x = event.x.toInt()
            val y = event.y.toInt()
            when (event.actionMasked) {
                MotionEvent.ACTION_DOWN -> {
                    // A drag starts only with no drag, pinch or pending commit; start and touch
                    // both take the finger position, so the first delta is zero.
                    if (scaleEnabled.or(inScale).or(commit).not()) {
                        scaleEnabled = true
                        scrollEnable = false
                        startX = x
                        startY = y
                        touchX = x
                        touchY = y
                        updateTranslation()
                    }
                }
                MotionEvent.ACTION_MOVE -> {
                    if (scaleEnabled && (inScale || commit).not()) {
                        touchX = x
                        touchY = y
                        updateTranslation()
                    }
                }
                // The last translation commits the drag's pan, then every drag and pinch flag is
                // cleared, so the next ACTION_DOWN can start afresh.
                MotionEvent.ACTION_UP -> {
                    if (scaleEnabled && (inScale || commit).not()) {
                        touchX = x
                        touchY = y
                        scrollEnable = true
                        updateTranslation()
                        scaleEnabled = false
                    }
                    commit = false
                    scaleEnabled = false
                    scrollEnable = false
                }
            }
        }
        // Always consumes the event, so the view keeps receiving the rest of the sequence.
        return true
    }
}

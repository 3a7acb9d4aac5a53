/*
 * Turns touches on a parent ViewGroup into selection, dragging, pinching and corner-handle
 * scale-rotate of its ElementView children. handleTouch passes each event to a
 * GestureDetectorCompat, whose callbacks on this object do the work; it then keeps a copy of the
 * latest move and ends the gesture on up. onDown arms scale-rotate by filling startRotation and
 * startScale when the press lands on the selected item's bottom-right handle. onScroll then sends
 * moves to handleScaleRotate, or else to handleDrag, which pinches through dispatchTwoFinger when
 * two pointers are down. Selection is held only as selectedId and is matched against the parent's
 * current children on every lookup, so setParent must come before any touch or selection call, and
 * setParentSize before any hit test can succeed.
 */
package app.editor.selection

import android.animation.Animator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.graphics.Matrix
import android.graphics.Path
import android.graphics.Rect
import android.graphics.Region
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import androidx.core.view.GestureDetectorCompat
import app.editor.item.ElementView
import app.editor.item.FontTextView
import app.editor.item.PhotoView
import androidx.core.view.children
import androidx.lifecycle.ViewModel
import app.global.globalContext
import com.daldario.pribetro.util.dpToPx
import com.daldario.pribetro.util.selectionRect
import timber.log.Timber
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.math.atan2
import kotlin.math.pow
import kotlin.math.roundToInt
import kotlin.math.sqrt

class GestureHandler : ViewModel(), GestureDetector.OnGestureListener , GestureDetector.OnDoubleTapListener{

    /**
     * Clip for hit testing; while it is still the empty default from before setParentSize, every
     * hitTest returns false.
     */
    internal val parentRect = Rect()

    /**
     * Gets the selected item's id and the pointer's raw screen coordinates on each one-finger drag
     * step.
     */
    internal var dragMoveCallback: ((id: String, x: Float, y: Float) -> Unit)? = null
    /**
     * Fired on the up that ends a one-finger drag, with that up's raw coordinates.
     */
    internal var dragEndCallback: ((id: String, x: Float, y: Float) -> Unit)? = null
    private var onLongPressCallback: ((id: String, x: Float, y: Float) -> Unit)? = null
    internal var onTapCallback: ((id: String) -> Unit)? = null
    private var onDoubleTapCallback: ((id: String) -> Unit)? = null
    internal var onSelectCallback: ((id: String) -> Unit)? = null
    private var tapFilter: ((id: String) -> Boolean)? = null
    /**
     * Must be set before findItemAt first changes the selection, since the flash animation calls
     * it on every frame; it receives 0 at the start and end of the flash and 1 at its middle.
     */
    internal lateinit var flashViewCallback: (x: Float) -> Unit

    /**
     * Set on each one-finger drag step and cleared on up; its switch from true to false on up is
     * what fires dragEndCallback.
     */
    internal var isScaling: AtomicBoolean = AtomicBoolean(false)
    internal var isRotating: AtomicBoolean = AtomicBoolean(false)
    /**
     * Copy of the previous move event, owned here and recycled when replaced or on up;
     * dispatchTwoFinger measures against it.
     */
    private var lastEvent: MotionEvent? = null
    /**
     * Non-null only between an onDown on the bottom-right handle and the next up, and it decides
     * which path onScroll takes.
     */
    private var startRotation: Float? = null
    private var startScale: Float? = null
    private var selectedId: String? = null

    /**
     * The running flash animation, cancelled when a newer selection change starts another.
     */
    private var animator: Animator? = null

    fun setFlashViewCallback(callback: (x: Float) -> Unit) {
        flashViewCallback = callback
    }

    fun getFlashViewCallback(): (x: Float) -> Unit {
        return flashViewCallback
    }

    /**
     * Lazy because parent.context is only reachable after setParent; the first handleTouch creates
     * it.
     */
    private val gestureDetectorCompat by lazy {
        GestureDetectorCompat(parent.context, this)
    }
    /**
     * Reused on every two-finger move, so no coordinates are allocated per event.
     */
    private val startFirstCoords = MotionEvent.PointerCoords()
    private val startSecondCoords = MotionEvent.PointerCoords()
    private val currentFirstCoords = MotionEvent.PointerCoords()
    private val currentSecondCoords = MotionEvent.PointerCoords()
    /**
     * Lazy, so the drawable is loaded on the first handle check rather than at construction.
     */
    private val adjusterHalfSize by lazy { adjusterOffset() }

    /**
     * Scaled width below which pinches and handle drags stop shrinking a view.
     */
    private var minWidth = dpToPx(globalContext, 25.0f)

    private lateinit var parent: ViewGroup

    fun setParent(parent: ViewGroup) {
        this.parent = parent
    }

    fun getParent(): ViewGroup {
        return parent
    }

    /**
     * Sets the hitTest clip to a rect from (0, 0) to the given size.
     */
    fun setParentSize(width: Int, height: Int) {
        parentRect.set(0, 0, width, height)
    }

    fun distanceBetween(
        first: MotionEvent.PointerCoords,
        second: MotionEvent.PointerCoords
    ): Float {
        return sqrt(
            (second.x - first.x).toDouble().pow(2.0).toFloat() + (second.y - first.y).toDouble().pow(2.0).toFloat()
        )
    }

    fun distance(x1: Float, y1: Float, x2: Float, y2: Float): Float {
        return sqrt((x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2))
    }

    /**
     * Angle in degrees of the direction from point 2 to point 1 minus that from point 4 to point
     * 3, folded into -180..180; for example, directions of 170 and -170 give 340, which becomes
     * -20.
     */
    fun angleBetween(x1: Float,
                     y1: Float,
                     x2: Float,
                     y2: Float,
                     x3: Float,
                     y3: Float,
                     x4: Float,
                     y4: Float
    ): Float {
        var angle = Math.toDegrees((atan2(y1 - y2, x1 - x2) - atan2(y3 - y4, x3 - x4)).toDouble()).toFloat() % 360

        if (angle < -180.0f) angle += 360.0f
        if (angle > 180.0f) angle -= 360.0f
        return angle
    }

    /**
     * Finds the item under (x, y) and stores it as the selection, which becomes null when nothing
     * is hit; if the selection changed, it reports and flashes it.
     */
    fun findItemAt(x: Float, y: Float, judgeChecked: Boolean): ElementView? {
        val time = System.currentTimeMillis()

        val checked = findSelectedItem()

        // Hits keep child order, so the last one is the topmost drawn.
        val items = getItems().filter {
            hitTest(it, x, y)
        }

        // When judging the checked item, the topmost hit below it is picked next
        val find = items.indexOfFirst { it == checked }
        // Example with hits [A, B, C]: a selection outside them gives C; judgeChecked false with B
        // selected keeps B; judgeChecked true with C selected gives B, and with A selected it
        // wraps to C.
        val found = when {
            find < 0 -> items.lastOrNull()
            !judgeChecked -> checked
            find == 0 -> items.lastOrNull()
            else -> items.toList().subList(0, find).lastOrNull()
        }

        setSelectedId(found?.controller?.id)

        // Only a change fires onSelectCallback and the flash; clearing the selection to null still
        // flashes but reports nothing.
        if (found != checked) {
            found?.let { onSelectCallback?.invoke(it.controller.id) }
            animator?.cancel()
            // Only animatedFraction is read, so the -1..1 values play no part.
            animator = ValueAnimator.ofFloat(-1f, 1f).apply {
                interpolator = AccelerateDecelerateInterpolator()
                duration = 500
                addUpdateListener {
                    // Folds the fraction into a triangle: 0.25 and 0.75 both give 0.5, and 0.5
                    // gives the peak of 1.
                    val factor = it.animatedFraction.run {
                        if (this > 0.5) 1 - this else this
                    } * 2
                    flashViewCallback(factor)
                }
                addListener(object : Animator.AnimatorListener {
                    override fun onAnimationRepeat(animation: Animator?) {
                    }

                    override fun onAnimationEnd(animation: Animator?) {
                    }

                    override fun onAnimationCancel(animation: Animator?) {
                    }

                    override fun onAnimationStart(animation: Animator?) {
                    }
                })
                start()
            }
        }
        Timber.v("time = ${System.currentTimeMillis() - time}")
        return found
    }

    // Only a single matching item counts as selected
    fun findSelectedItem(): ElementView? =
            getItems().singleOrNull { it.controller.id == selectedId }

    /**
     * Tests the point against the view's layout rectangle after its rotation, scale and
     * translation, traced as a polygon clipped to parentRect; the point is rounded to whole pixels
     * first.
     */
    private fun hitTest(view: ElementView, x: Float, y: Float): Boolean {
        val tmpView = view.view
        val region = Region()
        val corners = FloatArray(8)
        val path = Path()
        val matrix = Matrix()
        corners[0] = tmpView.left.toFloat()
        corners[1] = tmpView.top.toFloat()
        corners[2] = tmpView.left.toFloat()
        corners[3] = tmpView.bottom.toFloat()
        corners[4] = tmpView.right.toFloat()
        corners[5] = tmpView.bottom.toFloat()
        corners[6] = tmpView.right.toFloat()
        corners[7] = tmpView.top.toFloat()
        // Rotation comes first, then scale, both about the pivot, then translation; the corners
        // stay in order, so the path traces the quad's outline.
        matrix.postRotate(tmpView.rotation, tmpView.pivotX, tmpView.pivotY)
        matrix.postScale(tmpView.scaleX, tmpView.scaleY, tmpView.pivotX, tmpView.pivotY)
        matrix.postTranslate(tmpView.translationX, tmpView.translationY)
        matrix.mapPoints(corners)
        path.reset()
        path.moveTo(corners[0], corners[1])
        path.lineTo(corners[2], corners[3])
        path.lineTo(corners[4], corners[5])
        path.lineTo(corners[6], corners[7])
        path.lineTo(corners[0], corners[1])
        path.close()
        // Any part of the quad outside parentRect is dropped, so touches there never hit.
        region.setPath(path, Region(parentRect))
        return region.contains(x.roundToInt(), y.roundToInt())
    }

    /**
     * A lazy sequence read from the parent's current children on every call, so lookups see added
     * and removed views.
     */
    fun getItems(): Sequence<ElementView> {
        return parent.children.mapNotNull { ControllerViewFilter(it) }
    }

    @SuppressLint("Recycle")
    fun handleTouch(event: MotionEvent?): Boolean {
        event?.let {
            // Detector callbacks run before the bookkeeping below, so during a move
            // dispatchTwoFinger still sees the previous move in lastEvent.
            val handled = gestureDetectorCompat.onTouchEvent(it)

            // With no selection, move bookkeeping is skipped; an up still ends the gesture, as the
            // selection may have been cleared after a corner press armed scale-rotate.
            val checked = findSelectedItem()
            if (checked == null && event.actionMasked != MotionEvent.ACTION_UP) return handled

            when (event.actionMasked) {
                MotionEvent.ACTION_MOVE -> {
                    // The system reuses delivered events, so a copy is kept and the older copy
                    // recycled.
                    val copy = MotionEvent.obtain(event)
                    lastEvent?.recycle()
                    lastEvent = copy
                }
                MotionEvent.ACTION_UP -> {
                    // Only the first up after a drag sees true here, so dragEndCallback fires once
                    // per drag.
                    val end = isScaling.compareAndSet(true, false)
                    if (end && checked != null) dragEndCallback?.invoke(checked.controller.id, event.rawX, event.rawY)
                    lastEvent?.recycle()
                    lastEvent = null
                    // Disarms scale-rotate, so the next gesture drags unless its down hits the
                    // handle again.
                    startRotation = null
                }
            }
            parent.invalidate()
            return handled
        } ?: return false
    }

    fun setDragMoveCallback(callback: ((id: String, x: Float, y: Float) -> Unit)?) {
        dragMoveCallback = callback
    }

    fun getDragMoveCallback(): ((id: String, x: Float, y: Float) -> Unit)? {
        return dragMoveCallback
    }

    fun setOnSelectCallback(callback: ((id: String) -> Unit)?) {
        onSelectCallback = callback
    }

    fun getOnSelectCallback(): ((id: String) -> Unit)? {
        return onSelectCallback
    }

    fun setDragEndCallback(callback: ((id: String, x: Float, y: Float) -> Unit)?) {
        dragEndCallback = callback
    }

    fun getDragEndCallback(): ((id: String, x: Float, y: Float) -> Unit)? {
        return dragEndCallback
    }

    fun setOnTapCallback(callback: ((id: String) -> Unit)?) {
        onTapCallback = callback
    }

    fun setOnDoubleTapCallback(callback: ((id: String) -> Unit)?) {
        onDoubleTapCallback = callback
    }

    fun getOnDoubleTapCallback(): ((id: String) -> Unit)? {
        return onDoubleTapCallback
    }

    fun setOnLongPressCallback(callback: ((id: String, x: Float, y: Float) -> Unit)?) {
        onLongPressCallback = callback
    }

    fun setTapFilter(callback: ((id: String) -> Boolean)?) {
        tapFilter = callback
    }

    /**
     * Stores the id and redraws, which needs setParent first; unlike findItemAt, no callback fires
     * here.
     */
    fun setSelectedId(selectedId: String?) {
        this.selectedId = selectedId
        parent.invalidate()
    }

    /**
     * Drops the selection once its item is gone from the parent or its id matches more than one
     * child.
     */
    fun refreshSelection() {
        val checked = getItems().filter { it.controller.id == selectedId }.singleOrNull()
        if (checked == null) setSelectedId(null)
        parent.invalidate()
    }

    /**
     * Arms scale-rotate when the press is within adjusterHalfSize of the selected item's
     * bottom-right selection corner, rotated with the view about the selection center; it returns
     * true so the detector keeps tracking the gesture.
     */
    override fun onDown(event: MotionEvent?): Boolean {
        event?.let {
            findSelectedItem()?.run {
                view?.let { tmpView ->
                    val rect = tmpView.selectionRect()
                    val rotatedBottomRight = mapPointWithRotation(rect.right, rect.bottom,
                            tmpView.rotation, rect.centerX(), rect.centerY())
                    val handleDistance = distance(rotatedBottomRight.first, rotatedBottomRight.second, event.x, event.y)
                    if (handleDistance <= adjusterHalfSize) {
                        startRotation = tmpView.rotation
                        startScale = tmpView.scaleX
                    }
                }
            }
        }
        return true
    }

    override fun onShowPress(event: MotionEvent?) {
    }

    /**
     * A tap near the rotated top-left corner of a selected PhotoView or FontTextView fires
     * onTapCallback and ends there. Otherwise the tap cycles the selection through findItemAt, and
     * for a PhotoView it fires onTapCallback only when a tapFilter is set and rejects its id.
     * Returns true for any non-null event.
     */
    override fun onSingleTapConfirmed(event: MotionEvent?): Boolean {
        event?.let {
            var tapped = false
            findSelectedItem()?.let {
                val view = it.view
                if(it.view is PhotoView || it.view is FontTextView) {
                    val rect = view.selectionRect()
                    val rotatedTopLeft = mapPointWithRotation(rect.left, rect.top,
                            view.rotation, rect.centerX(), rect.centerY())
                    val handleDistance = distance(rotatedTopLeft.first, rotatedTopLeft.second, event.x, event.y)
                    if (handleDistance <= adjusterHalfSize) {
                        tapped = true
                        onTapCallback?.invoke(it.controller.id)
                    }
                }
            }
            if (tapped) return true

            // With judgeChecked true, tapping the selected item again moves the selection to the
            // next hit item below it.
            val item = findItemAt(event.x, event.y, true)
            (item?.let { it.view as? PhotoView })?.run {
                val filter = tapFilter
                if (filter != null && !filter(controller.id)) {
                    onTapCallback?.invoke(controller.id)
                }
            }
            return true
        }
        return false
    }

    override fun onSingleTapUp(event: MotionEvent?): Boolean {
        return false
    }

    /**
     * Keeps the current selection when it is hit and fires onTapCallback for the found item;
     * returns false when nothing is under the finger.
     */
    override fun onDoubleTap(e: MotionEvent?): Boolean {
        e?.let {
            findItemAt(e.x, e.y, false)?.let {
                onTapCallback?.invoke(it.controller.id)
                return true
            }
        }
        return false
    }

    override fun onDoubleTapEvent(e: MotionEvent?): Boolean {
        return true
    }

    /**
     * Moves go to handleScaleRotate while onDown has armed it, and to handleDrag otherwise.
     */
    override fun onScroll(downEvent: MotionEvent?, moveEvent: MotionEvent?, distanceX: Float, distanceY: Float): Boolean {
        return if (startRotation != null) handleScaleRotate(downEvent, moveEvent)
        else handleDrag(moveEvent, distanceX, distanceY)
    }

    /**
     * Selects without cycling and reports the event's own coordinates rather than raw ones.
     */
    override fun onLongPress(e: MotionEvent?) {
        e?.let {
            findItemAt(e.x, e.y, false)?.let {
                onLongPressCallback?.invoke(it.controller.id, e.x, e.y)
            }
        }
    }

    override fun onFling(e1: MotionEvent?, e2: MotionEvent?, velocityX: Float, velocityY: Float): Boolean {
        return false
    }

    /**
     * Applies the change between the previous move in lastEvent and this one: the scale is the
     * ratio of the new finger spacing to the old, and the view turns by the change in angle of the
     * line joining the fingers. For example, a spacing of 100 before and 200 now doubles scaleX
     * and scaleY. Nothing happens without exactly two pointers or before a move has been saved.
     */
    internal fun dispatchTwoFinger(event: MotionEvent, e: ElementView) {
        if (event.pointerCount != 2) return
        val firstId = event.getPointerId(0)
        val secondId = event.getPointerId(1)
        event.getPointerCoords(0, startFirstCoords)
        event.getPointerCoords(1, startSecondCoords)
        val startDistance = distanceBetween(startFirstCoords, startSecondCoords)
        lastEvent?.let {
            val oldEvents = MotionEvent.obtain(it)
            // The previous event may order or name its pointers differently
            val firstIndex = oldEvents.findPointerIndex(firstId)
            val secondIndex = oldEvents.findPointerIndex(secondId)
            // Skips the step when the previous event lacked either finger, such as a previous move
            // that had only one.
            if (oldEvents.pointerCount == 2 && firstIndex >= 0 && secondIndex >= 0) {
                oldEvents.getPointerCoords(firstIndex, currentFirstCoords)
                oldEvents.getPointerCoords(secondIndex, currentSecondCoords)
                val currentDistance = distanceBetween(currentFirstCoords, currentSecondCoords)
                // The start values hold this event and the current values hold the previous one,
                // so this is the new spacing over the old.
                val scale = startDistance / currentDistance
                val rotation = angleBetween(currentSecondCoords.x, currentSecondCoords.y,
                        currentFirstCoords.x, currentFirstCoords.y,
                        startSecondCoords.x, startSecondCoords.y,
                        startFirstCoords.x, startFirstCoords.y)
                // angleBetween gives the old angle minus the new, so subtracting it adds the new
                // angle minus the old.
                e.view.rotation -= rotation
                // Shrinking stops once the view would get narrower than the minimum width
                if (!(scale < 1 && !((e.view.scaleX * scale) * e.view.width >= minWidth))) {
                    e.view.scaleY *= scale
                    e.view.scaleX *= scale
                }
            }
            oldEvents.recycle()
        }
    }

    /**
     * Shared scratch objects for mapPointWithRotation, so calls must not overlap; the returned
     * Pair holds copies of the values.
     */
    private val tempMatrix = Matrix()
    private val tempPoints = floatArrayOf(0f, 0f)
    /**
     * Rotates (x, y) by the given degrees about the pivot through Matrix; for example, (10, 0)
     * turned 90 about (0, 0) gives (0, 10).
     */
    fun mapPointWithRotation(x: Float, y: Float, rotation: Float, pivotX: Float, pivotY: Float): Pair<Float, Float> {
        tempMatrix.reset()
        tempMatrix.preRotate(rotation, pivotX, pivotY)
        tempPoints[0] = x
        tempPoints[1] = y
        tempMatrix.mapPoints(tempPoints)
        return tempPoints[0] to tempPoints[1]
    }

    private fun isScalingOf(event: MotionEvent) = event.pointerCount == 2

    /**
     * Acts on the selected item, or else selects the one under the finger. Two pointers pinch
     * through dispatchTwoFinger and one pointer moves the view by the scroll distance; returns
     * false when no item is found.
     */
    fun handleDrag(move: MotionEvent?, distanceX: Float, distanceY: Float): Boolean {
        move?.let {
            val view = findSelectedItem() ?: findItemAt(move.x, move.y, true)
            if (view != null) {
                val handle: MotionEvent.() -> Boolean = {
                    if (isScalingOf(this)) {
                        dispatchTwoFinger(this, view)
                    } else {
                        isScaling.set(true)
                        // The detector's distances are the previous position minus the current
                        // one, so subtracting them makes the view follow the finger.
                        view.view.translationX -= distanceX
                        view.view.translationY -= distanceY
                        dragMoveCallback?.invoke(view.controller.id, rawX, rawY)
                    }
                    true
                }
                // Works on a copy that is recycled right after, leaving the detector's event
                // untouched.
                val duplicated = MotionEvent.obtain(move)
                val result = duplicated.handle()
                duplicated.recycle()
                return result
            }
        }
        return false
    }

    /**
     * Sets scale and rotation absolutely from the state captured at onDown, measured about the
     * selection center. For example, a down 50 px from the center and a move 100 px away give a
     * ratio of 2, so a startScale of 1.5 becomes 3; the rotation is startRotation plus the angle
     * the finger has swept around the center.
     */
    fun handleScaleRotate(down: MotionEvent?, move: MotionEvent?): Boolean {
        down ?: return false
        move ?: return false

        // Both values come from onDown; without them no scale-rotate is armed.
        val startRotation = startRotation ?: return false
        val startScale = startScale ?: return false

        val view = findSelectedItem() ?: return false
        val tmpView = view.view ?: return false
        val rect = tmpView.selectionRect()
        val centerX = rect.centerX()
        val centerY = rect.centerY()
        val downDistance = distance(centerX, centerY, down.x, down.y)
        val moveDistance = distance(centerX, centerY, move.x, move.y)
        val scaleRatio = moveDistance / downDistance
        val newScale = startScale * scaleRatio
        // Growing always applies, while shrinking stops once the scaled width would fall under
        // minWidth; both axes get the same scale.
        if (!(moveDistance < downDistance) || tmpView.width * newScale >= minWidth) {
            tmpView.scaleX = newScale
            tmpView.scaleY = newScale
        }
        tmpView.rotation = startRotation + angleBetween(centerX, centerY,
                move.x, move.y,
                centerX, centerY,
                down.x, down.y)
        return true
    }
}

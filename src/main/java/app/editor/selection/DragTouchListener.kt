/*
 * Handles touches on one element. With one pointer, it reports a tap once and then reports drag
 * moves in raw screen coordinates. With two pointers, it ends that drag once and reports a
 * selection once. Every event also goes to dispatchTwoFinger.
 */
package app.editor.selection

import android.view.MotionEvent

import app.editor.item.ElementView

class DragTouchListener(
        private val controller: GestureHandler,
        private val item: ElementView,
        private val offsetX: Float,
        private val offsetY: Float
) : (MotionEvent) -> Boolean {

    override fun invoke(e: MotionEvent): Boolean {
        when (e.pointerCount) {
            // drag state
            1 -> {
                // only call onTap once per drag
                if (controller.isScaling.compareAndSet(false, true)) {
                    controller.onTapCallback?.invoke(item.controller.id)
                }

                controller.dragMoveCallback?.invoke(
                        item.controller.id,
                        e.rawX,
                        e.rawY)
            }
            // two fingers operation state
            2 -> {
                // This fires only after the one-pointer branch has set isScaling, so a drag end
                // always follows a drag that started.
                if (controller.isScaling.compareAndSet(true, false)) {
                    controller.dragEndCallback?.invoke(
                            item.controller.id,
                            e.rawX,
                            e.rawY)
                }

                // This listener never resets isRotating, so onSelectCallback fires only once until
                // the flag goes back to false.
                if (controller.isRotating.compareAndSet(false, true)) {
                    controller.onSelectCallback?.invoke(item.controller.id)
                }
            }
        }

        // errors of the two finger handling are ignored
        runCatching {
            controller.dispatchTwoFinger(e, item)
        }

        // shift the view back by the offsets
        item.view.translationX -= offsetX
        item.view.translationY -= offsetY
        return true
    }
}

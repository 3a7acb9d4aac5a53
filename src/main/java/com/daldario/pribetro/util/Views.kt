package com.daldario.pribetro.util

import android.content.Context
import android.graphics.RectF
import android.util.TypedValue
import android.view.View
import android.view.inputmethod.InputMethodManager
import app.util.ToastUtil

/** Hides the views but keeps their space. */
fun hideViews(vararg views: View?) {
    views.forEach { it?.visibility = View.INVISIBLE }
}

fun showViews(vararg views: View?) {
    views.forEach { it?.visibility = View.VISIBLE }
}

/** Hides the views and gives up their space. */
fun gone(vararg views: View?) {
    views.forEach { it?.visibility = View.GONE }
}

fun showView(view: View?) {
    view?.visibility = View.VISIBLE
}

/** Hides a panel and reports its new state (not shown). */
fun hidePanel(panel: View, onToggled: (shown: Boolean) -> Unit = {}) {
    panel.visibility = View.GONE
    onToggled(false)
}

/** Shows a hidden panel or hides a shown one, and reports its new state. */
fun togglePanel(panel: View, onToggled: (shown: Boolean) -> Unit = {}) {
    if (panel.visibility == View.VISIBLE) {
        hidePanel(panel, onToggled)
    } else {
        panel.visibility = View.VISIBLE
        onToggled(true)
    }
}

fun showToast(text: String) = ToastUtil.show(text)

fun dpToPx(context: Context, dp: Float): Float =
    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.resources.displayMetrics)

fun showKeyboard(view: View) {
    view.requestFocus()
    (view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
        .showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
}

fun hideKeyboard(view: View) {
    (view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
        .hideSoftInputFromWindow(view.windowToken, 0)
}

/**
 * The view's frame in its parent as it is drawn, scaled about its pivot; the rotation is left to
 * the caller.
 */
fun View.selectionRect(): RectF {
    val centerX = left + translationX + pivotX + (width / 2f - pivotX) * scaleX
    val centerY = top + translationY + pivotY + (height / 2f - pivotY) * scaleY
    val halfWidth = width * scaleX / 2
    val halfHeight = height * scaleY / 2
    return RectF(centerX - halfWidth, centerY - halfHeight, centerX + halfWidth, centerY + halfHeight)
}

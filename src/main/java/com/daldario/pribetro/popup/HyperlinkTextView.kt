/*
 * Renders a list of popup items as one styled string in a text view. The items' contents are
 * joined in order, and each item's colour, background, style and optional link spans cover only
 * its own character range. A link span routes its uri through Router when tapped and is drawn
 * without an underline. setHyperlinkText wraps a single item and delegates to setHyperlinkTexts.
 */
package com.daldario.pribetro.popup

import android.content.Context
import android.graphics.Color
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.BackgroundColorSpan
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.res.ResourcesCompat
import com.daldario.pribetro.R
import app.popup.model.PopupItem
import app.router.Router

open class HyperlinkTextView : AppCompatTextView {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    )

    fun setHyperlinkText(text: PopupItem, clickable: Boolean) {
        setHyperlinkTexts(listOf(text), clickable)
    }

    fun setHyperlinkTexts(texts: List<PopupItem>?, clickable: Boolean) {
        // A null list leaves the current text and movement method untouched.
        if (texts != null) {
            // Null content counts as empty, so that item adds no characters and its spans cover a
            // zero-length range.
            val combined = texts.joinToString("") { it.content ?: "" }
            val spanString = SpannableString(combined)
            val font = if(context.isRestricted) null else ResourcesCompat.getFont(context, R.font.pt_mono)
            spanString.setSpan(font, 0, combined.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            // currentAt is the start offset of the current item in combined; items "ab" and "cde"
            // get ranges 0–2 and 2–5.
            var currentAt = 0
            texts.forEach {
                val contentLength = (it.content ?: "").length
                val nextAt = currentAt + contentLength
                val uri = it.uri
                // A link is added only when clickable is true and the item has a non-empty uri;
                // otherwise the text is styled but not tappable.
                if (!uri.isNullOrEmpty() && clickable)
                    spanString.setSpan(LinkSpan(uri), currentAt, nextAt, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                // Without its own colours an item uses the view's default text colour and a
                // transparent background.
                val colorInt = it.foregroundColorInt ?: textColors.defaultColor
                spanString.setSpan(ForegroundColorSpan(colorInt), currentAt, nextAt, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                val backgroundInt = it.backgroundColorInt ?: Color.TRANSPARENT
                spanString.setSpan(BackgroundColorSpan(backgroundInt), currentAt, nextAt, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                spanString.setSpan(StyleSpan(it.style), currentAt, nextAt, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                currentAt = nextAt
            }
            // LinkMovementMethod is what delivers taps to LinkSpan; it is set on every call, even
            // when no link span was added.
            movementMethod = LinkMovementMethod.getInstance()
            text = spanString
        }
    }

    /**
     * Inner so onClick can reach the view's context for routing.
     */
    inner class LinkSpan(val uri: String) : ClickableSpan() {
        override fun onClick(widget: View) {
            Router.route(context, uri)
        }

        override fun updateDrawState(paint: TextPaint) {
            super.updateDrawState(paint)
            paint.isUnderlineText = false
        }
    }
}

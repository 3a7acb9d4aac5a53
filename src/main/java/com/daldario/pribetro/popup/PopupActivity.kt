/*
 * Shows a popup described in the launching intent's data uri as a bottom sheet dialog. The content
 * query parameter is URL-safe Base64 decoded and parsed by Gson into PopupContent lazily, on first
 * access in onCreate; any failure yields null, which shows a toast and finishes. onCreate then
 * fills the content text, adds one HyperlinkTextView per button and attaches show and dismiss
 * listeners. handleClick routes an optional uri, tracks an optional event and dismisses the
 * dialog.
 */
package com.daldario.pribetro.popup

import android.app.Dialog
import android.graphics.Color
import android.os.Bundle
import android.util.Base64
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import com.daldario.pribetro.R
import com.daldario.pribetro.core.gson.AsStringFactory
import app.popup.listeners.EventClickListener
import app.popup.listeners.HyperlinkClickListener
import app.popup.listeners.PopupDismissListener
import app.popup.listeners.PopupShowListener
import app.popup.listeners.PopupTypeToken
import app.popup.model.PopupContent
import app.popup.model.PopupEvent
import app.crumb.tracker.CrumbTracker
import app.router.Router
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.gson.GsonBuilder
import com.google.gson.JsonParseException
import com.google.gson.JsonSyntaxException
import com.daldario.pribetro.util.dpToPx
import timber.log.Timber

class PopupActivity : AppCompatActivity() {

    private val inflater by lazy { LayoutInflater.from(this) }
    private var dialog: Dialog? = null
    private val gson = GsonBuilder()
        .registerTypeAdapterFactory(AsStringFactory(PopupContent::class.java))
        .create()
    /**
     * Null when there is no data uri, no content parameter, invalid Base64 or JSON that Gson
     * rejects.
     */
    private val currentPopup by lazy {
        intent.data?.let { intentUri ->
            val contentStr = intentUri.getQueryParameter("content") ?: return@lazy null
            try {
                val result = String(Base64.decode(contentStr, Base64.URL_SAFE))
                Timber.d(result)
                // Parse errors return null here directly; exceptions caught by the outer try fall
                // through to the final null.
                return@lazy try {
                    gson.fromJson<PopupContent?>(result, PopupTypeToken().type)
                } catch (e: JsonSyntaxException) {
                    e.printStackTrace()
                    null
                } catch (e: JsonParseException) {
                    e.printStackTrace()
                    null
                }
            } catch (e: IllegalArgumentException) {
                e.printStackTrace()
            } catch (e: JsonSyntaxException) {
                e.printStackTrace()
            }
        }

        null
    }

    /**
     * Passing 0, 0 here and in onCreate turns off the activity's enter and exit animations.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(0, 0)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        overridePendingTransition(0, 0)
        super.onCreate(savedInstanceState)

        val popup = currentPopup
        if(popup == null) {
            Toast.makeText(this, R.string.error_something_went_wrong, Toast.LENGTH_SHORT).show()
            finish()
            return
        }

        val view = inflater.inflate(R.layout.bottom_sheet_dialog_popup, null, false)
        val buttonContainer = view.findViewById<ViewGroup>(R.id.vButtonContainer)
        val content = view.findViewById<HyperlinkTextView>(R.id.vContent)
        // When this returns null the raw content string is shown without spans.
        val contentItems = popup.parseContentItems()
        if(contentItems != null) {
            // false means content links are not tappable spans; a popup-level uri instead makes
            // the whole text view clickable through HyperlinkClickListener.
            content.setHyperlinkTexts(contentItems, false)
        } else {
            content.text = popup.content
        }
        popup.uri?.let { uri ->
            content.setOnClickListener(HyperlinkClickListener(uri, this, content, popup))
        }
        if (!popup.buttons.isNullOrEmpty()) {
            popup.buttons!!.forEachIndexed { index, button ->
                val isLast = index == popup.buttons!!.size - 1
                val textView = HyperlinkTextView(this)
                textView.layoutParams = ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                val padding = dpToPx(this, 8f).toInt()
                textView.setPadding(padding, padding, padding, padding)
                // Buttons with a non-empty image url get a fixed background and white text; the
                // url itself is not loaded here.
                if (!button.imageUrl.isNullOrEmpty()) {
                    textView.setBackgroundResource(R.mipmap.btn_confirm_bg)
                    textView.setTextColor(Color.WHITE)
                }
                // A button is passed as a PopupItem, so its content, colours and style are
                // rendered the same way as content items.
                textView.setHyperlinkText(button, false)
                textView.setOnClickListener(EventClickListener(this,button))
                // For every button but the last this replaces the 8 dp padding above with only 5
                // dp on the right.
                if (!isLast) textView.setPadding(0, 0, dpToPx(this, 5f).toInt(), 0)
                buttonContainer.addView(textView)
            }
        } else {
            // With no buttons the container is hidden and the sheet stays cancelable.
            buttonContainer.visibility = View.GONE
        }
        dialog = BottomSheetDialog(this).apply {
            setContentView(view)
            setOnShowListener(PopupShowListener(this@PopupActivity, view, popup))
            setOnDismissListener(PopupDismissListener(this@PopupActivity, view, popup))
        }
        // With buttons present the sheet cannot be cancelled by back press or an outside tap, so
        // it closes only through code that dismisses it, such as handleClick.
        if(!popup.buttons.isNullOrEmpty()) {
            dialog?.setCancelable(false)
        }
        dialog?.show()
    }

    /**
     * Routing and tracking both run before the dialog is dismissed.
     */
    fun handleClick(localUri: String?, event: PopupEvent?) {
        localUri?.let {
            Router.route(this, it)
        }
        event?.let {
            handleAction(it)
        }
        dialog?.dismiss()
    }

    fun handleAction(event: PopupEvent) {
        // Events missing a name or payload are ignored and not tracked.
        if (event.eventName == null || event.payload == null) return
        CrumbTracker.trackJson(
            event.eventName!!,
            event.payload!!
        )
    }

}

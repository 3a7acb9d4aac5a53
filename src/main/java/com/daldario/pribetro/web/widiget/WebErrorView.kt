/*
 * Overlay shown above a web view when loading fails. showError reveals the error content and makes
 * the whole view opaque and visible. The retry button swaps that content for an animated loading
 * image and calls the retry listener half a second later. showLoadFailure, called after a later
 * page load, stops the loader and fades the view out while autoHide is set. Child views are looked
 * up lazily, so the inflated layout must contain the error content, loader and retry button ids.
 */
package com.daldario.pribetro.web.widiget

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.daldario.pribetro.R
import kotlin.jvm.JvmOverloads

class WebErrorView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    private val layoutErrorContent by lazy {
        findViewById<ViewGroup>(R.id.layout_error_content)
    }

    private val loader by lazy {
        findViewById<ImageView>(R.id.loader)
    }

    private val btnRetry by lazy {
        findViewById<TextView>(R.id.btn_retry)
    }

    var autoHide = true

    var loadResultCallback: LoadResultCallback?
        get() = null
        set(value) {}

    fun setRetryListener(refreshListener: (View) -> Unit) {
        btnRetry.setOnClickListener {
            showLoading()
            // The listener is posted on the button and runs 500 ms after the tap, with the loader
            // already visible.
            it.postDelayed({ refreshListener(it) }, 500)
        }
    }

    fun showError(errorCode: Int?, description: String?, failingUrl: String?) {
        loader.visibility = View.GONE
        loader.setImageDrawable(null)
        layoutErrorContent.visibility = View.VISIBLE
        // Any running fade-out is cancelled before alpha and visibility are restored, so the
        // values set below are the last ones applied.
        animate().cancel()
        alpha = 1f
        visibility = View.VISIBLE
    }

    fun showLoadFailure(failingUrl: String?) {
        loader.visibility = View.GONE
        loader.setImageDrawable(null)
        // With autoHide false the overlay stays on screen after a successful load, with only the
        // loader stopped.
        if (autoHide) {
            hideContent()
        }
    }

    fun hideContent() {
        layoutErrorContent.visibility = View.GONE
        // When the fade finishes, visibility becomes GONE, so the overlay no longer takes touches
        // meant for the web view below.
        animate().alpha(0f)
                .setDuration(context.resources.getInteger(R.integer.default_anim_duration_fast).toLong())
                .setListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator?) {
                        setVisibility(View.GONE)
                    }
                })
                .start()
    }

    private fun showLoading() {
        loader.visibility = View.VISIBLE
        layoutErrorContent.visibility = View.GONE
        Glide.with(loader).load(R.mipmap.pribetro_loading).into(loader)
    }

    interface LoadResultCallback
}

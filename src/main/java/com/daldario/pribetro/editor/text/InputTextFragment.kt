/*
 * Fragment for editing one text element's content, font, brush colours and alignment, backed by a
 * TextEditorViewModel. onCreate subscribes to the view model's LiveData, and each observer copies
 * state into the list adapters, the input field or the alignment button. onViewCreated sets up the
 * two horizontal lists and the input, done and alignment listeners. Font and brush picks go
 * through the view model, and the returned LiveData is watched by download observers. The done
 * button's label is recomputed after each text, font, brush or alignment update.
 */
package com.daldario.pribetro.editor.text

import android.animation.ValueAnimator
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Editable
import android.text.SpannableStringBuilder
import android.text.TextWatcher
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.daldario.pribetro.R
import app.editor.fragment.EditorFragment
import com.daldario.pribetro.privilege.model.resource.Brush
import com.daldario.pribetro.privilege.model.resource.Font
import com.daldario.pribetro.pro.ProOptionsActivity

import app.editor.panel.BackgroundColorListener
import app.editor.panel.BrushAdapter
import app.editor.panel.BrushClickHandler
import app.editor.panel.BrushDownloadObserver
import app.editor.panel.FontAdapter
import app.editor.panel.FontClickHandler
import app.editor.panel.FontDownloadObserver
import app.editor.panel.TextColorListener
import app.editor.panel.TextEditorViewModel
import app.editor.panel.loadFontTypeface
import app.router.FragmentLauncher
import app.router.route
import com.daldario.pribetro.util.hideKeyboard
import com.daldario.pribetro.util.showKeyboard
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.getViewModel
import kotlinx.android.synthetic.main.fragment_input_text.*
import timber.log.Timber
import kotlin.math.roundToInt

class InputTextFragment : EditorFragment() {
    /**
     * Created on first access with a click handler tied to this fragment, so the adapter's row
     * taps reach this fragment.
     */
    private val fontAdapter by lazy {
        FontAdapter(FontClickHandler(this))
    }

    private val brushAdapter by lazy {
        BrushAdapter(BrushClickHandler(this))
    }

    /**
     * Parsed once from the fragment's arguments on first use; it throws if the fragment was
     * created without an arguments bundle.
     */
    private val args: InputTextFragmentArgs by lazy {
        InputTextFragmentArgs.fromBundle(
            arguments!!
        )
    }

    /**
     * onCreate reads vm first, so globalEditorViewModel is assigned before any observer below can fire.
     */
    private val vm by lazy {
        getViewModel<TextEditorViewModel>().also {
            it.globalEditorViewModel = globalEditorViewModel
        }
    }

    /**
     * On every resume the input regains focus and the keyboard is shown before the view model is
     * initialized.
     */
    override fun onResume() {
        super.onResume()
        vTextInput?.requestFocus()
        vTextInput?.let { showKeyboard(it) }
        vm.initialize()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Both lists scroll horizontally and are attached to the lazily built adapters.
        vFontList.layoutManager =
        LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        vFontList.adapter = fontAdapter

        vBrushList.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        vBrushList.adapter = brushAdapter

        vTextInput.addTextChangedListener(object: TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            // The label is recomputed on each keystroke, so it can switch between save and cancel
            // as the text changes.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                s?.let {
                    updateDoneButton()
                }
            }
        })
        vDone.setOnClickListener {
            hideKeyboard(it)
            val text = vTextInput.text.toString()
            // The element is written back only when the text differs from the view model's current
            // value; the screen is closed in either case.
            if (vm.isStale(text)) {
                vm.updateElementText(text)
            }
            popBackStack()
        }
        // Only the view model is changed here; the alignment observer in onCreate updates the
        // icon, text alignment and gravity. Any other alignment value throws.
        vAlignment.setOnClickListener {
            // Cycles center -> right -> left -> center
            val alignment = when (vTextInput.textAlignment) {
                View.TEXT_ALIGNMENT_CENTER -> "right"
                View.TEXT_ALIGNMENT_TEXT_START -> "center"
                View.TEXT_ALIGNMENT_TEXT_END -> "left"
                else -> throw IllegalStateException("invalid alignment")
            }
            vm.setAlignment(alignment)
        }
    }

    /**
     * Shows save when the view model reports the current text as changed, and cancel otherwise.
     */
    private fun updateDoneButton() {
        if (vm.isStale(vTextInput.text.toString())) {
            vDone.text = getString(R.string.button_save)
        } else {
            vDone.text = getString(R.string.button_cancel)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Timber.d("onCreate")

        // LiveData delivers values only once the fragment is started, which is after
        // onViewCreated, so these observers can use the synthetic views.
        vm.getFontItemsData().observe(this, Observer {
            fontAdapter.fonts = it
        })

        vm.getBrushesData().observe(this, Observer {
            brushAdapter.brushes = it
        })

        // Clears the previous selection before setting the new one, so only one row holds the
        // flag. For example, moving from row 2 to row 5 redraws just those two rows.
        vm.getSelectedFontData().observe(this, Observer { font ->
            font ?: return@Observer
            val lastIndex = fontAdapter.fonts.indexOfFirst { it.selected }
            if (lastIndex >= 0) {
                fontAdapter.fonts[lastIndex].selected = false
                fontAdapter.notifyItemChanged(lastIndex)
            }
            val index = fontAdapter.fonts.indexOfFirst { it.res.id == font.id }
            fontAdapter.fonts[index].selected = true
            fontAdapter.notifyItemChanged(index)
            // The typeface is loaded in a coroutine on the main dispatcher rather than in the
            // observer itself.
            CoroutineScope(Dispatchers.Main).launch { loadFontTypeface(font) }
            updateDoneButton()
        })

        // Replaces the whole input content, which also fires the text watcher and so refreshes the
        // done label.
        vm.getContentData().observe(this, Observer {
            Timber.v("vm.editedText")
            vTextInput.setText(SpannableStringBuilder(it))
        })

        vm.getAlignmentData().observe(this, Observer {
            // Anything other than "right" or "left" falls back to centred text.
            when (it) {
                "right" -> {
                    vAlignment.setImageDrawable(ContextCompat.getDrawable(context!!, R.mipmap.btn_align_right))
                    vTextInput.textAlignment = View.TEXT_ALIGNMENT_TEXT_END
                    vTextInput.gravity = Gravity.TOP or Gravity.END
                    updateDoneButton()
                }
                "left" -> {
                    vAlignment.setImageDrawable(ContextCompat.getDrawable(context!!, R.mipmap.btn_align_left))
                    vTextInput.textAlignment = View.TEXT_ALIGNMENT_TEXT_START
                    vTextInput.gravity = Gravity.TOP or Gravity.START
                    updateDoneButton()
                }
                else -> {
                    vAlignment.setImageDrawable(ContextCompat.getDrawable(context!!, R.mipmap.btn_align_center))
                    vTextInput.textAlignment = View.TEXT_ALIGNMENT_CENTER
                    vTextInput.gravity = Gravity.TOP or Gravity.CENTER_HORIZONTAL
                    updateDoneButton()
                }
            }
        })

        vm.getSelectedBrushData().observe(this, Observer { brush ->
            brush ?: return@Observer
            // Any running animation is cancelled first, so the new one starts from the colour now
            // on screen, even if that colour is midway through an earlier animation.
            textColorAnimator?.cancel()
            val oldTextColor = vTextInput.textColors.defaultColor
            // A brush with no text colour animates to white.
            val newTextColor = brush.brush ?: Color.WHITE
            textColorAnimator = ValueAnimator.ofArgb(oldTextColor, newTextColor).apply {
                duration = 200
                addUpdateListener(TextColorListener(this@InputTextFragment))
            }.also { it.start() }

            backgroundAnimator?.cancel()
            // If the container background is not a plain colour drawable, the animation starts
            // from the fixed dark grey.
            val oldBackground = (vInputContainer.background as? ColorDrawable)?.color ?: 0xFF222222.toInt()
            val newBackground = brush.background
            backgroundAnimator = ValueAnimator.ofArgb(oldBackground, newBackground).apply {
                duration = 200
                addUpdateListener(BackgroundColorListener(this@InputTextFragment))
            }.also{ it.start() }

            // The old index is read before selectedId is reassigned. Swapping these steps would
            // redraw only the new row and leave the old highlight in place.
            val lastIndex = brushAdapter.brushes.indexOfFirst { it.id == brushAdapter.selectedId }
            val index = brushAdapter.brushes.indexOfFirst { it.id == brush.id }

            brushAdapter.selectedId = brush.id
            if (lastIndex >= 0) brushAdapter.notifyItemChanged(lastIndex)
            brushAdapter.notifyItemChanged(index)
            updateDoneButton()
        })

        // Loading progress is a fraction, so a progress of 0.456 shows as 46 in the message.
        vm.loadElement(args.itemId).observe(this, { loading, state ->
            if (state is TextEditorViewModel.FontDownloadState.DownloadingFont) {
                loading.show()
                loading.setMessage(getString(R.string.format_downloading_resource, (state.progress * 100).roundToInt()))

            }
        })
    }

    /**
     * The download state for this font is observed for the rest of this fragment's lifecycle.
     */
    fun selectFont(font: Font) {
        vm.applyFont(font)
            .observe(this, FontDownloadObserver(this, font))
    }

    fun selectBrush(brush: Brush) {
        vm.applyBrush(brush)
            .observe(this, BrushDownloadObserver(this, brush))
    }

    /**
     * The keyboard is hidden before the pro options screen is routed; a null sourceId just leaves
     * that extra out.
     */
    fun openBrushPro(sourceId: String?) {
        hideKeyboard(vTextInput)
        val intent = Intent(context, ProOptionsActivity::class.java).apply {
            putExtra("sourceType", "brush")
            sourceId?.let {
                putExtra("sourceId", it)
            }
        }
        FragmentLauncher(this).route(intent)
    }

    /**
     * Same as openBrushPro, but it tags the request with the font source type.
     */
    fun openFontPro(sourceId: String?) {
        hideKeyboard(vTextInput)
        val intent = Intent(context, ProOptionsActivity::class.java).apply {
            putExtra("sourceType", "font")
            sourceId?.let {
                putExtra("sourceId", it)
            }
        }
        FragmentLauncher(this).route(intent)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_input_text, container, false)
    }

    /**
     * Returns null when no view exists, either before onCreateView or after the view is destroyed.
     * The result is cast to whatever view type the caller asks for.
     */
    fun <T : View> findChildView(id: Int): T? = view?.findViewById(id)

    /**
     * The running animators are kept here so the next brush change can cancel them before starting
     * new ones.
     */
    private var textColorAnimator: ValueAnimator? = null
    private var backgroundAnimator: ValueAnimator? = null
}

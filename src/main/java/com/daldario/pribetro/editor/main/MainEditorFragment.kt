/*
 * Runs the main template-editing screen: it inflates the editor layout, wires toolbar buttons to
 * three bottom panels (stickers, backgrounds, filters) that are inflated from ViewStubs on first
 * use, and sends long-press, tap and drag events from a GestureHandler to element popups,
 * selection and drag-to-delete. Picks in the panel adapters flow into selectFilter,
 * selectBackground or addSticker, which start a download on the screen's view model and observe
 * the result with a dedicated observer. Saving checks storage permission on an IO coroutine, may
 * ask through a dialog and a system request, then syncs the TemplateEditor, snapshots it as the
 * preview and navigates to the save screen. The popup binders are created asynchronously in
 * onCreateView and must exist before any long press reads them.
 */
package com.daldario.pribetro.editor.main

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Vibrator
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.annotation.Keep
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.lifecycle.OnLifecycleEvent
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.daldario.pribetro.R
import app.account.ViewIds
import com.daldario.pribetro.ad.AdManager
import app.editor.fragment.EditorFragment
import app.dialog.DialogShowListener
import com.daldario.pribetro.editor.view.TemplateEditor
import app.editor.selection.GestureHandler
import app.editor.main.AddStickerRef
import app.editor.main.BackgroundStateObserver
import app.editor.main.DialogCancelListener
import app.editor.main.FilterStateObserver
import app.editor.main.FinishOnZeroObserver
import app.editor.main.SelectableResource
import app.editor.main.SelectableResourceAdapter
import app.editor.main.StickerAdapter
import app.editor.main.StickerLoadingObserver
import app.editor.main.TemplateStateObserver
import androidx.core.view.drawToBitmap
import com.daldario.pribetro.privilege.model.resource.Background
import com.daldario.pribetro.privilege.model.resource.Filter
import com.daldario.pribetro.privilege.model.resource.Sticker
import com.daldario.pribetro.pro.ProOptionsActivity
import app.util.ToastUtil
import app.global.globalContext
import com.daldario.pribetro.util.dpToPx
import com.daldario.pribetro.util.hidePanel
import com.daldario.pribetro.util.hideViews
import app.router.FragmentLauncher
import app.router.route
import com.daldario.pribetro.util.showView
import com.daldario.pribetro.util.showViews
import com.daldario.pribetro.util.togglePanel
import com.google.android.material.bottomsheet.BottomSheetDialog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.koin.androidx.viewmodel.ext.android.viewModel
import timber.log.Timber
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlin.math.roundToInt

/**
 * Fragment hosting the editor canvas; most wiring happens in onCreate (data observers),
 * onViewCreated (views and gestures) and onStart (editor loading).
 */
class MainEditorFragment : EditorFragment() {

    /**
     * Assigned inside coroutines launched from onCreateView, so they are set only after that
     * method has returned; reading either one earlier throws UninitializedPropertyAccessException.
     */
    lateinit var otherElementPopupWindowBinder: OtherElementPopupBinder
    lateinit var photoElementPopupWindowBinder: PhotoElementPopupBinder

    /**
     * Starts enabled; the lifecycle observer in onCreateView turns it on at resume and off at
     * pause, so only a resumed editor turns Back into the exit dialog.
     */
    private val backPressedCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            showExitDialog()
        }
    }

    /**
     * Lazy, so each adapter is created the first time onCreate's observer pushes items or a
     * panel's stub is inflated, whichever comes first; a tapped item goes to selectFilter or
     * selectBackground.
     */
    internal val filterAdapter by lazy { SelectableResourceAdapter { selectFilter(it) } }
    internal val backgroundAdapter by lazy { SelectableResourceAdapter { selectBackground(it) } }
    private val stickerAdapter by lazy {
        StickerAdapter(AddStickerRef(this))
    }

    /**
     * Koin view model shared with the TemplateEditor in onViewCreated; every gesture callback set
     * in onViewCreated is registered on this object.
     */
    private val touchAndSelectionViewModel: GestureHandler by viewModel()
    /**
     * Taken from the global context rather than the fragment's, so it does not depend on the
     * fragment being attached; used only for the short pulse when a drag enters the delete area.
     */
    private val vibrator by lazy { globalContext.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        Timber.d("onCreateView")

        // A fresh scope on the main dispatcher that is not tied to the fragment's lifecycle;
        // launch posts each block, so both popups are built on a later turn of the main loop, not
        // inline.
        val scope = CoroutineScope(Dispatchers.Main)
        scope.launch {
            otherElementPopupWindowBinder = OtherElementPopupBinder(
                PopupWindow(
                    inflater.inflate(R.layout.popup_other_element, null),
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    true
                )
            )
        }
        scope.launch {
            photoElementPopupWindowBinder = PhotoElementPopupBinder(
                PopupWindow(
                    inflater.inflate(R.layout.popup_photo_element, null),
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    true
                )
            )
        }

        // Annotation-based observer whose only job is switching the back callback on and off
        // around pause and resume.
        lifecycle.addObserver(object : LifecycleObserver {
            @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
            @Keep
            fun onResume(@Suppress("UNUSED_PARAMETER") source: LifecycleOwner) {
                Timber.i("onResume")
                backPressedCallback.isEnabled = true
            }

            @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
            @Keep
            fun onPause(@Suppress("UNUSED_PARAMETER") source: LifecycleOwner) {
                Timber.i("onPause")
                backPressedCallback.isEnabled = false
            }
        })

        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_main_editor, container, false)

    }

    /**
     * Wraps the popup shown for long-pressed text and sticker elements; the long-press callback
     * sets elementId on it just before showing, and every item listener receives the binder, so a
     * click can read which element it targets.
     */
    inner class OtherElementPopupBinder(
        val popupWindow: PopupWindow
    ) {
        val view: View = popupWindow.contentView
        val fragment get() = this@MainEditorFragment

        private val copy: View by lazy {
            view.findViewById<View>(R.id.vCopy)
        }
        private val moveToTop: View by lazy {
            view.findViewById<View>(R.id.vMoveToTop)
        }
        private val moveToBottom: View by lazy {
            view.findViewById<View>(R.id.vMoveToBottom)
        }

        /**
         * Null until the first long press on a text or sticker element; overwritten on every later
         * one.
         */
        var elementId: String? = null

        init {
            // With overlapAnchor set, showAsDropDown places the popup from the anchor's top edge
            // instead of below it, so the y offset passed in the long-press callback counts from
            // the editor's top.
            popupWindow.setOverlapAnchor(true)
            with(popupWindow.contentView as LinearLayout) {
                // The 6 goes through dpToPx and is rounded to whole pixels, since dividerPadding
                // takes an Int.
                dividerPadding = dpToPx(globalContext, 6f).roundToInt()
            }
            with(copy) {
                // The three items share one listener class and get distinct integer codes (0, 2,
                // 1); what each code does is decided inside OtherElementMenuClickListener.
                this.setOnClickListener(OtherElementMenuClickListener(0, this@OtherElementPopupBinder))
            }
            with(moveToTop) {
                this.setOnClickListener(OtherElementMenuClickListener(2, this@OtherElementPopupBinder))
            }
            with(moveToBottom) {
                this.setOnClickListener(OtherElementMenuClickListener(1, this@OtherElementPopupBinder))
            }
        }

    }

    override val navHostId: Int = R.id.mainEditorFragment

    /**
     * Popup for long-pressed photo elements; copy and edit are public because the long-press
     * callback toggles their visibility before each show.
     */
    inner class PhotoElementPopupBinder(val popupWindow: PopupWindow) {
        val view: View = popupWindow.contentView
        val fragment get() = this@MainEditorFragment

        val copy: View by lazy {
            view.findViewById<View>(R.id.vCopy)
        }
        private val moveToTop: View by lazy {
            view.findViewById<View>(R.id.vMoveToTop)
        }
        private val moveToBottom: View by lazy {
            view.findViewById<View>(R.id.vMoveToBottom)
        }
        val edit: View by lazy {
            view.findViewById<View>(R.id.vEdit)
        }
        private val replace: View by lazy {
            view.findViewById<View>(R.id.vReplace)
        }

        /**
         * Set by the long-press callback to the photo element's id right before the popup is
         * shown.
         */
        var elementId: String? = null

        init {
            popupWindow.setOverlapAnchor(true)
            (popupWindow.contentView as LinearLayout).dividerPadding = dpToPx(context!!, 6f).roundToInt()
            // Five items, five distinct codes from 0 to 4, all handled by
            // PhotoElementMenuClickListener with this binder passed along.
            with(copy) {
                this.setOnClickListener(PhotoElementMenuClickListener(0, this@PhotoElementPopupBinder))
            }
            with(moveToTop) {
                this.setOnClickListener(PhotoElementMenuClickListener(2, this@PhotoElementPopupBinder))
            }
            with(moveToBottom) {
                this.setOnClickListener(PhotoElementMenuClickListener(1, this@PhotoElementPopupBinder))
            }
            with(edit) {
                this.setOnClickListener(PhotoElementMenuClickListener(3, this@PhotoElementPopupBinder))
            }
            with(replace) {
                this.setOnClickListener(PhotoElementMenuClickListener(4, this@PhotoElementPopupBinder))
            }
        }
    }

    /**
     * Releases the editor and recycles the ad before super, while this.view still returns the
     * hierarchy; the safe calls make both steps no-ops when there is no view.
     */
    override fun onDestroyView() {
        this.view?.findViewById<TemplateEditor>(ViewIds.vEditor)?.release()
        AdManager.recycleAd(this.view?.findViewById<View>(R.id.vAdView))
        super.onDestroyView()
    }

    /**
     * Runs on every start, so the editor is loaded again each time the screen returns to the
     * foreground; TemplateStateObserver receives the resulting states.
     */
    override fun onStart() {
        super.onStart()
        Timber.d("initialize()")
        vm.loadEditor().observe(this, TemplateStateObserver(this))

        // Hides the ad view if one exists; a missing view just passes null.
        AdManager.hideAd(this.view?.findViewById<View>(R.id.vAdView))
    }

    override fun onDestroy() {
        // Photos held by the manager are cleared when the editor goes away; the screens it opens
        // (picker, filter, text, save) still use them.
        templatePhotoManager.clear()
        super.onDestroy()
    }

    private val vm: MainEditorViewModel by viewModel()

    /**
     * Registers the back callback with this fragment as owner, so the dispatcher honours it only
     * while the fragment is at least started and drops it when the fragment is destroyed.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requireActivity().onBackPressedDispatcher.addCallback(this, backPressedCallback)

        Timber.d("onCreate")

        // Must run before the observers and any later vm calls, so the screen's view model works
        // on the same shared editor state as the rest of the editor screens.
        vm.globalEditorViewModel = globalEditorViewModel

        // Each new list replaces the adapter's items; because the adapters are lazy, this may be
        // what creates them, before their RecyclerViews exist.
        vm.backgroundItems.observe(this, Observer { items ->
            backgroundAdapter.items = items
        })
        vm.filterItems.observe(this, Observer { items ->
            filterAdapter.items = items
        })

        vm.stickers.observe(this, Observer { stickers ->
            stickerAdapter.items = stickers
        })
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Gives the canvas the same GestureHandler whose callbacks are registered further down, so
        // touches on the editor reach those callbacks.
        this.requireView()
            .findViewById<TemplateEditor>(ViewIds.vEditor)
            .touchAndSelectionViewModel = touchAndSelectionViewModel

        this.requireView().findViewById<AppCompatImageView>(ViewIds.vBack).setOnClickListener {
            requireActivity().onBackPressed()
        }

        // Sticker button. The other two panels are hidden first; findViewById returns null for a
        // panel whose stub has not been inflated yet, which the ?.let skips.
        this.requireView().findViewById<AppCompatImageView>(ViewIds.vSticky).setOnClickListener {
            this.requireView()
                .findViewById<ConstraintLayout>(ViewIds.vFilterPopupPanel)
                ?.let {
                    hidePanel(it)
                }
            this.requireView()
                .findViewById<ConstraintLayout>(ViewIds.vBackgroundPopupPanel)
                ?.let {
                    hidePanel(it)
                }
            // ViewStub removes itself from the hierarchy when inflated, so a null stub means the
            // panel already exists and is toggled; a present stub means this is the first tap and
            // the panel is inflated, which shows it.
            if (this.view?.findViewById<ViewStub>(ViewIds.vStickerStub) == null) {
                // togglePanel reports the resulting state: when shown, only the sticker hover
                // marker stays visible; when hidden, all three markers are hidden.
                togglePanel(this.requireView().findViewById<ConstraintLayout>(ViewIds.vStickerPopupPanel)) { shown ->
                    if (shown) {
                        showViews(this.requireView().findViewById<AppCompatImageView>(ViewIds.vStickerHover))
                        hideViews(
                            this.requireView().findViewById<AppCompatImageView>(ViewIds.vFilterHover),
                            this.requireView().findViewById<AppCompatImageView>(ViewIds.vBackgroundHover)
                        )
                    } else {
                        hideViews(
                            this.requireView().findViewById<AppCompatImageView>(ViewIds.vFilterHover),
                            this.requireView().findViewById<AppCompatImageView>(ViewIds.vBackgroundHover),
                            this.requireView().findViewById<AppCompatImageView>(ViewIds.vStickerHover)
                        )
                    }
                }
            } else {
                showViews(this.requireView().findViewById<AppCompatImageView>(ViewIds.vStickerHover))
                hideViews(
                    this.requireView().findViewById<AppCompatImageView>(ViewIds.vFilterHover),
                    this.requireView().findViewById<AppCompatImageView>(ViewIds.vBackgroundHover)
                )
                this.requireView()
                    .findViewById<ViewStub>(ViewIds.vStickerStub)
                    .also {
                        // The listener is set before inflate() so it fires during inflation, when
                        // the list first exists; it gives the list a 5-column grid and the sticker
                        // adapter exactly once.
                        it.setOnInflateListener { _, _ ->
                            this.requireView()
                                .findViewById<RecyclerView>(ViewIds.vStickerList)
                                .layoutManager = GridLayoutManager(this.context, 5)
                            this.requireView().findViewById<RecyclerView>(ViewIds.vStickerList).adapter = stickerAdapter
                        }
                    }.inflate()
            }
        }

        // Background button: same flow as the sticker button, with the filter and sticker panels
        // hidden first and a horizontal list for background items.
        this.requireView().findViewById<AppCompatImageView>(ViewIds.vBackground).setOnClickListener {

            this.requireView()
                .findViewById<ConstraintLayout>(ViewIds.vFilterPopupPanel)
                ?.let {
                    hidePanel(it)
                }
            this.requireView()
                .findViewById<ConstraintLayout>(ViewIds.vStickerPopupPanel)
                ?.let {
                    hidePanel(it)
                }

            if (this.view?.findViewById<ViewStub>(ViewIds.vBackgroundStub) == null) {
                togglePanel(this.requireView().findViewById<ConstraintLayout>(ViewIds.vBackgroundPopupPanel)) { shown ->
                    if (shown) {
                        showViews(this.requireView().findViewById<AppCompatImageView>(ViewIds.vBackgroundHover))
                        hideViews(
                            this.requireView().findViewById<AppCompatImageView>(ViewIds.vFilterHover),
                            this.requireView().findViewById<AppCompatImageView>(ViewIds.vStickerHover)
                        )
                    } else {
                        hideViews(
                            this.requireView().findViewById<AppCompatImageView>(ViewIds.vFilterHover),
                            this.requireView().findViewById<AppCompatImageView>(ViewIds.vBackgroundHover),
                            this.requireView().findViewById<AppCompatImageView>(ViewIds.vStickerHover)
                        )
                    }
                }
            } else {
                showViews(this.requireView().findViewById<AppCompatImageView>(ViewIds.vBackgroundHover))
                hideViews(
                    this.requireView().findViewById<AppCompatImageView>(ViewIds.vFilterHover),
                    this.requireView().findViewById<AppCompatImageView>(ViewIds.vStickerHover)
                )
                this.requireView()
                    .findViewById<ViewStub>(ViewIds.vBackgroundStub)
                    .also {
                        // Runs once, at the single inflation of the background stub, binding the
                        // horizontal layout manager and backgroundAdapter.
                        it.setOnInflateListener { _, _ ->
                            this.requireView()
                                .findViewById<RecyclerView>(ViewIds.vBackgroundList)
                                .layoutManager =
                                LinearLayoutManager(this.context, LinearLayoutManager.HORIZONTAL, false)
                            this.requireView()
                                .findViewById<RecyclerView>(ViewIds.vBackgroundList)
                                .adapter = backgroundAdapter
                        }
                    }.inflate()
            }

        }

        // Filter button: same flow again, hiding the sticker and background panels and binding
        // filterAdapter on first inflation.
        this.requireView().findViewById<AppCompatImageView>(ViewIds.vFilter).setOnClickListener {

            this.requireView()
                .findViewById<ConstraintLayout>(ViewIds.vStickerPopupPanel)
                ?.let {
                    hidePanel(it)
                }
            this.requireView()
                .findViewById<ConstraintLayout>(ViewIds.vBackgroundPopupPanel)
                ?.let {
                    hidePanel(it)
                }

            if (this.view?.findViewById<ViewStub>(ViewIds.vFilterStub) == null) {
                togglePanel(this.requireView().findViewById<ConstraintLayout>(ViewIds.vFilterPopupPanel)) { shown ->
                    if (shown) {
                        showViews(this.requireView().findViewById<AppCompatImageView>(ViewIds.vFilterHover))
                        hideViews(
                            this.requireView().findViewById<AppCompatImageView>(ViewIds.vBackgroundHover),
                            this.requireView().findViewById<AppCompatImageView>(ViewIds.vStickerHover)
                        )
                    } else {
                        hideViews(
                            this.requireView().findViewById<AppCompatImageView>(ViewIds.vFilterHover),
                            this.requireView().findViewById<AppCompatImageView>(ViewIds.vBackgroundHover),
                            this.requireView().findViewById<AppCompatImageView>(ViewIds.vStickerHover)
                        )
                    }
                }
            } else {
                showViews(this.requireView().findViewById<AppCompatImageView>(ViewIds.vFilterHover))
                hideViews(
                    this.requireView().findViewById<AppCompatImageView>(ViewIds.vBackgroundHover),
                    this.requireView().findViewById<AppCompatImageView>(ViewIds.vStickerHover)
                )
                this.requireView()
                    .findViewById<ViewStub>(ViewIds.vFilterStub)
                    .also {
                        it.setOnInflateListener { _, _ ->
                            this.requireView()
                                .findViewById<RecyclerView>(ViewIds.vFilterList)
                                .layoutManager =
                                LinearLayoutManager(this.context, LinearLayoutManager.HORIZONTAL, false)
                            this.requireView()
                                .findViewById<RecyclerView>(ViewIds.vFilterList)
                                .adapter = filterAdapter
                        }
                    }.inflate()

            }
        }

        // Album and text buttons share ToolbarClickListener with different integer codes; the
        // code's meaning lives in that class.
        this.requireView().findViewById<AppCompatImageView>(ViewIds.vAlbum).setOnClickListener(ToolbarClickListener(1, this))

        this.requireView().findViewById<AppCompatImageView>(ViewIds.vText).setOnClickListener(ToolbarClickListener(2, this))

        this.requireView().findViewById<TextView>(ViewIds.vSave).setOnClickListener {
            saveTemplate()
        }

        // Long press on an element: the template must be loaded and the id must match exactly one
        // element, otherwise a generic error toast is shown and nothing opens.
        touchAndSelectionViewModel.setOnLongPressCallback { elementId, x, y ->
            val template = globalEditorViewModel.template
            if (template == null) {
                ToastUtil.show(getString(R.string.error_something_went_wrong))
                return@setOnLongPressCallback
            }

            // Only a uniquely matching element is accepted
            val element = template.elements.singleOrNull { ele ->
                ele.id == elementId
            }

            if (element == null) {
                ToastUtil.show(getString(R.string.error_something_went_wrong))
                return@setOnLongPressCallback
            }

            Timber.d("on long click...")

            // Only "text", "sticker" and "photo" open a popup; any other element type is ignored.
            when (element.type) {
                "text", "sticker" -> {
                    // The id is stored before the popup is shown so the menu listeners act on the
                    // pressed element.
                    otherElementPopupWindowBinder.also {
                        it.elementId = elementId
                    }

                    with(otherElementPopupWindowBinder.popupWindow) {
                        // The x offset centres the popup on the touch: a press at x = 300 with a
                        // 200-px-wide popup gives 300 - 100 = 200. Fractional results are rounded
                        // to whole pixels.
                        this.showAsDropDown(
                            this@MainEditorFragment.requireView().findViewById<TemplateEditor>(ViewIds.vEditor),
                            (x - this.contentView.width / 2.0f).roundToInt(),
                            y.roundToInt(),
                            Gravity.TOP
                        )
                    }
                }
                "photo" -> {
                    photoElementPopupWindowBinder.also { binder ->
                        binder.elementId = elementId
                        // Counts every photo element in the template, not only the pressed one, to
                        // decide whether Copy is offered.
                        val photoCount = template.elements.count {
                            it.type == "photo"
                        }
                        // Copy stays visible below 9 photos: with 8 photo elements it shows, with
                        // 9 or more it is hidden.
                        binder.copy.visibility = if (photoCount < 9) View.VISIBLE else View.GONE
                        // Edit appears only when the photo manager holds a photo for this element,
                        // so empty photo slots offer no Edit.
                        binder.edit.visibility = if (templatePhotoManager.hasPhoto(elementId)) {
                            View.VISIBLE
                        } else {
                            View.GONE
                        }
                    }

                    with(photoElementPopupWindowBinder.popupWindow) {
                        this.showAsDropDown(
                            this@MainEditorFragment.requireView().findViewById<TemplateEditor>(ViewIds.vEditor),
                            (x - this.contentView.width / 2.0f).roundToInt(),
                            y.roundToInt(),
                            Gravity.TOP
                        )
                    }
                }
            }
        }

        // Answers the handler with whether a photo is held for the element; how the handler uses
        // that Boolean is decided inside GestureHandler.
        touchAndSelectionViewModel.setOnSelectCallback { elementId ->
            templatePhotoManager.hasPhoto(elementId)
        }
        // Taps go to ElementSelectionHandler with code 0; double taps are registered with an empty
        // lambda, so they do nothing here.
        touchAndSelectionViewModel.setOnTapCallback(ElementSelectionHandler(0, this))
        touchAndSelectionViewModel.setOnDoubleTapCallback { }

        // An object rather than a lambda so wasInDeleteArea survives between calls and the
        // vibration fires only on entry.
        touchAndSelectionViewModel.setDragMoveCallback(object : (String, Float, Float) -> Unit {

            var wasInDeleteArea = false

            override fun invoke(elementId: String, x: Float, y: Float) {
                val isInDeleteArea = isInDeleteArea(y)

                // The selected element is dimmed to 0.7 alpha while over the delete area and
                // restored to full opacity when it leaves.
                touchAndSelectionViewModel.findSelectedItem()?.view?.alpha = when (isInDeleteArea) {
                    true -> 0.7f
                    else -> 1f
                }

                // Vibrates only on the outside-to-inside transition: readings out, in, in produce
                // one pulse, and leaving and re-entering produces another.
                if (!wasInDeleteArea && isInDeleteArea) {
                    vibrator.vibrate(5)
                }

                wasInDeleteArea = isInDeleteArea
            }
        })

        // Drag end always brings the bottom bar back; an element released in the delete area is
        // removed, any other release restores its opacity.
        touchAndSelectionViewModel.setDragEndCallback { elementId, _, y ->
            showView(this.requireView().findViewById<View>(ViewIds.vBottomBarPanel))

            if (isInDeleteArea(y)) {
                requireView().findViewById<TemplateEditor>(ViewIds.vEditor).removeElement(elementId)
            } else {
                touchAndSelectionViewModel.findSelectedItem()?.view?.alpha = 1f
            }
        }

        // The canvas and this fragment share one photo manager, the same one cleared in onDestroy.
        this.requireView()
            .findViewById<TemplateEditor>(ViewIds.vEditor)
            .setPhotoManager(templatePhotoManager)

        // Ad
        val stub = this.requireView().findViewById<ViewStub>(ViewIds.vAdViewStub)
        // Both branches inflate into the same stub under the "editor" key; only the layout differs
        // with AdManager.adsEnabled.
        if (AdManager.adsEnabled) {
            AdManager.inflateAd(stub, R.layout.ad_view_editor_demo, "editor")
        } else {
            AdManager.inflateAd(stub, R.layout.ad_view_editor, "editor")
        }
    }

    /**
     * Suspends until the user picks OK (true) or Cancel (false); cancelling the dialog in another
     * way hands the continuation to DialogCancelListener. It builds and shows a dialog, so it has
     * to run on the main thread, which saveTemplate ensures with withContext.
     */
    suspend fun requestPermissionAndSave(): Boolean = suspendCoroutine { continuation ->
        val builder = AlertDialog.Builder(context!!)
        builder.setPositiveButton(android.R.string.ok) { _, _ -> continuation.resume(true) }
        builder.setNegativeButton(android.R.string.cancel) { _, _ -> continuation.resume(false) }
        builder.setMessage(
            getString(
                R.string.format_request_permission,
                getString(R.string.permission_write_external_storage)
            )
        )
        builder.setTitle(getString(R.string.title_permission))
        builder.setOnCancelListener(DialogCancelListener(continuation))
        builder.show()
    }

    /**
     * Permission check runs on an IO coroutine; a detached fragment (null context) simply ends the
     * attempt. Without permission, the dialog and possibly the system request are shown, and this
     * run ends: saving resumes only through onRequestPermissionsResult calling saveTemplate again.
     */
    fun saveTemplate() {
        CoroutineScope(Dispatchers.IO).launch {
            val context = context ?: return@launch
            val granted = ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) == PackageManager.PERMISSION_GRANTED
            if (!granted) {
                withContext(Dispatchers.Main) {
                    if (requestPermissionAndSave()) {
                        // Code 152 ties this request to the check in onRequestPermissionsResult;
                        // declining the dialog ends the attempt without a system prompt.
                        requestPermissions(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), 152)
                    }
                }
                return@launch
            }
            withContext(Dispatchers.Main) {
                // Back on the main thread because both outcomes touch the UI: a missing template
                // shows the failure toast, otherwise the canvas is captured and the save screen
                // opens.
                if (globalEditorViewModel.template == null) onSaveFailure() else onSaveTemplateToGallery()
            }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        if (requestCode == 152) {
            // An empty result array (an interrupted request) counts as a refusal. A grant re-runs
            // saveTemplate, which checks the permission again and then proceeds; other request
            // codes are ignored.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                saveTemplate()
            } else {
                ToastUtil.show(getString(R.string.error_save_template_failure))
            }
        }
    }

    /**
     * A drag counts as in the delete area once y reaches the vertical midpoint of that view: top
     * 1500 and height 200 give 1500 + 100 = 1600, so y = 1600 is inside and y = 1599 is not.
     * height / 2 uses integer division.
     */
    private fun isInDeleteArea(y: Float): Boolean {
        val deleteArea = requireView().findViewById<AppCompatTextView>(ViewIds.vDeleteArea)
        val areaCenter = deleteArea.top + deleteArea.height / 2
        return y >= areaCenter
    }

    /**
     * The dialog content is wired only when it is shown, by DialogShowListener with the exit
     * message and a FinishOnZeroObserver for this fragment.
     */
    private fun showExitDialog() {
        val context = context!!
        val onConfirm = FinishOnZeroObserver(this)
        val dialog = BottomSheetDialog(context)
        dialog.setContentView(R.layout.bottom_sheet_dialog_common)
        dialog.setOnShowListener(DialogShowListener(R.string.tips_exit_editor, onConfirm))
        dialog.show()
    }

    internal fun onSaveFailure() {
        ToastUtil.show(getString(R.string.error_save_template_failure))
    }

    /**
     * Keeps a picture of the canvas as the template's preview and opens the save screen.
     */
    internal fun onSaveTemplateToGallery() {
        val editor = requireView().findViewById<TemplateEditor>(ViewIds.vEditor)
        // Element data is synced from the views before drawing, so the template state and the
        // bitmap describe the same canvas.
        editor.syncElementsFromViews()
        // drawToBitmap needs a laid-out view and throws IllegalStateException otherwise; the
        // result is stored on the shared editor model for the save screen.
        globalEditorViewModel.preview = editor.drawToBitmap()
        navigate(R.id.action_mainEditorFragment_to_saveFragment, null)
    }

    internal fun selectBackground(item: SelectableResource) {
        // The cast assumes the adapter only holds Background resources, as backgroundAdapter is
        // the only caller; anything else throws ClassCastException. The observer gets the
        // background so it knows which item finished.
        val background = item.res as Background
        vm.downloadBackground(background).observe(this, BackgroundStateObserver(this, background))
    }

    internal fun selectFilter(item: SelectableResource) {
        // Same pattern as selectBackground, for Filter resources coming from filterAdapter.
        val filter = item.res as Filter
        vm.downloadFilter(filter).observe(this, FilterStateObserver(this, filter))
    }

    internal fun addSticker(sticker: Sticker) {
        // Starts the sticker download and lets StickerLoadingObserver act on each loading state
        // for this sticker.
        vm.downloadSticker(sticker).observe(this, StickerLoadingObserver(this, sticker))
    }

    /**
     * The three picker methods build the same intent for ProOptionsActivity, differing only in
     * "sourceType"; "sourceId" is added only when non-null, so a null id leaves that extra absent.
     */
    internal fun showStickerPicker(sourceId: String?) {
        val intent = Intent(context, ProOptionsActivity::class.java)
        intent.putExtra("sourceType", "sticker")
        if (sourceId != null) {
            intent.putExtra("sourceId", sourceId)
        }
        // The intent is routed through FragmentLauncher with this fragment rather than started
        // directly.
        FragmentLauncher(this).route(intent)
    }

    internal fun showFilterPicker(sourceId: String?) {
        val intent = Intent(context, ProOptionsActivity::class.java)
        intent.putExtra("sourceType", "filter")
        if (sourceId != null) {
            intent.putExtra("sourceId", sourceId)
        }
        FragmentLauncher(this).route(intent)
    }

    internal fun showBackgroundPicker(sourceId: String?) {
        val intent = Intent(context, ProOptionsActivity::class.java)
        intent.putExtra("sourceType", "background")
        if (sourceId != null) {
            intent.putExtra("sourceId", sourceId)
        }
        FragmentLauncher(this).route(intent)
    }

}

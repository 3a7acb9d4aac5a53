/*
 * Shows an editable template as child views, one per element, over a loaded background, and keeps
 * views and template in step. Element geometry lives in a 10000-unit space across the editor's
 * width: onLayout turns units into pixels, and syncElementsFromViews turns dragged views back into
 * units. Template, filter, add, duplicate, remove and reorder requests are launched on the
 * editor's own coroutine scope, which is backed by a single-thread executor, and change the view
 * tree inside withMain blocks. The gesture handler supplies touch handling and selection, and the
 * selection overlay is drawn over the children. A shared FilterPhotoCache holds photos and the
 * filter per element id, so setPhotoManager must be queued before setTemplate for photos to
 * import.
 */
package com.daldario.pribetro.editor.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import androidx.core.view.children
import app.editor.FilterPhotoCache
import app.editor.item.ElementController
import app.editor.item.ElementView
import app.editor.item.FontTextView
import app.editor.item.PhotoView
import app.editor.item.StickerView
import app.editor.selection.GestureHandler
import app.editor.selection.SelectionOverlay
import app.privilege.PrivilegeRepository
import app.util.ToastUtil
import app.util.withMain
import com.bumptech.glide.Glide
import com.daldario.pribetro.R
import com.daldario.pribetro.editor.main.MainEditorViewModel
import com.daldario.pribetro.template.TemplateRepo
import com.daldario.pribetro.template.model.Element
import com.daldario.pribetro.template.model.Template
import java.util.UUID
import java.util.concurrent.Executors
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlin.math.max
import kotlin.math.roundToInt
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.launch
import org.koin.core.context.GlobalContext
import timber.log.Timber

class TemplateEditor @JvmOverloads constructor(
    context: Context, attributeSet: AttributeSet? = null,
    defStyleAttr: Int = 0
) :
    FrameLayout(context, attributeSet, defStyleAttr), CoroutineScope {
    /**
     * Setting the handler gives it this editor as parent and a flash callback. Each flash alpha is
     * applied to the selection overlay, and a redraw is posted so dispatchDraw paints the overlay
     * at the new alpha.
     */
    var touchAndSelectionViewModel: GestureHandler? = null
        set(value) {
            field = value
            value?.setParent(this)
            value?.setFlashViewCallback { alpha ->
                selectionOverlay.alpha = alpha
                postInvalidateOnAnimation()
            }
        }
    /**
     * One thread runs all launched editor work, so coroutine steps on it run one at a time in
     * launch order. Sticker views also get this executor.
     */
    private val executorService = Executors.newSingleThreadExecutor()
    var template: Template? = null
        private set
    /**
     * Created lazily through ScopeFactory, but coroutineContext reads it during construction, so
     * it exists from the start. Release cancels it together with every coroutine launched here.
     */
    private val job by lazy(ScopeFactory)

    /**
     * Fetched from the Koin global context on first use, so Koin must be started before any
     * launched work or background task reads these.
     */
    private val templateRepo: TemplateRepo by lazy(TemplateRepoProvider)
    private val privilegeRepo: PrivilegeRepository by lazy(PrivilegeRepoProvider)
    private var photoCache: FilterPhotoCache? = null

    /**
     * ErrorHandler is keyed as the exception handler, so an exception thrown in a coroutine
     * launched on this scope ends in its toast.
     */
    override val coroutineContext: CoroutineContext =
        executorService.asCoroutineDispatcher() + job + ErrorHandler(CoroutineExceptionHandler, this)
    /**
     * The lambda is asked for the current selection at draw time, so the overlay follows whatever
     * the gesture handler reports.
     */
    private val selectionOverlay = SelectionOverlay {
        touchAndSelectionViewModel?.findSelectedItem()
    }
    /**
     * Re-read from the current children on each access. Children that are not ElementView are
     * skipped.
     */
    private val elementViews: Sequence<ElementView> get() = children.mapNotNull { it as? ElementView }
    var enableHud: Boolean = true
    /**
     * Counts from the template's element list, not from the views, and is 0 before any template is
     * set.
     */
    val photoElementCount: Int
        get() {
            val t = template ?: return 0
            return t.elements.count { it.type == "photo" }
        }

    /**
     * Children draw first and the selection frame draws on top of them, unless enableHud is off.
     */
    override fun dispatchDraw(canvas: Canvas) {
        super.dispatchDraw(canvas)
        if (enableHud) {
            selectionOverlay.drawSelection(canvas)
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Forces a layout pass after attach so element views get their pixel positions from the
        // current width.
        requestLayout()
    }

    override fun onDetachedFromWindow() {
        // Element values are written back before detaching, so edits made since the last finger
        // lift are kept.
        syncElementsFromViews()
        super.onDetachedFromWindow()
    }

    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        if (ev == null) {
            return false
        }
        // Every move is taken from the children, so drags reach onTouchEvent and the gesture
        // handler even when they start on an element view.
        if (ev.actionMasked == MotionEvent.ACTION_MOVE) {
            return true
        }
        return super.onInterceptTouchEvent(ev)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        // Scale is pixels per template unit, with 10000 units spanning the width: a 1080 px wide
        // editor gives 0.108.
        val scale = (right - left) / 10000f
        for (elementView in children.mapNotNull { it as? ElementView }) {
            elementView.controller.scale = scale
            elementView.release()
            // Each view is laid out at origin 0,0 at its size plus bleeding on both sides, then
            // placed only by translation and rotation. Its scale factors reset to 1 because the
            // size is built into the layout.
            elementView.view.layout(
                0, 0,
                (elementView.controller.width + elementView.bleeding * 2).roundToInt(),
                (elementView.controller.height + elementView.bleeding * 2).roundToInt()
            )
            elementView.view.apply {
                // Translation puts the view's top-left at the center minus half the size minus the
                // bleeding: center 540, width 200 and bleeding 10 give 430.
                translationX =
                    elementView.controller.centerX - elementView.controller.width * 0.5f - elementView.bleeding
                translationY =
                    elementView.controller.centerY - elementView.controller.height * 0.5f - elementView.bleeding
                rotation = elementView.controller.rotation
                scaleX = 1f
                scaleY = 1f
            }
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        Timber.d("onSizeChanged $w, $h, <- $oldw, $oldh")
        // The gesture handler gets the new size, and this view is marked so onLayout runs on the
        // next pass and recomputes scale.
        touchAndSelectionViewModel?.setParentSize(w, h)
        forceLayout()
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent?): Boolean =
        (touchAndSelectionViewModel?.handleTouch(event) == true).also {
            if (event != null) {
                if (event.actionMasked == MotionEvent.ACTION_UP) {
                    syncElementsFromViews()
                }
            }
        }

    fun setBackground(backgroundId: Int) {
        // Posted rather than run directly. The task then does its lookup and load on the editor's
        // scope.
        post(LoadBackgroundTask(this, backgroundId))
    }

    fun setFilter(filterId: Int) {
        // A filter id with no filter fails here and ends in ErrorHandler's generic toast.
        // Otherwise the cache gets the filter, and each photo child records the id and reloads its
        // bitmap.
        launch {
            val filter = privilegeRepo.findFilter(filterId)!!
            photoCache?.setFilter(filter)
            for (child in children) {
                (child as? PhotoView)
                    ?.apply {
                        controller.element.resourceId = filterId
                        loadPhoto()
                    }
            }
        }
    }

    /**
     * 设置 PhotoManager
     *
     * @param photoManager 需要设置的 PhotoManager
     */
    fun setPhotoManager(photoManager: FilterPhotoCache) {
        // The assignment is queued on the editor's thread like other work, so a setTemplate called
        // afterwards already sees this cache.
        launch {
            this@TemplateEditor.photoCache = photoManager
        }
    }

    /**
     * 将模板中的参数设置到画面上
     *
     * @param template 模板参数
     */
    fun setTemplate(template: Template) {
        // Runs on the caller's thread, before the launched work reads the elements.
        template.filterEmptyTextElements()
        launch {
            this@TemplateEditor.template = template
            // A filter already in the cache is kept. Otherwise the first photo element's filter is
            // used, and the repository's unlimited filter is the fallback when no photo element
            // gives one.
            if (photoCache?.hasFilter() != true) {
                val filter =
                    template.elements.firstOrNull { it.type == "photo" }?.resourceId
                        ?.let { privilegeRepo.findFilter(it)!! }
                Timber.v("currentFilter $filter")
                val currentFilter = filter ?: templateRepo.findUnlimitedFilter()!!
                photoCache?.setFilter(currentFilter)
            }
            // Background loading is posted and launched separately, so it may finish before or
            // after the views below are built.
            setBackground(template.backgroundId)
            withMain {
                // Views are rebuilt in element order, so child order matches the list order that
                // bringToFront and sendToBack keep in step. Elements with an unknown type get no
                // view.
                removeAllViews()
                for (element in template.elements) {
                    val v = createView(element)
                    if (v != null) addView(v)
                }
                importPhotos()
                touchAndSelectionViewModel?.refreshSelection()
                // Needed because the new children have no pixel layout until onLayout runs.
                requestLayout()
            }
        }
    }

    /**
     * 同步 ElementView 的参数
     */
    fun syncElementsFromViews() =
        children.filterIsInstance<ElementView>()
            .forEach {
                with(it.controller) {
                    // Inverts onLayout: pixel size minus bleeding, times any view scale, divided
                    // by scale. A 560 px view with bleeding 10, scaleX 1 and scale 0.108 stores
                    // 5000.
                    element.width =
                        ((it.view.width - it.bleeding * 2) * it.view.scaleX / scale).roundToInt()
                    element.height =
                        ((it.view.height - it.bleeding * 2) * it.view.scaleY / scale).roundToInt()
                    // Pivot plus translation is the center when the pivot sits at the view's
                    // middle, because that pivot adds back the half size and bleeding that
                    // onLayout subtracted.
                    element.centerX = ((it.view.pivotX + it.view.translationX) / scale).roundToInt()
                    element.centerY = ((it.view.pivotY + it.view.translationY) / scale).roundToInt()
                    // Stored as radians times 36000, so 90° becomes 1.5708 × 36000, about 56549.
                    element.rotationAngle = (Math.toRadians(it.view.rotation.toDouble()) * 36000).roundToInt()
                }
            }

    fun removeElement(elementId: String) {
        launch {
            // Unknown ids are ignored. The template gets a new list instead of an edit to its
            // current one.
            val template = template ?: return@launch
            val elements = template.elements.toMutableList()
            val element = elements.singleOrNull { it.id == elementId } ?: return@launch
            elements.remove(element)
            template.elements = elements

            // single throws when no view, or more than one view, carries the id, and the exception
            // ends in ErrorHandler's toast.
            val view = elementViews.single { it.controller.id == elementId } as View
            withMain {
                removeView(view)
            }
            // Photo views also drop their cached photo by element id.
            if (view is PhotoView) {
                photoCache?.removeElement(view.controller.id)
            }
            withMain {
                touchAndSelectionViewModel?.refreshSelection()
            }
        }
    }

    suspend fun PhotoView.loadPhoto() {
        val photoCache = photoCache ?: return
        // Without a cache or a cached bitmap, the view is left as it is.
        val bitmap = photoCache.loadBitmap(controller.id) ?: return
        // The stored height follows the bitmap's aspect ratio at the element's current width,
        // converted back to template units by the controller's scale.
        controller.element.height =
            (bitmap.height * (controller.width / bitmap.width) / controller.scale).roundToInt()
        withMain { photo = bitmap }
    }

    fun createView(element: Element): View? {
        // Each view wraps the element in a fresh ElementController. Types other than photo, text
        // and sticker give null, which the callers here skip.
        return when (element.type) {
            "photo" -> PhotoView(context, ElementController(element))
            "text" -> FontTextView.create(context, ElementController(element))
            "sticker" ->
                StickerView(context, ElementController(element), executorService, job)
            else -> null
        }
    }

    /**
     * Called from setTemplate inside withMain after the views are built. It needs both a template
     * and a photo cache.
     */
    private fun importPhotos() {
        val template = template ?: return
        val photoCache = photoCache ?: return
        val photoViews = elementViews.filterIsInstance<PhotoView>().toList()
        photoViews.singleOrNull { it.controller.id == photoCache.currentId }?.let {
            photoCache.consumeImportedPhoto(it.controller.id)
        }
        for (photoView in photoViews) {
            if (photoCache.getPhoto(photoView.controller.id) == null) {
                photoCache.consumeImportedPhoto(photoView.controller.id)
            }
        }
        // Photo views still without a cached photo take an imported photo for their id into the
        // cache.
        for (photoView in children.filterIsInstance<PhotoView>()
            .filterNot { photoCache.getPhoto(it.controller.id) != null }) {
            val photo = photoCache.consumeImportedPhoto(photoView.controller.id)
            if (photo != null) {
                photoCache.putPhoto(photoView.controller.id, photo)
            }
        }
        val dimen = BitmapFactory.Options().apply {
            inJustDecodeBounds = true
        }
        // 剩余的待导入照片逐个添加为新的照片元素，每张错开一些位置
        var i = 0
        // Each pass asks the cache for an imported photo under a fresh random id, and the loop
        // ends at the first null.
        while (true) {
            val id = UUID.randomUUID().toString()
            val photo = photoCache.consumeImportedPhoto(id) ?: break
            // Only the image bounds are read into dimen, not the pixels.
            BitmapFactory.decodeFile(photo.path, dimen)
            Timber.d("${dimen.outWidth} ${dimen.outHeight}")
            Timber.d("${photoCache.getFilter().scale}")
            // The larger of the two ratios is scaled to 5000 units, half the width. A returned
            // pair of 3 and 4 gives scale 1250, so the element is 3750 × 5000.
            val (widthRatio, heightRatio) = photoCache.getFilter().scale.fit(dimen.outWidth.toFloat(), dimen.outHeight.toFloat())
            val maxSize = max(widthRatio, heightRatio)
            val scale = 5000f / maxSize
            // Each further photo shifts by 200 units: the first sits at 5000, 8889 and the second
            // at 5200, 9444.
            val offset = i * 200f
            val centerX = 5000f + offset
            val filterId = photoCache.getFilter().id
            val element = Element(
                id,
                filterId,
                "photo",
                (widthRatio * scale).toInt(),
                (heightRatio * scale).toInt(),
                centerX.roundToInt(),
                (16 * centerX / 9 + offset).roundToInt(),
                0
            )
            val elements = template.elements.toMutableList()
            elements.add(element)
            template.elements = elements
            addView(createView(element) as PhotoView)
            // Each new photo is selected as it is added, so the last import ends up selected.
            touchAndSelectionViewModel?.setSelectedId(element.id)
            Timber.d("imported photo($id) = $photo")
            i++
        }
        // Bitmaps are loaded for every photo view, old and new, on the editor's thread.
        launch {
            for (photoView in elementViews.filterIsInstance<PhotoView>()) {
                photoView.loadPhoto()
            }
        }
    }

    /**
     * 释放本类持有的资源
     */
    fun release() {
        // Stops the editor's thread and cancels its job, so work launched afterwards does not
        // start.
        executorService.shutdown()
        job.cancel()
    }

    fun duplicateElement(elementId: String) {
        launch {
            val template = template ?: return@launch
            val sourceView = elementViews.singleOrNull { it.controller.id == elementId } ?: return@launch
            val sourceElement = template.elements.singleOrNull { it.id == elementId } ?: return@launch
            val photoManager = photoCache ?: return@launch

            // With 9 or more photos in the cache, duplicating a photo throws MaxPhotosError, which
            // ErrorHandler turns into the max-photos toast.
            if (sourceElement.type == "photo" && photoManager.getPhotoCount() >= 9) {
                throw MainEditorViewModel.MaxPhotosError
            }
            // The copy gets a new id and sits 200 units right of and below its source.
            val id = UUID.randomUUID().toString()
            val duplicate = Element(
                id,
                sourceElement.resourceId,
                sourceElement.type,
                sourceElement.width,
                sourceElement.height,
                sourceElement.centerX + 200f.roundToInt(),
                sourceElement.centerY + 200f.roundToInt(),
                sourceElement.rotationAngle,
                sourceElement.alignment,
                sourceElement.content,
                sourceElement.foreground,
                sourceElement.content
            )
            val elements = template.elements.toMutableList()
            elements.add(duplicate)
            template.elements = elements
            // The copy gets the source's cached photo and filter description under its new id, so
            // loadPhoto finds a photo for it.
            val sourcePhoto = photoManager.getPhoto(elementId)
            if (sourcePhoto != null) {
                photoManager.putPhoto(duplicate.id, sourcePhoto)
            }
            photoManager.copyFilterDescription(elementId, duplicate.id)
            withMain {
                val view = createView(duplicate)
                if (view != null) {
                    addView(view)
                }
                if (view is PhotoView) {
                    view.loadPhoto()
                }
                touchAndSelectionViewModel?.setSelectedId(duplicate.id)
            }
        }
    }

    /**
     * Moves the element to the end of the list and its view to the last child, which draws on top,
     * so list order and child order stay in step.
     */
    fun bringToFront(elementId: String) {
        launch {
            val template = template ?: return@launch
            val elements = template.elements.toMutableList()
            val element = elements.singleOrNull { it.id == elementId } ?: return@launch
            elements.remove(element)
            elements.add(element)
            template.elements = elements

            val view = children.mapNotNull { it as? ElementView }.single { it.controller.id == elementId } as View

            withMain {
                removeView(view)
                addView(view)
            }
        }
    }

    /**
     * Mirror of bringToFront: the element goes to list index 0 and its view to child index 0,
     * which draws first and so below all others.
     */
    fun sendToBack(elementId: String) {
        launch {
            val template = template ?: return@launch
            val elements = template.elements.toMutableList()
            val element = elements.singleOrNull { it.id == elementId } ?: return@launch
            elements.remove(element)
            elements.add(0, element)
            template.elements = elements
            val view = elementViews.single { it.controller.id == elementId } as View
            withMain {
                removeView(view)
                addView(view, 0)
            }
        }
    }

    fun addSticker(stickerId: Int) {
        launch {
            val template = template ?: return@launch
            val sticker =
                privilegeRepo.findSticker(stickerId) ?: return@launch
            val dimen = BitmapFactory.Options().apply {
                inJustDecodeBounds = true
            }
            val file = templateRepo.getResourceFile(sticker)
            BitmapFactory.decodeFile(file.absolutePath, dimen)
            // Width over height from the bounds-only decode. The sticker is 2700 units wide and
            // keeps that ratio, so a 600 × 300 image gives 1350 units high.
            val ratio = dimen.outWidth.toFloat() / dimen.outHeight
            val displayWidth = 2700f
            val displayHeight = displayWidth / ratio
            val id = UUID.randomUUID().toString()
            // Placed at 5000, 8889, the same center as the first imported photo, and selected once
            // its view is added.
            val element =
                Element(
                    id,
                    stickerId,
                    "sticker",
                    displayWidth.roundToInt(),
                    displayHeight.roundToInt(),
                    5000f.roundToInt(),
                    8888.889f.roundToInt(),
                    0
                )
            val elements = template.elements.toMutableList()
            elements.add(element)
            template.elements = elements

            withMain {
                val view = createView(element)
                if (view != null) {
                    addView(view)
                }

                touchAndSelectionViewModel?.setSelectedId(element.id)
            }
        }
    }


    /**
     * Function0 objects serve as lazy initializers. Each resolves its type from the Koin global
     * context when first called.
     */
    object TemplateRepoProvider : Function0<TemplateRepo> {
        override fun invoke(): TemplateRepo = GlobalContext.get().get()
    }

    object PrivilegeRepoProvider : Function0<PrivilegeRepository> {
        override fun invoke(): PrivilegeRepository = GlobalContext.get().get()
    }

    /**
     * Makes a plain Job for the editor's scope.
     */
    object ScopeFactory : Function0<Job> {
        override fun invoke() = Job()
    }


    // Loads the background with the given id at the editor's size and applies it.
    class LoadBackgroundTask(private val editor: TemplateEditor, val backgroundId: Int) : Runnable {
        override fun run() {
            // Runs on the editor's scope, so the blocking get below ties up that thread and not
            // the main one.
            editor.launch {
                val background = editor.privilegeRepo.findBackground(backgroundId)
                val request = Glide.with(editor)
                    .load(editor.templateRepo.getResourceFile(background))
                    .submit(editor.width, editor.height)
                // Waits for Glide to load the image at the editor's width and height. A failure is
                // thrown here and reaches ErrorHandler's generic toast.
                val image = request.get()
                // The view's background is only assigned on the main thread. The template takes the
                // new id with it, so a failed lookup or load keeps the one on screen.
                withMain {
                    editor.background = image
                    editor.template?.backgroundId = backgroundId
                }
            }
        }
    }

    /**
     * A suspend function object that, when invoked, assigns the bitmap to the photo view and
     * ignores the scope.
     */
    class SetPhotoCoroutine(
        private val photo: PhotoView,
        private val bitmap: Bitmap
    ) : suspend (CoroutineScope) -> Unit {
        override suspend fun invoke(scope: CoroutineScope) {
            photo.photo = bitmap
        }
    }

    /**
     * Registered under the exception handler key. MaxPhotosError gets its own message, and any
     * other exception gets the generic one.
     */
    class ErrorHandler(
        key: CoroutineContext.Key<*>,
        val editor: TemplateEditor
    ) : AbstractCoroutineContextElement(key), CoroutineExceptionHandler {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            Timber.d("editor error:")
            exception.printStackTrace()
            if (exception == MainEditorViewModel.MaxPhotosError) {
                ToastUtil.show(editor.context.getString(R.string.tips_max_photos))
            } else {
                ToastUtil.show(editor.context.getString(R.string.error_something_went_wrong))
            }
        }
    }

    /**
     * Safe cast: children that are not element views map to null.
     */
    object ToEditorViewOrNull : (View) -> ElementView? {
        override fun invoke(view: View) = view as? ElementView
    }

    /**
     * Hard casts: any other view throws ClassCastException. These three objects share the same
     * body.
     */
    object ToEditorChild :
        (View) -> ElementView {
        override fun invoke(view: View) = view as ElementView
    }

    object ToEditorView :
        (View) -> ElementView {
        override fun invoke(view: View) = view as ElementView
    }

    object ToPhotoView :
        (View) -> ElementView {
        override fun invoke(view: View) = view as ElementView
    }
}

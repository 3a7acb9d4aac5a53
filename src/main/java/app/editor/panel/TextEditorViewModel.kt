/*
 * Backs a text-editing panel: it loads fonts and brushes, exposes the chosen font, brush,
 * alignment and content as LiveData, and writes them into a template element. initialize or
 * loadElement must run before the other calls, because loadData fills fonts and brushes and later
 * code reads them with !!. applyFont and applyBrush first check whether the resource is free, then
 * report progress through the state of the returned StatefulJob. updateElementText edits the
 * element picked by loadElement or appends a new one, and isStale compares current selections with
 * the values recorded when the element was loaded.
 */
package app.editor.panel

import android.util.SizeF
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.account.StatefulJob
import app.account.UiState
import app.editor.item.TextLayout
import app.editor.main.SelectableResource
import app.editor.model.EditorViewModel
import app.privilege.PrivilegeRepository
import app.privilege.PrivilegeRepositoryImpl
import app.viewmodel.BaseViewModel
import com.daldario.pribetro.privilege.model.resource.Brush
import com.daldario.pribetro.privilege.model.resource.Font
import com.daldario.pribetro.template.TemplateRepo
import com.daldario.pribetro.template.model.Element
import com.daldario.pribetro.template.model.Template
import com.daldario.pribetro.user.UserRepo
import java.util.UUID
import kotlin.math.roundToInt
import kotlinx.coroutines.Job
import kotlinx.coroutines.ObsoleteCoroutinesApi
import kotlinx.coroutines.channels.consumeEach
import kotlinx.coroutines.launch

class TextEditorViewModel(
    private val templateRepo: TemplateRepo,
    private val privilegeRepo: PrivilegeRepository,
    private val userRepo: UserRepo,
) : BaseViewModel() {

    /**
     * Must be assigned before template is first read, otherwise reading it throws
     * UninitializedPropertyAccessException.
     */
    lateinit var globalEditorViewModel: EditorViewModel

    private var selectedBrush: Brush? = null

    private var lastText: String? = null

    private var lastFontId: Int? = null

    private var elementId: String? = null

    private var fonts: List<Font>? = null

    private var brushes: List<Brush>? = null

    private var alignment: String = "center"

    /**
     * Canvas in element coordinates; a new element is centred at half of it, so its position
     * rounds to (5000, 8889).
     */
    private val canvasSize = SizeF(10000f, 17777.777f)

    /**
     * Lazy, so the template seen on first access is kept even if globalEditorViewModel.template
     * changes later; if it is still null then, the read throws.
     */
    val template: Template by lazy {
        globalEditorViewModel.template ?: throw IllegalStateException("Template is not loaded")
    }

    private val fontItems: MutableLiveData<List<SelectableResource>> = MutableLiveData()

    private val brushesData: MutableLiveData<List<Brush>> = MutableLiveData()

    private val selectedFont: MutableLiveData<Font?> = MutableLiveData()

    private val contentData: MutableLiveData<String> = MutableLiveData()

    private val alignmentData: MutableLiveData<String?> = MutableLiveData()

    private val selectedBrushData: MutableLiveData<Brush?> = MutableLiveData()

    fun setAlignment(value: String?) {
        alignmentData.value = value
    }

    fun updateElementText(content: String) {

        // singleOrNull yields null both when no element has this id and when several do, and
        // either case creates a new element.
        var element = template.elements.singleOrNull { it.id == this.elementId }

        if(element == null) {

            val font = selectedFont.value ?: throw IllegalStateException("Selected font is null")

            // A new element starts with a height of 700 per line, so three lines give 2100, and it
            // is placed at the canvas centre.
            element = Element(
                UUID.randomUUID().toString(),
                font.id,
                "text",
                0,
                content.lines().size * 700,
                (canvasSize.width / 2).roundToInt(),
                (canvasSize.height / 2).roundToInt(),
                0,
                alignmentData.value,
                content,
                selectedBrushData.value?.brush,
                null
            )

            val elements = mutableListOf<Element>()
            elements.addAll(template.elements)
            elements.add(element)
            template.elements = elements
            // Points the global editor at the new element by its generated id.
            globalEditorViewModel.label = element.id

        }

        // The line count comes from the element's content before this update, so the scale comes
        // from the old lines and old height and is then applied to the new line count.
        val lines = element.content?.lines()?.size ?: 0
        val lineScale = TextLayout.getLineScale(lines, element.height.toFloat())
        val textHeight = TextLayout.getTotalHeight(content.lines().size, lineScale)

        val font = selectedFont.value ?: throw IllegalStateException("Selected font is null")
        element.resourceId = font.id
        element.content = content

        // lines() of an empty string yields one empty line, so this is "" rather than null; ties
        // keep the first longest line.
        val longestLine = content.lines().maxByOrNull { it.length }

        element.longestLineContent = longestLine
        element.alignment = alignmentData.value ?: "center"

        val height = textHeight

        // Without a selected brush, the colour falls back to opaque dark grey in ARGB form.
        element.foreground = selectedBrushData.value?.brush ?: 0xFF222222.toInt()

        element.height = height.roundToInt()


    }



    fun getContentData(): LiveData<String> = contentData

    fun getSelectedBrushData(): LiveData<Brush?> = selectedBrushData

    fun getBrushesData(): LiveData<List<Brush>> = brushesData

    fun getAlignmentData(): LiveData<String?> = alignmentData

    fun getFontItemsData(): LiveData<List<SelectableResource>> = fontItems

    fun getSelectedFontData(): LiveData<Font?> = selectedFont



    /**
     * Re-posting the current selections lets observers that attach after loading still receive
     * them.
     */
    fun initialize(): Job {
        return launch {
            loadData()
            fontItems.postValue(fonts!!.map {
                SelectableResource(it, false)
            })
            brushesData.postValue(brushes!!)

            refreshLiveData(selectedFont)
            refreshLiveData(contentData)
            refreshLiveData(alignmentData)
            refreshLiveData(selectedBrushData)
        }
    }

    // Loads the element's font, alignment and brush, downloading the font first when needed
    fun loadElement(elementId: String?): StatefulJob {
        val state = MutableLiveData<UiState>()
        return StatefulJob(state, launch {
            loadData()
            this@TextEditorViewModel.elementId = elementId
            val element = template.elements.singleOrNull { it.id == this@TextEditorViewModel.elementId }
            // Falls back to the first font with usage type "unlimited"; first throws
            // NoSuchElementException if there is none.
            val font = fonts!!.singleOrNull { it.id == element?.resourceId }
                ?: fonts!!.first { it.usageType == "unlimited" }
            fontItems.postValue(fonts!!.map {
                SelectableResource(it, false)
            })
            // consumeEach suspends until the download channel closes, so the selections below are
            // posted only after the font is cached.
            if (!templateRepo.isResourceCached(font)) {
                templateRepo.downloadResource(this@TextEditorViewModel, font).consumeEach {
                    state.postValue(FontDownloadState.DownloadingFont(it))
                }
            }
            // These values are the baseline that isStale compares against.
            lastFontId = font.id
            lastText = element?.content
            alignment = element?.alignment ?: "center"
            // Tries the element's colour, then the dark grey default brush, and then
            // Brush.defaultBrush().
            selectedBrush = brushes!!.firstOrNull { it.brush == element?.foreground }
                ?: brushes!!.firstOrNull { it.brush == 0xFF222222.toInt() }
                ?: Brush.defaultBrush()
            selectedFont.postValue(font)
            alignmentData.postValue(alignment)
            selectedBrushData.postValue(selectedBrush!!)
            element?.content?.let { contentData.postValue(it) }
        })
    }

    @ObsoleteCoroutinesApi
    fun applyFont(font: Font): StatefulJob {
        val state = MutableLiveData<UiState>()
        return StatefulJob(state, launch {
            // For a resource that is not free, it posts Idle and leaves the selected font
            // unchanged.
            val isFree = userRepo.isResourceFree(font)
            if (!isFree) {
                state.postValue(DownloadState.Idle)
                return@launch
            }
            if (!templateRepo.isResourceCached(font)) {
                templateRepo.downloadResource(this@TextEditorViewModel, font).consumeEach {
                    state.postValue(DownloadState.Downloading(it))
                }
            }

            // The font is posted only after any download has finished.
            selectedFont.postValue(font)
        })
    }

    fun applyBrush(style: Brush): StatefulJob {
        val state = MutableLiveData<UiState>()
        return StatefulJob(state, launch {
            // Brushes need no download, so a free brush is selected at once and a non-free one
            // only posts Idle.
            val isFree = userRepo.isResourceFree(style)
            if (!isFree) {
                state.postValue(DownloadState.Idle)
                return@launch
            }

            selectedBrushData.postValue(style)
        })
    }

    // Re-emits the current value so observers receive it again
    fun <T> refreshLiveData(data: LiveData<T>) {
        val value = data.value

        // Null values are not re-posted, and LiveData that is not MutableLiveData is left alone.
        if (value != null) {
            (data as? MutableLiveData<T>)?.postValue(value)
        }
    }

    private suspend fun loadData() {
        fonts = privilegeRepo.loadFonts()
        // Brushes come from the cache of the concrete repository; a different implementation
        // throws ClassCastException, and a missing privileges object throws on !!.
        brushes = (privilegeRepo as PrivilegeRepositoryImpl).privilegeCache.privileges!!.brushes
    }

    // True when the text, font, alignment or brush differ from what was loaded
    fun isStale(text: String): Boolean {
        if (lastText != null && lastText != text) {
            return true
        }
        // Once text was loaded, any change of font, alignment or brush also counts as stale.
        if (lastText != null && (lastFontId != selectedFont.value?.id ||
                    alignment != alignmentData.value ||
                    selectedBrush?.brush != selectedBrushData.value?.brush)
        ) {
            return true
        }
        // For an element with no loaded text, only non-empty input counts as stale.
        if (lastText == null && text.isNotEmpty()) {
            return true
        }
        return false
    }

    /**
     * Progress states posted by applyFont and applyBrush.
     */
    sealed class DownloadState : UiState {
        object Idle : DownloadState()
        data class Downloading(val progress: Float) : DownloadState()
    }

    /**
     * Progress state posted while loadElement downloads the element's font.
     */
    sealed class FontDownloadState : UiState {
        data class DownloadingFont(val progress: Float) : FontDownloadState()
    }
}

/*
 * Lets the user pick photos from the device gallery, filter them by folder and import the
 * selection into the editor. The injected GalleryViewModel holds the gallery state. Its LiveData
 * fills two adapters and the header labels, and taps on images or folders are passed back to it.
 * vm.loadImages runs from the granted callback of runPermissionRequest or from
 * onRequestPermissionsResult, and both use request code 153. The close, back and import paths all
 * leave through closeOrFinish, which checks globalEditorViewModel.selectedIndex.
 */
package com.daldario.pribetro.picker

import android.Manifest
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.daldario.pribetro.R
import com.daldario.pribetro.ad.AdManager
import app.editor.fragment.EditorFragment
import app.album.adapters.FolderAdapter
import app.album.adapters.ImageAdapter
import com.daldario.pribetro.util.hidePanel
import com.daldario.pribetro.util.showToast
import com.daldario.pribetro.util.showView
import app.analytics.runPermissionRequest
import app.gallery.GalleryViewModel
import java.util.concurrent.atomic.AtomicBoolean
import jp.wasabeef.recyclerview.animators.FadeInAnimator
import org.koin.android.ext.android.inject
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlin.math.roundToInt

class PickerFragment : EditorFragment() {
    override val navHostId: Int = R.id.pickerFragment

    private val vm by inject<GalleryViewModel>()

    /**
     * A tap only toggles the selection in the view model. The adapter's list changes only when
     * vm.images emits.
     */
    private val imageAdapter = ImageAdapter {
        vm.toggleSelection(it.imageId)
    }

    /**
     * Picking a folder filters the images and also collapses the folder panel.
     */
    private val folderAdapter = FolderAdapter {
        vm.filterByFolder(it.id)
        toggleFolderList()
    }

    override fun onDestroyView() {
        // The ad view is looked up before super.onDestroyView so that view is still available.
        AdManager.recycleAd(view?.findViewById(R.id.vAdView))
        super.onDestroyView()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_picker, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        vm.message.observe(this) {
            showToast(it)
        }
        // The import label shows the selected count against vm.maxSelection, which is assigned
        // from the navigation arguments later in this method.
        vm.selectedCount.observe(this) {
            requireView().findViewById<TextView>(R.id.vImport).text =
                getString(R.string.format_import_photo, it, vm.maxSelection)
        }
        vm.images.observe(this) {
            imageAdapter.images = it
            imageAdapter.notifyDataSetChanged()
        }
        vm.folders.observe(this) {
            folderAdapter.folders = it
            folderAdapter.notifyDataSetChanged()

            // singleOrNull yields null when no folder, or more than one folder, is marked
            // selected. In that case the label keeps its previous text.
            val select = it.singleOrNull { folder -> folder.selected }
            if (select != null) {
                requireView().findViewById<TextView>(R.id.vSelectedFolderName).text = select.name
            }
        }
        // The three callbacks handle the outcomes in order: granted loads the images, denied
        // closes the picker, and the rationale case suspends on the dialog's answer.
        runPermissionRequest(
            this,
            153,
            arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE),
            { vm.loadImages() },
            { closeOrFinish() },
            { showPermissionRationale() }
        )

        // Reading args throws IllegalStateException if the fragment was created without an
        // arguments bundle.
        vm.maxSelection = args.maxSelection
        requireActivity().onBackPressedDispatcher.addCallback(
            this,
            object : OnBackPressedCallback(true) {
                // System back follows the same exit rule as the close icon.
                override fun handleOnBackPressed() {
                    closeOrFinish()
                }
            }
        )
    }

    /**
     * Suspends until the dialog is answered. OK resumes with true, while Cancel or dismissing the
     * dialog resumes with false.
     */
    private suspend fun showPermissionRationale(): Boolean {
        return suspendCoroutine { cont ->
            AlertDialog.Builder(context!!).apply {
                setPositiveButton(android.R.string.ok) { dialog, _ ->
                    cont.resume(true)
                    dialog.dismiss()
                }
                setNegativeButton(android.R.string.cancel) { dialog, _ ->
                    cont.resume(false)
                    dialog.dismiss()
                }
                setMessage(
                    getString(
                        R.string.format_request_permission,
                        getString(R.string.permission_read_gallery)
                    )
                )
                setTitle(getString(R.string.title_permission))
                setOnCancelListener {
                    cont.resume(false)
                }
                show()
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val imageList = view.findViewById<RecyclerView>(R.id.vAlbumImageList)
        // Shows the images in a three-column grid.
        imageList.layoutManager = GridLayoutManager(context, 3)
        imageList.adapter = imageAdapter

        val folderList = view.findViewById<RecyclerView>(R.id.vFolderList)
        folderList.layoutManager = LinearLayoutManager(context)
        folderList.adapter = folderAdapter
        folderList.itemAnimator = FadeInAnimator()

        view.findViewById<AppCompatImageView>(R.id.vFolderIcon).apply {
            setOnClickListener {
                toggleFolderList()
            }
        }
        view.findViewById<TextView>(R.id.vSelectedFolderName).apply {
            setOnClickListener {
                toggleFolderList()
            }
        }
        view.findViewById<AppCompatImageView>(R.id.vClose).apply {
            setOnClickListener {
                // Only the close icon clears currentId. The import path leaves it as it is.
                templatePhotoManager.currentId = null
                closeOrFinish()
            }
        }

        // Clears photos imported in an earlier pass each time the view is created, before any new
        // import.
        templatePhotoManager.clearImported()
        view.findViewById<TextView>(R.id.vImport).apply {
            // Blocks further clicks while the template resources are downloading.
            val lock = AtomicBoolean(false)
            setOnClickListener {
                // Taps are ignored while a template download holds the lock. An empty selection
                // does nothing.
                if (lock.get()) return@setOnClickListener
                val list = vm.selectedImages
                if (list.isNotEmpty()) {
                    templatePhotoManager.importPhotos(list)
                    // With no template index set, a template must be downloaded before the picker
                    // can close. Otherwise the photos go straight to the current editor.
                    if (globalEditorViewModel.selectedIndex == null) {
                        lock.compareAndSet(false, true)
                        vm.downloadTemplate(list.size)
                            .observe(this@PickerFragment) { loading, downloadState ->
                                when (downloadState) {
                                    is GalleryViewModel.DownloadState.Done -> {
                                        // Setting selectedIndex first makes the following
                                        // closeOrFinish pop the back stack instead of finishing
                                        // the activity.
                                        globalEditorViewModel.selectedIndex = downloadState.templateId
                                        lock.compareAndSet(true, false)
                                        closeOrFinish()
                                    }
                                    is GalleryViewModel.DownloadState.Downloading -> {
                                        // subProgress is scaled to a percentage. For example,
                                        // index 2, total 5 and subProgress 0.456 display 2, 5 and
                                        // 46.
                                        loading.setMessage(
                                            getString(
                                                R.string.format_downloading_template_resource,
                                                downloadState.progress.index,
                                                downloadState.progress.total,
                                                (downloadState.progress.subProgress * 100).roundToInt()
                                            )
                                        )
                                    }
                                }
                            }
                    } else {
                        closeOrFinish()
                    }
                }
            }
        }
        val adViewStub = view.findViewById<ViewStub>(R.id.vAdViewStub)
        // Chooses the demo ad layout when AdManager.adsEnabled is true and the regular one
        // otherwise. The ad is tagged "picker".
        AdManager.inflateAd(
            adViewStub,
            if (AdManager.adsEnabled) R.layout.ad_view_picker_demo else R.layout.ad_view_picker,
            "picker"
        )
    }

    /**
     * The folder icon's rotation tracks the panel. Showing the panel turns it to -180 degrees.
     * When hiding, the boolean passed to the hidePanel callback decides between -180 and 0.
     */
    private fun toggleFolderList() {
        val folderList = requireView().findViewById<RecyclerView>(R.id.vFolderList)
        if (folderList.isVisible) {
            hidePanel(folderList) {
                requireView().findViewById<AppCompatImageView>(R.id.vFolderIcon).animate()
                    .rotation(if (it) -180f else 0f).start()
            }
        } else {
            showView(folderList)
            requireView().findViewById<AppCompatImageView>(R.id.vFolderIcon).animate()
                .rotation(-180f).start()
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        // This code must match the 153 passed to runPermissionRequest in onActivityCreated, or the result is
        // ignored and the picker stays empty.
        if (requestCode == 153) {
            // Any granted entry is enough, since only one permission is requested with this code.
            if (grantResults.contains(PackageManager.PERMISSION_GRANTED)) {
                vm.loadImages()
            } else {
                closeOrFinish()
            }
        }
    }

    private fun closeOrFinish() {
        // A non-null template index pops back within the navigation graph. Otherwise the whole
        // activity is finished.
        if (globalEditorViewModel.selectedIndex != null) {
            popBackStack()
        } else {
            activity?.finish()
        }
    }

    /**
     * The arguments are read lazily, on first use, which happens in onActivityCreated.
     */
    private val args by lazy {
        PickerFragmentArgs.fromBundle(arguments ?: throw IllegalStateException("missing arguments"))
    }
}

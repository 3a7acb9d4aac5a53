/*
 * Shows a list of templates backed by TemplateViewModel and drawn by a TemplateListController.
 * LiveData observers registered in onCreate push the view model's lists into the controller. The
 * controller's callbacks send user actions back to the view model or launch other activities
 * through FragmentLauncher. A LanguageState, changed by those callbacks and read in onStart,
 * decides whether the controller starts in loading or non-loading mode each time the fragment
 * starts. Tapping a template stores it in vm.currentTemplate before a write-storage permission
 * request, so onRequestPermissionsResult can download it once the permission is granted.
 */
package com.daldario.pribetro.templates

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.OvershootInterpolator
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.Observer
import com.daldario.pribetro.R
import app.analytics.runPermissionRequest
import app.analytics2.OfficialTemplateAnalytics
import app.global.koin
import app.router.FragmentLauncher
import app.router.route
import app.template.ui.CancelContinuationListener
import app.template.ui.LanguageState
import app.template.ui.LoadingStateHandler
import app.template.ui.PermissionDeniedHandler
import app.template.ui.ReasonDialogHandler
import app.template.ui.DownloadTemplateAction
import app.template.ui.RemoveTemplateByIdAction
import app.template.ui.TemplateListController
import app.template.ui.TemplateViewModel
import app.dialog.DialogShowListener
import com.daldario.pribetro.editor.EditorActivity
import app.editor.fragment.NavigationFragment
import com.daldario.pribetro.pro.ProOptionsActivity
import com.daldario.pribetro.settings.SettingsActivity
import com.daldario.pribetro.template.model.Template
import com.daldario.pribetro.util.showToast
import com.google.android.material.bottomsheet.BottomSheetDialog
import kotlinx.android.synthetic.main.fragment_template_list.*
import jp.wasabeef.recyclerview.animators.ScaleInAnimator
import org.koin.androidx.viewmodel.ext.android.viewModel
import timber.log.Timber
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

class TemplateListFragment : NavigationFragment() {

    val vm: TemplateViewModel by viewModel()

    /**
     * Resolved from Koin on first access rather than when the fragment is constructed.
     */
    private val index: LanguageState by lazy {
        koin.get<LanguageState>()
    }

    /**
     * Built when the fragment is constructed, before any view exists; its callbacks capture this
     * fragment, and bindRecyclerView in onViewCreated attaches it to the list later.
     */
    val adapter = TemplateListController().also {
        it.onTemplateSelected = this::longClickTemplate
        it.onTemplateClick = this::clickTemplate
        it.onRetryClick = {
            val intent = Intent(context, EditorActivity::class.java)
            intent.putExtra("picker", true)
            FragmentLauncher(this).route(intent)
        }
        // Records MINE in LanguageState before loading, so onStart restores this same mode when
        // the fragment starts again.
        it.showLoadingCallback = {
            index.language = LanguageState.Language.MINE
            vm.loadRecentTemplates()
        }
        // Records PRIBETRO in LanguageState before loading, so onStart restores this same mode
        // when the fragment starts again.
        it.hideLoadingCallback = {
            index.language = LanguageState.Language.PRIBETRO
            vm.loadMyTemplates()
        }
        it.loadMoreCallback = { vm.loadFavoriteTemplates() }
    }
    private val templateListFragmentId = R.id.templateListFragment

    override val navHostId: Int
        get() = templateListFragmentId

    override fun onStart() {
        super.onStart()
        Timber.d("onStart")
        // Replays the mode last stored by the controller callbacks: MINE puts the controller into
        // its loading state and PRIBETRO takes it out.
        when (index.language) {
            LanguageState.Language.MINE -> {
                adapter.showLoading()
            }
            LanguageState.Language.PRIBETRO -> {
                adapter.hideLoading()
            }
        }
        // Runs on every start; the result reaches the UI through the privileged observer
        // registered in onCreate.
        vm.refreshPrivilege()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Timber.d("onCreate")
        // Registered once in onCreate with the fragment as lifecycle owner; the second argument of
        // setTemplates is true for myTemplates and false for templates.
        vm.myTemplates.observe(this, Observer {
            adapter.setTemplates(it, true)
        })
        vm.templates.observe(this, Observer {
            adapter.setTemplates(it, false)
        })
        // Recent templates are appended instead of replacing the list, and the loading-more flag
        // is then cleared so another page can be requested.
        vm.recentTemplates.observe(this, Observer {
            adapter.adapter.addItems(it)
            adapter.adapter.isLoadingMore = false
        })
        vm.privileged.observe(this, Observer {
            setProVisible(it)
        })
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_template_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Applies the current VIP state at once, because the privileged LiveData may not have
        // emitted by the time the view exists.
        setProVisible(vm.isVip())

        adapter.bindRecyclerView(vTemplateList)
        vTemplateList.itemAnimator = ScaleInAnimator(OvershootInterpolator())

        vSettings.setOnClickListener {
            FragmentLauncher(this).route(Intent(context, SettingsActivity::class.java))
        }
    }

    /**
     * Only true hides the Pro button; false or null shows it and wires it to the options screen.
     */
    fun setProVisible(visible: Boolean?) {
        if (visible == true) {
            vPro.visibility = View.GONE
        } else {
            vPro.visibility = View.VISIBLE
            vPro.setOnClickListener {
                openProOptionsFromList()
            }
        }
    }

    private fun openProOptionsFromList() {
        val intent = Intent(context, ProOptionsActivity::class.java)
        intent.putExtra("sourceType", "template_list")
        FragmentLauncher(this).route(intent)
    }

    /**
     * With the default null id the intent carries only sourceType "template" and no sourceId
     * extra.
     */
    fun openProOptionsForTemplate(templateId: String? = null) {
        val intent = Intent(context, ProOptionsActivity::class.java)
        intent.putExtra("sourceType", "template")
        if (templateId != null) {
            intent.putExtra("sourceId", templateId)
        }
        FragmentLauncher(this).route(intent)
    }

    fun downloadTemplate(template: Template) {
        vm.downloadTemplate(template).observe(
            this,
            LoadingStateHandler(
                this,
                template
            )
        )
    }

    /**
     * currentTemplate is set before the permission request so onRequestPermissionsResult can find
     * it after the grant; analytics are sent only for official templates.
     */
    private fun clickTemplate(template: Template, officialTemplate : Boolean) {
        vm.currentTemplate = template
        if(officialTemplate) OfficialTemplateAnalytics.trackTemplateClick(template.id.toString())
        runPermissionRequest(this, REQUEST_CODE_WRITE_EXTERNAL_STORAGE,
            arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
            DownloadTemplateAction(
                this,
                template
            ),
            PermissionDeniedHandler(this),
            ReasonDialogHandler(this)
        )
    }

    /**
     * Suspends until the user answers the dialog: OK resumes with true, Cancel with false, and
     * cancelling the dialog goes through CancelContinuationListener. context!! throws if the
     * fragment is not attached.
     */
    suspend fun requestWritePermission(): Boolean = suspendCoroutine {
        val context = context!!

        val builder = AlertDialog.Builder(context)
        builder.setPositiveButton(android.R.string.ok) { _, _ ->
            it.resume(true)
        }
        builder.setNegativeButton(android.R.string.cancel) { _, _ ->
            it.resume(false)
        }
        builder.setMessage(getString(R.string.format_request_permission,
            getString(R.string.permission_write_external_storage)))
        builder.setTitle(getString(R.string.title_permission))
        builder.setOnCancelListener(CancelContinuationListener(it))
        builder.show()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>,
                                            grantResults: IntArray) {
        if (requestCode == REQUEST_CODE_WRITE_EXTERNAL_STORAGE) {
            // Any granted entry counts; with the single permission requested here that is the only
            // result. Without a pending template the method returns quietly, and the template is
            // cleared after the download starts so a later grant does not download it again.
            if (grantResults.contains(PackageManager.PERMISSION_GRANTED)) {
                val template = vm.currentTemplate ?: return
                downloadTemplate(template)
                vm.currentTemplate = null
            } else {
                showWritePermissionError()
            }
        }
    }

    fun showWritePermissionError() {
        showToast(getString(R.string.error_open_template_with_no_write_external_storage_permission))
    }

    /**
     * A long press opens a bottom sheet whose DialogShowListener gets the delete-tip string and a
     * RemoveTemplateByIdAction for this id; context!! throws if the fragment is detached.
     */
    private fun longClickTemplate(templateId: Int) {
        val context = context!!
        val removeAction = RemoveTemplateByIdAction(this, templateId)
        val dialog = BottomSheetDialog(context)
        dialog.setContentView(R.layout.bottom_sheet_dialog_common)
        dialog.setOnShowListener(DialogShowListener(R.string.tips_delete_template, removeAction))
        dialog.show()
    }

    companion object {

        /**
         * Matched in onRequestPermissionsResult; results with any other request code are ignored.
         */
        private const val REQUEST_CODE_WRITE_EXTERNAL_STORAGE = 0
    }
}

/*
 * Runs the editor's save screen. Once the activity is created, it starts saving the template photo
 * through TemplateSaveViewModel and reports any errors. When the view is created, it wires the
 * yes, no and back buttons, shows the preview bitmap and, for non-VIP users, loads a native ad.
 * Tapping yes calls saveTemplate on the same view model, and SaveFragmentSaveStateObserver follows
 * that state. The ad view is hidden on pause and recycled when the view is destroyed.
 */
package com.daldario.pribetro.editor.save

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.widget.ContentLoadingProgressBar
import androidx.lifecycle.Observer

import app.account.ViewIds
import app.ad.view.NativeAdLoadedListener
import app.ad.view.ProOptionsClickListener
import app.editor.fragment.EditorFragment
import app.editor.load.SaveFragmentDialogObserver
import app.editor.load.SaveFragmentSaveStateObserver
import app.editor.load.TemplateSaveViewModel
import app.template.ui.LanguageState
import app.util.ToastUtil
import com.daldario.pribetro.util.gone

import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.ServiceException
import com.daldario.pribetro.R
import com.daldario.pribetro.ad.AdManager
import com.daldario.pribetro.ad.NativeAdTemplateView
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest

import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

class SaveFragment : EditorFragment() {

    /**
     * Provided by Koin's viewModel delegate. The companion's listener can read this private field
     * because the companion is declared inside the class.
     */
    private val viewModel: TemplateSaveViewModel by viewModel()

    internal val templateIndex: LanguageState by inject()

    override val navHostId = R.id.saveFragment

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_save, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Assigned first, so the shared editor view model is in place before savePhoto is called.
        viewModel.globalEditorViewModel = globalEditorViewModel
        viewModel.savePhoto(templatePhotoManager).observe(this, SaveFragmentDialogObserver(this))
        // Each error arrives as a hint plus a throwable. OSS client or service failures keep the
        // screen open with a retry message and hide the yes button. Any other error shows the hint
        // as a toast. In every case the loading spinner is hidden afterwards.
        viewModel.errorLiveData.observe(viewLifecycleOwner, Observer { (hint: String, it: Throwable) ->
            if (it is ClientException || it is ServiceException) {
                requireView().findViewById<AppCompatTextView>(ViewIds.vSaveProgressText).text = getString(
                    R.string.tips_upload_fail_and_retry
                )
                gone(requireView().findViewById<AppCompatTextView>(ViewIds.vYes))
            } else {
                ToastUtil.show(hint)
            }
            requireView().findViewById<ContentLoadingProgressBar>(ViewIds.vLoadingProgressBar).hide()
        })
    }

    override fun onDestroyView() {
        // Recycled before super.onDestroyView, while vAdView can still be found. If no ad layout
        // was inflated, the lookup yields null.
        AdManager.recycleAd(view?.findViewById<View>(R.id.vAdView))
        super.onDestroyView()
    }

    override fun onPause() {
        super.onPause()
        AdManager.hideAd(view?.findViewById<View>(R.id.vAdView))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        requireView().findViewById<AppCompatTextView>(ViewIds.vYes).setOnClickListener(SaveClickListener(0, this))
        requireView().findViewById<AppCompatTextView>(ViewIds.vNo).setOnClickListener(SaveClickListener(1, this))
        requireView().findViewById<AppCompatImageView>(ViewIds.vBack).setOnClickListener(SaveClickListener(2, this))
        requireView().findViewById<AppCompatImageView>(ViewIds.vTemplatePreview)
            .setImageBitmap(globalEditorViewModel.preview)
        // A fresh stub exists on each view creation, and it is inflated only for non-VIP users.
        // The ad branch runs only when the inflated root is a NativeAdTemplateView. That view
        // starts GONE and is handed to NativeAdLoadedListener.
        val adViewStub = requireView().findViewById<ViewStub>(ViewIds.vAdViewStub)
        if (!AdManager.isVip()) {
            adViewStub.layoutResource = R.layout.ad_view_save
            when (val view = adViewStub.inflate()) {
                is NativeAdTemplateView -> {
                    view.visibility = View.GONE
                    view.findViewById<View>(R.id.vNoAds).setOnClickListener(ProOptionsClickListener)
                    val adUnitId = adViewStub.context.let {
                        // The unit id depends on AdManager.adsEnabled: true picks
                        // ad_unit_id_save_demo, and false picks ad_unit_id_save.
                        if (AdManager.adsEnabled) {
                            it.getString(R.string.ad_unit_id_save_demo)
                        } else {
                            it.getString(R.string.ad_unit_id_save)
                        }
                    }
                    val builder = AdLoader.Builder(
                        adViewStub.context,
                        adUnitId
                    )
                    // Ad events go to a LoggingListener tagged "save". A loaded unified native ad
                    // goes to the listener that holds the template view.
                    builder.withAdListener(AdManager.LoggingListener("save"))
                    builder.forUnifiedNativeAd(NativeAdLoadedListener(view))
                    val adLoader = builder.build()
                    adLoader.loadAd(AdRequest.Builder().build())
                }
            }
        }
    }

    companion object {
        // index 0: save, 1: close the activity, 2: go back
        private class SaveClickListener(private val index: Int, private val fragment: SaveFragment) :
            View.OnClickListener {
            override fun onClick(view: View?) {
                when (index) {
                    0 -> {
                        observeEvents(fragment)
                    }
                    1 -> {
                        fragment.activity?.finish()
                    }
                    2 -> {
                        fragment.popBackStack()
                    }
                }
            }
        }

        /**
         * Each tap calls saveTemplate again and observes the returned LiveData with the fragment
         * as lifecycle owner. That observer is dropped when the fragment is destroyed.
         */
        private fun observeEvents(fragment: SaveFragment) {
            fragment.viewModel.saveTemplate().observe(fragment, SaveFragmentSaveStateObserver(fragment))
        }
    }
}

// The views of layout fragment_settings, as the Kotlin Android Extensions plugin gave them.
package kotlinx.android.synthetic.main.fragment_settings

import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.daldario.pribetro.R

/**
 * Like every property here, it runs a fresh findViewById on the fragment's view on each read. It
 * throws when the fragment has no view.
 */
val Fragment.vVersion: TextView get() = requireView().findViewById(R.id.vVersion)
val Fragment.vClose: View get() = requireView().findViewById(R.id.vClose)
val Fragment.vUserEmail: TextView get() = requireView().findViewById(R.id.vUserEmail)
/**
 * Typed as TextView so a caller can set the text directly without casting.
 */
val Fragment.vProExpiredAt: TextView get() = requireView().findViewById(R.id.vProExpiredAt)
val Fragment.vBePro: TextView get() = requireView().findViewById(R.id.vBePro)
val Fragment.vPrivacy: View get() = requireView().findViewById(R.id.vPrivacy)
val Fragment.vScore: View get() = requireView().findViewById(R.id.vScore)
val Fragment.vFragmentTitle: TextView get() = requireView().findViewById(R.id.vFragmentTitle)

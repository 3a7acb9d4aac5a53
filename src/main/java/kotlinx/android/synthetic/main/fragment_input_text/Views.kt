// The views of layout fragment_input_text, as the Kotlin Android Extensions plugin gave them.
package kotlinx.android.synthetic.main.fragment_input_text

import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.daldario.pribetro.R

/**
 * Each access searches the fragment's view tree again; nothing is cached. requireView throws
 * before the view is created or after it is destroyed.
 */
val Fragment.vTextInput: AppCompatEditText get() = requireView().findViewById(R.id.vTextInput)
val Fragment.vFontList: RecyclerView get() = requireView().findViewById(R.id.vFontList)
val Fragment.vBrushList: RecyclerView get() = requireView().findViewById(R.id.vBrushList)
/**
 * TextEditingTest reads this button's label, which changes between "Cancel" and "Save".
 */
val Fragment.vDone: TextView get() = requireView().findViewById(R.id.vDone)
val Fragment.vAlignment: AppCompatImageView get() = requireView().findViewById(R.id.vAlignment)
val Fragment.vInputContainer: ConstraintLayout get() = requireView().findViewById(R.id.vInputContainer)

// The views of layout fragment_template_list, as the Kotlin Android Extensions plugin gave them.
package kotlinx.android.synthetic.main.fragment_template_list

import android.view.View
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.daldario.pribetro.R

val Fragment.vTemplateList: RecyclerView get() = requireView().findViewById(R.id.vTemplateList)
val Fragment.vSettings: View get() = requireView().findViewById(R.id.vSettings)
val Fragment.vPro: View get() = requireView().findViewById(R.id.vPro)

// Stand-in for the recyclerview-animators item animator that the template list constructs (the
// library is not served here): RecyclerView's default animations; the interpolator is not used.
package jp.wasabeef.recyclerview.animators

import android.view.animation.Interpolator
import androidx.recyclerview.widget.DefaultItemAnimator

class ScaleInAnimator(@Suppress("UNUSED_PARAMETER") interpolator: Interpolator) : DefaultItemAnimator()

// Stand-in for the recyclerview-animators item animator that the photo picker constructs (the
// library is not served here): RecyclerView's default animations.
package jp.wasabeef.recyclerview.animators

import androidx.recyclerview.widget.DefaultItemAnimator

class FadeInAnimator : DefaultItemAnimator()

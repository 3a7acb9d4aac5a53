/*
 * One shared, stateless click listener that opens ProOptionsActivity through Router, using the
 * clicked view's context and tagging sourceType as ad.
 */
package app.ad.view

import android.content.Intent
import android.view.View
import app.router.Router
import com.daldario.pribetro.pro.ProOptionsActivity

object ProOptionsClickListener : View.OnClickListener {
    override fun onClick(v: View) {
        val context = v.context
        val intent = Intent(context, ProOptionsActivity::class.java)
        intent.putExtra("sourceType", "ad")
        Router.route(context, intent)
    }
}

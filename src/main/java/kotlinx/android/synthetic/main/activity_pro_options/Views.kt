// The views of layout activity_pro_options, as the Kotlin Android Extensions plugin gave them.
package kotlinx.android.synthetic.main.activity_pro_options

import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.core.widget.ContentLoadingProgressBar
import com.daldario.pribetro.R

val Activity.vNormalLogin: TextView get() = findViewById(R.id.vNormalLogin)
val Activity.vAnnuallyOption: View get() = findViewById(R.id.vAnnuallyOption)
val Activity.vTrialOption: View get() = findViewById(R.id.vTrialOption)
val Activity.vRedemption: View get() = findViewById(R.id.vRedemption)
val Activity.vPrivacy: View get() = findViewById(R.id.vPrivacy)
val Activity.vTerms: View get() = findViewById(R.id.vTerms)
val Activity.vBack: View get() = findViewById(R.id.vBack)
val Activity.vInitLoading: ContentLoadingProgressBar get() = findViewById(R.id.vInitLoading)
val Activity.vAnnuallyOriginalPrice: TextView get() = findViewById(R.id.vAnnuallyOriginalPrice)
val Activity.vAnnuallyRemark: TextView get() = findViewById(R.id.vAnnuallyRemark)
val Activity.vAnnuallyPriceRemark: TextView get() = findViewById(R.id.vAnnuallyPriceRemark)
val Activity.vTrialOriginalPrice: TextView get() = findViewById(R.id.vTrialOriginalPrice)
val Activity.vTrialRemark: TextView get() = findViewById(R.id.vTrialRemark)
val Activity.vTrialPriceRemark: TextView get() = findViewById(R.id.vTrialPriceRemark)
val Activity.vProExpiredAt: TextView get() = findViewById(R.id.vProExpiredAt)
val Activity.vManageSubscription: View get() = findViewById(R.id.vManageSubscription)

package stubs

import android.app.Application
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.Purchase
import io.paperdb.Book
import io.paperdb.Paper
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import smartadapter.SmartRecyclerAdapter
import smartadapter.listener.OnViewEventListener
import smartadapter.viewholder.SmartViewHolder
import smartadapter.viewholder.ViewEventListenerHolder

/** The stand-ins for libraries that no registry serves (see stubs/). */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class StandInsTest {
    private val context get() = RuntimeEnvironment.getApplication()

    data class Stored(val name: String, val tags: List<String>, val sizes: Map<String, Int>)

    @Test
    fun paperBookRoundTripsObjectsThroughNewStore() {
        Paper.init(context)
        val value = Stored("cover", listOf("a", "b"), mapOf("w" to 3))
        assertEquals(-1L, Paper.book("test").lastModified("key"))
        Paper.book("test").write("key", value)

        // a new store over the same files, as after a restart
        val reopened = Book(File(context.filesDir, "io.paperdb-test"))
        assertEquals(value, reopened.read<Stored>("key"))
        assertTrue(reopened.lastModified("key") > 0)

        reopened.destroy()
        assertEquals(false, reopened.contains("key"))
    }

    class TextHolder(parent: ViewGroup) : SmartViewHolder<String>(TextView(parent.context)), ViewEventListenerHolder {
        private var listener: OnViewEventListener? = null
        override fun setOnViewEventListener(viewEventListener: OnViewEventListener) {
            listener = viewEventListener
        }

        override fun bind(item: String) {
            (itemView as TextView).text = item
            itemView.setOnClickListener { listener?.onViewEvent(it, 7, layoutPosition) }
        }
    }

    class NumberHolder(parent: ViewGroup) : SmartViewHolder<Int>(TextView(parent.context)) {
        override fun bind(item: Int) {
            (itemView as TextView).text = "#$item"
        }
    }

    @Test
    fun smartAdapterBindsEachItemKindToItsHolderAndDeliversViewEvents() {
        val adapter = SmartRecyclerAdapter(mutableListOf("first", 2))
        adapter.setViewTypeResolver { item, _ -> if (item is String) TextHolder::class.java else NumberHolder::class.java }
        val events = ArrayList<Pair<Int, Int>>()
        adapter.addViewEventListener(OnViewEventListener { _, event, position -> events.add(event to position) })
        val list = RecyclerView(context).apply { layoutManager = LinearLayoutManager(context) }
        list.adapter = adapter
        FrameLayout(context).addView(list, 400, 400)
        list.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 400, 400)

        val first = list.findViewHolderForAdapterPosition(0)!!
        val second = list.findViewHolderForAdapterPosition(1)!!
        assertTrue(first is TextHolder)
        assertEquals("#2", (second.itemView as TextView).text)
        first.itemView.performClick()
        assertEquals(listOf(7 to 0), events)
    }

    @Test
    fun billingAnswersUnpaid() {
        val client = BillingClient.newBuilder(context).setListener { _, _ -> }.build()
        var setup: Int? = null
        client.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResponseCode: Int) {
                setup = billingResponseCode
            }

            override fun onBillingServiceDisconnected() {}
        })
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(BillingClient.BillingResponse.BILLING_UNAVAILABLE, setup)
        assertTrue(client.queryPurchases(BillingClient.SkuType.SUBS).purchasesList.isEmpty())

        BillingClient.addOwnedPurchase(Purchase("pro.annually", "token-1"))
        assertEquals("token-1", client.queryPurchases(BillingClient.SkuType.SUBS).purchasesList.single().purchaseToken)
    }
}

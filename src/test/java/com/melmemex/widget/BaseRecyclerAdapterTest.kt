/*
 * Robolectric tests of BaseRecyclerAdapter inside a LoadMoreRecycler. The recycler is measured and
 * laid out by hand at 480×500, so rows actually exist as children. Every load-more request is
 * recorded in pages as the page number asked for. The tests follow first-page loading, the empty
 * and error states with retry, paging on scroll until an empty page stops it, and a head view that
 * shifts rows without shifting the positions given to the click listener.
 */
package com.melmemex.widget

import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.view.ContextThemeWrapper
import androidx.recyclerview.widget.LinearLayoutManager
import com.melmemex.OnItemClickListener
import com.telrilio.english.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** BaseRecyclerAdapter's data and load-more states, driven through LoadMoreRecycler as the app does. */
@RunWith(RobolectricTestRunner::class)
class BaseRecyclerAdapterTest {
    /**
     * Puts the item text straight onto the row's TextView, so texts() can read back what is shown.
     */
    private class Holder(view: TextView) : BaseViewHolder<String>(view) {
        override fun bind(item: String?, position: Int) {
            (itemView as TextView).text = item
        }
    }

    private class TextAdapter : BaseRecyclerAdapter<String, Holder>() {
        override fun onViewHolderCreate(parent: ViewGroup, viewType: Int) =
            Holder(TextView(parent.context).apply { layoutParams = ViewGroup.LayoutParams(-1, 100) })
    }

    private val context = ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme)
    private val adapter = TextAdapter()
    private val recycler = LoadMoreRecycler(context)
    /**
     * Every page number passed to the load-more listener, in call order.
     */
    private val pages = mutableListOf<Int>()

    @Before
    fun setUp() {
        recycler.layoutManager = LinearLayoutManager(context)
        recycler.adapter = adapter
        recycler.setLoadMoreListener { pages.add(it) }
        recycler.setCanLoadMore(true)
    }

    /**
     * RecyclerView creates and binds its children only during layout, so the tests call this after
     * each change before inspecting children.
     */
    private fun layout() {
        recycler.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY))
        recycler.layout(0, 0, 480, 500)
    }

    /**
     * Text of each laid-out child; children that are not TextViews, such as state views, give
     * null.
     */
    private fun texts() = (0 until recycler.childCount).map { (recycler.getChildAt(it) as? TextView)?.text?.toString() }

    private fun items(from: Int, count: Int) = (from until from + count).map { "item $it" }

    @Test
    fun firstPageShowsLoadingThenDataEmptyOrErrorWithRetry() {
        // getFirstPage asks for page 1 at once. Until an answer arrives, the adapter holds a
        // single row whose first child is a ProgressBar.
        recycler.getFirstPage()
        layout()
        assertEquals(listOf(1), pages)
        assertEquals(1, adapter.itemCount)
        assertTrue((recycler.getChildAt(0) as ViewGroup).getChildAt(0) is ProgressBar)

        recycler.handleSuccess(listOf("a", "b"))
        layout()
        assertEquals(listOf("a", "b"), texts())

        // An empty first page replaces the list with one state row showing the given message.
        recycler.handleSuccess(emptyList<String>(), "nothing here")
        layout()
        assertEquals("nothing here", recycler.getChildAt(0).findViewById<TextView>(R.id.empty_text)!!.text.toString())

        // After an error, tapping retry asks for page 1 again, and the adapter keeps no data.
        recycler.handleError()
        layout()
        recycler.getChildAt(0).findViewById<View>(R.id.retry)!!.performClick()
        assertEquals(listOf(1, 1), pages)
        assertEquals(0, adapter.data.size)
    }

    @Test
    fun scrollingToTheEndLoadsNextPagesUntilNoMore() {
        recycler.getFirstPage()
        recycler.handleSuccess(items(0, 10))
        layout()
        // Scrolling past ten 100px rows in a 500px view reaches the end and requests page 2.
        recycler.scrollBy(0, 2000)
        assertEquals(listOf(1, 2), pages)

        // The error shows in the footer row, and tapping the footer asks for the same page 2
        // again.
        recycler.handleError()
        layout()
        recycler.scrollBy(0, 2000)
        val footer = recycler.getChildAt(recycler.childCount - 1)
        assertEquals("加载失败，点击重试", footer.findViewById<TextView>(R.id.load_more_text)!!.text.toString())
        footer.performClick()
        assertEquals(listOf(1, 2, 2), pages)

        recycler.handleSuccess(items(10, 10))
        // Twenty 100px rows cannot fit in 500px, so a long scroll reaches the end again and asks
        // for page 3.
        recycler.scrollBy(0, 5000)
        assertEquals(listOf(1, 2, 2, 3), pages)
        // An empty page ends paging: later scrolls ask for nothing, the 20 items stay, and the
        // footer says there is no more.
        recycler.handleSuccess(emptyList<String>())
        layout()
        recycler.scrollBy(0, 5000)
        assertEquals(listOf(1, 2, 2, 3), pages)
        assertEquals(20, adapter.data.size)
        assertEquals("没有更多了", recycler.getChildAt(recycler.childCount - 1)
            .findViewById<TextView>(R.id.load_more_text)!!.text.toString())
    }

    @Test
    fun headViewShiftsRowsButNotDataPositions() {
        // The head view takes adapter row 0, so the data rows are laid out at rows 1 and 2.
        adapter.setHeadView(TextView(context).apply { text = "head" })
        adapter.data = listOf("a", "b")
        adapter.notifyDataChanged()
        var clicked = -1
        adapter.onItemClickListener = OnItemClickListener { _, _, position -> clicked = position }
        layout()
        assertEquals(listOf("head", "a", "b"), texts())
        // Child 2 is the data item "b". The listener receives 1, its index in data, not its row
        // number.
        recycler.getChildAt(2).performClick()
        assertEquals(1, clicked)
    }
}

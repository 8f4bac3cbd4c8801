/*
 * Covers the history tab. Scans are fed through CameraFragment.onResultDecoded, which saves a
 * history row and shows the result tab. The History and Marks pages inside
 * HistoryContainerFragment's ViewPager2 are then checked through their items, their RecyclerView
 * rows and the history table. Marking a row sets isMark in the table, adds it to the Marks page
 * and changes how its toggle is drawn; unmarking it from Marks clears all three. Page and row
 * getters are recomputed on every access, so they see the fragments and holders present after the
 * latest settle.
 */
package app.qrgen

import android.content.ContentValues
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.widget.TextView
import androidx.core.widget.CompoundButtonCompat
import androidx.viewpager2.widget.ViewPager2
import app.adapter.ScanResultViewHolder
import app.db.HistoryDbHelper
import com.google.android.material.tabs.TabLayout
import com.google.zxing.BarcodeFormat
import com.google.zxing.Result
import com.master.scanner.activity.MainActivity2
import com.tiny.rock.scanner.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import testutil.AppStart
import testutil.AppStart.settle
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** The history tab of the started app: the History and Marks pages over the saved scans. */
@RunWith(RobolectricTestRunner::class)
class HistoryTabsTest {
    private lateinit var home: MainActivity2

    @Before
    fun start() {
        home = AppStart.startHome().get()
    }

    /** A decoded code as the camera hands it on: saved to history, result tab shown. */
    private fun scan(text: String) {
        (home.fragments[0] as CameraFragment).onResultDecoded(
            Result(text, null, null, BarcodeFormat.QR_CODE), Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888))
        // Lets the save and the switch to the result tab happen before the next step.
        settle()
        // Rows are ordered by their millisecond timestamp.
        Thread.sleep(5)
    }

    private val container get() = home.fragments[1] as HistoryContainerFragment
    private val pager get() = container.requireView().findViewById<ViewPager2>(R.id.view_pager)
    /**
     * single() fails if the pager holds no page of that type, or more than one.
     */
    private val historyPage get() = container.childFragmentManager.fragments.filterIsInstance<HistoryFragment>().single()
    private val markPage get() = container.childFragmentManager.fragments.filterIsInstance<MarkFragment>().single()

    private fun openHistory() {
        home.bottomNavigationView.selectedItemId = R.id.nav_history
        settle()
    }

    private fun showPage(position: Int) {
        pager.currentItem = position
        settle()
    }

    /**
     * The holder is null for a row not laid out, and the cast then fails.
     */
    private fun row(recycler: androidx.recyclerview.widget.RecyclerView, position: Int) =
        recycler.findViewHolderForAdapterPosition(position) as ScanResultViewHolder

    /**
     * Reads the flag of the first row with that text; the cursor throws if there is none.
     */
    private fun historyMarkFlag(text: String): Int =
        HistoryDbHelper(home).readableDatabase.rawQuery("SELECT isMark FROM history WHERE text = ?", arrayOf(text))
            .use { it.moveToFirst(); it.getInt(0) }

    @Test
    fun twoScansAreListedNewestFirstWithIconTypeAndTime() {
        scan("first scan")
        scan("https://example.com/second")
        openHistory()
        val page = historyPage
        // Newest first: the second scan heads the list.
        assertEquals(listOf("https://example.com/second", "first scan"), page.items.map { it.scanContent })
        assertEquals(View.VISIBLE, page.recyclerView.visibility)
        assertEquals(View.GONE, page.emptyView.visibility)
        val top = row(page.recyclerView, 0)
        assertEquals("https://example.com/second", top.scanContentText.text.toString())
        // The type comes from the content: a link reads url, plain words read text.
        assertEquals("url", top.typeText.text.toString())
        assertEquals("text", row(page.recyclerView, 1).typeText.text.toString())
        // The row shows the scan time to the minute, in the device's locale.
        val time = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(Date(page.items[0].scanTime))
        assertEquals(time, top.timeText.text.toString())
        assertNotNull(top.iconView.drawable)
        assertFalse(top.markButton.isSelected)
        // The tab titles come from the mediator's strategy.
        val tabs = container.requireView().findViewById<TabLayout>(R.id.tab_layout)
        assertEquals("History", tabs.getTabAt(0)!!.text)
        assertEquals("Marks", tabs.getTabAt(1)!!.text)
    }

    /** What the row's mark toggle draws: its middle and its left edge (amber, or a grey ring). */
    private fun markLook(position: Int): List<Int> {
        val button = row(historyPage.recyclerView, position).markButton
        val bitmap = Bitmap.createBitmap(button.width, button.height, Bitmap.Config.ARGB_8888)
        button.draw(Canvas(bitmap))
        val drawn = CompoundButtonCompat.getButtonDrawable(button)!!.bounds
        return listOf(bitmap.getPixel(drawn.centerX(), drawn.centerY()), bitmap.getPixel(drawn.left + 1, drawn.centerY()))
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun markedRowShowsOnMarksAndUnmarkingThereClearsBoth() {
        val amber = 0xFFFFB300.toInt()
        val plain = listOf(0, 0xFF9E9E9E.toInt())
        scan("other")
        scan("keep me")
        openHistory()
        // Row 0 is keep me, the newer scan.
        row(historyPage.recyclerView, 0).markButton.performClick()
        assertEquals(home.getString(R.string.mark_success), ShadowToast.getTextOfLatestToast())
        assertEquals(1, historyMarkFlag("keep me"))
        assertEquals(listOf(amber, amber), markLook(0))
        assertEquals(plain, markLook(1))

        showPage(1)
        val marks = markPage
        assertEquals(listOf("keep me"), marks.items.map { it.scanContent })
        val markRow = row(marks.recyclerView, 0)
        assertTrue(markRow.markButton.isSelected)
        markRow.markButton.performClick()
        assertEquals(home.getString(R.string.cancel_mark_success), ShadowToast.getTextOfLatestToast())
        // Unmarking on the Marks page drops the row from that page at once and shows its empty
        // view.
        assertTrue(marks.items.isEmpty())
        assertEquals(View.VISIBLE, marks.emptyView.visibility)
        assertEquals(View.GONE, marks.recyclerView.visibility)
        assertEquals(0, historyMarkFlag("keep me"))

        showPage(0)
        // Back on History, the item and its toggle show the cleared mark.
        assertFalse(historyPage.items[0].isMark)
        assertFalse(row(historyPage.recyclerView, 0).markButton.isSelected)
        assertEquals(plain, markLook(0))
    }

    @Test
    fun tappingARowOnEitherPageOpensTheResultScreenWithItsTextTypeAndMark() {
        scan("https://example.com/tap")
        scan("plain words")
        openHistory()
        // History page: the older, marked url row.
        row(historyPage.recyclerView, 1).markButton.performClick()
        row(historyPage.recyclerView, 1).container.performClick()
        settle()
        assertEquals(4, home.currentIndex)
        // The result screen hides the bottom navigation.
        assertEquals(View.GONE, home.bottomNavigationView.visibility)
        val result = home.fragments[4] as ScanResultFragment
        // Index 4 holds the same result fragment each time, and each tapped row refills its text,
        // type and mark.
        assertEquals("https://example.com/tap", result.mScanInfo.text.toString())
        assertEquals(result.getTabTitle("url"), result.mTextTitleContent.text.toString())
        assertTrue(result.mMark.isSelected)

        // Marks page: the same row, reached from there.
        openHistory()
        showPage(1)
        row(markPage.recyclerView, 0).container.performClick()
        settle()
        assertEquals(4, home.currentIndex)
        assertEquals("https://example.com/tap", result.mScanInfo.text.toString())
        assertEquals("url", result.mResultType)
        assertTrue(result.mMark.isSelected)

        // An unmarked row opens unmarked.
        openHistory()
        showPage(0)
        row(historyPage.recyclerView, 0).container.performClick()
        settle()
        assertEquals("plain words", result.mScanInfo.text.toString())
        assertFalse(result.mMark.isSelected)
    }

    @Test
    fun emptyPagesShowTheEmptyView() {
        openHistory()
        assertEquals(View.VISIBLE, historyPage.emptyView.visibility)
        assertEquals(View.GONE, historyPage.recyclerView.visibility)
        assertEquals(home.getString(R.string.history_empty), (historyPage.emptyView as TextView).text.toString())
        showPage(1)
        assertEquals(View.VISIBLE, markPage.emptyView.visibility)
        assertEquals(View.GONE, markPage.recyclerView.visibility)
    }

    @Test
    fun openingHistoryKeepsTheNewest2000Rows() {
        // Inserts 2005 rows in one transaction, with timestamps 1_000_001 to 1_002_005.
        HistoryDbHelper(home).writableDatabase.use { db ->
            db.beginTransaction()
            for (i in 1..2005) {
                db.insert("history", null, ContentValues().apply {
                    put("text", "row $i")
                    put("display", "row $i")
                    put("format", "QR_CODE")
                    put("timestamp", 1_000_000L + i)
                    put("text_type", "text")
                })
            }
            db.setTransactionSuccessful()
            db.endTransaction()
        }
        openHistory()
        val items = historyPage.items
        // Opening keeps the newest 2000, rows 6 to 2005, and deletes rows 1 to 5 from the table as
        // well.
        assertEquals(2000, items.size)
        assertEquals("row 2005", items.first().scanContent)
        assertEquals("row 6", items.last().scanContent)
        val stored = HistoryDbHelper(home).readableDatabase.rawQuery("SELECT COUNT(*) FROM history", null)
            .use { it.moveToFirst(); it.getInt(0) }
        assertEquals(2000, stored)
    }
}

/*
 * Robolectric tests of the crystal record list: grouping by day, paging by pull-up, the
 * end-of-records toast, pull-down reload, a filter picked during a load, and opening the list from
 * the My screen. expected builds the rows the list should show from AGO and today's date. rows
 * reads the rows the adapter actually gives, in the same "# day" and "rec" form, and drag fakes a
 * pull gesture.
 */
package com.cyvolio.crystalandroid;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshPinnedSectionListView;
import com.cyvolio.redcrystalandroid.R;
import com.cyvolio.stub.api.ApiServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class CrystalRecordTest extends CrystalTestCase {
	// miner01's records in stubs/seed.json (the screen shows all of them), minutes ago, newest first
	private static final long[] AGO = { 5, 40, 90, 100, 1500, 1560, 1620, 1700, 2950, 3000, 3050, 3100, 3200, 4400, 4500, 4600 };

	/** The rows the first n records give: a header before each new day ("今天" first when it is today). */
	private static List<String> expected(int n) {
		// For example, at 12:00 the records 5 to 100 minutes old fall under 今天, 1500 to 1700 under
		// yesterday, and 2950 and 3000 under two days ago, so n 10 gives 13 rows. n 16 adds 3050
		// to 3200 under the two-days-ago header and a new header for 4400 to 4600, giving 20 rows.
		SimpleDateFormat md = new SimpleDateFormat("M月d日");
		String today = md.format(new Date()), last = null;
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < n; i++) {
			String day = md.format(new Date(System.currentTimeMillis() - AGO[i] * 60000));
			if (!day.equals(last)) {
				// Only the first header can read 今天, and shortly after midnight even the newest
				// record gets a date instead.
				rows.add("# " + (rows.isEmpty() && day.equals(today) ? "今天" : day));
			}
			last = day;
			rows.add("rec");
		}
		return rows;
	}

	private static List<String> rows(ListView list) {
		ListAdapter a = list.getAdapter();
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < a.getCount(); i++) {
			// Type 1 rows are day headers, read from dateText; every other row counts only as a
			// record.
			TextView t = (TextView) a.getView(i, null, list).findViewById(a.getItemViewType(i) == 1 ? R.id.dateText : R.id.text);
			rows.add(a.getItemViewType(i) == 1 ? "# " + t.getText() : "rec");
		}
		return rows;
	}

	private static void drag(PullToRefreshPinnedSectionListView v, float fromY, float toY) {
		long t = SystemClock.uptimeMillis();
		// A down, a move of toY minus fromY pixels and an up within 60 ms make one pull gesture.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, toY, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 100, toY, 0));
	}

	@Test
	public void pagesGroupByDayPullUpAppendsThenNoMorePullDownReloads() throws Exception {
		login("miner01");
		CrystalRecordActivity act = Robolectric.buildActivity(CrystalRecordActivity.class).setup().get();
		PullToRefreshPinnedSectionListView pull = (PullToRefreshPinnedSectionListView) act.findViewById(R.id.lvRecordList);
		final ListView list = pull.getRefreshableView();
		waitFor(() -> list.getAdapter().getCount() > 0);
		assertEquals(expected(10), rows(list));
		List<String> amounts = new ArrayList<String>();// income and expense keep their signs
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			TextView amount = (TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.amount);
			if (amount != null) {
				amounts.add(amount.getText().toString());
			}
		}
		assertEquals(Arrays.asList("+320", "-100", "+150"), amounts.subList(0, 3));

		// scrolled to the end: the next page is appended under the last day's header or a new one
		list.setSelection(list.getAdapter().getCount() - 1);
		waitFor(() -> list.getAdapter().getCount() > expected(10).size());
		assertEquals(expected(16), rows(list));

		list.setSelection(0);
		pass();
		// Scrolling away and back to the end tries to load again, and with no records left a toast
		// appears instead.
		list.setSelection(list.getAdapter().getCount() - 1);
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("没有更多记录了", ShadowToast.getTextOfLatestToast());

		list.setSelection(0);
		waitFor(() -> !list.canScrollVertically(-1));
		drag(pull, 50, 300);
		// The pull-down sends a third request, for the first page again, and the list shrinks back
		// to one page.
		waitFor(() -> ApiServer.requests("10001").size() == 3);
		waitFor(() -> list.getAdapter().getCount() == expected(10).size());
		assertEquals(expected(10), rows(list));
		// The end-scroll after the last page sends no request, so only the first page, the next
		// page and the reload appear, all with tp=2.
		assertEquals(Arrays.asList("usr/assetio?p=0&ps=10&tp=2", "usr/assetio?p=2&ps=10&tp=2", "usr/assetio?p=0&ps=10&tp=2"),
				ApiServer.requests("10001"));
	}

	@Test
	public void filterPickedWhileAPageLoadsLoadsThatFilter() throws Exception {
		login("miner01");
		CrystalRecordActivity act;
		synchronized (ApiServer.class) {// the server answers the first page only after the filter is picked
			act = Robolectric.buildActivity(CrystalRecordActivity.class).setup().get();
			act.findViewById(R.id.tv_record_filter_expense).performClick();
		}
		// The second request carries tp=1 from the expense filter, and the list shows only that
		// filter's three records.
		waitFor(() -> ApiServer.requests("10001").size() == 2);
		assertEquals("usr/assetio?p=0&ps=10&tp=1", ApiServer.requests("10001").get(1));
		ListView list = ((PullToRefreshPinnedSectionListView) act.findViewById(R.id.lvRecordList)).getRefreshableView();
		waitFor(() -> list.getAdapter().getCount() > 0);
		assertEquals(3, rows(list).stream().filter("rec"::equals).count());// 兑换礼品, 提现微信红包, 兑换礼品
	}

	@Test
	public void olderMyScreenRecordsRowOpensTheRecords() throws Exception {
		login("miner01");
		MyActivity my = Robolectric.buildActivity(MyActivity.class).setup().get();
		my.findViewById(R.id.ll_setting_my_account).performClick();
		// The account row opens the account screen, and the records row then opens the record list
		// showing its first page.
		assertEquals(MyAccountActivity.class.getName(), shadowOf(my).getNextStartedActivity().getComponent().getClassName());
		my.findViewById(R.id.tv_setting_my_crystal_records).performClick();
		CrystalRecordActivity act = next(my, CrystalRecordActivity.class);
		ListView list = ((PullToRefreshPinnedSectionListView) act.findViewById(R.id.lvRecordList)).getRefreshableView();
		waitFor(() -> list.getAdapter().getCount() > 0);
		assertEquals(expected(10), rows(list));
	}
}

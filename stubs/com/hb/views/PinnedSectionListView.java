/* Stand-in for the pinned-section list view (not served). */
// A ListView that draws, over its top, the header of the section its first visible row belongs to once that header
// has scrolled away.
package com.hb.views;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

public class PinnedSectionListView extends ListView {
	public interface PinnedSectionListAdapter extends ListAdapter {
		boolean isItemViewTypePinned(int viewType);
	}

	private View mPinned;

	public PinnedSectionListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (!(getAdapter() instanceof PinnedSectionListAdapter) || getChildCount() == 0) {
			return;
		}
		PinnedSectionListAdapter adapter = (PinnedSectionListAdapter) getAdapter();
		int first = getFirstVisiblePosition();
		int section = first;
		while (section >= 0 && !adapter.isItemViewTypePinned(adapter.getItemViewType(section))) {
			section--;
		}
		if (section < 0 || section == first && getChildAt(0).getTop() >= 0) {
			return;
		}
		mPinned = adapter.getView(section, mPinned, this);
		mPinned.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		// The section header is always laid out at the very top. Unlike the library's
		// PinnedSectionListView, it is not pushed up as the next section's header arrives, and it
		// has no shadow and takes no touches.
		mPinned.layout(0, 0, getWidth(), mPinned.getMeasuredHeight());
		mPinned.draw(canvas);
	}
}

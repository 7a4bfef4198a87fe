/*
 * Shows the user's record history as a paged list grouped under pinned day headers, filtered to
 * income, expense or all. Pulling down clears the list and reloads from page 0, pulling up asks
 * for the next page, and choosing a filter resets the paging state and puts the list into its
 * refreshing state. loadData requests pages of 10 and appends each page to mRerordList through
 * addRecordList, which inserts a header item whenever the day changes. RecordListAdapter renders
 * that flat list directly. The flags isLoading and sumed, and the fields lastSectionIndex,
 * currentLoadedPage and totalPage, tie these steps together.
 */
package com.cyvolio.crystalandroid;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshPinnedSectionListView;
import com.hb.views.PinnedSectionListView;
import com.cyvolio.crystalandroid.api.AppRestClient;
import com.cyvolio.crystalandroid.api.callback.ResponseCallback;
import com.cyvolio.crystalandroid.app.BaseActivity;
import com.cyvolio.crystalandroid.bean.CrystalRecordResp;
import com.cyvolio.crystalandroid.report.ReportUtil;
import com.cyvolio.crystalandroid.util.XLLog;
import com.cyvolio.redcrystalandroid.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class CrystalRecordActivity extends BaseActivity implements View.OnClickListener,
        PullToRefreshBase.OnRefreshListener2<ListView> {

    /**
     * Intent extra key for the starting filter; its value is one of the FILTER_* constants and
     * defaults to FILTER_ALL when absent.
     */
    public static final String FILTER_NAME = "f";
    
    /**
     * FILTER_INCOME is also compared against a record's type in changeAmount, so the value 0
     * doubles as the income record type.
     */
    public static final int FILTER_INCOME = 0;
    public static final int FILTER_EXPENSE = 1;
    public static final int FILTER_ALL = 2;
    
    /**
     * Flat display list mixing SECTION and ITEM entries in on-screen order; the adapter indexes it
     * directly, so any change must be followed by notifyDataSetChanged.
     */
    private List<Item> mRerordList = new ArrayList<Item>();
    /**
     * Index in mRerordList of the most recent day header, or -1 when the list holds none; it must
     * be reset together with every clear, or addRecordList would read a stale index.
     */
    private int lastSectionIndex = -1;
    
    /**
     * Opens the record screen with the given filter and sends a report through ReportUtil.
     */
    public static void start(BaseActivity ctx, int filter) {
        Intent it = new Intent(ctx, CrystalRecordActivity.class);
        it.putExtra(FILTER_NAME, filter);
        ctx.startActivity(it);
        ReportUtil.reportAssertio(ctx);
    }
    
    /**
     * Type selects both the adapter view type and how obj is cast: SECTION holds a SectionItem and
     * ITEM holds a CrystalRecordResp.RecordItem.
     */
    public static class Item {
        public Object obj;
        public int type;
        
        /**
         * ITEM and SECTION are returned as adapter view types, so they must stay within
         * 0..getViewTypeCount()-1.
         */
        public static final int ITEM = 0;
        public static final int SECTION = 1;
    }
    
    /**
     * Day key used to decide when a new header is needed, plus the label shown for it.
     */
    private class SectionItem {
        public int year;
        public int month;
        public int day;
        public String mdstring;
    }
    
    private PullToRefreshPinnedSectionListView lvRecordList;
    private RecordListAdapter adapter = new RecordListAdapter();
    private int currentFilter = FILTER_ALL;
    /**
     * Paging state: totalPage 0 means the page count is not yet known, and currentLoadedPage -1
     * means nothing is loaded, so the next request is page 0.
     */
    private int totalPage = 0;
    private int currentLoadedPage = -1;
    /**
     * Ensures the automatic first load happens only on the first onResume, not on every return to
     * the screen.
     */
    private boolean sumed = false;
    
    private boolean isButtonUp = true;
    /**
     * Set by loadData and cleared in its callbacks; the pull handlers ignore gestures while it is
     * true.
     */
    private boolean isLoading = false;
    
    private ViewGroup llRecordFilter;
    private TextView tvRecordFilterAll;
    private TextView tvRecordFilterExpense;
    private TextView tvRecordFilterIncome;
    
    private View lv_record_list_ly;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        currentFilter = getIntent().getIntExtra(FILTER_NAME, FILTER_ALL);
        setContentView(R.layout.crystal_record_activity);
        super.onCreate(savedInstanceState);
        bindingTitleUI();
        bindingUI();
    }
    
    @Override
    protected void onResume() {
        if (!sumed) {
            sumed = true;
            // Initial load of page 0 for the filter taken from the intent.
            loadData(0);
        }
        super.onResume();
    }
    
    private void bindingTitleUI() {
        mTitlebar.tvTitle.setText(R.string.crystal_record_filter_all);
        mTitlebar.llFinish.setVisibility(View.VISIBLE);
        mTitlebar.tvHeaderRight.setVisibility(View.GONE);
        mTitlebar.tvHeaderRight.setText("");
        isButtonUp = true;
    }
    
    private void bindingUI() {
        lv_record_list_ly = findViewById(R.id.lv_record_list_ly);
        lvRecordList = (PullToRefreshPinnedSectionListView) findViewById(R.id.lvRecordList);
        llRecordFilter = (ViewGroup) findViewById(R.id.llRecordFilter);
        tvRecordFilterAll = (TextView) findViewById(R.id.tv_record_filter_all);
        tvRecordFilterExpense = (TextView) findViewById(R.id.tv_record_filter_expense);
        tvRecordFilterIncome = (TextView) findViewById(R.id.tv_record_filter_income);
        
        // The filter panel starts hidden and is hidden again after each filter choice.
        llRecordFilter.setVisibility(View.GONE);
        
        tvRecordFilterAll.setOnClickListener(this);
        tvRecordFilterExpense.setOnClickListener(this);
        tvRecordFilterIncome.setOnClickListener(this);
        
        // BOTH enables pull-down and pull-up, which map to onPullDownToRefresh and
        // onPullUpToRefresh.
        lvRecordList.setMode(PullToRefreshBase.Mode.BOTH);
        
        lvRecordList.setEmptyView(
                LayoutInflater.from(this).inflate(R.layout.crystal_record_list_empty_view, null));

        lvRecordList.setAdapter(adapter);
        lvRecordList.setOnRefreshListener(this);
    }
    
    @Override
    public void onClick(View v) {
        XLLog.log(TAG, "onClick tag:", v.getTag());
        // A view id that matches no case keeps the current filter, but the panel is still hidden
        // and the list is still reset.
        switch (v.getId()) {
        case R.id.tv_record_filter_all:
            currentFilter = FILTER_ALL;
            mTitlebar.tvTitle.setText(R.string.crystal_record_filter_all);
            break;
        case R.id.tv_record_filter_expense:
            currentFilter = FILTER_EXPENSE;
            mTitlebar.tvTitle.setText(R.string.crystal_record_filter_expense);
            break;
        case R.id.tv_record_filter_income:
            currentFilter = FILTER_INCOME;
            mTitlebar.tvTitle.setText(R.string.crystal_record_filter_income);
            break;
        }

        llRecordFilter.setVisibility(View.GONE);
        changeFilter();
    }
    
    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        XLLog.log(TAG, "pull..Down currentFilter:", currentFilter);
        if (!isLoading) {
            // Clears the data and paging state, so currentLoadedPage + 1 evaluates to page 0; the
            // adapter is not notified until the response arrives.
            mRerordList.clear();
            lastSectionIndex = -1;
            currentLoadedPage = -1;
            totalPage = 0;
            loadData(currentLoadedPage + 1);
        }
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        XLLog.log(TAG, "Pull..Up currentFilter:", currentFilter);
        if (!isLoading) {
            // Stops paging once the next page would pass the known total. Example: totalPage 3 and
            // currentLoadedPage 3 gives 4 > 3, so a toast is shown and the spinner ends. With
            // totalPage still 0 the request always goes out.
            if (totalPage != 0 && currentLoadedPage + 1 > totalPage) {
                showToast(R.string.crystal_record_last_no_more);
                lvRecordList.onRefreshComplete();
            } else {
                loadData(currentLoadedPage + 1);
            }
        }
    }
    
    /**
     * Empties the list and notifies the adapter at once, so old-filter rows disappear before the
     * new data arrives. It then enters the refreshing state instead of calling loadData directly.
     */
    private void changeFilter() {
        mRerordList.clear();
        lastSectionIndex = -1;
        adapter.notifyDataSetChanged();
        totalPage = 0;
        currentLoadedPage = -1;
        lvRecordList.setRefreshing();
    }
    
    /**
     * Captures the filter at request time. If the user switches filters before the reply arrives,
     * the reply is dropped and page 0 is requested for the new filter, while isLoading stays true.
     * Example: a request for FILTER_ALL returns after FILTER_INCOME was chosen, so loadData(0)
     * runs again for income.
     */
    private void loadData(int pageIndex) {
        isLoading = true;
        final int filter = currentFilter;
        AppRestClient.loadCrystalRecord(currentFilter, pageIndex, 10, new ResponseCallback<CrystalRecordResp>() {
            @Override
            public void onSuccess(JSONObject jsonObject, CrystalRecordResp resp) {
                if (filter != currentFilter) {// another filter was picked meanwhile: load it instead
                    loadData(0);
                    return;
                }
                isLoading = false;
                XLLog.log(TAG, "on load record success:", resp.toString(), resp.totalPage, resp.currentPage);
                if (resp.isOK()) {
                    // When the server reports no pages, or a current page beyond the total,
                    // nothing is appended and the paging fields stay unchanged. Example: totalPage
                    // 0 shows the "no more" toast, while totalPage 2 with currentPage 3 returns
                    // silently.
                    if (resp.totalPage == 0 || resp.totalPage < resp.currentPage) {
                        // nothing to load
                        if (resp.totalPage <= 0) {
                            showToast(R.string.crystal_record_last_no_more);
                        }
                    } else {
                        // Paging state follows the server's reply, so the next pull-up requests
                        // resp.currentPage + 1.
                        totalPage = resp.totalPage;
                        currentLoadedPage = resp.currentPage;
                        
                        CrystalRecordResp.RecordItem[] records = resp.recordList;
                        // A page with a null or empty record array still advances the paging state
                        // but adds no rows.
                        if (records != null && records.length > 0) {
                            addRecordList(records);
                            adapter.notifyDataSetChanged();
                        }
                    }
                } else {
                    showToast(resp.getReturnDesc());
                }
                // Ends the pull indicator on every path whose filter still matches, both success
                // and error replies.
                lvRecordList.onRefreshComplete();
                super.onSuccess(jsonObject, resp);
            }

            @Override
            public void onFailure(int errorCode, Throwable throwable) {
                if (filter != currentFilter) {
                    loadData(0);
                    return;
                }
                isLoading = false;
                super.onFailure(errorCode, throwable);
                XLLog.e(TAG, "on load record failure: ", errorCode);
                showToast(R.string.net_error_try_later);
                lvRecordList.onRefreshComplete();
            }
        });
    }
    
    /**
     * Compares only the year, month and day fields taken through CrystalRecordResp's helpers, so
     * the time of day is ignored.
     */
    private boolean dayEqual(SectionItem item, Date date) {
        return item.year == CrystalRecordResp.getYear(date) &&
                item.month == CrystalRecordResp.getMonth(date) && item.day == CrystalRecordResp.getDay(date);
    }
    
    // Groups records by day, inserting a section header whenever the day changes
    private void addRecordList(CrystalRecordResp.RecordItem[] recList) {
        // Records share a header only when they are adjacent and fall on the same day. Example:
        // days A, A, B give [S(A), A, A, S(B), B]. Because lastSectionIndex survives between
        // pages, a next page that starts on day B adds no second B header.
        for (CrystalRecordResp.RecordItem rec : recList) {
            Date date = rec.getDate();
            boolean needAddSection = false;
            if (lastSectionIndex == -1) {
                needAddSection = true;
            } else {
                Item item = mRerordList.get(lastSectionIndex);
                SectionItem sectionItem = (SectionItem)item.obj;
                if (!dayEqual(sectionItem, date)) {
                    needAddSection = true;
                }
            }
            
            if (needAddSection) {
                // The header's index is taken before it is added, so it points at the header
                // itself.
                lastSectionIndex = mRerordList.size();
                Item item = new Item();
                item.type = Item.SECTION;
                SectionItem sectionItem = new SectionItem();
                sectionItem.year = CrystalRecordResp.getYear(date);
                sectionItem.month = CrystalRecordResp.getMonth(date);
                sectionItem.day = CrystalRecordResp.getDay(date);
                // Only the very first header, at index 0, can receive the fixed label, and only
                // when its day is the current date; every other header uses getMDString.
                if (lastSectionIndex == 0 && dayEqual(sectionItem, new Date(System.currentTimeMillis()))) {
                    sectionItem.mdstring = "今天";
                } else {
                    sectionItem.mdstring = CrystalRecordResp.getMDString(rec.getDate());
                }
                item.obj = sectionItem;
                mRerordList.add(item);
                
                Log.d("testx", "add section:" + sectionItem.year
                        + "," + sectionItem.month + "," + sectionItem.day
                        + "," + sectionItem.mdstring);
            }
            
            Item item = new Item();
            item.type = Item.ITEM;
            item.obj = rec;
            
            Log.d("testx", "add rec:" + rec.date
                    + "," + CrystalRecordResp.getDateString(rec.getDate()));
            
            mRerordList.add(item);
        }
    }
    
    /**
     * Sign comes from the record's type, not from the amount: income (0, FILTER_INCOME) gives "+",
     * expense "-".
     */
    private String changeAmount(long amount, int type) {
        if (type == FILTER_INCOME) {
            return "+" + amount;
        }
        return "-" + amount;
    }
    
    /**
     * Besides supplying rows, it tells PinnedSectionListView which view type stays pinned at the
     * top while scrolling.
     */
    private class RecordListAdapter extends BaseAdapter implements PinnedSectionListView.PinnedSectionListAdapter {

        @Override
        public int getCount() {
            return mRerordList.size();
        }

        @Override
        public Item getItem(int position) {
            return mRerordList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is the position itself, so ids are not stable across a reset of the list.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Item item = getItem(position);
            // A recycled convertView always matches the item's kind because the list recycles
            // views per getItemViewType, which makes the getTag casts line up.
            if (item.type == Item.ITEM) {
                RecordItemViewHolder holder;
                if (convertView == null) {
                    holder = new RecordItemViewHolder(getApplication());
                    convertView = holder.parentView;
                    convertView.setTag(holder);
                } else {
                    holder = (RecordItemViewHolder) convertView.getTag();
                }
                CrystalRecordResp.RecordItem recordItem = (CrystalRecordResp.RecordItem) item.obj;
                holder.text.setText(recordItem.text);
                holder.hmsdate.setText(CrystalRecordResp.getHMSString(recordItem.getDate()));
                // The sign comes from recordItem.type through changeAmount; the text colour is the
                // same fixed dark grey for both signs.
                holder.amount.setText(changeAmount(recordItem.amount, recordItem.type));
                holder.amount.setTextColor(0xFF3D3D3D);
            } else {
                SectionItemViewHolder holder;

                if (convertView == null) {
                    convertView = LayoutInflater.from(CrystalRecordActivity.this).inflate(R.layout.crystal_section_item, null);
                    holder = new SectionItemViewHolder();
                    holder.dateText = (TextView) convertView.findViewById(R.id.dateText);
                    convertView.setTag(holder);
                }
                else holder = (SectionItemViewHolder) convertView.getTag();
                
                SectionItem sectionItem = (SectionItem) item.obj;
                holder.dateText.setText(sectionItem.mdstring);
            }
            return convertView;
        }

        @Override
        public int getViewTypeCount() {
            // Two kinds of row: ITEM and SECTION.
            return 2;
        }
        
        @Override
        public int getItemViewType(int position) {
            return getItem(position).type;
        }

        @Override
        public boolean isItemViewTypePinned(int viewType) {
            // Only day headers are pinned; record rows scroll normally.
            return viewType == Item.SECTION;
        }
        
        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }
        
    }
    
    /**
     * Inflates the record row layout itself and keeps its child views, so getView does not look
     * them up again on reuse.
     */
    private class RecordItemViewHolder {
        public ViewGroup parentView;
        public TextView text;
        public TextView hmsdate;
        public TextView amount;
        
        public RecordItemViewHolder(Context ctx) {
            parentView = (ViewGroup) LayoutInflater.from(ctx).inflate(
                    R.layout.crystal_record_item, null);
            text = (TextView) parentView.findViewById(R.id.text);
            hmsdate = (TextView) parentView.findViewById(R.id.hmsdate);
            amount = (TextView) parentView.findViewById(R.id.amount);
        }
    }
    
    private class SectionItemViewHolder {
        public TextView dateText;
    }

}

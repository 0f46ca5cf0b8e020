/*
 * Shows a paged, pull-to-refresh list of tickets for the current city, with a search box as the
 * first row of the same list. The activity is also the list adapter: getCount, getItemViewType and
 * getView reserve position 0 for the search row and shift every other position down by one into
 * listData. netData fetches ten entries per page using the shared page counter and strSearch. It
 * replaces the list on page 1 and appends on later pages, then refreshes the adapter and the
 * refresh or load footer. Tapping a ticket row opens TicketDetailsActivity with that entry.
 */
package com.pelleza.ytly.activity;

import android.content.Intent;
import android.graphics.Rect;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelleza.ytly.BaseTitleListActivity;
import com.pelleza.ytly.R;
import com.pelleza.ytly.dialog.LoadDialog;
import com.pelleza.ytly.model.Ticket;
import com.pelleza.ytly.net.HttpManage;
import com.pelleza.ytly.util.GlideUtil;
import com.pelleza.ytly.view.ScoreViewUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

public class TicketTitleListActivity extends BaseTitleListActivity {
    /**
     * Null until the first successful response; getCount treats null as an empty list, so only the
     * search row is shown.
     */
    List<Ticket> listData;

    /**
     * Kept up to date by the text watcher and sent as the search term on every request, including
     * plain refreshes and page loads.
     */
    String strSearch = "";
    EditText etSearch;
    /**
     * Set when the search box is touched and cleared the next time the search row is bound, so the
     * box asks for focus again when the list rebuilds that row.
     */
    boolean isTouchSearch;

    @Override
    protected void initView() {
        super.initView();
    }

    @Override
    protected void initDate() {
        super.initDate();
        setTitleDate("景点门票", 0, 0);
    }

    @Override
    protected void initViewDate() {
        setLoad(true);
        setRefresh(true);
        netData();
    }

    @Override
    public int getCount() {
        // There is always one extra row for the search box, e.g. 10 loaded tickets give a count of
        // 11.
        if (listData == null)
            return 1;
        return listData.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Two view types keep a recycled search row from being passed to initTickList, and a
        // ticket row from being passed to initSearchTick.
        if (position == 0)
            return 0;
        return 1;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Position 0 is always the search row; any other position p reads listData index p - 1,
        // e.g. position 3 shows listData[2].
        if (position == 0)
            return initSearchTick(convertView);
        else
            return initTickList(convertView, position - 1);
    }

    public View initSearchTick(View convertView) {
        boolean isNewRow = convertView == null;
        if (convertView == null) {
            convertView = LayoutInflater.from(this).inflate(R.layout.item_activity_ticket_list_search, null);
        }

        // etSearch is repointed at whichever view currently holds the search row, and the
        // listeners are attached to that view; those that add rather than replace only once.
        etSearch = convertView.findViewById(R.id.etSearch);
        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // Resetting to 0 means netData's pre-increment asks for page 1, which clears
                    // the old results before the search results are added.
                    page = 0;
                    mLoadDialog = LoadDialog.showDialog(TicketTitleListActivity.this, "正在搜索", null);
                    netData();
                    return true;
                }
                return false;
            }
        });
        if (isNewRow) etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                strSearch = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        if (isTouchSearch) {
            etSearch.requestFocus();
            isTouchSearch = false;
        }

        etSearch.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    isTouchSearch = true;
                }
                return false;
            }
        });

        if (isNewRow) etSearch.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();

                //获取当前界面可视部分
                getWindow().getDecorView().getWindowVisibleDisplayFrame(r);

                //获取屏幕的高度
                int screenHeight = getWindow().getDecorView().getRootView().getHeight();

                //此处就是用来获取键盘的高度的， 在键盘没有弹出的时候 此高度为0 键盘弹出的时候为一个正数
                int heightDifference = screenHeight - r.bottom;

                // The keyboard counts as open when the visible frame ends more than a third of the
                // root height above the bottom. For example, a root of 1920 px with a visible
                // bottom at 1100 px gives 820 > 640, so the box regains focus. By then etSearch
                // may point at a newer search row.
                boolean visible = heightDifference > screenHeight / 3;
                if (visible) {
                    if (etSearch != null) {
                        etSearch.setFocusable(true);
                        etSearch.requestFocus();
                    }
                }
            }
        });

        return convertView;
    }

    public View initTickList(View convertView, int position) {
        if (convertView == null) {
            convertView = LayoutInflater.from(this).inflate(R.layout.item_activity_ticket_list, null);
        }

        ImageView iv_Img = convertView.findViewById(R.id.ivImage);
        TextView tv_Name = convertView.findViewById(R.id.tvName);
        TextView tv_Address = convertView.findViewById(R.id.tvAddress);
        TextView tv_Price = convertView.findViewById(R.id.tvPrice);
        LinearLayout llScore = convertView.findViewById(R.id.llScore);

        // position is already a listData index, and listData is non-null here because getCount
        // reports only the search row while it is null.
        Ticket bean = listData.get(position);

        tv_Name.setText(bean.noteTitle == null ? "" : bean.noteTitle);

        tv_Address.setText(bean.destination == null ? "" : bean.destination);

        // A missing price shows as ￥0.00; the same suffix is appended in both cases.
        tv_Price.setText((bean.money == null ? "￥0.00" : "￥" + bean.money) + "起");

        int score;
        try {
           // The star value is truncated, so "4.7" gives 4; a null or non-numeric value throws and
           // falls back to 5 stars out of 5.
           score = (int) Double.parseDouble(bean.evaluateStar);
        } catch (Exception e) {score = 5;}

        ScoreViewUtil.addStar(llScore, 5, score);

        if (iv_Img != null) {
            GlideUtil.loadCorners(this, iv_Img, bean.coverPic, 15, RoundedCornersTransformation.CornerType.ALL);
        }

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The ticket is read from the view's tag, which is set again on every bind, so a
                // recycled row opens the ticket it currently shows.
                Ticket ticket = (Ticket) v.getTag();
                Intent intent = new Intent(TicketTitleListActivity.this, TicketDetailsActivity.class);
                intent.putExtra("id", ticket.noteId);
                intent.putExtra("ticket", ticket);
                startActivity(intent);
            }
        });
        convertView.setTag(bean);
        return convertView;
    }

    @Override
    public void netData() {
        // page is incremented before the call, so the first call after page 0 asks for page 1; the
        // error handler undoes the increment so a retry asks for the same page.
        HttpManage.request(HttpManage.createApi().noteList(mMainApplication.getCity(), strSearch, ++page, 10), this, false, new HttpManage.ResultListener<Map<String, List<Ticket>>>() {
            @Override
            public void success(Map<String, List<Ticket>> data) {
                if (listData == null) {
                    listData = new ArrayList<>();
                }

                TextView tvMsg;
                if (page == 1) {
                    lvData.onAnimCompleted();
                    // Page 1 replaces the current results, which is what makes refresh and search
                    // start over.
                    listData.removeAll(listData);
                    tvMsg = RefreshView.findViewById(R.id.ivText);
                } else {
                    tvMsg = (TextView) LoadView.findViewById(R.id.ivText);
                }

                // A response without a noteList entry adds nothing but still completes the refresh
                // or load below.
                if (data.get("noteList") != null) listData.addAll(data.get("noteList"));

                mErrorViewUtil.close();

                Adapter.notifyDataSetChanged();

                if (listData.size() == 0) {
                    showToast("没有获取到数据\n刷新一下吧");
                    lvData.onCompleted();
                } else {
                    // On a later page, an empty or missing result shows the no-more-data text in
                    // the load footer instead of calling onCompleted.
                    if (page == 1 || data.get("noteList") == null || data.get("noteList").size() == 0) {
                        String msg;
                        if(page == 1){
                            msg = "刷新成功";
                        } else {
                            msg = "没有更多数据";
                        }

                        lvData.onAnimCompleted();
                        tvMsg.setText(msg);
                    } else {
                        lvData.onCompleted();
                    }
                }

                if (mLoadDialog != null) {
                    mLoadDialog.cancel();
                }
                mLoadDialog = null;
            }

            @Override
            public void error(int code, String desc) {

                if (mLoadDialog != null) {
                    mLoadDialog.cancel();
                }
                mLoadDialog = null;

                lvData.onAnimCompleted();

                String strErrorInfo;
                if (page == 1) {
                    strErrorInfo = "刷新失败";
                    ((TextView) RefreshView.findViewById(R.id.ivText)).setText(strErrorInfo);

                    lvData.onAnimCompleted();
                } else {
                    strErrorInfo = "加载失败";
                    ((TextView) LoadView.findViewById(R.id.ivText)).setText(strErrorInfo);

                    lvData.onAnimCompleted();
                }
                // Rolls back the pre-increment from netData so the next request asks for the page
                // that failed.
                page--;
                mLoadDialog = null;
            }
        });
    }
}

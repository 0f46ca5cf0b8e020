/*
 * Shows a letter-indexed city list with a search header and lets the user pick a city, either
 * saving it and broadcasting it or returning it to the caller. getCity builds the list off the
 * main thread, stores the letter-to-position map in mapLetterIndex, and refreshes CityAdapter on
 * the main thread. The adapter always reserves row 0 for a header with a search box, the located
 * city and a hot-city grid; the remaining rows come from listCity, or from listSearchCity while
 * isSearch is true. The side letter bar and the search box only move the list or switch the data
 * source. Each selection path ends the activity.
 */
package com.pelleza.ytly.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelleza.ytly.BaseTitleActivity;
import com.pelleza.ytly.R;
import com.pelleza.ytly.model.LocatedCity;
import com.pelleza.ytly.util.SharedPreferencesUtil;
import com.pelleza.ytly.view.LetterView;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class SelectCityActivity extends BaseTitleActivity {
    LetterView letterView;

    ListView lvCity;

    CityAdapter mAdapter;

    List<LocatedCity> listCity;

    PopupWindow popupWindowLetter;

    TextView tvLetter;

    /**
     * Chosen once from the launching intent: true saves the pick to preferences and posts it on
     * EventBus, false only returns the name as a result.
     */
    boolean isSave;

    /**
     * Switches the adapter between listCity and listSearchCity; set by the search action and
     * cleared when the query becomes empty.
     */
    boolean isSearch;

    /**
     * Parallel to listHotCityCode: the grid position picks the same index in both lists, so they
     * must keep the same length and order.
     */
    List<String> listHotCity;

    List<Integer> listHotCityCode;

    List<LocatedCity> listSearchCity;

    /**
     * Filled on a background thread in getCity; until then it is null, and initCity hides letter
     * headers while the touch bar does nothing.
     */
    Map<Character, Integer> mapLetterIndex;
    Disposable mDisposable;

    @Override
    protected void initView() {

        lvCity = findViewById(R.id.lvCity);
        letterView = findViewById(R.id.letterView);
        popupWindowLetter = new PopupWindow();
    }

    @Override
    protected void initIntent(Intent intent) {
        super.initIntent(intent);
        // Defaults to true, so an intent without the extra behaves as the save-and-broadcast mode.
        isSave = intent.getBooleanExtra("isSave", true);
    }

    @Override
    protected void initDate() {

        listSearchCity = new ArrayList<>();
        listHotCity = new ArrayList<>();
        listHotCity.add("北京市");
        listHotCity.add("上海市");
        listHotCity.add("深圳市");
        listHotCity.add("成都市");
        listHotCity.add("武汉市");
        listHotCity.add("杭州市");
        listHotCity.add("南京市");

        listHotCityCode = new ArrayList<>();
        listHotCityCode.add(110000);
        listHotCityCode.add(310000);
        listHotCityCode.add(440300);
        listHotCityCode.add(510100);
        listHotCityCode.add(420100);
        listHotCityCode.add(330100);
        listHotCityCode.add(320100);

        // Only created here; initViewDate attaches it to lvCity afterwards, so this step must run
        // first.
        mAdapter = new CityAdapter();
    }

    @Override
    protected void initViewDate() {
        letterView.setOnTouchChar(onTouchChar);
        lvCity.setAdapter(mAdapter);
        setTitleColor(getResources().getColor(R.color.title_color));
        setTitleTextColor(Color.WHITE);
        setTitleDate("选择城市", R.mipmap.icon_back_white, 0);
        initPopupWindows();
        // Runs after the popup is set up and the adapter attached, so the asynchronous result can
        // call notifyDataSetChanged on a live list.
        getCity();
    }

    public static void startAction(Activity mContext) {
        // Uses save mode, so the request code 0 is never used.
        startAction(mContext, true, 0);
    }

    public static void startAction(Activity mContext, boolean isSave, int requestCode) {
        Intent intent = new Intent(mContext, SelectCityActivity.class);
        intent.putExtra("isSave", isSave);
        // A plain start in save mode because no result is read back; otherwise the caller receives
        // the name through onActivityResult.
        if (isSave)
            mContext.startActivity(intent);
        else
            mContext.startActivityForResult(intent, requestCode);
    }

    public void getCity() {
        Observable.create(new ObservableOnSubscribe<Map<String, LocatedCity>>() {
            @Override
            public void subscribe(ObservableEmitter<Map<String, LocatedCity>> e) throws Exception {
                // Emits a single map and never completes or fails on its own; the values become
                // the city list below.
                e.onNext(LocatedCity.getMapCity());
            }
        }).map(new Function<Map<String, LocatedCity>, ArrayList<LocatedCity>>() {
            @Override
            public ArrayList<LocatedCity> apply(Map<String, LocatedCity> stringLocatedCityMap) throws Exception {
                ArrayList<LocatedCity> list = new ArrayList<>();
                for (String key : stringLocatedCityMap.keySet()) {
                    list.add(stringLocatedCityMap.get(key));
                }
                // The returned map is later read as letter to index in this same list, so the list
                // order it describes must be the one handed to the adapter.
                mapLetterIndex = LocatedCity.sort(list);
                return list;
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ArrayList<LocatedCity>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        mDisposable = d;
                    }

                    @Override
                    public void onNext(ArrayList<LocatedCity> s) {
                        // Assigned on the main thread, after mapLetterIndex was set in map(), so
                        // the adapter never sees the list without its index.
                        listCity = s;
                        mAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    LetterView.OnTouchChar onTouchChar = new LetterView.OnTouchChar() {

        @Override
        public void getTouchChar(char mChar) {
            // The popup shows the touched letter even when no city starts with it.
            showPopupWindowLetter(mChar + "");
            if (mapLetterIndex != null) {
                if (mapLetterIndex.get(mChar) != null) {
                    // Jumps to the stored index of the first city with that letter.
                    lvCity.setSelection(mapLetterIndex.get(mChar));
                } else {
                    if ('#' == mChar) {
                        // '#' without its own entry scrolls to the top, where the search header
                        // sits.
                        lvCity.setSelection(0);
                    }
                }
            }
        }

        @Override
        public void onUp() {
            // Called when the finger leaves the letter bar, hiding the large letter shown by
            // showPopupWindowLetter.
            popupWindowLetter.dismiss();
        }

    };

    public void initPopupWindows() {
        // The popup fills the window and shows the current letter in the middle; tvLetter is kept
        // so later touches only change its text.
        View popupView = LayoutInflater.from(this).inflate(R.layout.popopwindow_letter_view, null);
        tvLetter = popupView.findViewById(R.id.tvLetter);
        popupWindowLetter.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindowLetter.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindowLetter.setContentView(popupView);
    }

    public void showPopupWindowLetter(String letter) {
        tvLetter.setText(letter + "");
        popupWindowLetter.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
    }

    @Override
    protected int getLayoutID() {
        return R.layout.activity_select_city;
    }

    class CityAdapter extends BaseAdapter {

        @Override
        public int getCount() {

            // Both branches add one row for the header at position 0; in search mode the header
            // stays even when no city matches, giving a count of 1.
            if (isSearch) {
                if (listSearchCity == null) {
                    return 1;
                } else {
                    return listSearchCity.size() + 1;
                }
            } else {
                if (listCity == null) {
                    return 0;
                } else {
                    return listCity.size() + 1;
                }
            }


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
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            // Two types keep the header view from being recycled as a city row and the reverse,
            // which initSearchItem and initCity rely on.
            if (position == 0) {
                return 0;
            } else {
                return 1;
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (position == 0)
                return initSearchItem(convertView);
            else {
                // Shifts by one because row 0 is the header, so list index = position - 1.
                if (isSearch)
                    return initSearchCity(position - 1, convertView);
                else
                    return initCity(position - 1, convertView);
            }
        }

        View.OnClickListener locationClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both listeners share this handler and tell apart the located-city row and a city
                // row by view id.
                String City = null;
                int cityCode = 0;
                LocatedCity mLocatedCity = null;
                // For the located-city row with cityCode 0, the posted LocatedCity keeps its
                // default fields, while the raw name and 0 are still saved or returned.
                if (R.id.llLocation == v.getId()) {
                    City = mMainApplication.getCity();
                    cityCode = mMainApplication.getCityCode();
                    mLocatedCity = new LocatedCity();
                    if (cityCode != 0) {
                        mLocatedCity.Id = cityCode;
                        mLocatedCity.Name = City;
                    }
                } else if (v.getId() == R.id.tvCity) {
                    mLocatedCity = (LocatedCity) v.getTag();
                    City = mLocatedCity.Name;
                    cityCode = mLocatedCity.Id;
                }
                if (isSave) {
                    showToast("切换城市成功");
                    SharedPreferencesUtil.saveData(SelectCityActivity.this, "Location", "SelectCity", City);
                    SharedPreferencesUtil.saveData(SelectCityActivity.this, "Location", "SelectCityCode", cityCode);
                    if (mLocatedCity != null)
                        EventBus.getDefault().post(mLocatedCity);
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("SelectCity", City);
                    // Only the name is returned, with result code 1; the code and LocatedCity are
                    // not sent back in this mode.
                    setResult(1, intent);
                }
                finish();
            }
        };

        AdapterView.OnItemClickListener HotCityItemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The hot-city pick is stored and broadcast like a list pick, but with name and
                // code taken by the same grid position from the parallel lists.
                if (isSave) {
                    SharedPreferencesUtil.saveData(SelectCityActivity.this, "Location", "SelectCity", listHotCity.get(position));
                    SharedPreferencesUtil.saveData(SelectCityActivity.this, "Location", "SelectCityCode", listHotCityCode.get(position));
                    LocatedCity mLocatedCity = new LocatedCity();
                    mLocatedCity.Id = listHotCityCode.get(position);
                    mLocatedCity.Name = listHotCity.get(position);
                    EventBus.getDefault().post(mLocatedCity);
                    showToast("切换城市成功");
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("SelectCity", listHotCity.get(position));
                    setResult(1, intent);
                }

                finish();
            }
        };


        public View initSearchItem(View convertView) {

            // Wiring happens only when the header is first inflated; a recycled header keeps its
            // listeners, search text and hot-city grid.
            if (convertView == null) {
                convertView = LayoutInflater.from(SelectCityActivity.this).inflate(R.layout.item_activity_select_city_search, null);
                EditText etSearch = convertView.findViewById(R.id.etSearch);
                TextView tvLocation = convertView.findViewById(R.id.tvLocation);
                TextView tvLocationText = convertView.findViewById(R.id.tvLocationText);
                GridView gvHotCity = convertView.findViewById(R.id.gvHotCity);
                LinearLayout llLocation = convertView.findViewById(R.id.llLocation);
                ArrayAdapter adapter = new ArrayAdapter(SelectCityActivity.this, R.layout.item_activity_select_city_hot, R.id.tvCity, listHotCity);
                gvHotCity.setAdapter(adapter);
                etSearch.setOnEditorActionListener(SearchEditorActionListener);
                etSearch.addTextChangedListener(TextWatcher);
                // Without a located city the located-city row and its label are hidden, so
                // locationClickListener cannot fire for it.
                String cityName = mMainApplication.getCity();
                if (cityName == null) {
                    tvLocationText.setVisibility(View.GONE);
                    llLocation.setVisibility(View.GONE);
                }
                tvLocation.setText(cityName);
                llLocation.setOnClickListener(locationClickListener);
                gvHotCity.setOnItemClickListener(HotCityItemClickListener);
            }

            LinearLayout llDate = convertView.findViewById(R.id.llDate);
            // Runs on every bind, so the block hides while results are shown and returns when
            // search ends.
            llDate.setVisibility(isSearch ? View.GONE : View.VISIBLE);

            return convertView;
        }

        public View initSearchCity(int position, View convertView) {
            if (convertView == null) {
                convertView = LayoutInflater.from(SelectCityActivity.this).inflate(R.layout.item_activity_select_city, null);
            }
            TextView tvLetter = convertView.findViewById(R.id.tvLetter);
            TextView tvCity = convertView.findViewById(R.id.tvCity);
            LocatedCity mCity = listSearchCity.get(position);
            // Search results never show letter headers because the indexes in mapLetterIndex refer
            // to listCity, not to the filtered list.
            tvLetter.setVisibility(View.GONE);
            tvCity.setText(mCity.Name);
            tvCity.setTag(mCity);
            tvCity.setOnClickListener(locationClickListener);
            return convertView;
        }

        public View initCity(int position, View convertView) {
            if (convertView == null) {
                convertView = LayoutInflater.from(SelectCityActivity.this).inflate(R.layout.item_activity_select_city, null);
            }
            TextView tvLetter = convertView.findViewById(R.id.tvLetter);
            TextView tvCity = convertView.findViewById(R.id.tvCity);
            if (mapLetterIndex == null) {
                tvLetter.setVisibility(View.GONE);
            } else {
                LocatedCity mCity = listCity.get(position);
                // A letter header is shown only on the row whose index equals the first index
                // stored for its initial; for example, if 'C' maps to 5, only list row 5 shows "C"
                // above its name.
                if (mapLetterIndex.get(mCity.PinYinSimple.charAt(0)) == position) {
                    tvLetter.setVisibility(View.VISIBLE);
                    tvLetter.setText(mCity.PinYinSimple.charAt(0) + "");
                    tvCity.setText(mCity.Name);
                } else {
                    tvLetter.setVisibility(View.GONE);
                    tvCity.setText(mCity.Name);
                }
                // The click handler reads the city back from this tag, so the tag must match the
                // displayed row.
                tvCity.setTag(mCity);
                tvCity.setOnClickListener(locationClickListener);
            }
            return convertView;
        }
    }


    TextView.OnEditorActionListener SearchEditorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Filtering happens only on the keyboard search action, not while typing.
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                String search = v.getText().toString();
                if (search.length() == 0) {
                    isSearch = false;
                } else {
                    // Clears earlier matches, so results never pile up between searches.
                    listSearchCity.removeAll(listSearchCity);
                    isSearch = true;
                    for (LocatedCity locatedCity : listCity) {
                        // A city matches if its name contains the query as typed, or its
                        // PinYinSimple contains it case-insensitively; for example "bj" matches a
                        // PinYinSimple of "BJ".
                        if (locatedCity.Name.indexOf(search.toString()) != -1 || locatedCity.PinYinSimple.toLowerCase().indexOf(search.toString().toLowerCase()) != -1) {
                            listSearchCity.add(locatedCity);
                        }
                    }
                }
                mAdapter.notifyDataSetChanged();
            }
            // Returning false lets the keyboard still handle the action after the list is
            // refreshed.
            return false;
        }
    };

    TextWatcher TextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Only an empty box leaves search mode here; typing new text keeps showing the old
            // results until the next search action.
            if (s.length() == 0) {
                isSearch = false;
                mAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };
}

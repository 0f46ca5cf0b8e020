/*
 * Shows a bottom sheet with three linked wheels for picking province, city and area from a nested
 * City tree, where each City's Data holds its children. setlistCity must be called before the view
 * is created, because init() binds the adapters it builds. Turning the province wheel rebuilds the
 * city and area wheels, turning the city wheel rebuilds the area wheel, and the confirm button
 * passes the three current City items to the listener. Closing through close() slides the menu
 * down and fades the background, then dismisses when the slide ends.
 */
package com.pelleza.ytly.dialog;

import android.app.DialogFragment;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelleza.ytly.R;
import com.pelleza.ytly.model.City;
import com.pelleza.ytly.util.DensityUtil;
import com.pelleza.ytly.view.wheel.adapters.AbstractWheelAdapter;
import com.pelleza.ytly.view.wheel.widget.OnWheelChangedListener;
import com.pelleza.ytly.view.wheel.widget.WheelView;

import java.util.List;

/*
* 选择城市
* */
public class CityMenuDialog extends DialogFragment {
    RelativeLayout rlMenu;
    View  flBackground;
    Button btnCityOK;
    WheelView wvProvince, wvCity, wvArea;

    /**
     * Replaced whenever a wheel above them changes, so each reflects the current province and
     * city.
     */
    CityWheelAdapter ProvinceAdapter, CityAdapter, AreaAdapter;

    SelectCityOKListener cityOKListener;

    /**
     * Top-level provinces; each entry's Data lists its cities, whose Data lists their areas.
     */
    List<City> Citys;

    public void setSelectCityOKListener(SelectCityOKListener cityOKListener) {
        this.cityOKListener = cityOKListener;
    }

    public interface SelectCityOKListener {
        void CityOk(City province, City city, City Area);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getDialog().getWindow();
        // From Android M the status bar is made transparent and drawn by the window.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        //去掉标题
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        return init();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.DialogTheme);
    }


    public View init() {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.popup_wheel_city_menu, null);
        flBackground = view.findViewById(R.id.flbackground);
        rlMenu = (RelativeLayout) view.findViewById(R.id.Menu);

        btnCityOK = (Button) view.findViewById(R.id.btnCityOK);
        wvProvince = view.findViewById(R.id.WheelView1);
        wvCity = view.findViewById(R.id.WheelView2);
        wvArea = view.findViewById(R.id.WheelView3);

        initWheel(wvProvince);
        initWheel(wvCity);
        initWheel(wvArea);

        // The area wheel has no listener because no wheel depends on it.
        wvProvince.addChangingListener(onWheelChangedListener);
        wvCity.addChangingListener(onWheelChangedListener);

        btnCityOK.setOnClickListener(onClick_CityOK);
        flBackground.setOnClickListener(onClickListener);

        wvProvince.setViewAdapter(ProvinceAdapter);
        wvCity.setViewAdapter(CityAdapter);
        wvArea.setViewAdapter(AreaAdapter);


        // The menu slides up from one screen height below over 300 ms while the background fades
        // in over the same time.
        Animation slideUp = new TranslateAnimation(0, 0, DensityUtil.getScreenHeight(getActivity()), 0);
        slideUp.setDuration(300);

        Animation alphaAnim = new AlphaAnimation(0, 1);
        alphaAnim.setDuration(300);
        rlMenu.startAnimation(slideUp);
        flBackground.startAnimation(alphaAnim);

        return view;
    }

    public void initWheel(WheelView wheel) {
        wheel.setVisibleItems(5);
        wheel.setWheelBackground(R.drawable.wheel_bg_holo);
        wheel.setWheelForeground(R.drawable.wheel_val_holo);
        wheel.setShadowColor(0xFFFFFFFF, 0x88ffffff, 0x00ffffff);
        // Each wheel takes a third of the screen width by changing the layout params from the
        // inflated layout, so those params must already exist.
        wheel.getLayoutParams().width = DensityUtil.getScreenWidth(getActivity()) / 3;
    }

    OnWheelChangedListener onWheelChangedListener = new OnWheelChangedListener() {
        public void onChanged(WheelView wheel, int oldValue, int newValue) {
            switch (wheel.getId()) {
                case R.id.WheelView1:
                    // The province index is stored on the city wheel's tag so a later city change
                    // can find the parent province.
                    CityAdapter = new CityWheelAdapter(getActivity(), Citys.get(newValue).Data);
                    wvCity.setTag(newValue);
                    wvCity.setViewAdapter(CityAdapter);

                    getCurrentItem(Citys.get(newValue).Data);
                    wvCity.setCurrentItem(0);

                    // A province with no cities gets an empty area wheel; otherwise the areas of
                    // its first city are shown, matching city wheel position 0.
                    if (Citys.get(newValue).Data == null) {
                        AreaAdapter = new CityWheelAdapter(getActivity(), null);
                        wvArea.setViewAdapter(AreaAdapter);
                        wvArea.setCurrentItem(0);
                    } else {
                        AreaAdapter = new CityWheelAdapter(getActivity(), Citys.get(newValue).Data.get(0).Data);
                        wvArea.setViewAdapter(AreaAdapter);
                        wvArea.setCurrentItem(0);
                    }
                    break;
                case R.id.WheelView2:
                    // Falls back to province 0 when the province wheel has not moved yet, which
                    // matches the initial adapters built by setlistCity.
                    int top = wvCity.getTag() == null ? 0 : (Integer) wvCity.getTag();

                    AreaAdapter = new CityWheelAdapter(getActivity(), Citys.get(top).Data.get(newValue).Data);
                    wvArea.setViewAdapter(AreaAdapter);
                    wvArea.setCurrentItem(0);
                    break;
                default:
                    break;
            }
        }

        // Returns 2 for three or more items, 1 for two, and 0 for fewer or a null list; for
        // example a list of 4 gives 2.
        public int getCurrentItem(List<City> citys) {
            if (citys == null) {
                return 0;
            }
            int current = 0;
            if (citys.size() >= 3) {
                current = 2;
            }

            if (current == 0) {
                if (citys.size() >= 2) {
                    current = 1;
                }
            }

            return current;
        }


    };

    /**
     * The dialog is dismissed only when the slide-down ends, through the animation listener, so
     * the exit animation plays first.
     */
    public void close() {

        /**
         * 菜单退出动画.
         */
        Animation slideDown = new TranslateAnimation(0, 0, 0, DensityUtil.getScreenHeight(getActivity()));
        slideDown.setDuration(300);
        slideDown.setAnimationListener(CloasMenuAnimationListener);
        Animation alphaAnim = new AlphaAnimation(1, 0);
        alphaAnim.setDuration(300);
        flBackground.startAnimation(alphaAnim);
        rlMenu.startAnimation(slideDown);


    }

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            close();
        }
    };

    View.OnClickListener onClick_CityOK = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // With no listener set, the button just closes the menu; an adapter built from a null
            // list returns null here, so p, c or a may be null.
            if (cityOKListener != null) {
                City p = (City) ProvinceAdapter.getItem(wvProvince.getCurrentItem());
                City c = (City) CityAdapter.getItem(wvCity.getCurrentItem());
                City a = (City) AreaAdapter.getItem(wvArea.getCurrentItem());
                cityOKListener.CityOk(p, c, a);
            }
            close();
        }
    };

    class CityWheelAdapter extends AbstractWheelAdapter {
        List<City> cities;

        /**
         * The context is not stored; item views inflate from the fragment's activity.
         */
        protected CityWheelAdapter(Context context, List<City> cities) {
            this.cities = cities;
        }

        @Override
        public int getItemsCount() {
            // A null list counts as empty.
            return cities != null ? cities.size() : 0;
        }

        public Object getItem(int index) {
            return cities != null ? cities.get(index) : null;
        }

        @Override
        public View getItem(int index, View view, ViewGroup parent) {

            // Reuses the given view when present; the item layout's root must be a TextView for
            // the cast below.
            if (view == null) {
                view = LayoutInflater.from(getActivity())
                        .inflate(R.layout.item_wheel_text, null);
            }
            ((TextView) view).setText(cities.get(index).Name);

            return view;
        }
    }

    /**
     * Needs a non-empty list whose first province has at least one city; the initial city and area
     * wheels show that first province and its first city.
     */
    public void setlistCity(List<City> citys) {
        Citys = citys;
        ProvinceAdapter = new CityWheelAdapter(getActivity(), Citys);
        CityAdapter = new CityWheelAdapter(getActivity(), Citys.get(0).Data);
        AreaAdapter = new CityWheelAdapter(getActivity(), Citys.get(0).Data.get(0).Data);

    }

    Animation.AnimationListener CloasMenuAnimationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // Allowing state loss lets dismissal go through even if the animation ends after the
            // host has saved its state.
            dismissAllowingStateLoss();
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    };

}

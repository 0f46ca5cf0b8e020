/*
 * Full-screen popup with three linked wheels for province, city and area, built from a tree of
 * City items whose Data holds the children. setlistCity supplies the tree and must run before
 * show, which is where the province wheel gets its adapter. Turning the province wheel rebuilds
 * the city and area wheels, and turning the city wheel rebuilds the area wheel. The OK button
 * passes the three current items to SelectCityOKListener and closes the popup with a slide-out
 * animation.
 */
package com.pelleza.ytly.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelleza.ytly.R;
import com.pelleza.ytly.model.City;
import com.pelleza.ytly.view.wheel.adapters.AbstractWheelAdapter;
import com.pelleza.ytly.view.wheel.widget.OnWheelChangedListener;
import com.pelleza.ytly.view.wheel.widget.WheelView;

import java.util.List;

/**
 * 城市选择器的菜单
 */
public class PopupWindows_CityMenu {
	View flBackground;
	int ScreenHeight;
	int ScreenWidth;
	PopupWindow popupWindow;
	WheelView wvProvince, wvCity, wvArea;
	Button btnCityOK;
	Context context;
	RelativeLayout rlMenu;
	List<City> Citys;
	CityWheelAdapter ProvinceAdapter;
	CityWheelAdapter CityAdapter;
	CityWheelAdapter AreaAdapter;

	public void setSelectCityOKListener(
			SelectCityOKListener selectCityOKListener) {
		this.cityOKListener = selectCityOKListener;
	}

	SelectCityOKListener cityOKListener;

	public PopupWindows_CityMenu(Context context) {
		this.context = context;
		init();
	}

	public void init() {
		View view = LayoutInflater.from(context).inflate(
				R.layout.popup_wheel_city_menu, null);
		popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);

		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		// Screen size sets each wheel's width and the distance the menu slides.
		ScreenHeight = wm.getDefaultDisplay().getHeight();
		ScreenWidth = wm.getDefaultDisplay().getWidth();

		flBackground = view.findViewById(R.id.flbackground);
		rlMenu = (RelativeLayout) view.findViewById(R.id.Menu);
		btnCityOK = (Button) view.findViewById(R.id.btnCityOK);
		wvProvince = (WheelView) view.findViewById(R.id.WheelView1);
		wvCity = (WheelView) view.findViewById(R.id.WheelView2);
		wvArea = (WheelView) view.findViewById(R.id.WheelView3);

		initWheel(wvProvince);
		initWheel(wvCity);
		initWheel(wvArea);

		wvProvince.addChangingListener(onWheelChangedListener);
		wvCity.addChangingListener(onWheelChangedListener);

		btnCityOK.setOnClickListener(onClick_CityOK);

		// Until setlistCity runs, the city and area wheels show empty adapters.
		CityAdapter = new CityWheelAdapter(context, null);
		AreaAdapter = new CityWheelAdapter(context, null);

		flBackground.setOnClickListener(onClickListener);
	}

	/**
	 * 设置城市滚轮
	 * 
	 * @param wheel
	 */
	public void initWheel(WheelView wheel) {
		wheel.setVisibleItems(5); // 可显示的项数
		wheel.setWheelBackground(R.drawable.wheel_bg_holo);
		wheel.setWheelForeground(R.drawable.wheel_val_holo);
		wheel.setShadowColor(0xFFFFFFFF, 0x88FFFFFF, 0x00FFFFFF);

		// Each wheel takes a third of the screen width so the three fit side by side.
		wheel.getLayoutParams().width = ScreenWidth / 3;
	}

	/**
	 * 设置关闭菜单触发事件
	 * 
	 * @param listener
	 */
	public void setOnDismissListener(PopupWindow.OnDismissListener listener) {
		popupWindow.setOnDismissListener(listener);
	}

	/**
	 * 显示地区菜单
	 * 
	 * @param parent
	 */
	public void show(View parent) {
		wvProvince.setViewAdapter(ProvinceAdapter);
		wvCity.setViewAdapter(CityAdapter);
		wvArea.setViewAdapter(AreaAdapter);

		popupWindow.showAsDropDown(parent, 0, -ScreenHeight);

		// The menu slides up from one screen height below while the background fades in, both over
		// 300 ms.
		Animation taT = new TranslateAnimation(0, 0, ScreenHeight, 0);
		taT.setDuration(300);
		Animation alA = new AlphaAnimation(0, 1);
		alA.setDuration(300);
		rlMenu.startAnimation(taT);
		flBackground.startAnimation(alA);
	}

	/**
	 * 关闭地区菜单
	 */
	public void close() {
		Animation taT = new TranslateAnimation(0, 0, 0, ScreenHeight);
		taT.setDuration(300);
		// The popup is dismissed only when the slide-out ends, so it stays visible while the menu
		// animates away.
		taT.setAnimationListener(CloasMenuAnimationListener);
		Animation alA = new AlphaAnimation(1, 0);
		alA.setDuration(300);
		flBackground.startAnimation(alA);
		rlMenu.startAnimation(taT);
	}

	/**
	 * 注册地区数据集
	 * 
	 * @param cits
	 */
	public void setlistCity(List<City> cits) {
		this.Citys = cits;
		ProvinceAdapter = new CityWheelAdapter(context, Citys);
		// The list must hold at least one province whose Data has at least one city, because the
		// first of each is shown at the start.
		CityAdapter = new CityWheelAdapter(context, Citys.get(0).Data);
		AreaAdapter = new CityWheelAdapter(context, Citys.get(0).Data.get(0).Data);
	}

	/**
	 * 滚轮改变监听器
	 */
	OnWheelChangedListener onWheelChangedListener = new OnWheelChangedListener() {

		@Override
		public void onChanged(WheelView wheel, int oldValue, int newValue) {
			switch (wheel.getId()) {
			case R.id.WheelView1:// 选择的第一个滚轮
				CityAdapter = new CityWheelAdapter(context, Citys.get(newValue).Data);
				// The province index is stored on the city wheel so the city branch can tell which
				// province's cities it shows.
				wvCity.setTag(newValue);
				wvCity.setViewAdapter(CityAdapter);
				int curremtcity = getCurrentItem(Citys.get(newValue).Data);
				wvCity.setCurrentItem(curremtcity);

				// A province without cities gets empty city and area wheels, since an adapter with
				// a null list has no items.
				if (Citys.get(newValue).Data == null) {
					AreaAdapter = new CityWheelAdapter(context, null);
					wvArea.setViewAdapter(AreaAdapter);
					wvArea.setCurrentItem(0);
				} else {
					AreaAdapter = new CityWheelAdapter(context, Citys.get(newValue).Data.get(curremtcity).Data);
					wvArea.setViewAdapter(AreaAdapter);
					wvArea.setCurrentItem(getCurrentItem(Citys.get(newValue).Data.get(curremtcity).Data));
				}
				break;
			case R.id.WheelView2:
				int p = 0;
				if (wvCity.getTag() != null) {
					// Defaults to 0 before the province wheel has changed, which matches the first
					// province shown by setlistCity.
					p = (Integer) wvCity.getTag();
				}
				AreaAdapter = new CityWheelAdapter(context, Citys.get(p).Data.get(newValue).Data);
				wvArea.setViewAdapter(AreaAdapter);
				wvArea.setCurrentItem(getCurrentItem(Citys.get(p).Data.get(newValue).Data));
				break;
			case R.id.WheelView3:
				break;
			}
		}

		// Chooses the default entry: the third if the list has at least three, the second if it
		// has two, otherwise the first. For example, five items give 2, two give 1, and one item
		// or null gives 0.
		public int getCurrentItem(List<City> d) {
			if (d == null)
				return 0;
			int currem = 0;
			currem = d.size() >= 3 ? 2 : 0;
			currem = currem == 0 ? (d.size() >= 2 ? 1 : 0) : currem;
			return currem;
		}
	};

	/**
	 * 关闭菜单动画的监听器
	 */
	Animation.AnimationListener CloasMenuAnimationListener = new Animation.AnimationListener() {
		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			popupWindow.dismiss();
		}
	};

	View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			close();
		}
	};

	/**
	 * 确定
	 */
	View.OnClickListener onClick_CityOK = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (cityOKListener != null) {
				// getItem returns null for an adapter built on a null list, so city2 and city3 can
				// be null.
				City city1 = (City) ProvinceAdapter.getItem(wvProvince.getCurrentItem());
				City city2 = (City) CityAdapter.getItem(wvCity.getCurrentItem());
				City city3 = (City) AreaAdapter.getItem(wvArea.getCurrentItem());
				cityOKListener.CityOk(city1, city2, city3);
			}
			close();
		}
	};

	/**
	 * Wheel adapter over a list of City items; a null list shows an empty wheel.
	 */
	class CityWheelAdapter extends AbstractWheelAdapter {
		List<City> cities;

		protected CityWheelAdapter(Context context, List<City> citys) {
			cities = citys;
		}

		@Override
		public int getItemsCount() {
			return cities != null ? cities.size() : 0;
		}

		public Object getItem(int index) {
			return cities != null ? cities.get(index) : null;
		}

		@Override
		public View getItem(int index, View convertView, ViewGroup parent) {
			// Reuses convertView when given; the item_wheel_text layout's root must be a TextView
			// for this cast.
			convertView = convertView == null ? LayoutInflater.from(PopupWindows_CityMenu.this.context)
					.inflate(R.layout.item_wheel_text, null) : convertView;
			((TextView) convertView).setText(cities.get(index).Name);
			return convertView;
		}

	}

	/**
	 * Receives the selected province, city and area when OK is pressed; city and area may be null.
	 */
	public interface SelectCityOKListener {
		public void CityOk(City province, City city, City area);
	}
}

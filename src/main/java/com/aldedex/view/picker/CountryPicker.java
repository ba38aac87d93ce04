/*
 * Dialog that lists a fixed country table with flag, name and dialing code. Tapping a row reports
 * that country's name, ISO code, dialing code and flag drawable ID to the listener. Build it with
 * newInstance, since onCreateView reads the title from the arguments bundle.
 */
package com.aldedex.view.picker;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.aldedex.app.lib.WoR;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 选择国家/地区电话区号
 */
public class CountryPicker extends DialogFragment {

	/** 国家名, ISO 代码, 区号 */
	private static final String[][] COUNTRIES = {
			{"Australia", "AU", "+61"},
			{"Brunei", "BN", "+673"},
			{"Cambodia", "KH", "+855"},
			{"Canada", "CA", "+1"},
			{"China", "CN", "+86"},
			{"France", "FR", "+33"},
			{"Germany", "DE", "+49"},
			{"Hong Kong", "HK", "+852"},
			{"India", "IN", "+91"},
			{"Indonesia", "ID", "+62"},
			{"Italy", "IT", "+39"},
			{"Japan", "JP", "+81"},
			{"Laos", "LA", "+856"},
			{"Macau", "MO", "+853"},
			{"Malaysia", "MY", "+60"},
			{"Myanmar", "MM", "+95"},
			{"New Zealand", "NZ", "+64"},
			{"Philippines", "PH", "+63"},
			{"Russia", "RU", "+7"},
			{"Singapore", "SG", "+65"},
			{"South Korea", "KR", "+82"},
			{"Spain", "ES", "+34"},
			{"Taiwan", "TW", "+886"},
			{"Thailand", "TH", "+66"},
			{"United Arab Emirates", "AE", "+971"},
			{"United Kingdom", "GB", "+44"},
			{"United States", "US", "+1"},
			{"Vietnam", "VN", "+84"},
	};

	/**
	 * Kept only in the instance, so after the system recreates the fragment it is null and taps
	 * are ignored.
	 */
	private CountryPickerListener listener;

	/**
	 * Arguments survive recreation, unlike fields, so the title travels in the bundle.
	 */
	public static CountryPicker newInstance(String dialogTitle) {
		CountryPicker picker = new CountryPicker();
		Bundle bundle = new Bundle();
		bundle.putString("dialogTitle", dialogTitle);
		picker.setArguments(bundle);
		return picker;
	}

	public void setListener(CountryPickerListener listener) {
		this.listener = listener;
	}

	/**
	 * The flag drawable is looked up by name from the ISO code, e.g. CN gives flag_cn.
	 */
	private static int getFlagResId(String code) {
		return WoR.getResourceIDByName("drawable", "flag_" + code.toLowerCase());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(WoR.layout.xmw_country_picker, container, false);
		// getArguments is non-null only when built through newInstance, and getDialog only when
		// shown as a dialog.
		getDialog().setTitle(getArguments().getString("dialogTitle"));

		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (String[] country : COUNTRIES) {
			Map<String, Object> row = new HashMap<String, Object>();
			// SimpleAdapter binds an Integer value to an ImageView as an image resource ID.
			row.put("icon", getFlagResId(country[1]));
			// A row label reads e.g. China (+86).
			row.put("title", country[0] + " (" + country[2] + ")");
			rows.add(row);
		}
		ListView listView = (ListView) view.findViewById(WoR.id.country_code_picker_listview);
		listView.setAdapter(new SimpleAdapter(getActivity(), rows, WoR.layout.xmw_code_row,
				new String[] {"icon", "title"}, new int[] {WoR.id.row_icon, WoR.id.row_title}));
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// position indexes COUNTRIES directly because the rows were built in the same
				// order and the list has no header.
				String[] country = COUNTRIES[position];
				if (listener != null) {
					// Canada and United States share +1, so only the ISO code tells them apart.
					listener.onSelectCountry(country[0], country[1], country[2], getFlagResId(country[1]));
				}
			}
		});
		return view;
	}
}

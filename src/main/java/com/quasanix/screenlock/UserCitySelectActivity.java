/*
 * Lets the user pick a city, saves the choice under the "userCity" key of Settings and finishes
 * with RESULT_OK. onCreate builds the list with a header row holding the current city and
 * quick-pick buttons. It then starts CitySelectTask, which fetches the city list as JSON, fills
 * allCitys and passes the start position of each letter to the CitySlideImpl side index. Typing in
 * the search box rebuilds citys, the list the adapter reads, from allCitys by substring match and
 * removes the header. Clearing the box restores the full list and the header. isSearch records the
 * active mode, and both click handling and row highlighting depend on it.
 */
package com.quasanix.screenlock;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.os.AsyncTaskCompat;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 选择地区
 * 
 * 
 */
public class UserCitySelectActivity extends CustomActionBarActivity implements
		AdapterView.OnItemClickListener, View.OnClickListener, TextWatcher {
	private ListView list;
	/**
	 * Backing list read by Adapter; it is cleared and refilled from allCitys or searchCitys, never
	 * replaced, so the adapter always sees the same reference.
	 */
	private List<String> citys = new ArrayList<String>();
	/**
	 * Every city name from the loaded list in server order; filled by CitySelectTask and the
	 * source for both the full and the filtered view.
	 */
	private List<String> allCitys = new ArrayList<String>();
	private List<String> searchCitys = new ArrayList<String>();
	private Adapter adapter;
	/**
	 * 1 while the search box has text and 0 otherwise; decides whether list positions are offset
	 * by the header and whether rows get highlighted.
	 */
	private short isSearch = 0;

	private TextView slider;
	private CitySlideImpl slideImpl;

	private CitySelectTask citySelectTask;

	private View view;

	private EditText searchContent;

	private Settings settings;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_city_select);
		settings = new Settings(getApplicationContext());

		list = (ListView) findViewById(R.id.list);

		searchContent = (EditText) findViewById(R.id.search_content);
		TextView empty = (TextView) findViewById(R.id.empty);
		// Header row: tv1 shows the saved city and gets no click listener, while tv2 to tv10 save
		// their own label as the city when tapped.
		view = View.inflate(getApplicationContext(),
				R.layout.view_citys_select_top, null);
		Button btn1 = (Button) view.findViewById(R.id.tv1);
		btn1.setText(settings.getUserInfo("userCity"));
		view.findViewById(R.id.tv2).setOnClickListener(this);
		view.findViewById(R.id.tv3).setOnClickListener(this);
		view.findViewById(R.id.tv4).setOnClickListener(this);
		view.findViewById(R.id.tv5).setOnClickListener(this);
		view.findViewById(R.id.tv6).setOnClickListener(this);
		view.findViewById(R.id.tv7).setOnClickListener(this);
		view.findViewById(R.id.tv8).setOnClickListener(this);
		view.findViewById(R.id.tv9).setOnClickListener(this);
		view.findViewById(R.id.tv10).setOnClickListener(this);
		// The header takes list position 0, so while it is attached the city at citys index i sits
		// at list position i + 1.
		list.addHeaderView(view);

		list.setEmptyView(empty);
		list.setOnItemClickListener(this);
		list.setAdapter(adapter = new Adapter());
		searchContent.addTextChangedListener(this);

		slider = (TextView) findViewById(R.id.slider);
		slideImpl = new CitySlideImpl(slider);
		slideImpl.setView((TextView) findViewById(R.id.tag), list);

		// The field starts null, so one task starts per activity instance; executeParallel runs it
		// on the thread pool instead of the serial queue.
		if (citySelectTask == null) {
			citySelectTask = new CitySelectTask();
			AsyncTaskCompat.executeParallel(citySelectTask);
		}

	}

	@Override
	protected void onDestroy() {
		// After cancel(true) onPostExecute is not called, so the dialog would never be dismissed
		// there; it is dismissed here so it does not outlive the activity.
		if (citySelectTask != null) {
			citySelectTask.cancel(true);
			if (citySelectTask.pd != null) {
				citySelectTask.pd.dismiss();
				citySelectTask.pd = null;
			}
		}
		super.onDestroy();
	}

	/**
	 * Reuses a recycled row through the ViewHolder kept in its tag; otherwise inflates item_citys
	 * and attaches a new holder.
	 */
	private ViewHolder createItemView(View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {// 没有可复用的listitem，创建新的listitem并关联viewholder
			convertView = View.inflate(getApplicationContext(), R.layout.item_citys, null);
			holder = new ViewHolder();
			convertView.setTag(holder);
			holder.convertView = convertView;
			holder.city = (TextView) convertView.findViewById(R.id.cityName);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		return holder;
	}

	/**
	 * In search mode the first occurrence of the search text is colored red, e.g. searching "州" in
	 * "杭州" spans index 1 to 2; every row shown while searching contains the text, so indexOf finds
	 * it.
	 */
	private void getItemView(String city, ViewHolder holder) {
		// 查询关键字
		Editable highLight = searchContent.getText();
		if (isSearch == 1) {
			// 将高亮的关键字体颜色设置为与其他字符串不同的颜色。
			SpannableStringBuilder style = new SpannableStringBuilder(city);
			short start = (short) city.indexOf(highLight.toString());
			style.setSpan(new ForegroundColorSpan(Color.RED), start, start
					+ highLight.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			holder.city.setText(style);
		} else {
			holder.city.setText(city);
		}
	}

	private class Adapter extends BaseAdapter {
		@Override
		public int getCount() {
			return citys == null ? 0 : citys.size();
		}

		@Override
		public String getItem(int position) {
			return citys.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = createItemView(convertView, parent);
			String city = getItem(position);
			getItemView(city, holder);
			return holder.convertView;
		}
	}

	private class ViewHolder {
		View convertView;
		TextView city;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// With the header attached, list position 1 maps to citys index 0; tapping the header
		// (position 0) saves nothing but still finishes with RESULT_OK.
		if (isSearch == 0) {
			if (position > 0) {
				settings.modifyUserInfo("userCity",
						adapter.getItem(position - 1));
			}
		} else {
			// The header is removed while searching, so list positions equal citys indices.
			settings.modifyUserInfo("userCity", adapter.getItem(position));
		}
		setResult(Activity.RESULT_OK);
		finish();
	}

	@Override
	public void onClick(View v) {
		// Only tv2 to tv10 are registered with this listener, so v is one of those buttons and its
		// trimmed label becomes the saved city.
		settings.modifyUserInfo("userCity", ((TextView) v).getText().toString()
				.trim());
		setResult(Activity.RESULT_OK);
		finish();
	}

	private class CitySelectTask extends AsyncTask<Object, Object, JSONObject> {

		private ProgressDialog pd;

		@Override
		protected void onPreExecute() {
			pd = new ProgressDialog(UserCitySelectActivity.this);
			pd.setMessage("列表加载中...");
			pd.setCanceledOnTouchOutside(false);
			pd.show();
		}

		@Override
		protected JSONObject doInBackground(Object... params) {
			try {
				// The third argument is 60 * 60 * 1000 = 3,600,000, one hour in milliseconds; any
				// failure, including unparsable JSON, returns null.
				String str = HttpUtil
						.getCacheable(
								UserCitySelectActivity.this,
								"https://www.api-server.example/mqscreensec/api/area/cityList",
								60 * 60 * 1000L);
				return new JSONObject(str);
			} catch (Exception e) {
				Log.i("CitySelectTask", "doInBackground");
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			if (pd != null) {
				pd.dismiss();
				pd = null;
			}
			// Only a null result gets this toast; a non-success result or an empty cityList falls
			// through with no message and leaves the list empty.
			if (result == null) {
				Toast.makeText(getApplicationContext(), "网速不给力呀",
						Toast.LENGTH_SHORT).show();
			}
			try {
				if (result != null) {
					if ("success".equals(result.optString("result"))) {
						JSONArray array = result.optJSONArray("cityList");
						if (array != null && array.length() != 0) {
							char[] tips = { '#', 'A', 'B', 'C', 'D', 'E', 'F',
									'G', 'H', 'I', 'J', 'K', 'L', 'M', 'N', 'O',
									'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W',
									'X', 'Y', 'Z' };
							int[] position = new int[27];
							int index = 0;
							int len = array.length();
							for (int i = 0; i < len; i++) {
								// Each entry is read as "name-key": the text before the first '-'
								// is shown, and the uppercased first character of the next part
								// picks the index letter.
								String[] city = array.getString(i)
										.split("-");
								allCitys.add(city[0]);
								char tip = city[1].toUpperCase(Locale
										.getDefault()).charAt(0);
								// 记录每个首字母在列表中的起始位置（含表头）
								while (tip != tips[index]) {
									index++;
									position[index] = i + 2;
								}
							}
							slideImpl.setPosition(position);
							// citys is filled only after the whole array parses, so a failure
							// partway leaves the visible list unchanged.
							citys.clear();
							citys.addAll(allCitys);
							adapter.notifyDataSetChanged();
							return;
						}
					}
				}
			} catch (Exception e) {
				Toast.makeText(getApplicationContext(), "网速不给力呀",
						Toast.LENGTH_SHORT).show();
				Log.i("CitySelectTask", "onPostExecute");
				e.printStackTrace();
			}
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// String.contains makes the match case-sensitive; the header is removed for search and
		// added back when the box is cleared, which keeps the position offset in onItemClick
		// matching isSearch.
		citys.clear();
		if (s.length() != 0) {
			isSearch = 1;
			slider.setVisibility(View.GONE);
			searchCitys.clear();
			for (String str : allCitys) {
				if (str.contains(s)) {
					searchCitys.add(str);
				}
			}
			citys.addAll(searchCitys);
			list.removeHeaderView(view);
		} else {
			isSearch = 0;
			slider.setVisibility(View.VISIBLE);
			list.addHeaderView(view);
			citys.addAll(allCitys);
		}
		adapter.notifyDataSetChanged();
	}
}

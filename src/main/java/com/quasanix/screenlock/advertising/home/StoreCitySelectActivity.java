/*
 * Lets the user pick a store city from a server list and saves it as storeCity in Settings.
 * onCreate wires the ListView to an adapter over citys and to CitySlideImpl, then starts
 * CitySelectTask. The task fetches the list through HttpUtil.getCacheable with 3600000 ms (one
 * hour) and parses each "name-initial" entry. It fills citys, hands CitySlideImpl the letter index
 * table and refreshes the list. Tapping a row saves that name, returns RESULT_OK and closes;
 * onDestroy cancels a pending load and dismisses its dialog.
 */
package com.quasanix.screenlock.advertising.home;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.os.AsyncTaskCompat;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quasanix.screenlock.CustomActionBarActivity;
import com.quasanix.screenlock.HttpUtil;
import com.quasanix.screenlock.R;
import com.quasanix.screenlock.Settings;
import com.quasanix.screenlock.CitySlideImpl;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class StoreCitySelectActivity extends CustomActionBarActivity implements AdapterView.OnItemClickListener {

    private CitySelectTask ct;
    private Adapter adapter;
    private CitySlideImpl slideImpl;
    /**
     * Backing data for Adapter; it starts empty, so the list shows no rows until the task appends
     * names.
     */
    private List<String> citys = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store_city_select);
        ListView list = (ListView) findViewById(R.id.list);
        list.setOnItemClickListener(this);
        list.setAdapter(adapter = new Adapter());

        slideImpl = new CitySlideImpl(findViewById(R.id.slider));
        slideImpl.setView((TextView) findViewById(R.id.tag), list);

        if (ct == null) {
            ct = new CitySelectTask();
            AsyncTaskCompat.executeParallel(ct);
        }
    }

    @Override
    protected void onDestroy() {
        // A cancelled AsyncTask does not call onPostExecute, so the dialog is dismissed here
        // instead of there.
        if (ct != null) {
            ct.cancel(true);
            if (ct.pd != null) {
                ct.pd.dismiss();
                ct.pd = null;
            }
        }
        super.onDestroy();
    }

    private static class ViewHolder {
        View convertView;
        TextView city;
    }

    /**
     * Inflates a row and its ViewHolder only when no recycled view is given; a recycled view
     * brings its holder back through its tag.
     */
    private ViewHolder createItemView(View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(this, R.layout.item_citys, null);
            holder = new ViewHolder();
            convertView.setTag(holder);
            holder.convertView = convertView;
            holder.city = (TextView) convertView.findViewById(R.id.cityName);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        return holder;
    }

    private void getItemView(final String city, ViewHolder holder) {
        holder.city.setText(city);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Saves only the name before the dash, under the same storeCity key that
        // AdvertisingHomeFragment fills from the server. RESULT_OK is set without an Intent, so
        // the choice reaches the caller only through Settings.
        new Settings(this).modifyUserInfo("storeCity", adapter.getItem(position));
        setResult(RESULT_OK);
        finish();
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
            // Every row reports id 0, so onItemClick relies on position instead.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = createItemView(convertView, parent);
            getItemView(getItem(position), holder);
            return holder.convertView;
        }
    }

    private class CitySelectTask extends AsyncTask<Object, Object, JSONObject> {
        private ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            pd = new ProgressDialog(StoreCitySelectActivity.this);
            pd.setMessage("列表加载中...");
            pd.setCanceledOnTouchOutside(false);
            pd.show();
        }

        @Override
        protected JSONObject doInBackground(Object... params) {
            try {
                String result = HttpUtil.getCacheable(
                        StoreCitySelectActivity.this,
                        "https://www.screenlock-api.example/mqscreensec/api/area/cityList",
                        3600000L);
                // Any failure, including text that is not JSON, is caught and yields null, which
                // onPostExecute shows as a network toast.
                return new JSONObject(result);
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
            if (result == null) {
                Toast.makeText(StoreCitySelectActivity.this, "网速不给力呀", Toast.LENGTH_SHORT).show();
                return;
            }
            try {
                if (result != null && "success".equals(result.optString("result"))) {
                    JSONArray array = result.optJSONArray("cityList");
                    // An absent or empty cityList returns quietly, leaving the list empty with no
                    // toast.
                    if (array == null || array.length() == 0)
                        return;
                    char chars[] = new char[]{
                            'A', 'B', 'C', 'D', 'E', 'F',
                            'G', 'H', 'I', 'J', 'K', 'L',
                            'M', 'N', 'O', 'P', 'Q', 'R',
                            'S', 'T', 'U', 'V', 'W', 'X',
                            'Y', 'Z'};
                    // each letter maps to the list index of the first city at or after it
                    int position[] = new int[chars.length];
                    for (int i = 0, curChar = 0, l = array.length(); i < l; i++) {
                        // An entry such as "Beijing-b" gives the name Beijing and the initial B.
                        // An entry without a dash throws on str[1] into the catch, after its name
                        // has already been added.
                        String str[] = array.getString(i).split("-");
                        citys.add(str[0]);
                        // Entries must be sorted by initial within A–Z. If the last C city is at
                        // index 4 and the first F city at index 5, D, E and F all get 5, and
                        // letters after the last present one stay 0. Out-of-order or non-letter
                        // initials run curChar past the table and throw into the catch, which
                        // shows the cities read so far.
                        for (char c = str[1].toUpperCase(Locale.getDefault()).charAt(0); c != chars[curChar]; curChar++) {
                            // Trace with a first entry starting with B at index 0: curChar 0
                            // points at A, so position[1] becomes 0 and curChar moves to 1, where
                            // B matches and the loop stops. An entry whose letter is already at
                            // curChar writes nothing.
                            position[curChar + 1] = i;
                        }
                    }
                    // The table is passed only after the whole array has been read.
                    slideImpl.setPosition(position);
                    adapter.notifyDataSetChanged();
                }
            } catch (Exception e) {
                // Refreshing here lets the cities added before the failure appear.
                adapter.notifyDataSetChanged();
                Toast.makeText(StoreCitySelectActivity.this, "网速不给力呀", Toast.LENGTH_SHORT).show();
                Log.i("CitySelectTask", "onPostExecute");

                e.printStackTrace();
            }
        }
    }
}

/*
 * Fetches the shopping-guide types once when the activity is created and shows each one in a grid
 * as an image, a title and an English title. GetGuideTypeTask parses the response in the
 * background, then fills beans on the main thread and refreshes the grid. Both the adapter and the
 * click handler read beans, so a grid position always maps to the same Bean. A tap opens
 * ArticleListActivity for that type. ggtt holds the running task and pd its progress dialog, and
 * onDestroy cancels the one and dismisses the other.
 */
package com.quasanix.screenlock.recommended;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.os.AsyncTaskCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quasanix.screenlock.CustomActionBarActivity;
import com.quasanix.screenlock.HttpUtil;
import com.quasanix.screenlock.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProductRecommendActivity extends CustomActionBarActivity implements AdapterView.OnItemClickListener {

    private DisplayMetrics mDm;
    ImageLoader loader = ImageLoader.getInstance();
    private GridViewAdapter gridViewAdapter;
    private GridView mGridView;
    private ProgressDialog pd;
    private GetGuideTypeTask ggtt;
    /**
     * The single list behind the grid and the click handler; it is only changed on the main thread
     * in onPostExecute.
     */
    private List<Bean> beans = new ArrayList<Bean>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("精品推荐");
        setContentView(R.layout.activity_product_recommend);
        mDm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(mDm);
        mGridView = (GridView) findViewById(R.id.gridview);
        gridViewAdapter = new GridViewAdapter();
        mGridView.setAdapter(gridViewAdapter);
        mGridView.setOnItemClickListener(this);

        // The progress dialog is dismissed in onPostExecute, or in onDestroy if the activity goes first.
        if (ggtt == null) {
            pd = new ProgressDialog(this);
            pd.setMessage("列表加载中...");
            pd.setCanceledOnTouchOutside(false);
            pd.show();
            // The task runs on the parallel executor, so it does not wait behind other AsyncTasks.
            AsyncTaskCompat.executeParallel(ggtt = new GetGuideTypeTask());
        }
    }

    public class GridViewAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return beans.size();
        }

        @Override
        public Object getItem(int position) {
            return beans.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Each recycled cell keeps its holder as its tag, so views are looked up only when a
            // cell is first inflated.
            ViewHolder holder;
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_grid_product_recommend, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The image is loaded from the Bean's pic URL.
            loader.displayImage(beans.get(position).pic, holder.img);
            holder.name.setText(beans.get(position).title);
            holder.englishName.setText(beans.get(position).englishTitle);
            return convertView;
        }

        public class ViewHolder {
            private ImageView img;
            private TextView name;
            private TextView englishName;

            public ViewHolder(View v) {
                img = (ImageView) v.findViewById(R.id.iv_icon);
                name = (TextView) v.findViewById(R.id.tv_name);
                englishName = (TextView) v.findViewById(R.id.tv_english_name);
            }
        }
    }

    private class GetGuideTypeTask extends AsyncTask<Object, Object, JSONObject> {
        @Override
        protected JSONObject doInBackground(Object... params) {
            // Stays null when the GET or the JSON parsing throws, which onPostExecute reports as a
            // network failure.
            JSONObject j = null;
            try {
                String s = HttpUtil.getJSON("https://www.lockscreen.example/screensec/api/shoppingGuide/guideType");
                j = new JSONObject(s);
            } catch (Exception e) {
                Log.i("GetGuideTypeTask", "doInBackground");
                e.printStackTrace();
            }
            return j;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            // The dialog is closed first so it goes away on every outcome.
            if (pd != null && pd.isShowing()) {
                pd.dismiss();
                pd = null;
            }
            if (result == null) {
                Toast.makeText(getApplicationContext(), "网速不给力呀", Toast.LENGTH_SHORT).show();
                ggtt = null;
            } else {
                try {
                    if ("success".equals(result.optString("result"))) {
                        JSONArray array = result.optJSONArray("gListJson");
                        // Only a non-empty list replaces the beans; a missing or empty array
                        // leaves the current grid as it is.
                        if (array != null && array.length() != 0) {
                            if (beans != null && beans.size() > 0) {
                                // Clearing before refilling keeps a repeated fetch from
                                // duplicating the cells.
                                beans.clear();
                            }
                            for (int i = 0; i < array.length(); i++) {
                                // A non-object entry throws here and ends the loop in the catch
                                // below, so only the beans added before it stay in the list.
                                JSONObject jsonProduct = array.getJSONObject(i);
                                Bean bean = new Bean();
                                bean.typeId = jsonProduct.optInt("typeId");
                                bean.title = jsonProduct.optString("title");
                                bean.pic = jsonProduct.optString("pic");
                                bean.englishTitle = jsonProduct.optString("englishTitle");
                                beans.add(bean);
                            }
                            gridViewAdapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), "获取类型失败", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Log.i("《GetGuideTypeTask》", "onPostExecute");
                    e.printStackTrace();
                }
                // Cleared after any non-null result, whether it parsed or not.
                ggtt = null;
            }
        }
    }

    /**
     * One grid cell; typeId and title are what the click passes on to ArticleListActivity.
     */
    private class Bean {
        int typeId;
        String title;
        String englishTitle;
        String pic;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View downView, int position, long id) {
        Intent intent = new Intent(getApplicationContext(), ArticleListActivity.class);
        // The type goes as an int extra "typeId" and its title as "name".
        intent.putExtra("typeId", beans.get(position).typeId);
        intent.putExtra("name", beans.get(position).title);
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        if (ggtt != null) {
            // A cancelled AsyncTask does not reach onPostExecute, so the dialog and beans are not
            // touched after the activity is gone.
            ggtt.cancel(true);
            ggtt = null;
        }
        // The dialog is dismissed here because a cancelled task will not dismiss it.
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
        }
        pd = null;
        super.onDestroy();
    }
}

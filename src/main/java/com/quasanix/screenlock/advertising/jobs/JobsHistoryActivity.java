/*
 * Lists the current user's released job posts in pages of ten and lets the user select several and
 * take them down. onCreate starts a JobsHistoryTask, which posts eid, uid and a start/end range to
 * the server and appends the returned rows to jbs; the inner Adapter renders jbs. Stopping a
 * scroll at the bottom requests the next range. The action-bar control switches from browse mode,
 * where a tap opens JobsDetailActivity, to selection mode, where a tap toggles a row's checked
 * flag and the checked count. Take-down sends the checked ids through StopJobsTask and, on
 * success, reloads the list from the first item.
 */
package com.quasanix.screenlock.advertising.jobs;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.os.AsyncTaskCompat;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quasanix.screenlock.CustomActionBarActivity;
import com.quasanix.screenlock.HttpUtil;
import com.quasanix.screenlock.R;
import com.quasanix.screenlock.Settings;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class JobsHistoryActivity extends CustomActionBarActivity implements View.OnClickListener, AdapterView.OnItemClickListener, AbsListView.OnScrollListener {

    private Adapter adapter;
    /**
     * Rows loaded so far, in server order. The adapter, the paging offsets and the take-down id
     * list all read this one list.
     */
    private ArrayList<JobsBean> jbs = new ArrayList<>();
    /**
     * True in browse mode, where checkboxes are hidden and taps open details. False in selection
     * mode.
     */
    private boolean isGone = true;
    /**
     * Number of rows whose checked flag is set. onItemClick keeps it in step, a successful
     * take-down resets it, and zero blocks the take-down request.
     */
    private int count = 0;
    /**
     * Set from a JobsHistoryTask's onPreExecute until its onPostExecute, so scrolling to the
     * bottom cannot start a second page request while one is running.
     */
    private boolean isLoading = false;
    /**
     * Most recently started page task, kept so onDestroy can dismiss its progress dialog.
     */
    private JobsHistoryTask task;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jobs_history);
        ListView list = (ListView) findViewById(R.id.list_view);
        adapter = new Adapter();
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);
        list.setOnScrollListener(this);
        // First load: the adapter is empty here, so the task requests items 1 to 10.
        AsyncTaskCompat.executeParallel(task = new JobsHistoryTask());
        // The action bar's custom view holds the control that enters selection mode; it is made
        // visible on this screen.
        TextView save = (TextView) getActionBar().getCustomView().findViewById(R.id.control);
        save.setVisibility(View.VISIBLE);
        save.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        // Only the latest page task's dialog is dismissed. Setting pd to null matters because
        // onPostExecute dismisses pd only when it is non-null, so the dialog is not dismissed
        // twice.
        if (task != null && task.pd != null) {
            task.pd.dismiss();
            task.pd = null;
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.control:
                // Enter selection mode: hide the control, show the bar with the cancel and
                // take-down buttons, and redraw so every row shows its checkbox.
                getActionBar().getCustomView().findViewById(R.id.control).setVisibility(View.GONE);
                findViewById(R.id.ll).setVisibility(View.VISIBLE);
                findViewById(R.id.cancel).setOnClickListener(this);
                findViewById(R.id.shelves).setOnClickListener(this);
                isGone = false;
                adapter.notifyDataSetChanged();
                break;
            case R.id.cancel:
                // Leave selection mode. Checked flags and count are kept, so entering selection
                // mode again shows the same selection.
                getActionBar().getCustomView().findViewById(R.id.control).setVisibility(View.VISIBLE);
                findViewById(R.id.ll).setVisibility(View.GONE);
                isGone = true;
                adapter.notifyDataSetChanged();
                break;
            case R.id.shelves:
                //下架
                if (count == 0) {
                    Toast.makeText(this, "请选择要下架的招聘信息", Toast.LENGTH_SHORT).show();
                } else {
                    // Builds a comma-separated id list. For example, checked ids 12 and 15 give
                    // "12,15," and then "12,15" after the last comma is dropped.
                    StringBuilder sb = new StringBuilder();
                    for (int i = 0; i < jbs.size(); i++) {
                        if (jbs.get(i).checked) {
                            sb.append(jbs.get(i).id).append(",");
                        }
                    }
                    sb.deleteCharAt(sb.length() - 1);
                    AsyncTaskCompat.executeParallel(new StopJobsTask(), sb.toString().trim());
                }
                break;
        }
    }

    /**
     * Thin adapter over jbs. Every item id is 0, and row building is delegated to the activity's
     * createItemView and getItemView.
     */
    private class Adapter extends BaseAdapter {

        @Override
        public int getCount() {
            return jbs == null ? 0 : jbs.size();
        }

        @Override
        public JobsBean getItem(int position) {
            return jbs.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = createItemView(convertView, parent);
            getItemView(getItem(position), holder);
            return holder.convertView;
        }

    }

    /**
     * Caches a row's child views and is stored in the row's tag so recycled rows skip
     * findViewById.
     */
    private class ViewHolder {
        View convertView;
        TextView title;
        TextView date;
        CheckBox cb;
    }

    /**
     * Reuses the holder from a recycled row's tag, or inflates a new row and caches its views.
     */
    private ViewHolder createItemView(View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(this, R.layout.item_jobs_history, null);
            holder = new ViewHolder();
            convertView.setTag(holder);
            holder.convertView = convertView;
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.date = (TextView) convertView.findViewById(R.id.date);
            holder.cb = (CheckBox) convertView.findViewById(R.id.cb);
            // The checkbox is not clickable, so taps reach onItemClick, which owns the checked
            // state.
            holder.cb.setClickable(false);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        return holder;
    }

    /**
     * Recycled rows keep whatever the previous row set, so the checked state and visibility must
     * be set on every bind.
     */
    private void getItemView(JobsBean jb, ViewHolder holder) {
        holder.title.setText(jb.title);
        holder.date.setText(jb.date);
        holder.cb.setChecked(jb.checked);
        if (isGone) {
            holder.cb.setVisibility(View.GONE);
        } else {
            holder.cb.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (isGone) {
            Intent intent = new Intent(this, JobsDetailActivity.class);
            intent.putExtra("id", jbs.get(position).id);
            startActivity(intent);
        } else {
            // getItemView set this checkbox from the bean, so its negation is the new checked
            // state.
            CheckBox cb = (CheckBox) view.findViewById(R.id.cb);
            jbs.get(position).checked = !cb.isChecked();
            if (jbs.get(position).checked) {
                count++;
            } else {
                count--;
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Loads the next ten rows after those already shown. A new instance is created for each load
     * because an AsyncTask runs only once.
     */
    private class JobsHistoryTask extends AsyncTask<Object, Object, String> {

        private ProgressDialog pd;
        private int start;

        @Override
        protected void onPreExecute() {
            isLoading = true;
            // Offsets are 1-based and inclusive. With 0 rows the request is 1 to 10; with 10 rows,
            // start is 11 and end is start + 9 = 20.
            int count = adapter.getCount();
            if (count == 0) {
                start = 1;
                jbs.clear();
            } else {
                start = count + 1;
            }
            pd = new ProgressDialog(JobsHistoryActivity.this);
            pd.setMessage("列表加载中...");
            // The dialog ignores outside taps, so the list stays blocked until onPostExecute
            // dismisses it.
            pd.setCanceledOnTouchOutside(false);
            pd.show();
        }

        @Override
        protected String doInBackground(Object... object) {
            JSONObject jsonPost = new JSONObject();
            try {
                int end = start + 9;
                Settings settings = new Settings(JobsHistoryActivity.this);
                jsonPost.put("eid", settings.getUserInfo("eid"));
                jsonPost.put("uid", settings.getUid());
                jsonPost.put("start", start);
                jsonPost.put("end", end);
            } catch (Exception e) {
                Log.i("《JobsHistoryTask》", "doInBackground");
                e.printStackTrace();
                return null;
            }
            return HttpUtil.postJSON("https://www.server.example/screensec/api/recruit/checkRelease", jsonPost);
        }

        @Override
        protected void onPostExecute(String result) {
            // Cleared before any early return, so a failed or empty page still lets the next
            // scroll retry.
            isLoading = false;
            if (pd != null) {
                pd.dismiss();
                pd = null;
            }
            if (result == null) {
                Toast.makeText(JobsHistoryActivity.this, "网速不给力呀", Toast.LENGTH_SHORT).show();
            } else {
                try {
                    JSONObject jsonResult = new JSONObject(result);
                    if ("success".equals(jsonResult.optString("result"))) {
                        JSONArray array = jsonResult.optJSONArray("riListJson");
                        // An empty page leaves jbs unchanged and shows no toast, so the next
                        // scroll to the bottom requests the same range again.
                        if (array == null || array.length() == 0) return;
                        for (int i = 0; i < array.length(); i++) {
                            JobsBean jb = new JobsBean();
                            JSONObject jsonCoupon = array.getJSONObject(i);
                            jb.title = jsonCoupon.optString("title");
                            jb.date = jsonCoupon.optString("timemessage");
                            jb.id = jsonCoupon.optInt("id");
                            // New beans start unchecked, so appending a page does not change
                            // count.
                            jbs.add(jb);
                        }
                        adapter.notifyDataSetChanged();
                    } else {
                        Toast.makeText(JobsHistoryActivity.this, "没有数据哦", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(JobsHistoryActivity.this, "网速不给力呀", Toast.LENGTH_SHORT).show();
                    Log.i("《JobsHistoryTask》", "onPostExecute");
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Sends the comma-separated id list, passed as the task's first parameter, which must be a
     * String for the cast below.
     */
    private class StopJobsTask extends AsyncTask<Object, Object, String> {
        private ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            pd = new ProgressDialog(JobsHistoryActivity.this);
            pd.setMessage("正在提交中...");
            pd.setCanceledOnTouchOutside(false);
            pd.show();
        }

        @Override
        protected String doInBackground(Object... object) {
            JSONObject jsonPost = new JSONObject();
            try {
                Settings settings = new Settings(JobsHistoryActivity.this);
                jsonPost.put("eid", settings.getUserInfo("eid"));
                jsonPost.put("uid", settings.getUid());
                jsonPost.put("id", (String) object[0]);
            } catch (Exception e) {
                Log.i("《StopJobsTask》", "doInBackground");
                e.printStackTrace();
                return null;
            }
            return HttpUtil.postJSON("https://www.server.example/screensec/api/recruit/undercarriageByIds", jsonPost);
        }

        @Override
        protected void onPostExecute(String result) {
            if (pd != null) {
                pd.dismiss();
                pd = null;
            }
            if (result == null) {
                Toast.makeText(JobsHistoryActivity.this, "网速不给力呀", Toast.LENGTH_SHORT).show();
            } else {
                try {
                    JSONObject jsonResult = new JSONObject(result);
                    if ("success".equals(jsonResult.optString("result"))) {
                        // The list is emptied and count reset, so the new JobsHistoryTask sees an
                        // empty adapter and reloads from item 1. Selection mode stays as it was.
                        jbs.clear();
                        count = 0;
                        adapter.notifyDataSetChanged();
                        AsyncTaskCompat.executeParallel(task = new JobsHistoryTask());
                    } else {
                        Toast.makeText(JobsHistoryActivity.this, "下架失败，请稍候再试", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(JobsHistoryActivity.this, "网速不给力呀", Toast.LENGTH_SHORT).show();
                    Log.i("《StopJobsTask》", "onPostExecute");
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState) {
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                int lastposition = view.getLastVisiblePosition();
                int count = adapter == null ? 0 : adapter.getCount();
                if (lastposition == count - 1 && !isLoading) {
                    AsyncTaskCompat.executeParallel(task = new JobsHistoryTask());
                }
                break;
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    /**
     * One released job row. checked is used only in selection mode and starts false.
     */
    private class JobsBean {
        int id;
        String title;
        String date;
        public boolean checked;
    }
}

/*
 * Lets the user choose a job's welfare labels from a fixed string-array resource and save them.
 * onCreate builds one bean per label and pre-checks those found in the saved comma-separated
 * "jobsWelfare" value. A row tap flips a bean and redraws the list through the adapter. The
 * action-bar save button joins the checked titles back into "jobsWelfare" and finishes with
 * RESULT_OK. The saved order follows the resource order, and saved labels missing from the
 * resource are dropped.
 */
package com.quasanix.screenlock.advertising.jobs;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quasanix.screenlock.CustomActionBarActivity;
import com.quasanix.screenlock.R;
import com.quasanix.screenlock.Settings;

import java.util.ArrayList;

public class JobsWelfareEditActivity extends CustomActionBarActivity implements AdapterView.OnItemClickListener, View.OnClickListener {
    /**
     * One bean per resource label, in resource order; list positions index straight into it.
     */
    private ArrayList<WelfareBean> wbs = new ArrayList<JobsWelfareEditActivity.WelfareBean>();
    private Adapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_view);
        String[] welfares = getResources().getStringArray(R.array.welfares);
        for (String title : welfares) {
            WelfareBean welfare = new WelfareBean();
            welfare.title = title;
            welfare.checked = false;
            wbs.add(welfare);
        }

        String title = new Settings(this).getUserInfo("jobsWelfare");
        if (!TextUtils.isEmpty(title)) {
            String[] titles = title.split(",");
            for (int i = 0; i < wbs.size(); i++) {
                for (int j = 0; j < titles.length; j++) {
                    // Exact string match, so a saved label with extra spaces stays unchecked.
                    if (wbs.get(i).title.equals(titles[j])) {
                        wbs.get(i).checked = true;
                    }
                }
            }
        }

        ListView list = (ListView) findViewById(R.id.list_view);
        adapter = new Adapter();
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);

        // The save control lives in the custom action bar view and is hidden unless shown here.
        TextView save = (TextView) getActionBar().getCustomView().findViewById(R.id.yes);
        save.setVisibility(View.VISIBLE);
        save.setOnClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        CheckBox cb = (CheckBox) view.findViewById(R.id.cb);

        // The new state is the inverse of what the row's checkbox currently shows; the bean, not
        // the checkbox, holds the state.
        wbs.get(position).checked = !cb.isChecked();

        adapter.notifyDataSetChanged();
    }

    private ViewHolder createItemView(View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            View view = View.inflate(this, R.layout.item_jobs_welfare, null);
            holder = new ViewHolder();
            view.setTag(holder);

            holder.convertView = view;
            holder.cb = (CheckBox) view.findViewById(R.id.cb);
            // Not clickable, so taps reach the row's item-click listener instead of toggling the
            // box directly.
            holder.cb.setClickable(false);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        return holder;
    }

    private void getItemView(final WelfareBean welfare, ViewHolder holder) {
        holder.cb.setText(welfare.title);
        holder.cb.setChecked(welfare.checked);
        // Checked labels use the highlight color and others black, reset on every bind because
        // rows are recycled.
        if (welfare.checked) {
            holder.cb.setTextColor(0xffff4e49);
        } else {
            holder.cb.setTextColor(Color.BLACK);
        }
    }

    private class Adapter extends BaseAdapter {

        @Override
        public int getCount() {
            return JobsWelfareEditActivity.this.wbs == null ? 0 : JobsWelfareEditActivity.this.wbs.size();
        }

        @Override
        public WelfareBean getItem(int position) {
            return JobsWelfareEditActivity.this.wbs.get(position);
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

    private class ViewHolder {
        View convertView;
        CheckBox cb;
    }

    private class WelfareBean {
        public boolean checked;
        public String title;
    }

    /**
     * Joins checked titles, e.g. "A" and "C" become "A,C," and then "A,C" after the trailing comma
     * is removed.
     */
    @Override
    public void onClick(View v) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < wbs.size(); i++) {
            if (wbs.get(i).checked) {
                sb.append(wbs.get(i).title).append(",");
            }
        }
        // Nothing checked leaves the builder empty, so nothing is saved.
        if (TextUtils.isEmpty(sb.toString().trim())) {
            Toast.makeText(this, "没有可保存的内容", Toast.LENGTH_SHORT).show();
        } else {
            sb.deleteCharAt(sb.length() - 1);
            String jobsWelfare = new Settings(this).getUserInfo("jobsWelfare");
            // An unchanged selection is reported as nothing to save, and the activity stays open.
            if (sb.toString().trim().equals(jobsWelfare)) {
                Toast.makeText(this, "没有可保存的内容", Toast.LENGTH_SHORT).show();
            } else {
                new Settings(this).modifyUserInfo("jobsWelfare", sb.toString().trim());
                setResult(Activity.RESULT_OK);
                finish();
            }
        }
    }
}

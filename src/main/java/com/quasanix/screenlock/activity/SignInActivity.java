package com.quasanix.screenlock.activity;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.quasanix.screenlock.R;
import com.quasanix.screenlock.api.JsonObjectRequestUTF8;
import com.quasanix.screenlock.api.OkHttpStack;
import com.quasanix.screenlock.receiver.SignInReceiver;
import com.quasanix.screenlock.util.Settings;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 每日签到：本月签到日历，签到得银元，签到提醒
 */
public class SignInActivity extends BaseActivity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {

    private static final String HISTORY_URL = "http://api.app-server.example/mqscreenthird/api/checkin/history";
    private static final String SIGN_IN_URL = "http://api.app-server.example/mqscreenthird/api/checkin/do";

    private Settings settings;
    private RequestQueue mRequestQueue;
    private TextView mSignInTv;
    private TextView mCountTv;
    private BaseAdapter mAdapter;

    /** 日历格子：星期标题、月初空格、日期 */
    private List<String> mCells = new ArrayList<>();
    /** 本月已签到的日期 */
    private Set<String> mSignedDays = new HashSet<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_in);

        settings = new Settings(context);
        mRequestQueue = Volley.newRequestQueue(context, new OkHttpStack());

        findViewById(R.id.iv_back).setOnClickListener(this);
        mSignInTv = (TextView) findViewById(R.id.tv_sign_in);
        mSignInTv.setOnClickListener(this);
        mCountTv = (TextView) findViewById(R.id.tv_count);

        CompoundButton warnCb = (CompoundButton) findViewById(R.id.cb_open_notification);
        warnCb.setChecked(settings.isSignInWarn() == 1);
        warnCb.setOnCheckedChangeListener(this);

        initCells();
        GridView gridView = (GridView) findViewById(R.id.gridview);
        mAdapter = new CalendarAdapter();
        gridView.setAdapter(mAdapter);

        loadHistory();
    }

    private void initCells() {
        String[] week = {"日", "一", "二", "三", "四", "五", "六"};
        for (String day : week) {
            mCells.add(day);
        }
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.DAY_OF_MONTH, 1);
        for (int i = 1; i < cal.get(Calendar.DAY_OF_WEEK); i++) {
            mCells.add("");
        }
        int lastDate = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
        for (int i = 1; i <= lastDate; i++) {
            mCells.add(String.valueOf(i));
        }
    }

    private JSONObject uidParams() {
        JSONObject params = new JSONObject();
        try {
            params.put("uid", settings.getUid());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return params;
    }

    /**
     * 签到记录：data 为签到时间（毫秒）
     */
    private void loadHistory() {
        showPD();
        mRequestQueue.add(new JsonObjectRequestUTF8(Method.POST, HISTORY_URL, uidParams(),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        dismissPD();
                        if (!"success".equals(response.optString("result"))) {
                            Toast.makeText(context, response.optString("msg"), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        JSONArray array = response.optJSONArray("data");
                        int count = array == null ? 0 : array.length();
                        Calendar now = Calendar.getInstance();
                        Calendar cal = Calendar.getInstance();
                        mSignedDays.clear();
                        for (int i = 0; i < count; i++) {
                            cal.setTimeInMillis(array.optLong(i));
                            if (cal.get(Calendar.YEAR) == now.get(Calendar.YEAR)
                                    && cal.get(Calendar.MONTH) == now.get(Calendar.MONTH)) {
                                mSignedDays.add(String.valueOf(cal.get(Calendar.DAY_OF_MONTH)));
                            }
                        }
                        mCountTv.setText("您已累计签到：" + count + "天");
                        if (mSignedDays.contains(String.valueOf(now.get(Calendar.DAY_OF_MONTH)))) {
                            mSignInTv.setText("今日已签到");
                            mSignInTv.setClickable(false);
                        }
                        mAdapter.notifyDataSetChanged();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        dismissPD();
                        Toast.makeText(context, "网络不稳定", Toast.LENGTH_SHORT).show();
                    }
                }));
    }

    private void signIn() {
        mSignInTv.setClickable(false);
        mRequestQueue.add(new JsonObjectRequestUTF8(Method.POST, SIGN_IN_URL, uidParams(),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if ("success".equals(response.optString("result"))) {
                            Toast.makeText(context, "签到成功，获得" + response.optInt("coin") + "银元",
                                    Toast.LENGTH_SHORT).show();
                            // 明天同一时间提醒签到
                            if (settings.isSignInWarn() == 1) {
                                setSignInAlarm(true);
                            }
                            loadHistory();
                        } else {
                            mSignInTv.setClickable(true);
                            Toast.makeText(context, response.optString("msg"), Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mSignInTv.setClickable(true);
                        Toast.makeText(context, "网络不稳定", Toast.LENGTH_SHORT).show();
                    }
                }));
    }

    /**
     * 每天一次的签到提醒，由 SignInReceiver 发出通知
     */
    private void setSignInAlarm(boolean on) {
        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0,
                new Intent(context, SignInReceiver.class),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        if (on) {
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,
                    System.currentTimeMillis() + AlarmManager.INTERVAL_DAY,
                    AlarmManager.INTERVAL_DAY, pendingIntent);
        } else {
            alarmManager.cancel(pendingIntent);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        settings.setSignInWarn(isChecked ? 1 : 0);
        setSignInAlarm(isChecked);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_sign_in:
                signIn();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        mRequestQueue.stop();
        super.onDestroy();
    }

    private class CalendarAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mCells.size();
        }

        @Override
        public String getItem(int position) {
            return mCells.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView tv = (TextView) convertView;
            if (tv == null) {
                tv = new TextView(SignInActivity.this);
                tv.setGravity(Gravity.CENTER);
                tv.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        (int) (40 * getResources().getDisplayMetrics().density)));
            }
            String day = getItem(position);
            tv.setText(day);
            if (position >= 7 && mSignedDays.contains(day)) {
                tv.setBackgroundColor(0xFFF84E4E);
                tv.setTextColor(Color.WHITE);
            } else {
                tv.setBackgroundColor(Color.TRANSPARENT);
                tv.setTextColor(position < 7 ? 0xFF999999 : 0xFF333333);
            }
            return tv;
        }
    }
}

/*
 * Form for publishing a question ad. onClick checks the fields in a fixed order and starts
 * CreateQuestionTask only when all of them pass. The task shows a progress dialog, then in the
 * background builds a JSON body from the form plus Settings' "eid" and uid and posts it with
 * HttpUtil.postJSON. Back on the main thread it acts on the reply's "result" field.
 */
package com.quasanix.screenlock.advertising.coinad;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.os.AsyncTaskCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.quasanix.screenlock.CustomActionBarActivity;
import com.quasanix.screenlock.HttpUtil;
import com.quasanix.screenlock.R;
import com.quasanix.screenlock.Settings;

import org.json.JSONObject;

/**
 * 发布问答广告：问题、A-D 四个选项、正确答案、每次答对获得的金币数和可回答次数，
 * 提交成功后返回 RESULT_OK（列表页据此从第1条重新加载）。
 */
public class StoreQuestionActivity extends CustomActionBarActivity implements View.OnClickListener {
    /**
     * These references are set once in onCreate and read both by the checks and by the background
     * task.
     */
    private EditText et_title, et_a, et_b, et_c, et_d, et_coin, et_count;
    private RadioGroup rg_answer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("发布问答广告");
        setContentView(R.layout.activity_store_question);
        et_title = (EditText) findViewById(R.id.et_title);
        et_a = (EditText) findViewById(R.id.et_a);
        et_b = (EditText) findViewById(R.id.et_b);
        et_c = (EditText) findViewById(R.id.et_c);
        et_d = (EditText) findViewById(R.id.et_d);
        et_coin = (EditText) findViewById(R.id.et_coin);
        et_count = (EditText) findViewById(R.id.et_count);
        rg_answer = (RadioGroup) findViewById(R.id.rg_answer);
        findViewById(R.id.btn_submit).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The checks run top to bottom and stop at the first one that fails, so each tap shows at
        // most one toast.
        if (TextUtils.isEmpty(text(et_title))) {
            Toast.makeText(this, "问题未填写", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(text(et_a)) || TextUtils.isEmpty(text(et_b))
                || TextUtils.isEmpty(text(et_c)) || TextUtils.isEmpty(text(et_d))) {
            Toast.makeText(this, "选项未填写完整", Toast.LENGTH_SHORT).show();
        } else if (answer() == null) {
            Toast.makeText(this, "请选择正确答案", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(text(et_coin)) || Integer.parseInt(text(et_coin)) == 0) {
            Toast.makeText(this, "每次获取金币数有误", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(text(et_count)) || Integer.parseInt(text(et_count)) == 0) {
            Toast.makeText(this, "可回答次数有误", Toast.LENGTH_SHORT).show();
        } else {
            // executeParallel runs the task on the parallel thread pool instead of the serial
            // default executor, so it does not queue behind other AsyncTasks.
            AsyncTaskCompat.executeParallel(new CreateQuestionTask());
        }
    }

    /**
     * Returns trimmed text, so input made only of spaces counts as empty in the checks, and the
     * surrounding spaces are not sent.
     */
    private String text(EditText et) {
        return et.getText().toString().trim();
    }

    /** 选中的正确答案 "A".."D"，未选为 null */
    private String answer() {
        // Maps the checked radio id to its letter. getCheckedRadioButtonId gives -1 when nothing
        // is checked, which falls through to default.
        switch (rg_answer.getCheckedRadioButtonId()) {
            case R.id.rb_a:
                return "A";
            case R.id.rb_b:
                return "B";
            case R.id.rb_c:
                return "C";
            case R.id.rb_d:
                return "D";
            default:
                return null;
        }
    }

    private class CreateQuestionTask extends AsyncTask<Object, Object, String> {
        private ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            // Touches outside the dialog do not close it, so the form stays covered until
            // onPostExecute dismisses it.
            pd = new ProgressDialog(StoreQuestionActivity.this);
            pd.setMessage("提交中...");
            pd.setCanceledOnTouchOutside(false);
            pd.show();
        }

        @Override
        protected String doInBackground(Object... params) {
            JSONObject jsonPost = new JSONObject();
            try {
                Settings settings = new Settings(StoreQuestionActivity.this);
                String eid = settings.getUserInfo("eid");
                // "eid" is sent only when Settings holds a non-empty value, and it is sent as an
                // int, while uid is always sent.
                if (!TextUtils.isEmpty(eid)) {
                    jsonPost.put("eid", Integer.parseInt(eid));
                }
                jsonPost.put("uid", settings.getUid());
                jsonPost.put("title", text(et_title));
                jsonPost.put("AStr", text(et_a));
                jsonPost.put("BStr", text(et_b));
                jsonPost.put("CStr", text(et_c));
                jsonPost.put("DStr", text(et_d));
                jsonPost.put("answer", answer());
                jsonPost.put("coin", Integer.parseInt(text(et_coin)));
                jsonPost.put("canAnswerCounts", Integer.parseInt(text(et_count)));
            } catch (Exception e) {
                Log.i("《CreateQuestionTask》", "doInBackground");
                e.printStackTrace();
                // If building the body fails, the task returns null without posting anything.
                return null;
            }
            return HttpUtil.postJSON("https://api.example/screensec/api/entQue/createEnterpriseQue", jsonPost);
        }

        @Override
        protected void onPostExecute(String result) {
            // The dialog is dismissed before the reply is parsed, so it closes whatever the
            // outcome.
            if (pd != null) {
                pd.dismiss();
                pd = null;
            }
            try {
                JSONObject jsonResult = new JSONObject(result);
                // "success" sets RESULT_OK and closes the form, and "failure" shows a retry toast
                // and keeps it open. Any other "result" value shows the raw reply, and a reply
                // that is not a JSON object falls into the catch.
                if ("success".equals(jsonResult.optString("result"))) {
                    Toast.makeText(StoreQuestionActivity.this, "提交成功", Toast.LENGTH_SHORT).show();
                    setResult(RESULT_OK);
                    finish();
                } else if ("failure".equals(jsonResult.optString("result"))) {
                    Toast.makeText(StoreQuestionActivity.this, "提交失败，请稍后再试", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(StoreQuestionActivity.this, result, Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                Toast.makeText(StoreQuestionActivity.this, "网速不给力呀", Toast.LENGTH_SHORT).show();
                Log.i("《CreateQuestionTask》", "onPostExecute");
                e.printStackTrace();
            }
        }
    }
}

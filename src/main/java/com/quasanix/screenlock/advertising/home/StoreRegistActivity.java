/*
 * Collects a store registration form (name, trade category, phone, city, street address, optional
 * intro and optional logo), validates it, and posts it as JSON from a background task. The trade
 * and city labels are filled from Settings values "storeTrade" and "storeCity" when a child screen
 * returns on request code 0. A photo picked from the gallery or taken with the camera is sent
 * through ClipPictureActivity and comes back on request code 1 as bytes, which become the Base64
 * logo. At most one submit task runs at a time, held in cst. A "success" reply finishes the
 * screen, and onDestroy cancels any pending task and calls delStoreInfo.
 */
package com.quasanix.screenlock.advertising.home;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.os.AsyncTaskCompat;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quasanix.screenlock.CustomActionBarActivity;
import com.quasanix.screenlock.HttpUtil;
import com.quasanix.screenlock.R;
import com.quasanix.screenlock.Settings;
import com.quasanix.screenlock.advertising.ClipPictureActivity;

import org.json.JSONObject;

public class StoreRegistActivity extends CustomActionBarActivity implements View.OnClickListener {
    /**
     * Submit task in flight, or null; while non-null, further taps on the submit button do nothing
     * until onPostExecute or onDestroy clears it.
     */
    private CreateStoreTask cst;
    private ImageView iv;
    /**
     * Stays empty until a clipped image returns on request code 1, so a form sent without a
     * picture carries an empty logo field.
     */
    private String logo = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.store_mini);

        // Every id here must exist in store_mini, because a null from findViewById would throw on
        // setOnClickListener.
        int[] ids = {R.id.iv, R.id.tv_trade, R.id.tv_trade, R.id.tv_addr, R.id.tv_yes, R.id.tv_gallery, R.id.tv_carema, R.id.tv_cancel};
        for (int id : ids) {
            findViewById(id).setOnClickListener(this);
        }

        iv = (ImageView) findViewById(R.id.iv);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv:
                // Tapping the logo image slides in the chooser panel whose gallery, camera and
                // cancel buttons are handled below.
                showShare();
                break;
            case R.id.tv_gallery: {
                hideShare();
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setType("image/*");//相片类型
                // Gallery, camera, trade and city all share request code 0; onActivityResult tells
                // image results apart only because they come back with an Intent.
                startActivityForResult(intent, 0);
                break;
            }
            case R.id.tv_carema: {
                hideShare();
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                startActivityForResult(intent, 0);
                break;
            }
            case R.id.tv_cancel:
                hideShare();
                break;
            case R.id.tv_trade: {
                Intent intent = new Intent(this, StoreTradeSelectActivity.class);
                // Sets the action-bar title of the trade picker, which reads this extra in its
                // onCreate.
                intent.putExtra("title", "行业设置");
                startActivityForResult(intent, 0);
                break;
            }
            case R.id.tv_addr:
                startActivityForResult(new Intent(this, StoreCitySelectActivity.class), 0);
                break;
            case R.id.tv_yes: {
                // Fields are checked in on-screen order and the first failure stops the submit
                // with a toast; input is trimmed, so whitespace-only text counts as empty.
                String et_name = ((EditText) findViewById(R.id.et_name)).getText().toString().trim();
                if (TextUtils.isEmpty(et_name)) {
                    Toast.makeText(this, "公司名称不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }

                String tv_trade = ((TextView) findViewById(R.id.tv_trade)).getText().toString().trim();
                // If the label still shows its placeholder text, no trade has been picked yet.
                if (TextUtils.isEmpty(tv_trade) || "请设置".equals(tv_trade)) {
                    Toast.makeText(this, "请设置行业类别", Toast.LENGTH_SHORT).show();
                    return;
                }

                String et_tel = ((EditText) findViewById(R.id.et_tel)).getText().toString().trim();
                if (TextUtils.isEmpty(et_tel)) {
                    Toast.makeText(this, "联系电话不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }

                String tv_addr = ((TextView) findViewById(R.id.tv_addr)).getText().toString().trim();
                if (TextUtils.isEmpty(tv_addr) || "请选择市区".equals(tv_addr)) {
                    Toast.makeText(this, "请选择市区", Toast.LENGTH_SHORT).show();
                    return;
                }

                String et_addr = ((EditText) findViewById(R.id.et_addr)).getText().toString().trim();
                if (TextUtils.isEmpty(et_addr)) {
                    Toast.makeText(this, "详细地址不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }

                // The intro is optional and is sent even when empty.
                String et_intro = ((EditText) findViewById(R.id.et_intro)).getText().toString().trim();

                // Arguments go to doInBackground by position: name, tel, address, intro. The city
                // and the trade id are not passed here; the task reads them from Settings.
                if (cst == null) {
                    cst = new CreateStoreTask();
                    // executeParallel runs the task on the thread-pool executor instead of the
                    // default serial one.
                    AsyncTaskCompat.executeParallel(cst, et_name, et_tel, et_addr, et_intro);
                }
                break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        if (cst != null) {
            // The dialog is dismissed here because cancel(true) makes AsyncTask skip
            // onPostExecute, which is where it is normally dismissed.
            if (cst.pd != null) {
                cst.pd.dismiss();
                cst.pd = null;
            }
            cst.cancel(true);
            cst = null;
        }
        new Settings(this).delStoreInfo();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // If a child screen is backed out of, nothing is refreshed and no clip step starts.
        if (resultCode == Activity.RESULT_CANCELED) {
            return;
        }
        switch (requestCode) {
            case 0:
                if (resultCode == Activity.RESULT_OK) {
                    Settings settings = new Settings(this);
                    // Both labels are refreshed from Settings whichever picker returned, so a
                    // value stored earlier in this session reappears after any request-0 result.
                    if (!TextUtils.isEmpty(settings.getUserInfo("storeTrade"))) {
                        ((TextView) findViewById(R.id.tv_trade)).setText(settings.getUserInfo("storeTrade"));
                    }
                    if (!TextUtils.isEmpty(settings.getUserInfo("storeCity"))) {
                        ((TextView) findViewById(R.id.tv_addr)).setText(settings.getUserInfo("storeCity"));
                    }

                    // The trade picker sets RESULT_OK with no Intent, so only results that return
                    // an Intent reach the clip step.
                    if (data != null) {
                        // setClass retargets the returned Intent and keeps its data URI and
                        // extras, so ClipPictureActivity receives the chosen image as-is.
                        data.setClass(this, ClipPictureActivity.class);
                        startActivityForResult(data, 1);
                    }
                }
                break;

            case 1:
                byte[] bis = data.getByteArrayExtra("bitmap");
                try {
                    // Base64.DEFAULT wraps its output with line breaks, and the logo is uploaded
                    // in that form.
                    logo = Base64.encodeToString(bis, Base64.DEFAULT);//转化为String对象
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The same bytes are decoded again for the on-screen preview.
                Bitmap bitmap = BitmapFactory.decodeByteArray(bis, 0, bis.length);//转化为Bitmap
                iv.setImageBitmap(bitmap);
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Fades the background out and, over the same 500 ms, fades the panel with id c while sliding
     * it down by half its own height.
     */
    private void hideShare() {
        // 背景
        AlphaAnimation fadeAnimation = new AlphaAnimation(1, 0);
        fadeAnimation.setDuration(500);
        fadeAnimation.setFillAfter(true);
        View backgroundView = findViewById(android.R.id.background);
        backgroundView.startAnimation(fadeAnimation);
        backgroundView.setVisibility(View.GONE);
        // 前景
        AnimationSet set = new AnimationSet(false);
        set.addAnimation(fadeAnimation);
        TranslateAnimation transAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.RELATIVE_TO_SELF, 0.5f);
        transAnimation.setDuration(500);
        set.addAnimation(transAnimation);
        View view = findViewById(R.id.c);
        view.startAnimation(set);
        view.setVisibility(View.GONE);
        // Once hidden, the background no longer consumes touches.
        backgroundView.setClickable(false);
    }

    private void showShare() {
        // 背景
        AlphaAnimation fadeAnimation = new AlphaAnimation(0, 1);
        fadeAnimation.setDuration(500);
        fadeAnimation.setFillAfter(true);
        View backgroundView = findViewById(android.R.id.background);
        backgroundView.startAnimation(fadeAnimation);
        backgroundView.setVisibility(View.VISIBLE);
        // While the panel is shown, the clickable background consumes the touches that land on it.
        backgroundView.setClickable(true);
        // 前景
        AnimationSet set = new AnimationSet(false);
        set.addAnimation(fadeAnimation);
        // Mirror of hideShare: the panel starts half its height lower and slides up to its resting
        // place.
        TranslateAnimation transAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.RELATIVE_TO_SELF, 0.5f,
                TranslateAnimation.RELATIVE_TO_SELF, 0);
        transAnimation.setDuration(500);
        set.addAnimation(transAnimation);
        View view = findViewById(R.id.c);
        view.startAnimation(set);
        view.setVisibility(View.VISIBLE);
    }


    private class CreateStoreTask extends AsyncTask<String, Object, String> {
        /**
         * Lives from onPreExecute until onPostExecute; onDestroy may dismiss it and set it to null
         * first, which is why onPostExecute checks for null.
         */
        private ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            pd = new ProgressDialog(StoreRegistActivity.this);
            pd.setMessage("申请提交中...");
            pd.setCanceledOnTouchOutside(false);
            pd.show();
        }

        @Override
        protected String doInBackground(String... params) {
            JSONObject jsonPost = new JSONObject();
            try {
                Settings settings = new Settings(StoreRegistActivity.this);
                jsonPost.put("uid", settings.getUid());
                jsonPost.put("enterpriseName", params[0]);
                // The trade id is written by StoreTradeSelectAdapter when a trade is tapped; it is
                // sent as a number and left out when absent. A non-numeric value makes parseInt
                // throw, the catch below returns null, and the user sees the connection-failure
                // toast.
                String iid = settings.getUserInfo("iid");
                if(!TextUtils.isEmpty(iid)) {
                	jsonPost.put("iid", Integer.parseInt(iid));
                }
                jsonPost.put("tel", params[1]);
                // The city comes from Settings rather than from the tv_addr label.
                jsonPost.put("city", settings.getUserInfo("storeCity"));
                jsonPost.put("address", params[2]);
                if(params[3]!=null) {
                	jsonPost.put("intro", params[3]);
                }else{
                	jsonPost.put("intro", "");
                }
            
                
                // The fields this form does not collect are sent as empty strings.
                jsonPost.put("banner", "");
                // Reads the outer logo field at send time, so an image clipped after submit has
                // started is not included.
                jsonPost.put("logo", logo);
                jsonPost.put("qualification", "");
                jsonPost.put("commitment", "");
                jsonPost.put("workenvironmental", "");
                jsonPost.put("ciids", "");
            } catch (Exception e) {
                Log.i("《CreateStoreTask》", "doInBackground");
                e.printStackTrace();
                return null;
            }

            return HttpUtil.postJSON("https://www.store-service.example/mqscreensec/api/enterprise/createEnterprise", jsonPost);
        }

        @Override
        protected void onPostExecute(String result) {
        	if(pd!=null) {
        		pd.dismiss();
        		pd = null;
        	}
            // Outcomes: null gives the connection toast; "success" closes the screen; "failure"
            // gives one toast; any other result value shows the raw response; JSON that cannot be
            // parsed gives another toast.
            if (result == null) {
                Toast.makeText(StoreRegistActivity.this, "连接服务器失败，错误码CreateStoreTask01", Toast.LENGTH_SHORT).show();
            } else {
                try {
                    JSONObject jsonResult = new JSONObject(result);
                    if ("success".equals(jsonResult.optString("result"))) {
                        // Finishing runs onDestroy, which clears the stored store info.
                        finish();
                    } else if ("failure".equals(jsonResult.optString("result"))) {
                        Toast.makeText(StoreRegistActivity.this, "网速不给力呀，错误码UserMsgTask02", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(StoreRegistActivity.this, result, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(StoreRegistActivity.this, "网速不给力呀，错误码UserMsgTask03", Toast.LENGTH_SHORT).show();
                    Log.i("《CreateStoreTask》", "onPostExecute");
                    e.printStackTrace();
                }
            }
            // Clearing cst lets the user submit again after a failed attempt.
            cst = null;

        }

    }

}

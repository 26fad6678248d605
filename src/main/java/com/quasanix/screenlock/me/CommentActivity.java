/*
 * Lets the user write a short comment and post it to the server for a target whose type and ID
 * come from the launching intent. Typing updates a remaining-character counter. Tapping send
 * starts a task that shows a progress dialog, posts the text with the user ID, and closes the
 * screen on success.
 */
package com.quasanix.screenlock.me;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.os.AsyncTaskCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.quasanix.screenlock.CustomActionBarActivity;
import com.quasanix.screenlock.HttpUtil;
import com.quasanix.screenlock.R;
import com.quasanix.screenlock.Settings;

import org.json.JSONObject;

public class CommentActivity extends CustomActionBarActivity implements View.OnClickListener, TextWatcher {

	/**
	 * {@link CommentActivity}进行使用<br/>
	 * 启动{@link CommentActivity}进行评论时，评论的类型
	 */
	public static final String TYPE = "type";

	/**
	 * {@link CommentActivity}进行使用<br/>
	 * 启动{@link CommentActivity}进行评论时，评论的目标ID
	 */
	public static final String ID = "id";
	private TextView tv_2;
	private EditText et;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comment);
		tv_2 = (TextView) findViewById(R.id.tv_2);
		et = (EditText) findViewById(R.id.content);
		et.addTextChangedListener(this);
		findViewById(R.id.send).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		final EditText content = (EditText) findViewById(R.id.content);
		String comment = content.getText().toString().trim();
		// Whitespace-only input trims to nothing and is rejected with a prompt instead of being
		// sent.
		if (comment.length() > 0) {
			AsyncTaskCompat.executeParallel(new CommentTask(), comment);
		} else {
			Toast.makeText(this, "请输入评论", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Shows how many of 50 characters remain, so 12 typed characters gives 38; the count goes
		// below zero if more is typed, since nothing here limits the input.
		tv_2.setText(String.valueOf(50 - s.length()));
	}

	private class CommentTask extends AsyncTask<String, Object, String> implements DialogInterface.OnCancelListener {

		Context context = CommentActivity.this;
		ProgressDialog dialog;

		@Override
		protected void onPreExecute() {
			dialog = ProgressDialog.show(context, null, null);
			// If the dialog is cancelled, the listener cancels the task, and AsyncTask then skips
			// onPostExecute, so the screen stays open.
			dialog.setOnCancelListener(this);
		}

		@Override
		protected String doInBackground(String... params) {
			JSONObject jsonPost = new JSONObject();
			String json = null;
			Intent intent = getIntent();
			try {
				jsonPost.put("content", params[0]);
				jsonPost.put("title", "");
				// Missing extras are sent as -1; star is fixed at 5 and the title is empty, so
				// only the text comes from the user.
				jsonPost.put("type", intent.getIntExtra(TYPE, -1));
				jsonPost.put("uid", new Settings(context).getUid());
				jsonPost.put("star", 5);
				jsonPost.put("id", intent.getIntExtra(ID, -1));
				json = HttpUtil.postJSON("https://www.lockscreen.example/mqscreensec/api/comment/createComment", jsonPost);
			} catch (Exception e) {
				Log.i("CommentTask", "doInBackground");
				e.printStackTrace();
			}
			return json;
		}

		@Override
		protected void onPostExecute(String result) {
			if (dialog != null) {
				dialog.dismiss();
			}
			// Null means the request failed or building the request body threw an exception.
			if (result == null) {
				Toast.makeText(CommentActivity.this, "网速不给力呀", Toast.LENGTH_SHORT).show();
				return;
			}
			try {
				JSONObject jsonResult = new JSONObject(result);
				// Only a success result closes the screen; any other result or an unparseable
				// reply falls through to the generic failure message.
				if ("success".equals(jsonResult.optString("result"))) {
					Toast.makeText(context, "评论成功", Toast.LENGTH_SHORT).show();
					finish();
					return;
				}
			} catch (Exception e) {
				Log.i("CommentTask", "onPostExecute");
				e.printStackTrace();
			}
			Toast.makeText(context, 
					R.string.http_fail, Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onCancel(DialogInterface dialog) {
			cancel(true);
		}
	}

}

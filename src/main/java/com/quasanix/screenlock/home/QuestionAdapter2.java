/*
 * Shows a list with a header view at position 0 and one row of picture and name per product. When
 * a question is set, a quiz footer is the last row. setData stores the rows and question and
 * starts a Timer whose label is the footer's time view; the four answer buttons send an answer
 * only once that label is hidden. AnswerTask posts the chosen letter to the server, and the reply
 * opens an AnswerDialog that either finishes the activity with a result intent or restarts the
 * countdown for a retry.
 */
package com.quasanix.screenlock.home;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.v4.os.AsyncTaskCompat;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quasanix.screenlock.HttpUtil;
import com.quasanix.screenlock.R;
import com.quasanix.screenlock.Settings;
import com.obvalix.imageloader.ImageLoader;

import java.util.ArrayList;

import org.json.JSONObject;

public class QuestionAdapter2 extends RecyclerView.Adapter<QuestionAdapter2.ViewHolder> implements View.OnClickListener {
	private Question question;
	/**
	 * Static, so every instance of this adapter shares the one list and the latest setData call
	 * wins.
	 */
	private static ArrayList<ProductBean> mValues;
	private View headerView;
	private ImageLoader loader;
	private int qid;
	private Activity activity;
	private int eid;
	/**
	 * Countdown shared by setData, the footer, the answer buttons and the retry button; it stays
	 * null until setData gets a non-null question.
	 */
	private Timer timeTask;
	/**
	 * Written from a success reply before the success dialog is built, since that dialog's
	 * constructor reads it.
	 */
	private int coin;

	public QuestionAdapter2(int qid, Activity activity, View headerView, int eid) {
		this.qid = qid;
		this.eid = eid;
		this.activity = activity;
		this.headerView = headerView;
		this.loader = ImageLoader.getInstance().init(activity);
	}

	public void setData(String shopName, String shopPic, ArrayList<ProductBean> values, Question question) {
		QuestionAdapter2.mValues = values;
		this.question = question;
		if (question != null) {
			// Starts the countdown at once. Until the footer is created the label is null, so
			// early ticks only count down; a reload keeps the label of the footer already made.
			// The Handler binds to the calling thread's looper.
			TextView time = timeTask == null ? null : timeTask.time;
			timeTask = new Timer();
			timeTask.setTime(time);
			timeTask.run();
		}
	}

	@Override
	public int getItemCount() {
		// Header plus products, plus a footer when a question exists; for example 3 products and a
		// question give 5 rows.
		return (mValues == null ? 0 : mValues.size()) + (question == null ? 1 : 2);
	}

	@Override
	public int getItemViewType(int position) {
		// With 3 products and a question, position 0 is the header, positions 1 to 3 are products
		// and 4 is the footer; without a question every position after 0 is a product.
		return position == 0 ? 0 : (question == null || position != getItemCount() - 1) ? 1 : 2;
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		ViewHolder holder;
		switch (viewType) {
			case 0:
				return new ViewHolder(headerView, viewType);
			case 1:
				View view = View.inflate(parent.getContext(), R.layout.li_activity_question2, null);
				holder = new ViewHolder(view, viewType);
				holder.img = (ImageView) view.findViewById(R.id.img);
				holder.title = (TextView) view.findViewById(R.id.title);
				holder.setIsRecyclable(true);
				break;
			case 2:
			default:
				view = View.inflate(parent.getContext(), R.layout.footer_activity_question, null);
				view.findViewById(R.id.a).setOnClickListener(this);
				view.findViewById(R.id.b).setOnClickListener(this);
				view.findViewById(R.id.c).setOnClickListener(this);
				view.findViewById(R.id.d).setOnClickListener(this);
				TextView time = (TextView) view.findViewById(R.id.time);
				// A footer built after the countdown ended sees timeDelay 0 and gets a hidden
				// label, so the answers work at once; either way the label goes to the timer so
				// later ticks update it.
				if (timeTask.timeDelay > 0) {
					time.setVisibility(View.VISIBLE);
					timeTask.setTime(time);
				} else {
					time.setVisibility(View.GONE);
					timeTask.setTime(time);
				}
				holder = new ViewHolder(view, viewType);
				break;
		}
		return holder;
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		switch (holder.getItemViewType()) {
			case 0:
				return;
			case 1:
				// The header takes position 0, so position 1 maps to the first product.
				ProductBean bean = mValues.get(position - 1);
				loader.get(bean.pic, holder.img);
				holder.title.setText(bean.name);
				break;
			case 2:
			default:
				if (question == null) {
					return;
				}
				((TextView) holder.itemView.findViewById(R.id.title)).setText(question.title);
				((TextView) holder.itemView.findViewById(R.id.a)).setText(question.a);
				((TextView) holder.itemView.findViewById(R.id.b)).setText(question.b);
				((TextView) holder.itemView.findViewById(R.id.c)).setText(question.c);
				((TextView) holder.itemView.findViewById(R.id.d)).setText(question.d);
				((TextView) holder.itemView.findViewById(R.id.time)).setText(timeTask.timeDelay + "秒后开始答题");
				break;
		}
	}

	/**
	 * Starts at 6 and reposts itself on its Handler every second. The label shows each count and
	 * is hidden at 0, which unlocks the answer buttons.
	 */
	private class Timer implements Runnable {
		private TextView time;
		private int timeDelay;
		private Handler handler;

		public Timer() {
			timeDelay = 6;
			handler = new Handler();
		}

		public void setTime(TextView time) {
			this.time = time;
		}

		/**
		 * From 6 the label reads 6, 5, ..., 0 over about six seconds and is then hidden. Reaching
		 * 0 with no label hides nothing, which is why onCreateViewHolder hides the label of a
		 * footer built later.
		 */
		@Override
		public void run() {
			if (time != null) {
				time.setText(timeDelay + "秒后开始答题");
			}
			if (timeDelay > 0) {
				handler.postDelayed(this, 1000);
				timeDelay--;
			} else if (time != null) {
				time.setVisibility(View.GONE);
			}
		}
	}

	public static class ProductBean {
		public String pic, name;
	}

	public static class Question {
		public String title, a, b, c, d;
		public int state;
	}

	/**
	 * This holder registers no click listener on its row.
	 */
	public static class ViewHolder extends RecyclerView.ViewHolder {
		public ImageView img;
		public TextView title;

		public ViewHolder(View v, int viewType) {
			super(v);
			setIsRecyclable(true);
		}
	}

	@Override
	public void onClick(View v) {
		// Taps count only after the label is hidden, that is, once the countdown is over; reading
		// timeTask.time relies on the footer having been created, which holds because these
		// buttons live in it.
		if (timeTask.time.getVisibility() == View.GONE) {
			switch (v.getId()) {
				case R.id.a:
					AsyncTaskCompat.executeParallel(new AnswerTask("A"));
					break;
				case R.id.b:
					AsyncTaskCompat.executeParallel(new AnswerTask("B"));
					break;
				case R.id.c:
					AsyncTaskCompat.executeParallel(new AnswerTask("C"));
					break;
				case R.id.d:
					AsyncTaskCompat.executeParallel(new AnswerTask("D"));
					break;
			}
		}
	}

	private class AnswerTask extends AsyncTask<Object, Object, String> {
		private String choose;

		public AnswerTask(String choose) {
			this.choose = choose;
		}

		/**
		 * Sends the chosen letter, qid and the user id from Settings as JSON; a failure while
		 * building the request returns null.
		 */
		@Override
		protected String doInBackground(Object... object) {
			JSONObject jsonPost = new JSONObject();
			try {
				jsonPost.put("choose", choose);
				jsonPost.put("qid", qid);
				jsonPost.put("uid", new Settings(activity).getUid());
			} catch (Exception e) {
				Log.i("《AnswerTask》", "doInBackground");
				e.printStackTrace();
				return null;
			}
			return HttpUtil.postJSON("https://www.quizshop.example/screensec/api/entQue/answerQuestion", jsonPost);
		}

		/**
		 * A null or unparsable reply shows a network toast; results other than "success" and
		 * "wrongAnswer" show nothing.
		 */
		@Override
		protected void onPostExecute(String result) {
			if (result == null) {
				Toast.makeText(activity, "网速不给力呀", Toast.LENGTH_SHORT).show();
			} else {
				try {
					JSONObject jsonResult = new JSONObject(result);
					AnswerDialog ad = null;
					if ("success".equals(jsonResult.optString("result"))) {
						coin = jsonResult.optInt("coin");
						ad = new AnswerDialog(R.layout.question_good);
					} else if ("wrongAnswer".equals(jsonResult.optString("result"))) {
						ad = new AnswerDialog(R.layout.question_bad);
					}
					if (ad != null) {
						ad.show();
					}
				} catch (Exception e) {
					Toast.makeText(activity, "网速不给力呀", Toast.LENGTH_SHORT).show();
					Log.i("《AnswerTask》", "onPostExecute");
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * The success layout shows the coins won, and the wrong-answer layout offers a retry or moving
	 * on; any other layout id leaves the dialog empty.
	 */
	private class AnswerDialog extends Dialog implements View.OnClickListener {

		public AnswerDialog(int resource) {
			super(activity, android.R.style.Theme_Dialog);
			View view = null;
			switch (resource) {
				case R.layout.question_good:
					view = View.inflate(activity, R.layout.question_good, null);
					((TextView) view.findViewById(R.id.updateMsg)).setText("答对了噢，+" + coin + "银元");
					view.findViewById(R.id.question_complete).setOnClickListener(this);
					break;
				case R.layout.question_bad:
					view = View.inflate(activity, R.layout.question_bad, null);
					view.findViewById(R.id.btn_exchange_yes).setOnClickListener(this);
					view.findViewById(R.id.btn_exchange_next).setOnClickListener(this);
					break;
			}
			if (view != null) {
				setContentView(view);
				getWindow().setBackgroundDrawableResource(android.R.color.transparent);
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.width = activity.getResources().getDimensionPixelSize(R.dimen.tips_width);
				getWindow().setAttributes(lp);
				setCanceledOnTouchOutside(false);
			}
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			switch (v.getId()) {
				case R.id.question_complete:
					intent.putExtra("state", 1);
					// falls through: a completed question also returns the result and finishes
				case R.id.btn_exchange_next:
					// Both finishing paths send the header's favourite checkbox and eid back with
					// RESULT_OK; only the completed path adds state 1.
					intent.putExtra("fav", ((CompoundButton) headerView.findViewById(R.id.store_favorites)).isChecked());
					intent.putExtra("eid", eid);
					activity.setResult(Activity.RESULT_OK, intent);
					activity.finish();
					break;
				// Retry sets the count to 5 and shows the label, which locks the answers again,
				// then restarts the ticks.
				case R.id.btn_exchange_yes:
					timeTask.timeDelay = 5;
					if (timeTask.timeDelay > 0) {
						timeTask.time.setVisibility(View.VISIBLE);
						timeTask.setTime(timeTask.time);
					} else {
						timeTask.time.setVisibility(View.GONE);
					}
					timeTask.run();
					break;
			}
			// Every button closes the dialog after its action.
			dismiss();
		}
	}
}

/*
 * Shows a grid of products with a header view at position 0 and, when a question is set, a quiz
 * footer as the last row. setData stores the products and question and starts a Timer whose
 * countdown label is the footer's time view. The four answer buttons send an answer only once that
 * label is hidden. AnswerTask posts the answer, and its reply opens an AnswerDialog that either
 * finishes the activity with a result intent or restarts the countdown for another try. Tapping a
 * product row opens a coupon or product detail screen chosen by its type.
 */
package com.quasanix.screenlock.home;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.v4.os.AsyncTaskCompat;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quasanix.screenlock.HttpUtil;
import com.quasanix.screenlock.R;
import com.quasanix.screenlock.Settings;
import com.quasanix.screenlock.exchange.CouponDetailActivity2;
import com.quasanix.screenlock.exchange.ProductDetailActivity;
import com.obvalix.imageloader.ImageLoader;

import java.util.ArrayList;

import org.json.JSONObject;

public class QuestionAdapter extends RecyclerView.Adapter<QuestionAdapter.ViewHolder> implements View.OnClickListener {
	private Question question;
	/**
	 * Static so the static ViewHolder can read it in its click handler; every instance of this
	 * adapter shares the one list, so the latest setData call wins.
	 */
	private static ArrayList<ProductBean> mValues;
	private View headerView;
	private ImageLoader loader;
	/**
	 * Question id sent to the server with each answer.
	 */
	private int qid;
	private Activity activity;
	/**
	 * Returned to the calling activity as the "eid" extra when the dialog finishes it.
	 */
	private int eid;
	/**
	 * Countdown shared by setData, the footer, the answer buttons and the retry button; it stays
	 * null until setData gets a non-null question.
	 */
	private Timer timeTask;
	/**
	 * Set from the server reply before the success dialog is built, since that dialog's
	 * constructor reads it for its message.
	 */
	private int coin;

	public QuestionAdapter(int qid, Activity activity, View headerView, int eid) {
		this.qid = qid;
		this.eid = eid;
		this.activity = activity;
		this.headerView = headerView;
		this.loader = ImageLoader.getInstance().init(activity);
	}

	public void setData(String shopName, String shopPic, ArrayList<ProductBean> values, Question question) {
		QuestionAdapter.mValues = values;
		this.question = question;
		if (question != null) {
			// Starts the countdown at once. Until the footer is created the label is null, so
			// early ticks only count down; a reload keeps the label of the footer already made.
			// The Handler binds to the calling thread's looper, so this must run on the main thread.
			TextView time = timeTask == null ? null : timeTask.time;
			timeTask = new Timer();
			timeTask.setTime(time);
			timeTask.run();
		}
	}

	@Override
	public int getItemCount() {
		// One header row plus the products, plus one footer row when a question exists; for
		// example 4 products and a question give 6 rows.
		return (mValues == null ? 0 : mValues.size()) + (question == null ? 1 : 2);
	}

	@Override
	public int getItemViewType(int position) {
		// Type 0 is the header; type 2 is the last row, and only when a question exists; all other
		// rows are 1. With 4 products and a question, positions 1 to 4 are products and 5 is the
		// footer.
		return position == 0 ? 0 : (question == null || position != getItemCount() - 1) ? 1 : 2;
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		ViewHolder holder;
		switch (viewType) {
			case 0:
				return new ViewHolder(headerView, viewType);
			case 1:
				View view = View.inflate(parent.getContext(), R.layout.li_activity_question, null);
				holder = new ViewHolder(view, viewType);
				holder.img = (ImageView) view.findViewById(R.id.img);
				holder.title = (TextView) view.findViewById(R.id.title);
				holder.price = (TextView) view.findViewById(R.id.price);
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
				// Type 2 exists only with a question, so timeTask is set here. A footer built
				// after the countdown ended sees timeDelay 0, so its label starts hidden and the
				// answers work at once; either way the label goes to the timer so later ticks
				// update it.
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
				// Builds two lines, amount and coins, tinting each value with its unit in the same
				// red.
				SpannableStringBuilder sb = new SpannableStringBuilder();
				sb.append("金额：");
				int start = sb.length();
				sb.append(bean.money).append("元");
				int end = sb.length();
				sb.setSpan(new ForegroundColorSpan(0xfff84e4e), start, end, 0);
				sb.append("\n银元：");
				start = sb.length();
				sb.append(bean.coin).append("个");
				end = sb.length();
				sb.setSpan(new ForegroundColorSpan(0xfff84e4e), start, end, 0);
				holder.price.setText(sb);
				RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				Resources res = holder.itemView.getResources();
				int h = res.getDimensionPixelSize(R.dimen.question_margin_horizontal);
				// Odd positions form the left column and even the right; the outer edge gets the
				// full margin h and the inner edge h/2, so the two halves meet as a gap of h.
				if (position % 2 == 1) {
					lp.leftMargin = h;
					lp.rightMargin = h / 2;
				} else {
					lp.leftMargin = h / 2;
					lp.rightMargin = h;
				}
				int v = res.getDimensionPixelSize(R.dimen.question_margin_vertical);
				lp.topMargin = v;
				lp.bottomMargin = v;
				// Square image sized so two columns and three gaps of h fill the screen width; for
				// example width 1080 and h 30 give (1080 - 90) / 2 = 495 pixels.
				int imgh = (res.getDisplayMetrics().widthPixels - h * 3) / 2;
				holder.img.setLayoutParams(new RelativeLayout.LayoutParams(imgh, imgh));
				holder.itemView.setLayoutParams(lp);
				break;
			case 2:
			default:
				// Fills in the question, its four options and the current count; once the timer
				// holds this label, each tick rewrites the count text.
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
	 * Counts down from 6 by reposting itself on its Handler every second and writes the remaining
	 * seconds into the label. At 0 it hides the label, and that hidden state is what unlocks the
	 * answer buttons.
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
		 * Each call shows the count and, while it is above 0, schedules the next call and
		 * decrements. From 6 the label reads 6, 5, ..., 0 over about six seconds and is then
		 * hidden. Reaching 0 with no label hides nothing, so onCreateViewHolder hides a footer
		 * built after that.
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

	/**
	 * One product row; type picks the detail screen on tap, and money and coin are shown as text.
	 */
	public static class ProductBean {
		public int id, type;
		public String pic, name, money, coin;
	}

	public static class Question {
		public String title, a, b, c, d;
		public int state;
	}

	/**
	 * Holds the product row views; every holder, including the header and footer, listens for taps
	 * on its whole row.
	 */
	public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
		public ImageView img;
		public TextView title, price;

		public ViewHolder(View v, int viewType) {
			super(v);
			setIsRecyclable(true);
			v.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			// Only product positions, 1 to the list size, open a detail screen; taps on the header
			// and footer do nothing here.
			if (getAdapterPosition() > 0 && getAdapterPosition() <= mValues.size()) {
				Intent intent = null;
				// Type 15 opens the coupon screen with the id as "vid", and type 16 opens the
				// product screen with it as "pid"; both also get the name as "title".
				switch (mValues.get(getAdapterPosition() - 1).type) {
					case 15:
						intent = new Intent(v.getContext(), CouponDetailActivity2.class);
						intent.putExtra("vid", mValues.get(getAdapterPosition() - 1).id);
						break;
					case 16:
						intent = new Intent(v.getContext(), ProductDetailActivity.class);
						intent.putExtra("pid", mValues.get(getAdapterPosition() - 1).id);
						break;
				}
				intent.putExtra("title", mValues.get(getAdapterPosition() - 1).name);
				v.getContext().startActivity(intent);
			}
		}
	}

	@Override
	public void onClick(View v) {
		// A hidden label means the countdown is over; while the label shows, taps are ignored.
		// Reading timeTask.time relies on the footer having been created, which holds because
		// these buttons live in it.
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

	/**
	 * Sends the chosen letter with qid and the user id from Settings as JSON, then turns the reply
	 * into a dialog on the main thread.
	 */
	private class AnswerTask extends AsyncTask<Object, Object, String> {
		private String choose;

		public AnswerTask(String choose) {
			this.choose = choose;
		}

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
		 * A null reply, from a failed post or a failure building the request, shows a network
		 * toast, and so does unparsable JSON; a result other than "success" or "wrongAnswer" shows
		 * nothing.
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
	 * Result dialog built from one of two layouts: the success layout shows the coins won, and the
	 * wrong-answer layout offers a retry or moving on.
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
			// Any other layout id leaves the dialog empty and unstyled.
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
					// Both finishing paths report the header's favourite checkbox and eid to the
					// caller with RESULT_OK; only the completed path adds state 1.
					intent.putExtra("fav", ((CompoundButton) headerView.findViewById(R.id.store_favorites)).isChecked());
					intent.putExtra("eid", eid);
					activity.setResult(Activity.RESULT_OK, intent);
					activity.finish();
					break;
				// Retry sets the count to 5 and shows the label again, which locks the answer
				// buttons, then restarts the ticks so the label counts 5 down to 0 before hiding.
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

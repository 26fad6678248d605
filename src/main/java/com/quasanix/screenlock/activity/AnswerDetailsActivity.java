/*
 * Shows the earnings detail for one question, whose id arrives as the "qid" intent extra (0 when
 * absent). onCreate sets up a list with an image header, shows a progress dialog, starts loadList,
 * and builds a result dialog that answerQuestion reuses. loadList fills the header image and rows
 * from the server. When the question is still unanswered, it also adds a footer with the question
 * and four options. Tapping an option calls answerQuestion, which submits the letter and shows the
 * outcome through showDialog; one progress dialog instance serves both loading and submitting.
 */
package com.quasanix.screenlock.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.quasanix.screenlock.R;
import com.quasanix.screenlock.adapter.AnswerDetailsAdapter;
import com.quasanix.screenlock.bean.AnswerDetails;
import com.quasanix.screenlock.bean.AnswerDetailsList;
import com.quasanix.screenlock.server.ServerCallbackListener;
import com.quasanix.screenlock.util.Settings;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class AnswerDetailsActivity extends BaseActivity implements View.OnClickListener {

    private Settings settings;
    // 列表
    private ListView mListView;
    // 列表数据
    private List<AnswerDetails> mList = new ArrayList<>();
    // 列表适配器
    private AnswerDetailsAdapter mAnswerDetailsAdapter;
    // 广告位
    private SimpleDraweeView mAdIv;
    // 问答选项
    private View mQuestionOption;
    // 问题标题，选项A、B、C、D
    private TextView mQuestionTv, mOptionATv, mOptionBTv, mOptionCTv, mOptionDTv;
    //进度框
    private ProgressDialog pd;
    //获得几元
    private TextView mGetCoinTv;
    //恭喜您回答正确
    private TextView mPromptTv;
    //您的智商超越了百分之多少的人
    private TextView mSurpassRatioTv;
    //确定
    private TextView mConfirmTv;
    private Dialog mResultDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_answer_details);
        settings = new Settings(context);
        findViewById(R.id.iv_back).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_title)).setText("赚取详情");

        mListView = (ListView) findViewById(R.id.listView);

        // The ad image is built in code and added as a header before setAdapter, which older
        // ListView versions require. An aspect ratio of 2.96 makes its height width / 2.96, e.g.
        // about 365 px on a 1080 px wide list.
        mAdIv = new SimpleDraweeView(context);
        mAdIv.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mAdIv.setAspectRatio(2.96f);
        mListView.addHeaderView(mAdIv);

        mAnswerDetailsAdapter = new AnswerDetailsAdapter(this, mList);
        mListView.setAdapter(mAnswerDetailsAdapter);

        // A tap outside does not close this dialog, so it stays up for the first load; both
        // callbacks of loadList dismiss it.
        pd = new ProgressDialog(this);
        pd.setMessage("加载中...");
        pd.setCanceledOnTouchOutside(false);
        pd.show();

        loadList();

        // Built once and reused for every answer; showDialog only swaps texts, icons and
        // visibility on these views.
        View resultDialogView = getLayoutInflater().inflate(R.layout.dialog_answer_result, null);
        mGetCoinTv = (TextView) resultDialogView.findViewById(R.id.tv_get_coin);
        mPromptTv = (TextView) resultDialogView.findViewById(R.id.tv_prompt);
        mSurpassRatioTv = (TextView) resultDialogView.findViewById(R.id.tv_surpass_ratio);
        mConfirmTv = (TextView) resultDialogView.findViewById(R.id.tv_confirm);
        mConfirmTv.setOnClickListener(this);

        mResultDialog = new Dialog(this);
        mResultDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mResultDialog.setContentView(resultDialogView);
        Window dialogWindow = mResultDialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // Aims for a dialog 40dp narrower than the screen: 1080 px at density 3 gives 1080 - 120 =
        // 960 px.
        lp.width = (int) (application.getDisplayMetrics().widthPixels - 40 * application.getDisplayMetrics().density);
    }

    private void loadList() {
        serverImpl.answerDetails(settings.getUid(), getIntent().getIntExtra("qid", 0), new ServerCallbackListener<AnswerDetailsList>() {
            @Override
            public void onSuccess(AnswerDetailsList data) {
                mAdIv.setImageURI(Uri.parse(data.getEntQuestionsPic()));

                // Only state 0 builds the options footer. For any other state the option views
                // stay null, and nothing can reach answerQuestion because its only callers are
                // taps on that footer.
                switch (data.getAnswerState()) {
                    case 0: // 0:未回答问题
                        mQuestionOption = getLayoutInflater().inflate(R.layout.footer_question_option, null);
                        mQuestionTv = (TextView) mQuestionOption.findViewById(R.id.tv_question);
                        mOptionATv = (TextView) mQuestionOption.findViewById(R.id.tv_optionA);
                        mOptionBTv = (TextView) mQuestionOption.findViewById(R.id.tv_optionB);
                        mOptionCTv = (TextView) mQuestionOption.findViewById(R.id.tv_optionC);
                        mOptionDTv = (TextView) mQuestionOption.findViewById(R.id.tv_optionD);
                        mOptionATv.setOnClickListener(AnswerDetailsActivity.this);
                        mOptionBTv.setOnClickListener(AnswerDetailsActivity.this);
                        mOptionCTv.setOnClickListener(AnswerDetailsActivity.this);
                        mOptionDTv.setOnClickListener(AnswerDetailsActivity.this);
                        mQuestionTv.setText(data.getTitle());
                        mOptionATv.setText(data.getAStr());
                        mOptionBTv.setText(data.getBStr());
                        mOptionCTv.setText(data.getCStr());
                        mOptionDTv.setText(data.getDStr());
                        mListView.addFooterView(mQuestionOption);
                        break;
                }

                // Rows are appended rather than replaced, since loadList runs once per activity.
                mList.addAll(data.getPtListJson());
                mAnswerDetailsAdapter.notifyDataSetChanged();

                pd.dismiss();
            }

            @Override
            public void onFailure(String message) {
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                pd.dismiss();
            }
        });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_optionA:
                answerQuestion("A");
                break;
            case R.id.tv_optionB:
                answerQuestion("B");
                break;
            case R.id.tv_optionC:
                answerQuestion("C");
                break;
            case R.id.tv_optionD:
                answerQuestion("D");
                break;
            case R.id.tv_confirm:
                mResultDialog.dismiss();
                break;
            default:
                break;
        }
    }

    /**
     * All four options are made unclickable first so a second tap cannot send another answer while
     * one is pending. Both callbacks turn them back on.
     */
    private void answerQuestion(String select) {
        mOptionATv.setClickable(false);
        mOptionBTv.setClickable(false);
        mOptionCTv.setClickable(false);
        mOptionDTv.setClickable(false);

        pd.setMessage("提交中...");
        pd.show();

        serverImpl.answerQuestion(settings.getUid(), getIntent().getIntExtra("qid", 0), select, new ServerCallbackListener<AnswerDetailsList>() {
            @Override
            public void onSuccess(AnswerDetailsList data) {
                // On "success" the footer is removed so the question cannot be answered again,
                // while "wrongAnswer" leaves it in place for another try. Any other result shows
                // no dialog and only re-enables the options.
                if ("success".equals(data.getResult())) {
                    showDialog(true, data.getCoin());
                    mListView.removeFooterView(mQuestionOption);
                } else if ("wrongAnswer".equals(data.getResult())) {
                    showDialog(false, 0);
                }

                mOptionATv.setClickable(true);
                mOptionBTv.setClickable(true);
                mOptionCTv.setClickable(true);
                mOptionDTv.setClickable(true);

                pd.dismiss();
            }

            @Override
            public void onFailure(String message) {
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                mOptionATv.setClickable(true);
                mOptionBTv.setClickable(true);
                mOptionCTv.setClickable(true);
                mOptionDTv.setClickable(true);

                pd.dismiss();
            }
        });
    }


    /**
     * flag selects the correct or the wrong layout of the shared dialog; coin is only shown in the
     * correct case.
     */
    private void showDialog(boolean flag, int coin) {
        if (flag) {
            StringBuffer sb = new StringBuffer();
            sb.append("恭喜您回答正确").append("\n").append("奖励").append(coin).append("银元");
            mGetCoinTv.setText(sb);
            // The buffer is emptied so the same StringBuffer can build the second line of text.
            sb.setLength(0);

            // The face icon sits above the text in the top compound drawable slot; the other three
            // slots are cleared with 0.
            mGetCoinTv.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_smile_face, 0, 0);
            mPromptTv.setVisibility(View.VISIBLE);
            mConfirmTv.setText("确定");
            // The ratio is random, not from the server: nextInt(60) yields 0..59, so the shown
            // figure is 30..89 percent.
            sb.append("您的智商超越了").append(new Random().nextInt(60) + 30).append("%的人，再接再厉噢");
            mSurpassRatioTv.setVisibility(View.VISIBLE);
            mSurpassRatioTv.setText(sb);
            sb.length();
            mResultDialog.show();
        } else {
            mGetCoinTv.setText("很遗憾，回答错误");
            mGetCoinTv.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_cry_face, 0, 0);
            mConfirmTv.setText("再想想");
            mResultDialog.show();
        }
    }
}

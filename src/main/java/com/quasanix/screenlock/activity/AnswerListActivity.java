/*
 * Shows a paged list of questions for the entry given by the "eid" intent extra (-1 when absent).
 * onCreate sets up the pull list with load-more off, shows a progress dialog and loads the first
 * page. Pull-to-refresh and load-more both go through loadList, which keeps start and end as the
 * current page range. Tapping a row opens AnswerDetailsActivity with that question's id.
 */
package com.quasanix.screenlock.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.quasanix.screenlock.R;
import com.quasanix.screenlock.adapter.AnswerListAdapter;
import com.quasanix.screenlock.bean.Answer;
import com.quasanix.screenlock.bean.AnswerList;
import com.quasanix.screenlock.server.ServerCallbackListener;
import com.quasanix.screenlock.util.Settings;
import com.quasanix.screenlock.widget.xlistview.XListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 赚取列表
 */
public class AnswerListActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener, AdapterView.OnItemClickListener {

    private Settings settings;

    // 问答列表
    private XListView mXListView;
    // 问答列表数据
    private List<Answer> mList = new ArrayList<>();
    // 问答列表适配器
    private AnswerListAdapter mAnswerListAdapter;
    // 页码起始位置、页码结束位置
    private int start, end;

    //进度框
    private ProgressDialog pd;

    private int eid;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_answer_list);
        eid=getIntent().getIntExtra("eid", -1);
        settings = new Settings(context);
        findViewById(R.id.iv_back).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_title)).setText("赚取银元");

        mXListView = (XListView) findViewById(R.id.xListView);
        mAnswerListAdapter = new AnswerListAdapter(this, mList, serverImpl);
        mXListView.setAdapter(mAnswerListAdapter);
        mXListView.setOnItemClickListener(this);
        // Load-more stays off until a page comes back full, so the bar cannot request page two
        // before page one arrives.
        mXListView.setPullLoadEnable(false);
        mXListView.setXListViewListener(this);

        pd = new ProgressDialog(this);
        pd.setMessage("加载中...");
        pd.setCanceledOnTouchOutside(false);
        pd.show();

        loadList(true);
    }

    /**
     * Pages are 1-based inclusive ranges of 10. A refresh asks for 1..10 and each load-more
     * continues from end, giving 11..20, then 21..30. The range moves before the request; a failed
     * load-more moves end back.
     */
    private void loadList(final boolean isRefresh) {
        if (isRefresh) {
            start = 1;
            end = 10;
        } else {
            start = end + 1;
            end = start + 9;
        }

        serverImpl.getAnswerList(settings.getUid(), eid, start, end, new ServerCallbackListener<AnswerList>() {
            @Override
            public void onSuccess(AnswerList data) {
                // A page with fewer than 10 rows is taken as the last one. Exactly 10 turns
                // load-more on, so the next request may return an empty page, which then turns it
                // off.
                if (data.getQuestionList().size() < 10) {
                    mXListView.setPullLoadEnable(false);
                } else {
                    mXListView.setPullLoadEnable(true);
                }

                // The old rows are cleared only after a refresh succeeds, so a failed refresh
                // keeps what was already shown.
                if (isRefresh) {
                    mList.clear();
                }
                mList.addAll(data.getQuestionList());
                mAnswerListAdapter.notifyDataSetChanged();
                // Both stop calls run whichever kind of load this was, ending either spinner.
                mXListView.stopRefresh();
                mXListView.stopLoadMore();

                pd.dismiss();
            }

            @Override
            public void onFailure(String message) {
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                if (!isRefresh) {
                    end = start - 1;
                }
                mXListView.stopRefresh();
                mXListView.stopLoadMore();

                pd.dismiss();
            }
        });
    }

    @Override
    public void onRefresh() {
        loadList(true);
    }

    @Override
    public void onLoadMore() {
        loadList(false);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions are offset by one: position 0 opens nothing, and position n opens mList item n
        // - 1, e.g. the first question sits at position 1.
        if (position >= 1) {
            Intent intent = new Intent(context, AnswerDetailsActivity.class);
            intent.putExtra("qid", mList.get(position - 1).getQid());
            startActivity(intent);
        }
    }
}

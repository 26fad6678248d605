/*
 * Lets the user pick one of three sex options. A click maps the tapped view to its label and
 * starts a ModifyUserTask that posts it under the key "sex". On success, that task updates row 5
 * of AccountActivity's adapter and the local Settings copy. The dialog closes at once, and the
 * task's own progress dialog and toasts report the outcome.
 */
package com.quasanix.screenlock.me.account;

import android.app.Dialog;
import android.content.Context;
import android.support.v4.os.AsyncTaskCompat;
import android.view.View;
import android.view.WindowManager;

import com.quasanix.screenlock.R;

/**
 * 下拉对话框
 */

public class EditSexDialog extends Dialog implements View.OnClickListener {
    private Context context;
    private View view;
    /**
     * Label of the option last tapped; it is passed to the task as the new value.
     */
    private String tv_sex;
    /**
     * Passed to ModifyUserTask so the list row can be updated after the server accepts the change.
     */
    private AccountActivity.AccountAdapter adapter;

    public EditSexDialog(Context ctx, AccountActivity.AccountAdapter adapter) {
        super(ctx, android.R.style.Theme_Dialog);

        context = ctx;

        view = View.inflate(getContext(), R.layout.account_sex, null);

        view.findViewById(R.id.tv_sex_men).setOnClickListener(this);
        view.findViewById(R.id.tv_sex_women).setOnClickListener(this);
        view.findViewById(R.id.tv_sex_other).setOnClickListener(this);

        setContentView(view);

        getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = ctx.getResources().getDimensionPixelSize(R.dimen.tips_width);
        getWindow().setAttributes(lp);

        setCanceledOnTouchOutside(false);

        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_sex_men:
                tv_sex = "男";
                break;
            case R.id.tv_sex_women:
                tv_sex = "女";
                break;
            case R.id.tv_sex_other:
                tv_sex = "其他";
                break;
        }
        // Listeners are set only on the three option views, so tv_sex is always assigned before
        // this line. Position 5 is the adapter row that ModifyUserTask rewrites on success.
        AsyncTaskCompat.executeParallel(new ModifyUserTask(context, 5, adapter, "sex", tv_sex));
        this.dismiss();
    }

}

/*
 * Shows a fixed-width dialog on a transparent window that touching outside does not close. Both
 * buttons dismiss it, and the yes button first opens AccountActivity from the activity given to
 * the constructor.
 */
package com.quasanix.screenlock.me.account;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.WindowManager;

import com.quasanix.screenlock.R;

/**
 * 资料不完整时的提示：去完善资料（打开账户页）或稍后再说。
 */
public class AccountCheck extends Dialog implements View.OnClickListener {
    /**
     * Kept so the yes button can start AccountActivity from the caller's activity.
     */
    private Activity activity;

    public AccountCheck(Activity act) {
        super(act, android.R.style.Theme_Dialog);

        activity = act;

        View v = View.inflate(act, R.layout.account_check_tips, null);

        v.findViewById(R.id.btn_exchange_yes).setOnClickListener(this);
        v.findViewById(R.id.btn_exchange_next).setOnClickListener(this);

        setContentView(v);

        // With a transparent window background, only the layout's own drawing shows around the
        // content.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Width comes from a dimension resource, so the dialog keeps the same size whatever its
        // content.
        lp.width = act.getResources().getDimensionPixelSize(R.dimen.tips_width);
        getWindow().setAttributes(lp);

        setCanceledOnTouchOutside(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_exchange_yes:
                activity.startActivity(new Intent(activity, AccountActivity.class));
                // falls through so the dialog is closed as well
            case R.id.btn_exchange_next:
                this.dismiss();
                break;
        }
    }
}

/*
 * Wraps one message dialog that asks whether to bind a phone. Callers build it with an activity
 * and call show(). Both buttons route to onClick, which opens the binding screen only for the
 * positive button and dismisses the dialog in every case.
 */
package com.quasanix.screenlock.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.quasanix.screenlock.R;
import com.quasanix.screenlock.activity.BindMobileActivity;
import com.quasanix.screenlock.widget.MessageDialog;

public class CheckMobileUtils implements View.OnClickListener {
    private Activity activity;
    private Context context;
    private MessageDialog mCheckMobileDialog;  //检测手机是否绑定dialog

    public CheckMobileUtils(Activity activity){
        this.activity = activity;
        context = activity.getApplicationContext();
        //检测手机是否绑定 dialog
        mCheckMobileDialog = new MessageDialog(activity);
        mCheckMobileDialog.setMessage("还未绑定手机，是否绑定手机？");
        mCheckMobileDialog.setNegativeButtonListener(this);
        mCheckMobileDialog.setPositiveButtonListener(this);
    }

    public void show(){
        if(mCheckMobileDialog != null) mCheckMobileDialog.show();
    }

    @Override
    public void onClick(View v) {
        // Any id other than the positive button, including the negative one, skips to the dismiss
        // below.
        switch (v.getId()){
            case R.id.tv_positive:
                // The intent is built from the application context but started by the activity, so
                // it needs no new-task flag.
                activity.startActivity(new Intent(context, BindMobileActivity.class));
                break;
            default:
                break;
        }
        mCheckMobileDialog.dismiss();
    }
}

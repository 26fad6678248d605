/*
 * Shows an AlertDialog with two password fields and a confirm button. On confirm it trims both
 * entries. If either is empty or the two differ, it shows a toast and stays open; otherwise it
 * dismisses itself.
 */
package com.quasanix.screenlock.me.account;

import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.quasanix.screenlock.R;

/**
 * 修改密码提示
 */

public class EditTelDialog extends AlertDialog implements View.OnClickListener{
    private Context context;
    private View view;
    private String password1, password2;
    /**
     * Stores the view passed in by the caller.
     */
    private View item;

    public EditTelDialog(Context ctx, View ctxItem) {
        super(ctx);

        context = ctx;

        view = View.inflate(getContext(), R.layout.account_tel, null);

        view.findViewById(R.id.btn_account_tel).setOnClickListener(this);

        // Zero spacing on every side lets the inflated layout fill the alert window with no
        // padding added by AlertDialog.
        setView(view, 0, 0, 0, 0);

        setCanceledOnTouchOutside(false);

        item = ctxItem;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_account_tel:
                password1 = ((EditText)view.findViewById(R.id.et_tel_password1)).getText().toString().trim();
                password2 = ((EditText)view.findViewById(R.id.et_tel_password2)).getText().toString().trim();
                // Checks are compared after trimming, so "abc123" and "abc123 " count as a match.
                // An empty field is reported before any comparison.
                if (TextUtils.isEmpty(password1) || TextUtils.isEmpty(password2)) {
                    Toast.makeText(context, "请确认您的密码", Toast.LENGTH_SHORT).show();
                    return;
                } else if (!password1.equals(password2)) {
                    Toast.makeText(context, "密码不一致", Toast.LENGTH_SHORT).show();
                    return;
                }
                break;

        }
        this.dismiss();
    }
}

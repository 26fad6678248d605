/*
 * Contact page whose button opens a menu dialog anchored to the bottom of the screen, offering two
 * phone numbers, a chat link and cancel. Every button on the page and in the menu shares this
 * activity's onClick, which places a call, opens the chat URI or closes the menu, and dismisses
 * the menu after each choice.
 */
package com.quasanix.screenlock.activity;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.Toast;

import com.quasanix.screenlock.R;

/**
 *  联系我们
 */

public class ConsociationActivity extends BaseActivity implements View.OnClickListener {

    private Dialog mContactUsMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_consociation);

        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.tv_contact_us).setOnClickListener(this);

        // Inflated once with no parent. The menu's clicks are wired here because these views
        // belong to the dialog's content, not the activity's layout.
        View view = getLayoutInflater().inflate(R.layout.dialog_contact_us_menu, null);
        view.findViewById(R.id.tv_phone1).setOnClickListener(this);
        view.findViewById(R.id.tv_phone2).setOnClickListener(this);
        view.findViewById(R.id.tv_qq).setOnClickListener(this);
        view.findViewById(R.id.tv_cancel).setOnClickListener(this);
        mContactUsMenu = new Dialog(this);
        mContactUsMenu.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mContactUsMenu.setContentView(view);
        Window dialogWindow = mContactUsMenu.getWindow();
        LayoutParams lp = dialogWindow.getAttributes();
        lp.width = LayoutParams.MATCH_PARENT;
        // The transparent background and bottom gravity leave only the inflated layout visible,
        // sitting at the bottom edge.
        dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);
        dialogWindow.setGravity(Gravity.BOTTOM);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_phone1:
                // ACTION_CALL dials directly instead of opening the dialer, and Android requires
                // the CALL_PHONE permission for it.
                startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:055500000001")));
                mContactUsMenu.dismiss();
                break;
            case R.id.tv_phone2:
                startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:055500000002")));
                mContactUsMenu.dismiss();
                break;
            case R.id.tv_qq:
                // The chat account comes from the customer_service_qq string resource.
                String url = "mqqwpa://im/chat?chat_type=wpa&version=1&uin=" + getResources().getString(R.string.customer_service_qq);
                // Any exception from startActivity, such as no app handling the scheme, becomes a
                // toast instead of a crash.
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (Exception e) {
                    Toast.makeText(this, "未安装QQ", Toast.LENGTH_SHORT).show();
                }
                mContactUsMenu.dismiss();
                break;
            case R.id.tv_contact_us:
                mContactUsMenu.show();
                break;
            case R.id.tv_cancel:
                mContactUsMenu.dismiss();
                break;
            default:
                break;
        }
    }

}

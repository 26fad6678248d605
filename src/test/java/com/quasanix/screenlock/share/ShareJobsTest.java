/*
 * Tests the old invite page that the main screen's share button opens for user 1. It checks the
 * invite code, the QR image saved as 1.jpg in the files directory, and the direct and indirect
 * friend counts and commissions. It also checks the share dialog, whose grid holds six share
 * targets.
 */
package com.quasanix.screenlock.share;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.quasanix.screenlock.OldAppTest;
import com.quasanix.screenlock.R;
import com.quasanix.screenlock.util.share.Constants;

import java.io.File;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The OLD invite page: invite code, QR image, friends, and the share dialog. */
public class ShareJobsTest extends OldAppTest {

    private Activity invitePage() throws InterruptedException {
        oldLogin("13800000001");
        return click(host.top().findViewById(R.id.main_btn_share));
    }

    private String text(int id) {
        return ((TextView) host.top().findViewById(id)).getText().toString();
    }

    @Test
    public void invitePageShowsTheCodeTheQrImageAndTheFriends() throws Exception {
        assertTrue(invitePage() instanceof ShareActivity);
        assertEquals("我的邀请码100001", text(R.id.tv_share_myinvitation));
        assertNotNull(((ImageView) host.top().findViewById(R.id.iv_qrcode)).getDrawable());
        assertTrue(new File(app.getFilesDir(), "1.jpg").length() > 0);
        // The shared link points at the QR page for uid 1.
        assertTrue(Constants.WX_URL.endsWith("ShareQrcode?uid=1"));
        assertEquals("直接朋友人数：1", text(R.id.share_left));
        assertEquals("直接朋友提成：1.00", text(R.id.dreward));
        assertEquals("间接朋友人数：1", text(R.id.share_right));
        assertEquals("间接朋友提成：0.50", text(R.id.ireward));
        // The total is the sum of the two commissions: 1.00 direct plus 0.50 indirect gives 1.50.
        assertEquals("1.50", text(R.id.tv_subordinates_totals));
    }

    @Test
    public void shareDialogSendsTheInviteBySmsAndWeChatIsNotInstalled() throws Exception {
        invitePage();
        click(host.top().findViewById(R.id.btn_fragment_share));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("我的邀请码100001", ((TextView) dialog.findViewById(R.id.tv_share_myinvitation)).getText().toString());
        GridView grid = (GridView) dialog.findViewById(R.id.mgv_share);
        assertEquals(6, grid.getAdapter().getCount());

        // Clicking position 2 picks SMS. It starts an ACTION_SENDTO intent whose sms_body ends
        // with the invite code, and the dialog closes.
        grid.performItemClick(grid.getAdapter().getView(2, null, grid), 2, 2);
        Intent sms = shadowOf(host.top()).peekNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertTrue(sms.getStringExtra("sms_body").endsWith("邀请码100001"));
        assertFalse(dialog.isShowing());

        // The button is clicked again, then the grid found earlier is clicked at position 0, which
        // ends in the not-installed toast.
        click(host.top().findViewById(R.id.btn_fragment_share));
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        assertEquals("未安装微信或版本不支持", toast());
    }
}

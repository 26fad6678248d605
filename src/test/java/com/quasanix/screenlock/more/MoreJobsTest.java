/*
 * Checks the old More tab for user 1: the lock-screen settings switches, the image cache size and
 * its clearing, and the company-profile and customer-service entries. Each test logs in through
 * moreTab, clicks an entry and checks the activity that click returns.
 */
package com.quasanix.screenlock.more;

import static org.junit.Assert.*;

import android.app.Activity;
import android.view.View;
import android.widget.Checkable;
import android.widget.TextView;

import com.obvalix.imageloader.ImageLoader;
import com.quasanix.screenlock.OldAppTest;
import com.quasanix.screenlock.R;
import com.quasanix.screenlock.activity.ConsociationActivity;
import com.quasanix.screenlock.more.about.CompanyProfileActivity;

import java.io.File;

import org.junit.Test;

/** The OLD More tab: lock-screen settings with the cache, company profile, customer service. */
public class MoreJobsTest extends OldAppTest {

    /**
     * Logs in by phone, switches to the More tab and returns the activity that tab gives back.
     */
    private Activity moreTab() throws InterruptedException {
        oldLogin("13800000001");
        return tab(R.id.main_tab_more);
    }

    @Test
    public void settingsShowTheSwitchesAndTheCacheSizeAndClearTheCache() throws Exception {
        moreTab();
        Activity settings = click(host.top().findViewById(R.id.more_settings));
        assertTrue(settings instanceof SettingsActivity);
        // The default switch states are iv1 and iv4 off and iv2 on.
        assertFalse(((Checkable) settings.findViewById(R.id.iv1)).isChecked());
        assertTrue(((Checkable) settings.findViewById(R.id.iv2)).isChecked());
        assertFalse(((Checkable) settings.findViewById(R.id.iv4)).isChecked());
        TextView size = (TextView) settings.findViewById(R.id.iv5);
        // The cache label is a number and a unit, such as 12.5KB or 3MB, and the disk cache must
        // hold data before it is cleared.
        assertTrue(size.getText().toString(), size.getText().toString().matches("[.\\d]+(B|KB|MB)"));
        assertTrue(ImageLoader.getInstance().getDiskCacheSize() > 0);

        // The click goes to the label's parent row; afterwards the label must read 0MB and the
        // disk cache must be empty.
        click((View) size.getParent());
        assertEquals("清理完毕", toast());
        assertEquals("0MB", size.getText().toString());
        assertEquals(0, ImageLoader.getInstance().getDiskCacheSize());
    }

    @Test
    public void companyProfileOpensFromTheMoreTab() throws Exception {
        moreTab();
        assertTrue(click(host.top().findViewById(R.id.more_company_profile)) instanceof CompanyProfileActivity);
        assertTrue(screenText().contains("公司简介"));
    }

    @Test
    public void customerServiceOpensFromTheMoreTab() throws Exception {
        moreTab();
        assertTrue(click(host.top().findViewById(R.id.more_customer_service)) instanceof ConsociationActivity);
    }
}

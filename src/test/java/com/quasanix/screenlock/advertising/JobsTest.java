/*
 * Exercises user 4's merchant jobs menu: the create form's required-field order, taking published
 * jobs down in bulk, re-releasing a taken-down job from its detail, and the two detail tabs of a
 * force-removed job. jobsMenu() logs in, opens the merchant centre and enters the jobs menu; each
 * test then checks toasts, screen text and job rows in the server store. As these tests set and
 * read it, job state 1 is published, 2 taken down and 3 force-removed.
 */
package com.quasanix.screenlock.advertising;

import static org.junit.Assert.*;

import com.quasanix.screenlock.R;
import com.quasanix.screenlock.advertising.jobs.CreateJobsActivity;
import com.quasanix.screenlock.advertising.jobs.JobsDetailActivity;
import com.quasanix.screenlock.advertising.jobs.JobsForcedActivity;
import com.quasanix.screenlock.advertising.jobs.JobsHistoryActivity;
import com.quasanix.screenlock.advertising.jobs.JobsManageActivity;
import com.quasanix.screenlock.advertising.jobs.JobsShelvesActivity;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;

/** The jobs menu's lists (published, taken down, force-removed), the detail with its two tabs, and the create form's rules. */
public class JobsTest extends MerchantBase {

    private void jobsMenu() throws InterruptedException {
        merchantHome("13800000004");
        tap(R.id.tv_customer_service);
    }

    @Test
    public void createJobReportsFirstMissingField() throws Exception {
        jobsMenu();
        tap(R.id.tv_about_us);
        tap(R.id.create);
        // An empty form reports only the first missing field, the title; once the title is filled,
        // the error moves on to the pay range.
        assertEquals("招聘标题未填写", toast());
        tap(R.id.tv_title_2);
        type(R.id.et, "服务员");
        // The text editor confirms from the action bar, so tapBar is used and not tap.
        tapBar(R.id.yes);
        tap(R.id.create);
        assertEquals("薪资范围未填写", toast());
        assertTrue(top() instanceof CreateJobsActivity);
        // The refused submit keeps the form open and writes no job row.
        assertNull(row("jobs", "recruitTitle", "服务员"));
    }

    @Test
    public void takeDownPublishedJobs() throws Exception {
        jobsMenu();
        assertTrue(tap(R.id.tv_q_a) instanceof JobsHistoryActivity);
        assertTrue(screenText(), screenText().contains("咖啡师") && screenText().contains("收银员"));
        // The control button shows the take-down controls; pressing take-down with nothing
        // selected only gives a toast.
        tapBar(R.id.control);
        tap(R.id.shelves);
        assertEquals("请选择要下架的招聘信息", toast());
        tapRow(R.id.list_view, "咖啡师");
        tapRow(R.id.list_view, "收银员");
        tap(R.id.shelves);
        // Jobs 1 and 3 are the two titles picked; state 2 marks them taken down, and both then
        // leave the list.
        assertEquals(2, row("jobs", "id", 1).getIntValue("state"));
        assertEquals(2, row("jobs", "id", 3).getIntValue("state"));
        assertFalse(screenText(), screenText().contains("咖啡师") || screenText().contains("收银员"));
    }

    @Test
    public void reReleaseTakenDownJobFromItsDetail() throws Exception {
        jobsMenu();
        assertTrue(tap(R.id.tv_product) instanceof JobsShelvesActivity);
        assertTrue(tapRow(R.id.list_view, "店员") instanceof JobsDetailActivity);
        assertTrue(screenText(), screenText().contains("店员") && screenText().contains("3000-4000"));
        // Re-release opens the create form filled in from the job, so only duties and welfare must
        // be added before the submit succeeds.
        assertTrue(tap(R.id.tv) instanceof CreateJobsActivity);
        assertEquals("店员", text(R.id.tv_title_2));
        tap(R.id.create);
        assertEquals("职责与要求未填写", toast());
        tap(R.id.tv_claim_2);
        type(R.id.et, "收银与点单");
        tapBar(R.id.yes);
        tap(R.id.tv_welfare_2);
        tapRow(R.id.list_view, "包吃");
        tapBar(R.id.yes);
        tap(R.id.create);
        assertEquals("提交成功", toast());
        // the taken-down list closes once the job is out again
        assertTrue(host.run(500) instanceof JobsManageActivity);
        // The new row is looked up by title together with published state; it keeps the pay range
        // and carries the store's phone.
        JSONObject job = server.store.all("jobs", j -> "店员".equals(j.getString("recruitTitle")) && j.getIntValue("state") == 1).get(0);
        assertEquals("3000-4000", job.getString("payScope"));
        assertEquals("0754-88880001", job.getString("phone"));
        assertEquals("包吃", job.getString("welfare"));
    }

    @Test
    public void forceRemovedJobDetailShowsJobAndStoreTabs() throws Exception {
        // Job 1 is marked force-removed in the store before login so it shows up in the forced
        // list.
        row("jobs", "id", 1).put("state", 3);
        jobsMenu();
        // Inside the jobs menu the same view id that opened the menu opens the forced list.
        assertTrue(tap(R.id.tv_customer_service) instanceof JobsForcedActivity);
        assertTrue(tapRow(R.id.list_view, "咖啡师") instanceof JobsDetailActivity);
        assertTrue(screenText(), screenText().contains("熟悉手冲"));
        // The second tab shows the store's details: its features and its industry.
        tap(R.id.exchange_tab_2);
        assertTrue(screenText(), screenText().contains("海景座位"));
        assertTrue(screenText(), screenText().contains("美食"));
    }
}

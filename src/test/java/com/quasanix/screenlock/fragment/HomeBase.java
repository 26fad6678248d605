package com.quasanix.screenlock.fragment;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.hardware.Camera;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.quasanix.screenlock.AppTest;
import com.quasanix.screenlock.Host;
import com.quasanix.screenlock.R;
import com.quasanix.screenlock.activity.MainActivity;
import com.quasanix.screenlock.activity.QRCodeScanActivity;

import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** What the tests of the 首页 tab and the screens it opens do as a user: open the tab, tap a view, a row, a dialog, pull a list. */
public abstract class HomeBase extends AppTest {

    @After
    public void clearLocation() {
        System.clearProperty("location.city");
    }

    /** Logs in as user 1 from the launcher; MainActivity opens on its 首页 tab, which loads the user card and its lists. */
    protected Activity openHome() throws InterruptedException {
        loginAs("13800000001");
        await(() -> host.top() instanceof MainActivity && host.top().findViewById(R.id.tv_user_name) != null
                && ((TextView) host.top().findViewById(R.id.tv_user_name)).length() > 0
                && ((AdapterView<?>) host.top().findViewById(R.id.gv_discount_privilege)).getCount() > 0, "the home tab");
        return host.run(500);
    }

    /** Lets the app run until the condition holds (server replies take real time on a busy machine). */
    protected Activity await(BooleanSupplier done, String what) throws InterruptedException {
        for (int i = 0; i < 80 && !done.getAsBoolean(); i++) host.run(300);
        if (!done.getAsBoolean()) throw new AssertionError("timed out waiting for " + what + " on " + host.top().getClass().getSimpleName() + ":\n" + screenText());
        return host.top();
    }

    protected HomeFragment homeFragment() {
        return (HomeFragment) ((FragmentActivity) host.top()).getSupportFragmentManager().findFragmentByTag("首页");
    }

    protected View view(int id) {
        View v = host.top().findViewById(id);
        if (v == null) throw new AssertionError("no view " + id + " on " + host.top().getClass().getSimpleName());
        return v;
    }

    protected String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /** Taps a view (found on the top screen, or in the given root) and waits for what follows. */
    protected Activity tap(View v) throws InterruptedException {
        v.performClick();
        return host.run(1500);
    }

    /** Taps row position (as the list counts it, headers included). */
    protected Activity tapRow(AdapterView<?> list, int position) throws InterruptedException {
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        if (row == null) row = list.getAdapter().getView(position, null, list);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        return host.run(1500);
    }

    /** The row view at a list position (headers included), as shown. */
    protected static View row(AdapterView<?> list, int position) {
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        return row != null ? row : list.getAdapter().getView(position, null, list);
    }

    /** The texts of every row of a list's own adapter (headers left out). */
    protected static String rowsText(AdapterView<?> list) {
        Adapter a = list.getAdapter();
        if (a instanceof HeaderViewListAdapter) a = ((HeaderViewListAdapter) a).getWrappedAdapter();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; a != null && i < a.getCount(); i++) sb.append(Host.texts(a.getView(i, null, list)));
        return sb.toString();
    }

    /** Pulls a list down from its top and lets go, as a finger does. */
    protected Activity pull(View list) throws InterruptedException {
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 100, 0));
        for (int y = 200; y <= 900; y += 100) list.dispatchTouchEvent(MotionEvent.obtain(t, t + y / 10, MotionEvent.ACTION_MOVE, 50, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 50, 900, 0));
        return host.run(2000);
    }

    protected static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    protected static String dialogText() {
        return Host.texts(dialog().getWindow().getDecorView());
    }

    /** The first shown view under root whose text is exactly the given one. */
    protected static View findText(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) return null;
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = findText(((ViewGroup) root).getChildAt(i), text);
                if (v != null) return v;
            }
        }
        return null;
    }
    /**
     * Opens the camera preview on the scanner and lets the camera focus and hand over one preview frame holding a QR code of
     * the text inside the scan box. The frame has the camera's preview size, landscape.
     */
    protected void showToCamera(String text) throws Exception {
        SurfaceView surface = (SurfaceView) view(R.id.surfaceView);
        for (SurfaceHolder.Callback c : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            c.surfaceCreated(surface.getHolder());
        }
        Camera camera = ReflectionHelpers.getField(host.top(), "camera");
        View box = view(R.id.scan);
        Camera.Size preview = camera.getParameters().getPreviewSize();
        int width = preview.width, height = preview.height;
        byte[] frame = new byte[width * height * 3 / 2];
        Arrays.fill(frame, (byte) 255);
        int size = Math.min(box.getWidth(), box.getHeight()) - 20;
        BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size);
        int x0 = box.getTop() + (box.getHeight() - size) / 2, y0 = box.getLeft() + (box.getWidth() - size) / 2;
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                if (qr.get(x, y)) frame[(y0 + y) * width + x0 + x] = 0;
            }
        }
        shadowOf(camera).invokeAutoFocusCallback(true, camera);
        shadowOf(camera).invokePreviewCallback(frame);
    }

    /** Opens the scanner from the home tab, with a back camera on the phone. */
    protected Activity openScanner() throws InterruptedException {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        view(R.id.iv_richscan_button).performClick();
        return await(() -> host.top() instanceof QRCodeScanActivity, "the scanner");
    }
}

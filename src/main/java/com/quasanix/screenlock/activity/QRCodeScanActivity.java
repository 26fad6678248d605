/*
 * Scans QR codes from the back camera's preview and shows the decoded text in a dialog. The work
 * runs as a loop: surfaceCreated opens and starts the camera and asks for autofocus, and
 * onAutoFocus then requests one preview frame. onPreviewFrame hands that frame and the on-screen
 * scan box to a DecodingQRCodeThread. A failed decode asks for autofocus again. A successful
 * decode shows the dialog, and either of its buttons restarts autofocus. surfaceDestroyed releases
 * the camera and nulls the field, which is why the later callbacks check for null.
 */
package com.quasanix.screenlock.activity;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.zxing.Result;
import com.quasanix.screenlock.R;
import com.quasanix.screenlock.util.DecodingQRCodeThread;
import com.quasanix.screenlock.widget.MessageDialog;

import java.io.IOException;
import java.util.List;

/**
 * 二维码扫描
 */
public class QRCodeScanActivity extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback,
		DecodingQRCodeThread.OnDecodingCallbackLinListener, View.OnClickListener, Camera.AutoFocusCallback {
	private SurfaceView surfaceView;
	private Camera camera;
	private Camera.Parameters parameters;
	private View scan;
	private ImageView scanLine;
	private TranslateAnimation scanLineAnimation;

	private MessageDialog messageDialog;

	/**
	 * These are the scan box bounds in screen pixels, captured once in surfaceCreated and passed
	 * with each frame so that decoding looks only at that region.
	 */
	private float scanWidth, scanHeight;
	private int scanLeft, scanTop;
	/**
	 * Holds the last decoded text, so the positive button can still open it after the dialog is
	 * shown.
	 */
	private String msg;

	private DisplayMetrics dm = new DisplayMetrics();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindowManager().getDefaultDisplay().getMetrics(dm);

		setContentView(R.layout.activity_qrcode_scan);

		surfaceView = (SurfaceView) findViewById(R.id.surfaceView);
		scan = findViewById(R.id.scan);
		scanLine = (ImageView) findViewById(R.id.scan_line);

		SurfaceHolder surfaceHolder = surfaceView.getHolder();
		surfaceHolder.addCallback(QRCodeScanActivity.this);

		messageDialog = new MessageDialog(QRCodeScanActivity.this);
		messageDialog.setNegativeButtonListener(QRCodeScanActivity.this);
		messageDialog.setPositiveButtonListener(QRCodeScanActivity.this);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// 获取摄像头个数
		int cameraCount = Camera.getNumberOfCameras();
		// Only the first back-facing camera is opened. If opening it throws, a toast is shown and
		// the activity finishes. With no back camera the field stays null and nothing below runs.
		for (int i = 0; i < cameraCount; i++) {
			Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
			// 获取摄像头信息
			Camera.getCameraInfo(i, cameraInfo);
			if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
				// 打开摄像头
				try {
					camera = Camera.open(i);
				} catch (Exception e) {
					Toast.makeText(getApplicationContext(), "摄像头不可用", Toast.LENGTH_SHORT).show();
					finish();
				}
				break;
			}
		}
		if (camera != null) {
			Camera.Parameters parameters = camera.getParameters();
			DisplayMetrics dm = new DisplayMetrics();
			getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);
			// 查看可使用的分辨率
			List<Camera.Size> arr = parameters.getSupportedPreviewSizes();
			// Looks for a preview size whose height equals the screen width, because the preview
			// is rotated 90 degrees. On a 1080-pixel-wide screen a 1920×1080 size is chosen and
			// the surface becomes 1080 wide by 1920 tall. If no size matches, the default preview
			// size stays.
			for (int i = 0; i < arr.size(); i++) {
				Camera.Size size = arr.get(i);
				if (size.height == dm.widthPixels) {
					parameters.setPreviewSize(size.width, size.height);
					RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) surfaceView.getLayoutParams();
					lp.height = size.width;
					lp.width = size.height;
					surfaceView.setLayoutParams(lp);
					break;
				}
			}
			camera.setParameters(parameters);
			try {
				camera.setPreviewDisplay(holder);
				camera.setDisplayOrientation(90);
				camera.startPreview();
				camera.autoFocus(this);
			} catch (IOException e) {
				e.printStackTrace();
			}

			// The null check stops the animation and the scan box values from being rebuilt when
			// the surface is recreated.
			if (scanLineAnimation == null) {
				// The line sweeps from 10 pixels above the box top to 10 pixels above its bottom,
				// once every 2 seconds, repeating without end.
				scanLineAnimation = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, -10,
						Animation.ABSOLUTE, scan.getHeight() - 10);
				scanLineAnimation.setDuration(2000);
				scanLineAnimation.setRepeatCount(Animation.INFINITE);
				scanLine.startAnimation(scanLineAnimation);

				// 当前预览图的大小
				camera.getParameters().getPreviewSize();

				scanWidth = scan.getWidth();
				scanHeight = scan.getHeight();
				scanLeft = scan.getLeft();
				scanTop = scan.getTop();
			}

		}

	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (camera != null) {
			camera.autoFocus(null);
			camera.setPreviewCallback(null);
			camera.release();
			camera = null;
		}
	}

	@Override
	public void onAutoFocus(boolean success, Camera camera) {
		// A one-shot callback delivers a single frame, so decoding starts once per focus cycle
		// rather than on every frame.
		camera.setOneShotPreviewCallback(QRCodeScanActivity.this);
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		Camera.Size previewSize = camera.getParameters().getPreviewSize();
		// Width and height are swapped to match the 90-degree rotation used for display.
		int dataWidth = previewSize.height;
		int dataHeight = previewSize.width;
		new DecodingQRCodeThread(data, dataHeight, dataWidth, scanTop, scanLeft, (int) scanHeight, (int) scanWidth, false, this).start();
	}

	@Override
	public void onDecodingSucceed(Result rawResult) {
		msg = rawResult.getText();
		if (msg.startsWith("http://")) {
			messageDialog.setMessage("是否打开" + msg);
			messageDialog.setNegativeButtonVisibility(View.VISIBLE);
		} else {
			messageDialog.setMessage(msg);
			messageDialog.setNegativeButtonVisibility(View.GONE);
		}
		messageDialog.show();
	}

	@Override
	public void onDecodingFailure() {
		if (camera != null) {
			camera.autoFocus(this);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_negative:
			messageDialog.dismiss();
			if (camera != null) {
				camera.autoFocus(this);
			}
			break;
		case R.id.tv_positive:
			if (msg.startsWith("http://")) {
				Intent intent = new Intent(context, StaticWebActivity.class);
				intent.putExtra("goto", StaticWebActivity.QR_CODE);
				intent.putExtra("msg", msg);
				startActivity(intent);
			}
			messageDialog.dismiss();
			if (camera != null) {
				camera.autoFocus(this);
			}
			break;

		default:
			break;
		}
	}
}

/*
 * Turns a picked or captured picture into a square logo and returns it as JPEG bytes. onCreate
 * loads the image, crops the centred square, shrinks it to LOGO_SIZE when it is larger, and shows
 * it. The action bar's confirm view then runs onClick, which compresses clip and finishes with
 * RESULT_OK.
 */
package com.quasanix.screenlock.advertising;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quasanix.screenlock.CustomActionBarActivity;
import com.quasanix.screenlock.R;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * 裁剪店铺Logo：接收相册（data Uri）或拍照（"data" Bitmap）的结果，
 * 取图片中央的正方形（边长不超过 LOGO_SIZE），确定后以 byte[] "bitmap" 返回 RESULT_OK。
 */
public class ClipPictureActivity extends CustomActionBarActivity implements View.OnClickListener {
    private static final int LOGO_SIZE = 300;
    private Bitmap clip;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("裁剪Logo");
        setContentView(R.layout.activity_clip_picture);

        // A "data" Bitmap extra takes priority, and the intent's Uri is opened and decoded only
        // when that extra is absent.
        Bitmap bitmap = getIntent().getParcelableExtra("data");
        if (bitmap == null) {
            try {
                InputStream is = getContentResolver().openInputStream(getIntent().getData());
                bitmap = BitmapFactory.decodeStream(is);
                is.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Any failure while opening or decoding leaves bitmap null, so the screen closes without
        // setting a result.
        if (bitmap == null) {
            Toast.makeText(this, "获取图片失败", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // 中央正方形
        int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
        // Example: an 800x600 image gives side 600 at origin (100, 0) and is then scaled to
        // 300x300. A 200x250 image gives side 200 at (0, 25) and keeps that size.
        clip = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2, (bitmap.getHeight() - side) / 2, side, side);
        if (side > LOGO_SIZE) {
            clip = Bitmap.createScaledBitmap(clip, LOGO_SIZE, LOGO_SIZE, true);
        }
        ((ImageView) findViewById(R.id.iv)).setImageBitmap(clip);

        TextView yes = (TextView) getActionBar().getCustomView().findViewById(R.id.yes);
        yes.setText("确定");
        yes.setVisibility(View.VISIBLE);
        yes.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        clip.compress(Bitmap.CompressFormat.JPEG, 90, baos);
        setResult(Activity.RESULT_OK, new Intent().putExtra("bitmap", baos.toByteArray()));
        finish();
    }
}

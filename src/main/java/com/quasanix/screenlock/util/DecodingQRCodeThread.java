/*
 * Decodes a barcode from one frame off the main thread and reports the outcome on the thread that
 * built the object. Each constructor wraps its input as a luminance source: one takes RGB pixels,
 * the other a cropped area of a YUV preview frame. run binarizes the source, decodes it, and posts
 * a runnable that calls onDecodingSucceed with the result or onDecodingFailure.
 */
package com.quasanix.screenlock.util;

import android.os.Handler;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

public class DecodingQRCodeThread extends Thread {
    private MultiFormatReader multiFormatReader = new MultiFormatReader();
    private LuminanceSource source;
    private OnDecodingCallbackLinListener onDecodingCallbackLinListener;
    /**
     * A Handler made this way binds to the constructing thread's looper, so that thread must have
     * a looper, and the callbacks run there.
     */
    private Handler handler = new Handler();
    private Result result;
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if(result != null){
                onDecodingCallbackLinListener.onDecodingSucceed(result);
            }else{
                onDecodingCallbackLinListener.onDecodingFailure();
            }
        }
    };

    public DecodingQRCodeThread(int width, int height, int[] pixels,OnDecodingCallbackLinListener onDecodingCallbackLinListener){
        source = new RGBLuminanceSource(width, height, pixels);
        this.onDecodingCallbackLinListener = onDecodingCallbackLinListener;
    }

    public DecodingQRCodeThread(byte[] yuvData, int dataWidth, int dataHeight, int left, int top, int width, int height, boolean reverseHorizontal,OnDecodingCallbackLinListener onDecodingCallbackLinListener){
        // left, top, width and height crop an area inside the dataWidth by dataHeight frame.
        // reverseHorizontal mirrors it.
        source = new PlanarYUVLuminanceSource(yuvData,dataWidth,dataHeight,left,top,
                width,height,reverseHorizontal);
        this.onDecodingCallbackLinListener = onDecodingCallbackLinListener;
    }

    @Override
    public void run() {
        super.run();
        BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
        try {
            // A NotFoundException leaves result null, which the runnable reports as a failure.
            result = multiFormatReader.decodeWithState(bitmap);
        } catch (NotFoundException e) {
            e.printStackTrace();
        }finally {
            // Because it posts in finally, a callback is posted even when decoding throws. The
            // reader's state is then reset.
            handler.post(runnable);
            multiFormatReader.reset();
        }
    }

    public interface OnDecodingCallbackLinListener{
        void onDecodingSucceed(Result result);
        void onDecodingFailure();
    }
}

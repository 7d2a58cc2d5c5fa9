package com.huawei.anyoffice.sdk.download;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/*******
 * 描述： 数据长度未知的时候用于显示进度条.
 */
public class UnknowProgressView extends SurfaceView implements SurfaceHolder.Callback, Runnable {

	private Context mContext = null;
	
	private SurfaceHolder mHolder = null;
	
	private Bitmap mBmp = null;
	
	private int mBmpX;
	
	private int mBmpY = 0;
	
	private volatile boolean mDrawing = true;
	
	public UnknowProgressView(Context context) {
		super(context);
		mHolder = getHolder();
		mHolder.addCallback(this);
		mContext = context;
	}

	/*
	 * SurfaceHolder.Callback 的回调，由系统在Surface变化时调用.
	 */
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}
	
	/*
	 * 在SurefaceView被创建时调用这个方法.
	 */
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// The frame is loaded from assets, and its start position is taken from the current view
		// size.
		try {
			mBmp = BitmapFactory.decodeStream(mContext.getResources().getAssets()
					.open("drawable/unknow_progress_icon0.png"));
			mBmpX = getWidth() - mBmp.getWidth();
			mBmpY = getHeight() - mBmp.getHeight();
			
			// a surface created again (the app back in front) draws again
			mDrawing = true;
			new Thread(this).start();
		} catch (IOException e) {
			return;
		}
	}

	/**
	 * Moves the frame 5 px every 100 ms until the surface is destroyed or the thread is
	 * interrupted; past the right edge it comes in again from the left.
	 */
	@Override
	public void run() {
		while (mDrawing) {
			mBmpX += 5;
			if (mBmpX > getWidth()) {
				mBmpX = -mBmp.getWidth();
			}
			draw();
			try {
				Thread.sleep(100);// 睡眠时间为0.1S
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	private void draw() {
		Canvas canvas = mHolder.lockCanvas();
		if (null != canvas) {
			canvas.drawColor(Color.WHITE);
			canvas.drawBitmap(mBmp, mBmpX, mBmpY, new Paint());
			mHolder.unlockCanvasAndPost(canvas);
		}
	}

	/*
	 * 在SurefaceView被结束时调用这个方法.
	 */
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Stops the drawing loop after its current pass.
		mDrawing = false;
	}
}

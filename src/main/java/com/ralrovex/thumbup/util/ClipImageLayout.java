package com.ralrovex.thumbup.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

/**
 * Shows a picture under a square frame; clip() gives the part inside the frame.
 */
public class ClipImageLayout extends RelativeLayout {

	private final ImageView mImageView;
	private final int mPadding;
	private Bitmap mBitmap;

	public ClipImageLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPadding = (int) (20 * getResources().getDisplayMetrics().density);
		mImageView = new ImageView(context);
		// the picture covers the whole view, so it always fills the frame
		mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		addView(mImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(new FrameView(context), new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
	}

	public void setBitmap(Bitmap bitmap) {
		mBitmap = bitmap;
		mImageView.setImageBitmap(bitmap);
	}

	/** The square frame in view coordinates, centred, mPadding from the nearer sides. */
	private Rect frameRect() {
		int size = Math.min(getWidth(), getHeight()) - 2 * mPadding;
		int left = (getWidth() - size) / 2;
		int top = (getHeight() - size) / 2;
		return new Rect(left, top, left + size, top + size);
	}

	/** The part of the picture inside the frame, at the size the frame has on screen. */
	public Bitmap clip() {
		Rect frame = frameRect();
		Bitmap clipped = Bitmap.createBitmap(frame.width(), frame.height(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(clipped);
		canvas.translate(-frame.left, -frame.top);
		canvas.concat(mImageView.getImageMatrix());
		canvas.drawBitmap(mBitmap, 0, 0, null);
		return clipped;
	}

	/** Darkens the outside of the frame and draws its border. */
	private class FrameView extends View {

		private final Paint mPaint = new Paint();

		FrameView(Context context) {
			super(context);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			Rect frame = frameRect();
			int w = getWidth();
			int h = getHeight();
			mPaint.setStyle(Paint.Style.FILL);
			mPaint.setColor(0xaa000000);
			canvas.drawRect(0, 0, w, frame.top, mPaint);
			canvas.drawRect(0, frame.bottom, w, h, mPaint);
			canvas.drawRect(0, frame.top, frame.left, frame.bottom, mPaint);
			canvas.drawRect(frame.right, frame.top, w, frame.bottom, mPaint);
			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setColor(Color.WHITE);
			mPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
			canvas.drawRect(frame, mPaint);
		}
	}
}

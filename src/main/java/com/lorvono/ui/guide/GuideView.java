/*
 * Full-screen dimming overlay that walks the user through up to three target views, one per step.
 * Callers register targets under keys 0, 1 and 2 with putTarget; onDraw paints the translucent
 * colour, then draws bitmaps over the current step's target and a hint image beside it. Each click
 * advances step, skipping later targets that are absent or hidden, and finally detaches the view
 * and calls the DismissListener.
 */
package com.lorvono.ui.guide;

import com.gm.alarm.cutesound.R;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.HashMap;
import java.util.Map;

public class GuideView extends FrameLayout implements View.OnClickListener
{
	public Paint bubblePaint;
	public Paint textPaint;
	public Paint bitmapPaint;
	public int overlayColor;
	/**
	 * Keyed by step number; putTarget with an existing key replaces the earlier view.
	 */
	public Map<Integer, View> targetViews;
	public Bitmap secondGuideBitmap;
	public Bitmap firstGuideBitmap;
	/**
	 * hintBitmap, stepBitmap, secondHintBitmap and firstBitmap are not loaded by initView, so they
	 * must be assigned before steps 1 or 2 are drawn.
	 */
	public Bitmap hintBitmap;
	public Bitmap stepBitmap;
	public Bitmap secondHintBitmap;
	public Bitmap firstBitmap;
	public DismissListener dismissListener;
	/**
	 * Current step: onClick moves it from 0 to 1 or 2 and from 1 to 2; onDraw paints from it.
	 */
	public int step = 0;

	public GuideView(Context context) {
		this(context, null);
	}

	public GuideView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public GuideView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView();
	}

	@Override
	public void onClick(View v) {
		if (step == 0) {
			// Step 0 jumps to the first later step whose target exists and is visible; if neither
			// does, the guide ends at once.
			if (targetViews.get(1) != null && targetViews.get(1).getVisibility() == View.VISIBLE) {
				step = 1;
				invalidate();
			} else if (targetViews.get(2) != null && targetViews.get(2).getVisibility() == View.VISIBLE) {
				step = 2;
				invalidate();
			} else {
				removeFromParent();
				if (dismissListener != null) {
					dismissListener.dismiss();
				}
			}
		} else if (step == 1) {
			step = 2;
			invalidate();
		} else {
			removeFromParent();
			if (dismissListener != null) {
				dismissListener.dismiss();
			}
		}
	}

	@Override
	public void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		canvas.drawColor(overlayColor);
		RectF targetRect;
		RectF hintRect;
		if (step == 0) {
			if (targetViews.get(0) != null) {
				int[] location = new int[2];
				// Window coordinates are drawn straight onto this canvas, so images line up only
				// when the overlay's origin is the window's origin.
				targetViews.get(0).getLocationInWindow(location);
				targetRect = new RectF(location[0], location[1], location[0] + targetViews.get(0).getMeasuredWidth(), location[1] + targetViews.get(0).getMeasuredHeight());
				Log.i("GuideView0", targetRect.toString());
				// Hint fills a band 161.5dp to 12dp above the target, inset 77.5dp from each side;
				// at density 2.0, 77.5dp becomes 155px.
				hintRect = new RectF(dpToPx(77.5f), location[1] - dpToPx(161.5f),
										 getMeasuredWidth() - dpToPx(77.5f), location[1] - dpToPx(12));
				canvas.drawBitmap(firstGuideBitmap, null, targetRect, bitmapPaint);
				canvas.drawBitmap(secondGuideBitmap, null, hintRect, bitmapPaint);
			}
		} else if (step == 1) {
			if (targetViews.get(1) != null) {
				int[] location = new int[2];
				targetViews.get(1).getLocationInWindow(location);
				targetRect = new RectF(location[0], location[1], location[0] + targetViews.get(1).getMeasuredWidth(), location[1] + targetViews.get(1).getMeasuredHeight());
				Log.i("GuideView1", targetRect.toString());
				hintRect = new RectF(dpToPx(20f), location[1] - dpToPx(110f),
									 getMeasuredWidth() - dpToPx(20f), location[1] - dpToPx(10));
				canvas.drawBitmap(firstBitmap, null, targetRect, bitmapPaint);
				canvas.drawBitmap(secondHintBitmap, null, hintRect, bitmapPaint);
			}
		} else if (step == 2) {
			if (targetViews.get(2) != null && targetViews.get(2).getVisibility() == VISIBLE) {
				int[] location = new int[2];
				targetViews.get(2).getLocationInWindow(location);
				int width = targetViews.get(2).getMeasuredWidth()+dpToPx(20);
				int originalWidth = stepBitmap.getWidth();
				int originalHeight = stepBitmap.getHeight();
				// Scales the step bitmap to the target width plus 20dp, keeping its aspect ratio,
				// then centres it vertically on the target. At density 2, a 300x80px target gives
				// width 340; a 680x200 bitmap gives height 100 and resLoc1 10, so the image spans
				// 10px above to 10px below the target.
				int height = width * originalHeight / originalWidth;
				int resLoc1 = (height - targetViews.get(2).getMeasuredHeight()) / 2;
				targetRect = new RectF(location[0] - dpToPx(10), location[1]-resLoc1, location[0] + targetViews.get(2).getMeasuredWidth()+dpToPx(10), location[1] + height-resLoc1);
				hintRect = new RectF(location[0]+dpToPx(30), location[1] + height-resLoc1+dpToPx(10),
									 location[0] + targetViews.get(2).getMeasuredWidth()-dpToPx(20), location[1] + height-resLoc1+dpToPx(80));
				Log.i("GuideView2", targetRect.toString());
				canvas.drawBitmap(stepBitmap, null, targetRect, bitmapPaint);
				canvas.drawBitmap(hintBitmap, null, hintRect, bitmapPaint);
				// Rounded bubble 90dp to 135dp below the scaled image, with the label's baseline
				// near its middle; the label is centred on the overlay's width, not the bubble's.
				RectF bubbleRect = new RectF(location[0], location[1] + height-resLoc1 + dpToPx(90),
											 location[0] + targetViews.get(2).getMeasuredWidth(),
											 location[1] + height-resLoc1 +
											 dpToPx(135));
				canvas.drawRoundRect(bubbleRect, dpToPx(20f), dpToPx(20f), bubblePaint);
				textPaint.setTextSize(dpToPx(18f));
				textPaint.setFakeBoldText(true);

				int heightt = GuideView.this.measureTextHeight("立即清理", textPaint);
				canvas.drawText("立即清理", getMeasuredWidth() / 2, location[1]+height-resLoc1 + dpToPx(108) + heightt / 2, textPaint);
			}
		}
	}

	/**
	 * Black at the given alpha (0-255); no invalidate here, so it shows on the next redraw.
	 */
	public void setAlpha(int alpha) {
		overlayColor = Color.argb(alpha, 0, 0, 0);
	}

	public void setOnDismissListener(DismissListener listener){
		this.dismissListener = listener;
	}

	public interface DismissListener{
		void dismiss();
	}

	public int measureTextHeight(String text, Paint textPaint){
		Rect bounds = new Rect();
		textPaint.getTextBounds(text,0,text.length(),bounds);
		// Adds the descent below the baseline to the full height; onDraw halves this to lower the
		// baseline.
		return bounds.bottom+bounds.height();
	}


	public final void removeFromParent() {
		// Must run while attached to a ViewGroup, as getParent is cast and used unchecked.
		ViewGroup p = (ViewGroup)getParent();
		p.removeView(this);
	}

	public final void initView() {
		firstGuideBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.img_guide_first);
		secondGuideBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.img_guide_second);
		bitmapPaint = new Paint();
		// The int product wraps to 0xAA000000: black with alpha 0xAA.
		overlayColor = 0xaa * 0x1000000;
		targetViews = new HashMap<>();
		textPaint = new Paint();
		textPaint.setColor(Color.WHITE);
		textPaint.setStyle(Paint.Style.FILL);
		textPaint.setTextSize(70f);
		textPaint.setTextAlign(Paint.Align.CENTER);
		bubblePaint = new Paint();
		bubblePaint.setStyle(Paint.Style.FILL);
		bubblePaint.setColor(0xFF3C7BFF);
		bubblePaint.setAntiAlias(true);
		Path path = new Path();
		// ViewGroups skip onDraw by default, so this enables it.
		setWillNotDraw(false);
		setClickable(true);
	}

	public int dpToPx(float dp) {
		Resources r = getContext().getResources();
		float px = dp * r.getDisplayMetrics().density;
		return (int)(px + 0.5f);
	}

	public void putTarget(View view, int arrow) {
		targetViews.put(arrow, view);
	}
}

/*
 * Draws a remote session's frame buffer, scaled and panned by a ZoomState it observes, so every
 * zoom change repaints the view. setFrameBuffer turns an int pixel array into a mutable RGB_565
 * bitmap. updateBitmap copies a changed rectangle from that same array into the bitmap. onDraw
 * zooms about the finger point, clamps the pan to the bitmap and draws it. All state is static, so
 * every instance shares one frame buffer, zoom and pan. calculateSessionSizes is a separate helper
 * that derives four offered session resolutions from the screen.
 */
package com.oracle.vdc.android;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import java.util.Observable;
import java.util.Observer;

public class DisplayPanel extends View implements Observer {
	
	
    public static final int ACTION_BAR_HEIGHT = 34;
    
	/**
	 * Static state means a new DisplayPanel instance sees the buffer, zoom and translation left by
	 * the previous one.
	 */
	private static Bitmap bitmap, mutableBitmap;
	private static int[] frameBuffer;
	private static Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private static ZoomState zoomState;
	private static int displayHeight, displayWidth, frameBufferWidth,
			frameBufferHeight;
	private static float scaleFactor = 1.f, xTranslation = 0.0f,
			yTranslation = 0.0f, keyboardToolbarHeight = 0.0f;
	public static int STATUS_BAR_HEIGHT = 0;

	public DisplayPanel(Context context) {
		super(context);
		setWillNotDraw(false);
	}

	public DisplayPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
	}

	public DisplayPanel(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setWillNotDraw(false);
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (frameBuffer != null && mutableBitmap != null && zoomState != null) {
			if (!mutableBitmap.isRecycled()) {
				// Fills the view with black when the scaled image does not cover the display, so
				// uncovered areas show no old content.
				if (frameBufferWidth * scaleFactor < displayWidth
						|| frameBufferHeight * scaleFactor < displayHeight) {
					paint.setARGB(0xff, 0x0, 0x0, 0x0);
					canvas.drawRect(0, 0, displayWidth, displayHeight, paint);
				}
				int bitmapWidth = mutableBitmap.getWidth();
				int bitmapHeight = mutableBitmap.getHeight();

				float fingerLocationX = zoomState.getXTranslation();
				float fingerLocationY = zoomState.getYTranslation();
				float newScaleFactor = zoomState.getScaleFactor();

				canvas.scale(newScaleFactor, newScaleFactor);

				// Keeps the image point under the finger fixed while the scale changes. With
				// xTranslation 100, finger 200, old scale 1 and new scale 2, the result is
				// (300/1)*2 - 200 = 400. Image x 300 then lands at 600 - 400 = 200, which is still
				// under the finger.
				xTranslation = ((xTranslation + fingerLocationX) / scaleFactor)
						* newScaleFactor - fingerLocationX;
				yTranslation = ((yTranslation + fingerLocationY) / scaleFactor)
						* newScaleFactor - fingerLocationY;

				// Right and bottom limits are applied before the zero limits. If the scaled bitmap
				// is smaller than the view, the later clamp to 0 wins and the image stays pinned
				// top-left. The bottom limit allows for the keyboard toolbar covering part of the
				// view.
				if (xTranslation + getWidth() > bitmapWidth * newScaleFactor) {
					xTranslation = bitmapWidth * newScaleFactor - getWidth();
				}
				if (yTranslation + getHeight() - keyboardToolbarHeight > bitmapHeight * newScaleFactor) {
					yTranslation = bitmapHeight * newScaleFactor - getHeight()
							+ keyboardToolbarHeight;
				}
				if (xTranslation < 0.0f) {
					xTranslation = 0.0f;
				}
				if (yTranslation < 0.0f) {
					yTranslation = 0.0f;
				}
				// Translation is kept in screen pixels, but the canvas is already scaled, so it is
				// divided by the scale before translating.
				canvas.translate(xTranslation / -newScaleFactor, yTranslation
						/ -newScaleFactor);
				scaleFactor = newScaleFactor;
				paint.setFilterBitmap(true);
				canvas.drawBitmap(mutableBitmap, 0, 0, paint);
			} else {
				// A recycled bitmap is rebuilt from the stored frame buffer instead of being
				// drawn.
				setFrameBuffer(frameBuffer, frameBufferWidth, frameBufferHeight);
			}
		}
	}

	public void setFrameBuffer(int[] fb, int width, int height) {
		frameBuffer = fb;
		frameBufferWidth = width;
		frameBufferHeight = height;
		Bitmap.Config config=Bitmap.Config.RGB_565;
		bitmap = Bitmap.createBitmap(frameBuffer, 0, frameBufferWidth,
				frameBufferWidth, frameBufferHeight, config);
		
		// A bitmap created from a color array is immutable, so a mutable copy is kept for
		// setPixels in updateBitmap, and the source is recycled.
		mutableBitmap = bitmap.copy(config, true);
		bitmap.recycle();
	}

	public void deleteDisplayPanel() {
		frameBuffer = null;
		if (mutableBitmap != null)
			mutableBitmap.recycle();
	}

	public void updateBitmap(int startX, int startY, int width, int height) {
		// Reads the rectangle from the row-major array using the frame buffer width as stride. For
		// width 1024, startX 10 and startY 2, reading starts at offset 2058. The view is not
		// invalidated here.
		mutableBitmap.setPixels(frameBuffer, frameBufferWidth * startY
				+ startX, frameBufferWidth, startX, startY, width, height);
	}

	public void setDisplayDimensions(int width, int height) {
		displayHeight = height;
		displayWidth = width;
	}

	public void setZoomState(ZoomState zs) {
		if (zoomState != null) {
			zoomState.deleteObserver(this);
		}
		zoomState = zs;
		zoomState.addObserver(this);
		this.invalidate();
	}

	public ZoomState getZoomState() {
		return zoomState;
	}

	public void update(Observable o, Object arg) {
		this.invalidate();
	}

	/**
	 * Applies a pan delta by subtracting it from the current offset. Limits are enforced only on
	 * the next onDraw.
	 */
	public void setXTranslation(float x) {
		xTranslation -= x;
	}

	public void setYTranslation(float y) {
		yTranslation -= y;
	}

	public float getXTranslation() {
		return xTranslation;
	}

	public float getYTranslation() {
		return yTranslation;
	}

	public void setKeyboardToolbarHeight(float height) {
		keyboardToolbarHeight = height;
	}

	public int getDisplayWidth() {
		return displayWidth;
	}

	public int getDisplayHeight() {
		return displayHeight;
	}

	public PointF relativeImagePosition(float fingerLocationX,
			float fingerLocationY) {
		// Maps a touch point in view pixels to an image pixel. With x 100, translation 200 and
		// scale 2, the image x is 150.
		float relativePixelX = (Math.abs(fingerLocationX) + getXTranslation())
				/ zoomState.getScaleFactor();
		float relativePixelY = (Math.abs(fingerLocationY) + getYTranslation())
				/ zoomState.getScaleFactor();
		PointF imageLocation = new PointF(relativePixelX, relativePixelY);
		return imageLocation;
	}
	
	/**
	 * Calculates the session sizes offered for the device based on its screen
	 * resolution and density, and on whether or not the action bar is hidden.
	 * The activity is passed in to determine the screen resolution.
	 */
	
	public static CharSequence[] calculateSessionSizes(Activity a, boolean fullScreen) {
		CharSequence[] dialogListOptions = new CharSequence[4];

		Display display = ((WindowManager) a.getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay();
		float density = a.getApplicationContext().getResources()
				.getDisplayMetrics().density;
		
		int width = display.getWidth();
		int height = display.getHeight();

        int resourceId = a.getResources().getIdentifier("status_bar_height", "dimen", "android");
        
        // The measured status bar height is stored in the shared static field and used in the
        // orientation swap below.
        if (resourceId > 0)
        	STATUS_BAR_HEIGHT = a.getResources().getDimensionPixelSize(
        			resourceId);
        
        
        int screenPortraitWidth;
        int screenPortraitHeight;
        int screenLandscapeWidth;
        int screenLandscapeHeight;
        
        // Derives the other orientation by swapping the dimensions and moving the status bar
        // height from one axis to the other. For a 1280x720 landscape screen with a 50-pixel bar,
        // portrait becomes 770x1230.
        if (width > height) {
        	screenLandscapeWidth = width;
        	screenLandscapeHeight = height;
        	screenPortraitWidth = height + STATUS_BAR_HEIGHT;
        	screenPortraitHeight = width - STATUS_BAR_HEIGHT;
        	
        } else {
        	screenPortraitWidth = width;
        	screenPortraitHeight = height;
        	screenLandscapeWidth = height + STATUS_BAR_HEIGHT;
        	screenLandscapeHeight = width - STATUS_BAR_HEIGHT;
        }
        
        
		float multiplierUp;
		float multiplierDown;
		// Densities are compared exactly, and any other value uses the defaults. Entries 0 and 2
		// divide the landscape and portrait sizes by multiplierDown, and entries 1 and 3 multiply
		// them by multiplierUp.
		if (density == 0.75f) {
			multiplierUp = 1.5f;
			multiplierDown = 1.0f;
		} else if (density == 1) {
			multiplierUp = 1.5f;
			multiplierDown = 1.0f;
		} else if (density == 1.5) {
			multiplierUp = 1.0f;
			multiplierDown = 1.5f;
		} else if (density == 2) {
			multiplierUp = 0.75f;
			multiplierDown = 2.0f;
		} else {
			// this is an unknown density, defaulting to 1.5 and 1.0
			multiplierUp = 1.5f;
			multiplierDown = 1.0f;
		}

		int session1Width;
		int session1Height;
		int session2Width;
		int session2Height;
		if (fullScreen) {
			session1Width = (int) (screenLandscapeWidth / multiplierDown);
			// Each odd dimension is rounded up to even. At density 2, the portrait full-screen
			// option becomes 770/2 = 385, which rounds to 386, and 1230/2 = 615, which rounds to
			// 616.
			if (session1Width % 2 != 0)
				session1Width += 1;
			session1Height = (int) (screenLandscapeHeight / multiplierDown);
			if (session1Height % 2 != 0)
				session1Height += 1;
			dialogListOptions[0] = session1Width + "x" + session1Height;
			session2Width = (int) (screenPortraitWidth / multiplierDown);
			if (session2Width % 2 != 0)
				session2Width += 1;
			session2Height = (int) (screenPortraitHeight / multiplierDown);
			if (session2Height % 2 != 0)
				session2Height += 1;
			dialogListOptions[2] = session2Width + "x" + session2Height;
		} else {
			session1Width = (int) (screenLandscapeWidth / multiplierDown);
			if (session1Width % 2 != 0)
				session1Width += 1;
			// Outside full screen, the action bar height is taken off the height before scaling.
			session1Height = (int) ((screenLandscapeHeight - ACTION_BAR_HEIGHT) / multiplierDown);
			if (session1Height % 2 != 0)
				session1Height += 1;
			dialogListOptions[0] = session1Width + "x" + session1Height;
			session2Width = (int) (screenPortraitWidth / multiplierDown);
			if (session2Width % 2 != 0)
				session2Width += 1;
			session2Height = (int) ((screenPortraitHeight - ACTION_BAR_HEIGHT) / multiplierDown);
			if (session2Height % 2 != 0)
				session2Height += 1;
			dialogListOptions[2] = session2Width + "x" + session2Height;
		}

		int session3Width;
		int session3Height;
		int session4Width;
		int session4Height;

		if (fullScreen) {
			// At density 2, the portrait width becomes 770*0.75 = 577.5, which is truncated to 577
			// and then rounded up to 578.
			session3Width = (int) (screenLandscapeWidth * multiplierUp);
			if (session3Width % 2 != 0)
				session3Width += 1;
			session3Height = (int) (screenLandscapeHeight * multiplierUp);
			if (session3Height % 2 != 0)
				session3Height += 1;
			dialogListOptions[1] = session3Width + "x" + session3Height;
			session4Width = (int) (screenPortraitWidth * multiplierUp);
			if (session4Width % 2 != 0)
				session4Width += 1;
			session4Height = (int) (screenPortraitHeight * multiplierUp);
			if (session4Height % 2 != 0)
				session4Height += 1;
			dialogListOptions[3] = session4Width + "x" + session4Height;
		} else {
			session3Width = (int) (screenLandscapeWidth * multiplierUp);
			if (session3Width % 2 != 0)
				session3Width += 1;
			session3Height = (int) ((screenLandscapeHeight - ACTION_BAR_HEIGHT) * multiplierUp);
			if (session3Height % 2 != 0)
				session3Height += 1;
			dialogListOptions[1] = session3Width + "x" + session3Height;
			session4Width = (int) (screenPortraitWidth * multiplierUp);
			if (session4Width % 2 != 0)
				session4Width += 1;
			session4Height = (int) ((screenPortraitHeight - ACTION_BAR_HEIGHT) * multiplierUp);
			if (session4Height % 2 != 0)
				session4Height += 1;
			dialogListOptions[3] = session4Width + "x" + session4Height;
		}
		
		return dialogListOptions;

	}

}

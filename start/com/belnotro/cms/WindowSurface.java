package com.belnotro.cms;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.SurfaceHolder;

/**
 * The surface a window system gives a SurfaceView, which Robolectric's holder does not: its
 * canvas draws into a bitmap that can be looked at.
 */
public class WindowSurface implements SurfaceHolder
{
	public final Bitmap bitmap;
	private final Surface surface = new Surface(new SurfaceTexture(0))
	{
		@Override
		public boolean isValid()
		{
			return true;
		}
	};

	public WindowSurface(int width, int height)
	{
		bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
	}

	/** Hands this surface to the view, as a window does when it is shown. */
	public void attach(CMSView view)
	{
		view.surfaceCreated(this);
		view.surfaceChanged(this, 0, bitmap.getWidth(), bitmap.getHeight());
	}

	public Surface getSurface() { return surface; }
	public Canvas lockCanvas() { return new Canvas(bitmap); }
	public Canvas lockCanvas(Rect dirty) { return lockCanvas(); }
	public void unlockCanvasAndPost(Canvas canvas) { }
	public Rect getSurfaceFrame() { return new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()); }
	public boolean isCreating() { return false; }
	public void addCallback(Callback callback) { }
	public void removeCallback(Callback callback) { }
	public void setType(int type) { }
	public void setFixedSize(int width, int height) { }
	public void setSizeFromLayout() { }
	public void setFormat(int format) { }
	public void setKeepScreenOn(boolean screenOn) { }
}

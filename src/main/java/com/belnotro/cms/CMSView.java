/*
 * Shows live and recorded camera video on an Android surface and turns touches and key presses
 * into camera, multi-view, zoom, pan-tilt and menu actions. A render thread, CMSThread, loops
 * while running: it locks the surface and draws the latest single-camera bitmap or a page of
 * multi-view tiles, then the menu bar, overlays and status text. The decoders fill those bitmaps
 * from JPEG key frames, and from delta frames that patch 8×8 blocks of a kept reference copy.
 * screenIndexForCamera maps a server index and camera number to a 1-based screen position, which
 * picks the tile slot, the aspect mode and the target of typed numbers and taps. drawMenuButton
 * writes the hit rectangles and BUTTON_HEIGHT that onTouchMyButton reads back, and timer tasks on
 * their own threads update frame rate, transfer speed and countdowns that the drawing code reads.
 */
package com.belnotro.cms;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Debug;
import android.os.Environment;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.sql.Time;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

//----------------------------------------------------------------------------------------
public class CMSView extends SurfaceView implements SurfaceHolder.Callback {
	
	/**
	 * Static display metrics shared by every view. setFontSize and getButtonHeight reload them
	 * from resources, and drawMenuButton reads densityDpi and heightPixels from whichever load ran
	 * last.
	 */
	private static DisplayMetrics m_metrics;

	/**
	 * Text size in pixels, shared by all drawing code. It stays 5.0 until the thread constructor
	 * calls setFontSize, which sets it to scaledDensity × 12 or × 11.
	 */
	private static double mfontSize = 5.0;

	public boolean state_rotating = false;

	/**
	 * One entry of the tracking queue, built by setMoveOnCamera: id is the 0-based screen
	 * position, cameraid the camera number, and servid the server id exactly as setMoveOnCamera
	 * received it.
	 */
	public class cams {
		public String name;
		int id;
		int cameraid;
		int servid;
	}

	/**
	 * Countdown in TransferTimer ticks of 0.5 s. doDraw shows the landscape menu bar while it is
	 * above zero, and touches reset it to MENU_BUTTON_DELAY, 14 ticks, about 7 seconds. It is
	 * decremented only while auto-hide is on, so it can run below zero.
	 */
	public int show_menu_button = MENU_BUTTON_DELAY;
	/**
	 * Layout count that loadBackgroundImage last built placeholders for; it is set from
	 * MULTI_VIEW_CAM at the end of that method.
	 */
	public int prev_multi_view_cam = -1;

	// ----------------------------------------------------------------------------
	class CMSThread extends Thread implements
			MediaScannerConnection.MediaScannerConnectionClient {

		/**
		 * The thread implements the scanner client interface, but these two callbacks do nothing;
		 * catchFoto makes its own anonymous client to scan saved pictures.
		 */
		public void onMediaScannerConnected() {
		}

		public void onScanCompleted(String path, Uri uri) {
		}

		// main flag - allows session termination
		private volatile boolean mRun = false;
		// main flag for show surface
		private volatile boolean mDraw = false;
		// current bitmap - draw on canvas
		private Bitmap mFrameBitmap = null;
		/**
		 * 160 tile slots indexed by 0-based screen position. The decoders write scaled frames
		 * here, loadBackgroundImage seeds the first page with placeholders, and doDraw reads the
		 * slice starting at mMultiVZestaw × MULTI_VIEW_CAM.
		 */
		private Bitmap[] mMultiBitmap;

		// surface callback
		private final SurfaceHolder mSurfaceHolder;

		// dimension of surfaces
		private int mCanvasWidth = 1;
		/**
		 * Canvas size in pixels, set by setSurfaceSize. The starting value 1 keeps the portrait
		 * formula width × width / height defined before the first size arrives. That formula gives
		 * the height of the portrait video strip, e.g. 1080 × 1080 / 1920 = 607 on a 1080×1920
		 * screen.
		 */
		private int mCanvasHeight = 1;

		// buttons
		private ShapeDrawable[] mButtons;

		/**
		 * Name shown at the top of single view. It is looked up only when the decoders see a
		 * different current camera, and clearSingleBitmap resets it to an empty string.
		 */
		public String camera_name;
		/**
		 * Both stay -1 until the first frame of the selected camera arrives. current_svr holds
		 * server_id - 1, the 0-based server index used by the CMS name and state lookups.
		 */
		public int current_cam = -1;
		public int current_svr = -1;

		// ---------------------------------------------------------
		public CMSThread(SurfaceHolder surfaceHolder, Context context,
				Handler handler) {
			// get handles to some important objects
			mSurfaceHolder = surfaceHolder;

			// Every step is inside one try, so a failure leaves the fields after it unset and is
			// only logged.
			try {
				// mContext belongs to the outer view, so each new thread overwrites the view's
				// context with the one passed in.
				mContext = context;
				
				// Must run before any drawing, because the button height, arrow size and text
				// positions all derive from mfontSize.
				setFontSize();

				Resources res = mContext.getResources();
				// The background and icon are static and decoded only when null. A later thread
				// therefore reuses the bitmap that an earlier setSurfaceSize already scaled.
				if (mBackgroundImage == null)
					mBackgroundImage = BitmapFactory.decodeResource(res,
							R.drawable.backgroundbig);
				if (mBackgroundIcon == null)
					mBackgroundIcon = BitmapFactory.decodeResource(res,
							R.drawable.applicationicon);

				// Until loadBackgroundImage builds scaled tile placeholders, both placeholders
				// point at the full background.
				mBackgroundImage2 = mBackgroundImage;
				mBackgroundImage3 = mBackgroundImage;

				// 160 slots each, matching the highest multi-view page that onTouchEvent lets a
				// swipe reach.
				mDeltaFrameBitmap = new Bitmap[160];
				mMultiBitmap = new Bitmap[160];

				// Fresh tables of 256 servers × 1024 cameras replace the outer view's tables, so
				// mappings written by onAddCamera before this thread exists are dropped. A 0 entry
				// means no screen position. The IP strings are set to "" so the decoders'
				// compareTo calls get a string. clearSingleBitmap allocates new tables without
				// this fill, which leaves their strings null.
				screenIndexForCamera = new int[256][1024];
				screenIndexIPForCamera = new String[256][1024];
				for (int i = 0; i < 256; i++) {
					for (int j = 0; j < 1024; j++) {
						screenIndexForCamera[i][j] = 0;
						screenIndexIPForCamera[i][j] = "";
					}
				}

				// Seven slots, but only 0 and 1 are created. Slot 0 is a general filler whose
				// colour is set before each use; slot 1 marks the pressed menu button.
				mButtons = new ShapeDrawable[7];
				mButtons[0] = new ShapeDrawable(new RectShape());
				mButtons[1] = new ShapeDrawable(new RectShape());
				mButtons[0].getPaint().setColor(0xADFFFFFF);
				mButtons[1].getPaint().setColor(0xADF7AA10);

				// Touch rectangles: slots 0 and 1 are the zoom in and zoom out halves of the side
				// strip, and the BTN_* constants 2 to 8 cover the pan-tilt arrows, zoom signs and
				// motion banner. An empty Rect contains no point, so a slot matches nothing until
				// drawMenuButton has set it.
				m_ButtonSurface = new Rect[9];
				m_ButtonSurface[0] = new Rect();
				m_ButtonSurface[1] = new Rect();
				m_ButtonSurface[2] = new Rect();
				m_ButtonSurface[3] = new Rect();
				m_ButtonSurface[4] = new Rect();
				m_ButtonSurface[5] = new Rect();
				m_ButtonSurface[6] = new Rect();
				m_ButtonSurface[7] = new Rect();
				m_ButtonSurface[8] = new Rect();

			} catch (Throwable t) {
				Log.w("com.belnotro.cms Exception e1 435", t.toString());
				t.printStackTrace();
			}
		}

		/**
		 * Drawing is switched off while the size and background change, so the run loop sleeps
		 * instead of drawing. Afterwards the earlier draw mode is restored and the tile
		 * placeholders are rebuilt for the new size.
		 */
		public void setSurfaceSize(int width, int height) {
			try {
				boolean draw = mDraw;
				if (draw)
					setDrawMode(false);
				mCanvasWidth = width;
				mCanvasHeight = height;
				// Portrait: the background is scaled to width × width² / height, the video strip,
				// and the icon is held to an eighth of the height. For example, 1080×1920 gives a
				// 1080×607 background and an icon of at most 240×240. Because the static
				// background is rescaled from its last scaled copy, each rotation scales the
				// previous result rather than the decoded resource.
				if (mCanvasWidth < mCanvasHeight) {
					if (mBackgroundImage.getWidth() != mCanvasWidth
							|| mBackgroundImage.getHeight() != mCanvasHeight) {
						Bitmap oldBmp = mBackgroundImage;
						int tmpHeight = mCanvasWidth * mCanvasWidth
								/ mCanvasHeight;
						mBackgroundImage = Bitmap.createScaledBitmap(
								mBackgroundImage, mCanvasWidth, tmpHeight,
								true);
					}
					// The icon only ever shrinks; it is scaled to a square an eighth of the canvas
					// height tall.
					if (mBackgroundIcon.getHeight() > mCanvasHeight / 8) {
						Bitmap oldBmp = mBackgroundIcon;
						mBackgroundIcon = Bitmap
								.createScaledBitmap(mBackgroundIcon,
										mCanvasHeight / 8, mCanvasHeight / 8,
										true);
					}
				} else {
					// Landscape: the background is stretched to the full canvas whenever its size
					// differs.
					if (mBackgroundImage.getWidth() != mCanvasWidth
							|| mBackgroundImage.getHeight() != mCanvasHeight) {
						Bitmap oldBmp = mBackgroundImage;
						mBackgroundImage = Bitmap.createScaledBitmap(
								mBackgroundImage, mCanvasWidth, mCanvasHeight,
								true);
					}
				}

				// Draw mode is restored before the placeholders are rebuilt, so a frame may be
				// drawn while loadBackgroundImage has emptied the tiles; doDraw falls back to
				// placeholders for empty slots.
				setDrawMode(draw);
				loadBackgroundImage();
			} catch (Throwable t) {
				Log.w("com.belnotro.cms Throwable e1", t.toString());
				t.printStackTrace();
			}
		}

		/**
		 * Uses 11 × scaledDensity for Polish and German and 12 × scaledDensity for every other
		 * language, English included. For example, at scaledDensity 3.0 this gives 36 in English
		 * and 33 in German.
		 */
		public double setFontSize() {
			m_metrics = getResources().getDisplayMetrics();
			String strLanguage = getResources().getConfiguration().locale.getLanguage();

			float scaledDensity = m_metrics.scaledDensity;
			// polish and german texts use a smaller font
			if (strLanguage.compareTo("en") == 0
					|| (strLanguage.compareTo("pl") != 0
					&& strLanguage.compareTo("de") != 0))
				mfontSize = (double) scaledDensity * 12;
			else
				mfontSize = (double) scaledDensity * 11;

			return mfontSize;
		}

		/**
		 * Returns the cached size. Drawing code calls this rather than setFontSize, so a change of
		 * language or density takes effect only when setFontSize runs again.
		 */
		public double getFontSize() {
			return mfontSize;
		}
		
		/**
		 * Render loop. Each error type is caught and logged separately, so one failed frame does
		 * not end the thread; only clearing mRun ends it. While drawing is off, the loop sleeps 16
		 * ms per pass.
		 */
		@Override
		public void run() {

			// Without a holder the thread ends at once, before checking mRun.
			if (mSurfaceHolder == null)
				return;

			Log.w("com.belnotro.cms", "CMSThread started");
			while (mRun) {
				Canvas c = null;
				Surface surface;

				try {
					surface = mSurfaceHolder.getSurface();
					// When drawing is on, the canvas is locked only while the surface is valid;
					// otherwise c stays null and nothing is posted on this pass.
					if (mDraw) {
						if (surface != null && surface.isValid()) {
							c = mSurfaceHolder.lockCanvas();
							doDraw(c);
						}
					} else
						sleep(16);
				} catch (OutOfMemoryError e) {
					Log.w("com.belnotro.cms Out of mermory ", e.toString());
					e.printStackTrace();
				} catch (Resources.NotFoundException e1) {
					Log.w("com.belnotro.cms  Not found ", e1.toString());
					e1.printStackTrace();
				} catch (ArrayIndexOutOfBoundsException e2) {
					Log.w("com.belnotro.cms  Out of bounds ", e2.toString());
					e2.printStackTrace();
				} catch (NullPointerException e3) {
					Log.w("com.belnotro.cms  Exception e1 sd", e3.toString());
					e3.printStackTrace();
				} catch (Throwable t) {
					Log.w("com.belnotro.cms  Exception e1 sdfswe", t.toString());
					t.printStackTrace();
				} finally {
					// Any canvas that was locked is posted in finally, even when doDraw threw, so
					// each lockCanvas is paired with one unlockCanvasAndPost. The 1 ms sleep
					// follows each posted frame.
					if (mSurfaceHolder != null && c != null) {
						mSurfaceHolder.unlockCanvasAndPost(c);
						try {
							sleep(1);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}

			}

			Log.w("com.belnotro.cms", "CMSThread stopped");
		}

		/**
		 * Decodes a complete JPEG. If it belongs to the selected camera in single view, it is
		 * scaled into mFrameBitmap by the camera's aspect mode. It is then, for any camera, scaled
		 * into its tile slot, and a mutable ARGB copy is kept as the reference for that camera's
		 * delta frames. A frame whose stored server IP differs from server_ip is dropped.
		 */
		public void decodeKeyFrame(byte[] frame, int cam_no, int server_id,
				String server_ip) {
			try {
				decodedFrameType = "JPG";

				// Counts every key frame, including ones dropped later. TransferTimer uses it in
				// multi view to tell whether anything arrived at all.
				mAllFrameCounter++;

				Bitmap bmp = null;
				double relationWidthToHeght;

				try {

					// decodeByteArray gives null for data it cannot decode, and the frame is then
					// skipped without touching any bitmap.
					bmp = BitmapFactory.decodeByteArray(frame, 0, frame.length);
					if (bmp == null)
						return;
					relationWidthToHeght = (double) bmp.getWidth()
							/ bmp.getHeight();

					// is portrait ?
					int frameHeight;
					// Height of the video area: the full canvas in landscape, the width² / height
					// strip in portrait.
					if (mCanvasWidth < mCanvasHeight && mCanvasHeight != 0) {
						frameHeight = mCanvasWidth * mCanvasWidth
								/ mCanvasHeight;
					} else {
						frameHeight = mCanvasHeight;
					}

					// The selected camera is identified by the flat index (server_id - 1) × 1024 +
					// cam_no, the form getLocalIndexForCurCam returns. For example, server 2,
					// camera 5 gives 1029.
					if (bmp != null && bMultiFrameView == false
							&& (server_id - 1) * 1024 + cam_no == CMS.pCMS
									.getLocalIndexForCurCam()) {

						mCountFrame++;
						// Here the 1-based screen position is passed as-is to getAspectForCamera,
						// while the tile code below uses position - 1 as the array slot.
						int screenIndex = screenIndexForCamera[server_id - 1][cam_no];
						String screenIP = screenIndexIPForCamera[server_id - 1][cam_no];
						
						// An IP mismatch returns before mFrameBitmap is replaced, so the previous
						// picture stays on screen.
						if ( screenIP.compareTo(server_ip) != 0 )
						{
							Log.w("com.belnotro.cms  *** * ***** *** screenIndexIPForCamera", screenIP + " ********** is wrong ");
							return;
						}
						

						// Aspect modes: 1 stretches to the video area; 2 fits the width and
						// centres vertically; 3 fits the height and centres horizontally, but
						// stretches in portrait; any other value stretches. In mode 2 on a
						// 1280×800 canvas, a 16:9 frame gives t = 720 and a top margin of 40. In
						// mode 3 on 1280×720, a 4:3 frame gives t = 960 and a side margin of 160.
						switch (CMS.pCMS.getAspectForCamera(screenIndex)) {
						case 1:
							mFrameBitmap = Bitmap.createScaledBitmap(bmp,
									mCanvasWidth, frameHeight, false);
							break;
						case 2:
							int t = (int) (mCanvasWidth / relationWidthToHeght);
							if (t > frameHeight)
								t = frameHeight;

							mFrameBitmap = Bitmap.createScaledBitmap(bmp,
									mCanvasWidth, t, false);

							// The margins are view fields read by doDraw and by the zoom-rectangle
							// code in onTouchEvent. Each is written only in its own mode, so the
							// other keeps its last value.
							m_frame_margin_y = (frameHeight - t) / 2;
							break;
						case 3:
							if (mCanvasWidth < mCanvasHeight
									&& mCanvasHeight != 0) {
								mFrameBitmap = Bitmap.createScaledBitmap(bmp,
										mCanvasWidth, frameHeight, false);
								break;
							}

							t = (int) (mCanvasHeight * relationWidthToHeght);
							if (t > mCanvasWidth)
								t = mCanvasWidth;

							mFrameBitmap = Bitmap.createScaledBitmap(bmp, t,
									mCanvasHeight, false);

							// Example: (1280 - 960) / 2 = 160 px of black on each side of a 4:3
							// picture.
							m_frame_margin_x = (mCanvasWidth - t) / 2;
							break;
						default:
							mFrameBitmap = Bitmap.createScaledBitmap(bmp,
									mCanvasWidth, frameHeight, false);
						}

						// get current camera name
						if ((this.current_svr != server_id - 1 ||
								this.current_cam != cam_no)) {
							// The name is fetched only when the camera changes. showCameraInfo
							// then restarts the timer that steps the name and pan-tilt info flags.
							this.current_svr = server_id - 1;
							this.current_cam = cam_no;
							camera_name = CMS.pCMS.getCameraName(
									current_cam, this.current_svr);
							showCameraInfo();
						}
					}

					// This part runs for every camera that passes the IP check. The slot is
					// position - 1, and an unmapped camera (entry 0) falls back to cam_no - 1, so
					// camera 3 would use slot 2. The following test then fails only for an
					// unmapped camera 0.
					int screenIndex = screenIndexForCamera[server_id - 1][cam_no]
							- 1;
					String screenIP = screenIndexIPForCamera[server_id - 1][cam_no];
					
					if ( screenIP.compareTo(server_ip) != 0 )
					{
						Log.w("com.belnotro.cms  *** * ***** *** screenIndexIPForCamera Multi", screenIP + " ********** is wrong server nr: "+(server_id)+" cam: "+cam_no);
						return;
					}		
					
					if (screenIndex == -1)
						screenIndex = cam_no - 1;
					if (screenIndex != -1) {
						// put image in thumbnails table - multi view
						switch (MULTI_VIEW_CAM) {
						// Tile sizes follow the grid cell. The extra row covers the remainder that
						// integer division drops: a 607 px video area split in two gives 303 px,
						// and 304-pixel tiles leave no gap.
						case 4:
							Bitmap scaledBmp2 = Bitmap.createScaledBitmap(bmp,
									mCanvasWidth / 2, frameHeight / 2 + 1,
									false);
							if (scaledBmp2 != null) {
								mMultiBitmap[screenIndex] = null;
								mMultiBitmap[screenIndex] = scaledBmp2;
							}
							break;
						case 6:
							// In the six layout, the first slot of each page of six (0, 6, 12, …)
							// is the large two-thirds tile and the other five are one-third tiles.
							if (screenIndex % 6 == 0) {
								Bitmap scaledBmp3 = Bitmap.createScaledBitmap(
										bmp, mCanvasWidth * 2 / 3,
										frameHeight * 2 / 3 + 1, false);
								if (scaledBmp3 != null) {
									mMultiBitmap[screenIndex] = null;
									mMultiBitmap[screenIndex] = scaledBmp3;
								}
							} else {
								Bitmap scaledBmp3 = Bitmap.createScaledBitmap(
										bmp, mCanvasWidth / 3,
										frameHeight / 3 + 1, false);
								if (scaledBmp3 != null) {
									mMultiBitmap[screenIndex] = null;
									mMultiBitmap[screenIndex] = scaledBmp3;
								}
							}
							break;
						case 9:
							Bitmap scaledBmp4 = Bitmap.createScaledBitmap(bmp,
									mCanvasWidth / 3, frameHeight / 3 + 1,
									false);
							if (scaledBmp4 != null) {
								mMultiBitmap[screenIndex] = null;
								mMultiBitmap[screenIndex] = scaledBmp4;
							}
							break;
						case 12:
							Bitmap scaledBmp5 = Bitmap.createScaledBitmap(bmp,
									mCanvasWidth / 4, frameHeight / 3 + 1,
									false);
							if (scaledBmp5 != null) {
								mMultiBitmap[screenIndex] = null;
								mMultiBitmap[screenIndex] = scaledBmp5;
							}
							break;
						case 16:
							Bitmap scaledBmp6 = Bitmap.createScaledBitmap(bmp,
									mCanvasWidth / 4, frameHeight / 4 + 1,
									false);
							if (scaledBmp6 != null) {
								mMultiBitmap[screenIndex] = null;
								mMultiBitmap[screenIndex] = scaledBmp6;
							}
							break;
						default:
							Bitmap scaledBmp7 = Bitmap.createScaledBitmap(bmp,
									80, 50, false);
							if (scaledBmp7 != null) {
								mMultiBitmap[screenIndex] = null;
								mMultiBitmap[screenIndex] = scaledBmp7;
							}
						}

						// A copy of the decoded frame is kept as the reference that this camera's
						// delta frames change block by block.
						mDeltaFrameBitmap[screenIndex] = bmp.copy(Bitmap.Config.ARGB_8888, true);
						// The decoded frame is released only after every scaled copy exists, and
						// not when scaling handed it back as a picture of its own size. With
						// CMS.SDK 20 it is left to the garbage collector, and the early returns
						// above also leave it unreleased.
						if (CMS.SDK != 20 && bmp != mFrameBitmap && bmp != mMultiBitmap[screenIndex])
							bmp.recycle();
						bmp = null;
					}

				} catch (Throwable t) {
					Log.w("com.belnotro.cms  Throwable exdecode", t.toString());
					t.printStackTrace();
				}
			} catch (Throwable t2) {
				Log.w("com.belnotro.cms  Throwable exdecode", t2.toString());
				t2.printStackTrace();
			}

		}

		//---------------------------------------------------------
		public void decodeDeltaFrame(byte[] frame, int cam_no, int server_id, String server_ip) {
			// Records the kind of the last decoded frame; key frames set it to "JPG".
			decodedFrameType = "DJPG";

			Bitmap bmp = null;
			double relationWidthToHeght;

			// In single view, deltas for any camera other than the selected one are dropped before
			// any decoding. In multi view every camera passes.
			if (bMultiFrameView == false
					&& (server_id - 1) * 1024 + cam_no != CMS.pCMS
							.getLocalIndexForCurCam())
				return;

			// Counted before decoding, so a delta that fails later still counts toward the frame
			// rate.
			mCountFrame++;

			// the first two bytes hold the length of the block map
			int map_size = (((int) frame[0] & 0xFF) | (((int) frame[1] & 0xFF) << 8)) >> 3;

			// A 1-based position. The code below addresses arrays with position - 1, so an
			// unmapped camera (0) reaches slot -1 inside the try, where the exception is caught
			// and logged.
			int screenIndex = screenIndexForCamera[server_id - 1][cam_no];
			try {

				// Frame layout: bytes 0 and 1 hold a little-endian count that the shift divides by
				// 8 to give map_size. The block map starts at byte 2, and the JPEG with the
				// changed blocks starts at byte 3 + map_size. Example: bytes 0x40 0x01 give 320
				// >> 3 = 40, so the JPEG is decoded from offset 43 with length frame.length - 43.
				bmp = BitmapFactory.decodeByteArray(frame, 3 + map_size,
						frame.length - 3 - map_size);
				// A delta without a decodable JPEG, or one that arrives before any key frame has
				// set a reference, changes nothing.
				if (bmp == null)
					return;
				
				// no reference frame yet
				if ( mDeltaFrameBitmap[screenIndex - 1] == null)
					return;

				// process the block map of which 8x8 blocks we need to replace
				int w_divide_8 = bmp.getWidth() / 8;
				// Both block counts round down in width. Changed blocks are packed row by row into
				// the delta JPEG, w_divide_8 per row, while the loop below walks every block of
				// the reference.
				int w2_divide_8 = mDeltaFrameBitmap[screenIndex - 1].getWidth() / 8;
				// Rows round up and columns round down: a 244 px high reference has 31 block rows,
				// and a 250 px wide one has 31 columns. A block of the last row is cut at the
				// reference's bottom.
				int h2_divide_8 = (mDeltaFrameBitmap[screenIndex - 1]
						.getHeight() + 7) / 8;
				int map_index = 0;
				int delta_index = 0;
				// One 8×8 block of ARGB pixels, copied from the delta into the reference.
				int[] pixels = new int[64];
				// map_index advances for every block of the reference and delta_index only for
				// replaced blocks, which keeps the map and the packed JPEG in step.
				for (int y = 0; y < h2_divide_8; ++y) {
					// A reference narrower than a multiple of 8 keeps its rightmost partial column
					// of blocks unchanged, since the column count rounds down.
					for (int x = 0; x < w2_divide_8; ++x) {
						// Map bits are least significant first: bit map_index lives in byte 2 +
						// map_index / 8 at position map_index % 8. For example, map_index 11 tests
						// byte 3 with mask 8.
						if ((frame[(map_index >> 3) + 2] & (1 << (map_index & 7))) != 0) {
							// The delta_index-th changed block sits at column delta_index %
							// w_divide_8 and row delta_index / w_divide_8 of the packed JPEG. With
							// 10 blocks per row, block 23 is read from x 24, y 16.
							bmp.getPixels(pixels, 0, 8, (delta_index % w_divide_8) * 8, (delta_index / w_divide_8) * 8, 8, 8);
							// The height is clipped so a block of the last row stops at the
							// reference's bottom edge.
							mDeltaFrameBitmap[screenIndex - 1].setPixels(pixels, 0, 8, x * 8, y * 8, 8,
									Math.min(8, mDeltaFrameBitmap[screenIndex - 1].getHeight() - y * 8));
							++delta_index;
						}
						++map_index;
					}
				}
				// The aspect ratio comes from the patched reference, not from the delta JPEG,
				// whose size depends on how many blocks changed.
				relationWidthToHeght = (double) mDeltaFrameBitmap[screenIndex
						- 1].getWidth()
						/ mDeltaFrameBitmap[screenIndex - 1].getHeight();
				// is portrait ?
				int frameHeight;
				if (mCanvasWidth < mCanvasHeight && mCanvasHeight != 0) {
					frameHeight = mCanvasWidth * mCanvasWidth / mCanvasHeight;
				} else {
					frameHeight = mCanvasHeight;
				}

				// Same aspect modes as for key frames, but scaling here filters. Mode 3 scales to
				// frameHeight in either orientation, so portrait gets a pillarboxed picture rather
				// than the stretch decodeKeyFrame uses.
				switch (CMS.pCMS.getAspectForCamera(screenIndex)) {
				case 1:
					mFrameBitmap = Bitmap.createScaledBitmap(
							mDeltaFrameBitmap[screenIndex - 1], mCanvasWidth,
							frameHeight, true);
					break;
				case 2:
					int t = (int) (mCanvasWidth / relationWidthToHeght);
					if (t > frameHeight)
						t = frameHeight;

					mFrameBitmap = Bitmap.createScaledBitmap(
							mDeltaFrameBitmap[screenIndex - 1], mCanvasWidth,
							t, true);

					m_frame_margin_y = (frameHeight - t) / 2;
					break;
				case 3:
					t = (int) (frameHeight * relationWidthToHeght);
					if (t > mCanvasWidth)
						t = mCanvasWidth;

					mFrameBitmap = Bitmap.createScaledBitmap(
							mDeltaFrameBitmap[screenIndex - 1], t,
							frameHeight, true);

					m_frame_margin_x = (mCanvasWidth - t) / 2;
					break;
				default:
					mFrameBitmap = Bitmap.createScaledBitmap(
							mDeltaFrameBitmap[screenIndex - 1], mCanvasWidth,
							frameHeight, true);
				}

				// get current camera name
				if ((this.current_svr != server_id - 1 || this.current_cam != cam_no)) {
					// In multi view this runs for every camera, so current_cam and mFrameBitmap
					// follow whichever camera sent the last delta. doDraw shows mFrameBitmap only
					// outside multi view.
					this.current_svr = server_id - 1;
					this.current_cam = cam_no;
					camera_name = CMS.pCMS.getCameraName(current_cam,
							current_svr);
					showCameraInfo();
				}

				// put image in thumbnails table
				if (screenIndex - 1 != -1) {
					// put image in thumbnails table - multi view
					if (mDeltaFrameBitmap[screenIndex - 1] != null) {

						// Same tile sizes as decodeKeyFrame, except that this switch has no
						// default branch: a layout other than 4, 6, 9, 12 or 16 leaves the tile
						// unchanged.
						switch (MULTI_VIEW_CAM) {
						case 4:
							Bitmap scaledBmp2 = Bitmap.createScaledBitmap(
									mDeltaFrameBitmap[screenIndex - 1],
									mCanvasWidth / 2, frameHeight / 2 + 1, true);
							if (scaledBmp2 != null) {
								mMultiBitmap[screenIndex - 1] = null;
								mMultiBitmap[screenIndex - 1] = scaledBmp2;
							}
							break;
						case 6:
							if ((screenIndex - 1) % 6 == 0) {	// the screen position, as for key frames
								Bitmap scaledBmp3 = Bitmap
										.createScaledBitmap(
												mDeltaFrameBitmap[screenIndex - 1],
												mCanvasWidth * 2 / 3,
												frameHeight * 2 / 3 + 1, true);
								if (scaledBmp3 != null) {
									mMultiBitmap[screenIndex - 1] = null;
									mMultiBitmap[screenIndex - 1] = scaledBmp3;
								}
							} else {
								Bitmap scaledBmp3 = Bitmap.createScaledBitmap(
										mDeltaFrameBitmap[screenIndex - 1],
										mCanvasWidth / 3, frameHeight / 3 + 1,
										true);
								if (scaledBmp3 != null) {
									mMultiBitmap[screenIndex - 1] = null;
									mMultiBitmap[screenIndex - 1] = scaledBmp3;
								}
							}
							break;
						case 9:
							Bitmap scaledBmp4 = Bitmap.createScaledBitmap(
									mDeltaFrameBitmap[screenIndex - 1],
									mCanvasWidth / 3, frameHeight / 3 + 1, true);
							if (scaledBmp4 != null) {
								mMultiBitmap[screenIndex - 1] = null;
								mMultiBitmap[screenIndex - 1] = scaledBmp4;
							}
							break;
						case 12:
							Bitmap scaledBmp5 = Bitmap.createScaledBitmap(
									mDeltaFrameBitmap[screenIndex - 1],
									mCanvasWidth / 4, frameHeight / 3 + 1, true);
							if (scaledBmp5 != null) {
								mMultiBitmap[screenIndex - 1] = null;
								mMultiBitmap[screenIndex - 1] = scaledBmp5;
							}
							break;
						case 16:
							Bitmap scaledBmp6 = Bitmap.createScaledBitmap(
									mDeltaFrameBitmap[screenIndex - 1],
									mCanvasWidth / 4, frameHeight / 4 + 1, true);
							if (scaledBmp6 != null) {
								mMultiBitmap[screenIndex - 1] = null;
								mMultiBitmap[screenIndex - 1] = scaledBmp6;
							}
							break;
						}
					}
				}
			} catch (Throwable t) {
				Log.w("com.belnotro.cms Exception tw ", t.toString());
				t.printStackTrace();
			}
		}

		// ---------------------------------------------------------
		public void showCameraInfo() {
			// Starts a name display cycle. TextTimer ticks every 2 s: the first tick clears the
			// name flag, the second sets the pan-tilt info flag, and the third clears it and
			// cancels the timer.
			show_camera_name = true;
			show_ptz_info = false;
			// A cancelled java.util.Timer cannot be scheduled again, so each cycle cancels the old
			// timer and creates a new one. This keeps only one cycle running.
			if (mTimerForCameraName != null) {
				mTimerForCameraName.cancel();
			}

			mTimerForCameraName = new Timer("mTimerForCameraName");
			mTimerForCameraName.schedule(new TextTimer(), 2000, 2000);
		}

		/**
		 * Returns fontSize × 25 / 10, truncated, or × 35 / 10 on canvases at least 2550 px wide.
		 * For example, fontSize 36 gives 90, or 126 on a 2560-wide canvas.
		 */
		public double getButtonHeight(double fontSize){
			m_metrics = getResources().getDisplayMetrics();
			float scaledDensity = m_metrics.scaledDensity;
			double buttonHeight;
			if (mCanvasWidth >= 2550) {
				buttonHeight = 35;
			} else {
				buttonHeight = 25;
			}
			
			int buttonHeightInt = (int) (fontSize * buttonHeight / 10);
			return buttonHeightInt;
		}
		
		// ---------------------------------------------------------
		public void drawMenuButton(Canvas c, int push_button,
				boolean continue_recording) {

			// Draws either the live menu bar with its pan-tilt, motion and zoom overlays, or the
			// archive bar with its zoom strip. The touch rectangles it sets in m_ButtonSurface are
			// what onTouchMyButton tests, so touches follow the last drawn layout.
			try {
				// Portrait is a canvas taller than wide. The same test appears in doDraw and
				// onTouchMyButton, so all three agree on the layout.
				boolean portrait = (mCanvasWidth < mCanvasHeight && mCanvasHeight != 0);
				// Live mode. BUTTON_HEIGHT is a static value recomputed from the font size on
				// every draw; onTouchMyButton uses the last value written.
				if (CMS.pCMS.isArchivActiv() == false) {
					// fontSize
					double fontSize = getFontSize();

					// new button height
					BUTTON_HEIGHT = (int) getButtonHeight(fontSize);

					// setting basically variables
					int buttonTop = (mCanvasHeight - BUTTON_HEIGHT - 1);
					// The bar spans the width less 10 px, split into eight, e.g. (1280 - 10) / 8 =
					// 158 px per button.
					int buttonWidth = (mCanvasWidth - 10) / BUTTON_COUNT;

					// paint for texts and arrows
					Paint rectPaint1 = new Paint(Paint.ANTI_ALIAS_FLAG);
					// One paint serves the button text, the arrow strokes and the banner text; its
					// colour is set before each use.
					rectPaint1.setColor(0xFF222222);
					// Receives per-character advances from getTextWidths; the array must be at
					// least as long as a label.
					float interval[] = new float[256];

					// When CMS.SDK is 20, only two buttons are shown (connect and about), each
					// half the bar wide.
					if (CMS.SDK == 20) {
						buttonWidth = (mCanvasWidth - 10) / 2;
						int lpX = 3;
						for (int i = 0; i < 2; i++) {
							// An unpressed button is a color3 rectangle with a color2 rectangle
							// inset 3 px, which leaves a border. The pressed button gets the
							// mButtons[1] highlight instead.
							if (i != push_button) {
								Paint buttonPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
								buttonPaint.setStyle(Paint.Style.FILL);
								buttonPaint.setColor(color3);
								c.drawRect(lpX, buttonTop, lpX + buttonWidth,
										BUTTON_HEIGHT + buttonTop, buttonPaint);

								buttonPaint.setStyle(Paint.Style.FILL);
								if ((i==4||i==5) || (CMS.pCMS.getPrefsState()&&i==7&&bMultiFrameView)) {
									buttonPaint.setColor(0xFFCCCCCC);
								} else {
									buttonPaint.setColor(color2);
								}
								if (isTrackingEnabled && i==7 && mCountSec>=1) {
									buttonPaint.setColor(0x99DD3366);
								}
								c.drawRect(lpX + 3, buttonTop + 3,
										lpX + buttonWidth - 3,
										buttonTop + BUTTON_HEIGHT - 3,
										buttonPaint);

							} else {
								mButtons[1].setBounds(lpX, buttonTop, lpX
										+ buttonWidth, buttonTop
										+ BUTTON_HEIGHT);
								mButtons[1].draw(c);
							}

							String layer;

							switch (i) {
							case 0:
								layer = (String) CMS.pCMS.getText(R.string.connect);
								break;
							case 1:
								layer = (String) CMS.pCMS.getText(R.string.about_title);
								break;
							default:
								layer = "";
							}

							// Text is centred by summing glyph advances: x = left + width / 2 -
							// textWidth / 2. With lpX 3, width 635 and text 100 px wide, that
							// gives 270. The baseline sits half a font size below the button's
							// middle.
							rectPaint1.setTextSize((int) fontSize);
							float sx = 0;
							int count = rectPaint1.getTextWidths(layer, interval);
							for (int j = 0; j < count; j++) {
								sx += interval[j];
							}

							int nXLocation = (int) (lpX + buttonWidth / 2 - sx / 2);
							rectPaint1.setColor(color3);
							c.drawText(layer, nXLocation,
									buttonTop + BUTTON_HEIGHT / 2 + (int) (fontSize / 2.0),
									rectPaint1);
							lpX += buttonWidth + 1;
						}
					} else {
						// Portrait uses two rows of four. Each column is a quarter of the width
						// less 12, e.g. 258 px on a 1080-wide screen. The block starts three
						// button heights above the bottom.
						if (portrait) {
							buttonWidth = mCanvasWidth / 8 - 10;
							buttonTop = mCanvasHeight - BUTTON_HEIGHT * 3;
							int lp=10;
							for (int i = 0; i < 2; i++) {
								for (int j = 0; j < 4; j++) {
									
									// lp moves by step - 2 per button, so on 1080 px the buttons
									// start at 10, 278, 546 and 814.
									int step = mCanvasWidth / 4;
									buttonWidth = step - 12;
									// The second row adds a font size to a buttonTop that was
									// already moved down by BUTTON_HEIGHT + 10 after the fourth
									// button. With height 1920, BUTTON_HEIGHT 90 and fontSize 36,
									// the rows start at 1650 and 1786.
									int top = buttonTop + i * (int) fontSize;
									
									// Buttons are numbered 0 to 7 in reading order.
									// onTouchMyButton uses the same numbering when mapping a touch
									// to a menu action.
									int layerNr = i*4 + j;
									if ( layerNr == 8)
										break;
									
									if(layerNr != push_button )
									{
										Paint buttonPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
										buttonPaint.setStyle(Paint.Style.FILL);
										buttonPaint.setColor(color3);
	
										// button rectangle									
										c.drawRect(lp, top, lp + buttonWidth,
												BUTTON_HEIGHT + top, buttonPaint);
	
										buttonPaint.setStyle(Paint.Style.FILL);
										// In multi view, snapshot (4), archive (5) and, with
										// preferences on, the preset button (7) are filled light
										// grey; onTouchMyButton refuses 4 and 5 there.
										if ( ((layerNr==4||layerNr==5) || (CMS.pCMS.getPrefsState()&&layerNr==7)) && bMultiFrameView)
											buttonPaint.setColor(0xFFCCCCCC);
										else 
											buttonPaint.setColor(color2);
										// While tracking is on, button 7 turns red when mCountSec
										// is at least 1. mCountSec steps 0, 0.5, 1, 1.5 and then
										// resets, so the button is red for about 1 s of every 2 s.
										if (isTrackingEnabled && layerNr==7) {
											if ( mCountSec>=1 )
												buttonPaint.setColor(0x99DD3366);
											m_TrackingCounter++;
										}
										int borderWidth;
										// Screens reporting 120 dpi get a 1 px border; all others
										// get 3 px.
										if (m_metrics.densityDpi != 120) {
											borderWidth = 3;
										} else {
											borderWidth = 1;
										}
										c.drawRect(lp+borderWidth,
												top+borderWidth,
												lp + buttonWidth-borderWidth,
												top + BUTTON_HEIGHT-borderWidth,
												buttonPaint);
										
									}
									else
									{
										mButtons[1].setBounds(lp, buttonTop, lp + buttonWidth,
												buttonTop + BUTTON_HEIGHT);
										mButtons[1].draw(c);
									}
	
									// button text
									String layer;

									// Full labels need more than 50 px; narrower buttons use the
									// short strings. In the short set, slot 5 reads the archive
									// string.
									if (buttonWidth>50){
										switch (layerNr){
											case 0:	layer = (String) CMS.pCMS.getText(R.string.connect); break;
											case 1:	layer = (String) CMS.pCMS.getText(R.string.camera); break;
											case 2:	layer = (String) CMS.pCMS.getText(R.string.inout); break;
											case 3:	layer = (String) CMS.pCMS.getText(R.string.settings); break;
											case 4:	layer = (String) CMS.pCMS.getText(R.string.snapshot); break;
											case 5:	layer = (String) CMS.pCMS.getText(R.string.play); break;
											case 6:	layer = (String) CMS.pCMS.getText(R.string.about_title); break;
											case 7:
												if (CMS.pCMS.getPrefsState()) {
													layer = (String) CMS.pCMS.getText(R.string.Preset);
												} else {
													layer = (String) CMS.pCMS.getText(R.string.tracking);
												} 
											break;
											default: layer = ""; break;
										}
									}else{
										switch (layerNr){
											case 0: layer = (String) CMS.pCMS.getText(R.string.connect_abr); break;
											case 1: layer = (String) CMS.pCMS.getText(R.string.camera_abr); break;
											case 2:	layer = (String) CMS.pCMS.getText(R.string.inout_abr); break;
											case 3:	layer = (String) CMS.pCMS.getText(R.string.settings_abr); break;
											case 4: layer = (String) CMS.pCMS.getText(R.string.snapshot_abr); break;
											case 5: layer = (String) CMS.pCMS.getText(R.string.archive); break;
											case 6: layer = (String) CMS.pCMS.getText(R.string.about_title_abr); break;
											case 7:
												if (CMS.pCMS.getPrefsState()) {
													layer = (String) CMS.pCMS.getText(R.string.Preset);
												} else {
													layer = (String) CMS.pCMS.getText(R.string.tracking);
												} 
											break;
											default: layer = ""; break;
										}																									
									}
	
									rectPaint1.setTextSize((int)fontSize);
									float sx=0;
									int count = rectPaint1.getTextWidths(layer, interval);
									for (int k = 0; k < count; k++) {
										sx += interval[k];
									}
	
									int nXLocation = (int) (lp + buttonWidth/2 - sx/2);
	
									// layer text
									rectPaint1.setColor(color3);
									c.drawText(layer, nXLocation, top + BUTTON_HEIGHT/2 + (int)fontSize/2,rectPaint1);

									// step was recomputed at the top of the inner loop, so each
									// button advances lp by a quarter of the width minus 2.
									step -= 2;
									lp += step;
									// After the fourth button the x position returns to 10 and the
									// top moves down for the second row.
									if ( j == 3){
										buttonWidth = buttonWidth*2/3 + 2;
										buttonTop = buttonTop + BUTTON_HEIGHT + 10;
										lp = 10;
									}
								} // for b		
							}
						} else {
							// Landscape draws one row of eight starting at x 3, each button 1 px
							// after the previous one. With 158 px buttons they start at 3, 162,
							// 321, and so on.
							int lpX = 3;
							for (int b = 0; b < BUTTON_COUNT; b++) {
								if (b != push_button) {
									Paint buttonPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
									buttonPaint.setStyle(Paint.Style.FILL);
									buttonPaint.setColor(color3);
	
									// button rectangle
									c.drawRect(lpX, buttonTop, lpX
											+ buttonWidth, buttonTop
											+ BUTTON_HEIGHT, buttonPaint);
									buttonPaint.setStyle(Paint.Style.FILL);
									if ( ((b==4||b==5) || (CMS.pCMS.getPrefsState()&&b==7)) && bMultiFrameView)
										buttonPaint.setColor(0xFFCCCCCC);
									else 
										buttonPaint.setColor(color2);
									if (isTrackingEnabled && b==7) {
										if ( mCountSec>=1 )
											buttonPaint.setColor(0x99DD3366);
									}
									c.drawRect(lpX + 3,
											buttonTop + 3,
											lpX + buttonWidth - 3,
											buttonTop + BUTTON_HEIGHT - 3,
											buttonPaint);
								} else {
									mButtons[1].setBounds(lpX, buttonTop, lpX
											+ buttonWidth, buttonTop
											+ BUTTON_HEIGHT);
									mButtons[1].draw(c);
								}
	
								// text
								String layer;

								// Same label choice as in portrait, keyed by the button index b.
								if (buttonWidth>50){
									switch (b){
										case 0:	layer = (String) CMS.pCMS.getText(R.string.connect); break;
										case 1:	layer = (String) CMS.pCMS.getText(R.string.camera); break;
										case 2:	layer = (String) CMS.pCMS.getText(R.string.inout); break;
										case 3:	layer = (String) CMS.pCMS.getText(R.string.settings); break;
										case 4:	layer = (String) CMS.pCMS.getText(R.string.snapshot); break;
										case 5:	layer = (String) CMS.pCMS.getText(R.string.play); break;
										case 6:	layer = (String) CMS.pCMS.getText(R.string.about_title); break;
										case 7:
											if (CMS.pCMS.getPrefsState()) {
												layer = (String) CMS.pCMS.getText(R.string.Preset);
											} else {
												layer = (String) CMS.pCMS.getText(R.string.tracking);
											}
										break;
										default: layer = ""; break;
									}
								}else{
									switch (b){
										case 0: layer = (String) CMS.pCMS.getText(R.string.connect_abr); break;
										case 1: layer = (String) CMS.pCMS.getText(R.string.camera_abr); break;
										case 2:	layer = (String) CMS.pCMS.getText(R.string.inout_abr); break;
										case 3:	layer = (String) CMS.pCMS.getText(R.string.settings_abr); break;
										case 4: layer = (String) CMS.pCMS.getText(R.string.snapshot_abr); break;
										case 5: layer = (String) CMS.pCMS.getText(R.string.archive); break;
										case 6: layer = (String) CMS.pCMS.getText(R.string.about_title_abr); break;
										case 7:
											if (CMS.pCMS.getPrefsState()) {
												layer = (String) CMS.pCMS.getText(R.string.Preset);
											} else {
												layer = (String) CMS.pCMS.getText(R.string.tracking);
											}
										break;
										default: layer = ""; break;
									}																									
								}
	
								rectPaint1.setTextSize((int) fontSize);
								float sx=0;
								int count = rectPaint1.getTextWidths(layer, interval);
								for (int j = 0; j < count; j++) {
									sx += interval[j];
								}
	
								int nXLocation = (int) (lpX + buttonWidth/2 - sx/2);
	
								// layer text
								rectPaint1.setColor(color3);
								c.drawText(layer, nXLocation, buttonTop+ BUTTON_HEIGHT/2 + (int)(fontSize/2.0),rectPaint1);
	
								lpX += buttonWidth + 1;
	
							} // for b
						} // if portrait

					}
					
					// Pan-tilt arrows and zoom signs are drawn only for a pan-tilt camera, and not
					// when the caller passes true, as doDraw does for multi view. Each shape is
					// drawn first in dark grey 2 px offset as a shadow, then in light grey.
					if ( CMS.pCMS.isPTZCamera(current_cam, current_svr) && !continue_recording ){
						// draw arrows
						int arrow_h;       // top of the arrow area
						int arrow_height;  // height of the arrow area
						int arrow_bottom;  // position of the down arrow
						int arrow_delta;   // extra shift of the zoom arrows on large screens
						// In portrait the arrows frame the video strip, which starts a quarter of
						// the way down; on screens at most 320 px high the strip is shortened by a
						// button height. On a 1080×1920 canvas, arrow_h is 480, the strip is 607
						// high, the down arrow sits at 1077 and the middle is 783.
						if (portrait) {
							arrow_h = mCanvasHeight / 4;
							arrow_height = mCanvasWidth * mCanvasWidth / mCanvasHeight;
							if (m_metrics.heightPixels <= 320)
							{
								arrow_height = mCanvasWidth * mCanvasWidth / mCanvasHeight - BUTTON_HEIGHT;
							}
							arrow_bottom = arrow_h + arrow_height - 10;
							arrow_delta = 0;
						} else {
							// In landscape the arrows use the full height, with the down arrow
							// above the button bar. Canvases wider than 1900 px move the zoom
							// signs a tenth of the height toward the middle.
							arrow_height = mCanvasHeight;
							arrow_bottom = arrow_height - 30 - BUTTON_HEIGHT;
							arrow_h = 0;
							if ( mCanvasWidth > 1900 )
							{
								arrow_delta = arrow_height / 10;
							} else {
								arrow_delta = 0;
							}
						}
						// Left and right arrows sit on this line; their touch rectangles reach 50
						// px above and below it.
						int arrow_mid = arrow_h + arrow_height / 2;
	
						// arrows color
						rectPaint1.setStrokeWidth(5.0f);
						drawArrow(0, 12, arrow_mid + 2, rectPaint1, c);
						rectPaint1.setColor(0xFFBBBBBB);
						drawArrow(0, 10, arrow_mid, rectPaint1, c);
						// The touch rectangle, 90 px wide from the screen edge, is larger than the
						// drawn arrow so it is easier to hit.
						m_ButtonSurface[BTN_LEFT].top = arrow_mid - 50;
						m_ButtonSurface[BTN_LEFT].left = 0;
						m_ButtonSurface[BTN_LEFT].bottom = arrow_mid + 50;
						m_ButtonSurface[BTN_LEFT].right = 90;
	
						int lx = mCanvasWidth;
						rectPaint1.setColor(0xFF222222);
						drawArrow(1, lx - 8, arrow_mid + 2, rectPaint1, c);
						rectPaint1.setColor(0xFFBBBBBB);
						drawArrow(1, lx - 10, arrow_mid, rectPaint1, c);
						m_ButtonSurface[BTN_RIGHT].top = arrow_mid - 50;
						m_ButtonSurface[BTN_RIGHT].left = lx - 90;
						m_ButtonSurface[BTN_RIGHT].bottom = arrow_mid + 50;
						m_ButtonSurface[BTN_RIGHT].right = lx;
	
						lx = mCanvasWidth / 2;
						int up_y = arrow_h + 10;
						rectPaint1.setColor(0xFF222222);
						drawArrow(2, lx + 2, arrow_h + 12, rectPaint1, c);
						rectPaint1.setColor(0xFFBBBBBB);
						drawArrow(2, lx, up_y, rectPaint1, c);
						m_ButtonSurface[BTN_UP].top = arrow_h;
						m_ButtonSurface[BTN_UP].left = lx - 40;
						m_ButtonSurface[BTN_UP].bottom = arrow_h + 90;
						m_ButtonSurface[BTN_UP].right = lx + 40;
	
						int down_x = mCanvasWidth / 2;
						rectPaint1.setColor(0xFF222222);						
						drawArrow(3, down_x + 2, arrow_bottom + 2, rectPaint1, c);
						rectPaint1.setColor(0xFFBBBBBB);
						drawArrow(3, down_x, arrow_bottom, rectPaint1, c);
						m_ButtonSurface[BTN_DOWN].top = arrow_bottom - 80;
						m_ButtonSurface[BTN_DOWN].left = down_x - 40;
						m_ButtonSurface[BTN_DOWN].bottom = arrow_bottom + 10;
						m_ButtonSurface[BTN_DOWN].right = down_x + 40;

						// zoom in / zoom out
						int plus_y;
						// Landscape canvases wider than 1000 px place the zoom signs 160 px
						// further left, with plus 80 px lower and minus 40 px higher.
						if ( mCanvasWidth > mCanvasHeight && mCanvasHeight != 0 && mCanvasWidth > 1000)
						{
							lx = mCanvasWidth - 80 - 160;
							plus_y = up_y + arrow_delta + 80;
						}else{
							lx = mCanvasWidth - 80;
							plus_y = up_y + arrow_delta;
						}

						rectPaint1.setColor(0xFF222222);
						drawArrow(4, lx + 2, plus_y + 2, rectPaint1, c);
						rectPaint1.setColor(0xFFBBBBBB);
						drawArrow(4, lx, plus_y, rectPaint1, c);

						m_ButtonSurface[BTN_PLUS].top = plus_y - 10;
						m_ButtonSurface[BTN_PLUS].left = lx - 40;
						m_ButtonSurface[BTN_PLUS].bottom = plus_y + 80;
						m_ButtonSurface[BTN_PLUS].right = lx + 40;

						int minus_y;
						if ( mCanvasWidth > mCanvasHeight && mCanvasHeight != 0 && mCanvasWidth > 1000)
						{
							lx = mCanvasWidth - 80 - 160;
							minus_y = arrow_bottom - 30 - arrow_delta - 40;
						}
						else{
							lx = mCanvasWidth - 80;
							minus_y = arrow_bottom - 30 - arrow_delta;
						}

						rectPaint1.setColor(0xFF222222);
						drawArrow(5, lx + 2, minus_y + 2, rectPaint1, c);
						rectPaint1.setColor(0xFFBBBBBB);
						drawArrow(5, lx, minus_y, rectPaint1, c);

						// Canvases wider than 1900 px get a larger minus touch area, 80 px around
						// the sign instead of 20 to 40.
						if ( mCanvasWidth > 1900 )
						{
							m_ButtonSurface[BTN_MINUS].top = minus_y - 80;
						}
						else{
							m_ButtonSurface[BTN_MINUS].top = minus_y - 20;
						}
						if ( mCanvasWidth > 1900 )
						{
							m_ButtonSurface[BTN_MINUS].left = lx - 80;
						}
						else{
							m_ButtonSurface[BTN_MINUS].left = lx - 20;
						}
						if ( mCanvasWidth > 1900 )
						{
							m_ButtonSurface[BTN_MINUS].bottom = minus_y + 80;	
						}
						else {
							m_ButtonSurface[BTN_MINUS].bottom = minus_y + 40;	
						}
						m_ButtonSurface[BTN_MINUS].right = lx + 50;
	
						rectPaint1.setColor(0xFF222222);
					}/* if is_ptz */

					// if camera move info - > info is here
					if ( CameraWithMoveInfoTime > 0 && !continue_recording) {

						// ZOOM_BUTTON_Y is the banner top in landscape. Portrait puts it just
						// under the header band, height / 8 plus half a button, and small portrait
						// screens move the text to mid-width.
						int update_text = 10;
						int update_bar = ZOOM_BUTTON_Y;
						int update_height = BUTTON_HEIGHT/2;

						if (portrait) {
							if (m_metrics.heightPixels <= 320)
							{
								update_text = mCanvasWidth/2;
							}
							update_bar = mCanvasHeight/8 + BUTTON_HEIGHT/2;

						}

						String motionCameraName = "";

						// A failed name lookup leaves the banner reading the label with an empty
						// name.
						try {
							motionCameraName = CMS.pCMS.getCameraNameById(
									currentCameraWithMove_camnr,
									currentCameraWithMove_sid);
						} catch (Throwable t) {
							Log.w("com.belnotro.cms camera name", t.toString());
							t.printStackTrace();
							motionCameraName = "";
						}

						String strText = (String) CMS.pCMS.getText(R.string.moveOnCam) + ": "
								+ motionCameraName;

						rectPaint1.setTextSize((int)fontSize);
						rectPaint1.setColor(color2);
						int containerWidth = 0;
						// The measured width sizes both the dark box behind the text and its touch
						// rectangle, which extends 10 px to the left.
						if (strText != null)
							containerWidth = (int) (rectPaint1.measureText(
									strText, 0, strText.length()));
						mButtons[0].getPaint().setColor(0xFF222222);
						mButtons[0].setBounds(update_text, update_bar,
								update_text + containerWidth + 10, update_bar
										+ update_height + 10 );
						mButtons[0].draw(c);

						m_ButtonSurface[BTN_MOVE_INFO].top = update_bar;
						m_ButtonSurface[BTN_MOVE_INFO].left = update_text - 10;
						m_ButtonSurface[BTN_MOVE_INFO].bottom = BUTTON_HEIGHT + update_bar;
						m_ButtonSurface[BTN_MOVE_INFO].right = update_text + containerWidth + 10;
						// On screens at most 240 px high, the baseline is a fixed 20 px below the
						// banner top.
						if ( m_metrics.heightPixels <= 240)
						c.drawText(strText, update_text, update_bar
								+ 10 + 10 , rectPaint1);
						else
						c.drawText(strText, update_text, update_bar
								+ update_height / 2 + (int)fontSize/2, rectPaint1);

					}

					// The non-pan-tilt zoom strip appears only once a single-view frame exists. It
					// is a translucent column at the right edge, a third of update_width wide: the
					// upper half zooms in (rect 0) and the lower half zooms out (rect 1).
					if ( !CMS.pCMS.isPTZCamera(current_cam, current_svr) && mFrameBitmap != null && !continue_recording ) {

						int update_bar_y;
						int update_height;
						int update_width = buttonWidth;

						// if we have portrait display
						if (portrait) {
							// Portrait: the strip spans the video strip and is a font size wide.
							// Landscape: it spans the middle two fifths of the height. For
							// example, 720 high gives top 216 and height 288.
							update_bar_y = mCanvasHeight / 4;
							update_width = ((int)fontSize*3);
							update_height = mCanvasWidth * mCanvasWidth / mCanvasHeight;
						} else {
							update_bar_y = mCanvasHeight/2 - mCanvasHeight/5;
							update_height = mCanvasHeight/5*2;
						}
						// Example in landscape at 1280 px with 158 px buttons: left 1218, right
						// 1270. The touch rectangles start 10 px further left.
						int left_point = mCanvasWidth - 10 - update_width/3;
						int right_point = left_point + update_width/3;
						int top_point = update_bar_y;
						int bottom_point = top_point + update_height;
						
						mButtons[0].getPaint().setColor(0x33222222);
						mButtons[0].setBounds(left_point, top_point,
								right_point, bottom_point);
						mButtons[0].draw(c);

						m_ButtonSurface[0].top = update_bar_y;
						m_ButtonSurface[0].left = left_point - 10;
						m_ButtonSurface[0].bottom = update_bar_y + update_height / 2;
						m_ButtonSurface[0].right = right_point;

						m_ButtonSurface[1].top = update_bar_y + update_height / 2;
						m_ButtonSurface[1].left = left_point - 10;
						m_ButtonSurface[1].bottom = bottom_point;
						m_ButtonSurface[1].right = right_point;
								
						// The plus and minus glyphs use a fixed 30 px size, independent of
						// density.
						rectPaint1.setTextSize(30);
						rectPaint1.setColor(color2);
						c.drawText("+", left_point + update_width/6-8, update_bar_y + 30, rectPaint1);
						c.drawText("-", left_point + update_width/6-5, bottom_point -10, rectPaint1);

					}
				}
				else
				{
					// objects
					DisplayMetrics m = getResources().getDisplayMetrics();
					// fontSize
					double fontSize = getFontSize();

					// new button height
					BUTTON_HEIGHT = (int) m.xdpi / 3;

					// setting basically variables
					int buttonTop = (mCanvasHeight - BUTTON_HEIGHT - 10);
					// Archive mode: screens at most 240 px high put the bar 40 px above the
					// bottom; others use BUTTON_HEIGHT, a third of the horizontal dpi, plus 10 px.
					if ( m.heightPixels <= 240 )
						buttonTop = (mCanvasHeight - 40);
					// Archive buttons step 1.4 × width / 8 apart and advance by step - 2. For
					// example, at 1280 px the step is 224, the width 212, and the labelled slots 0
					// to 4 start at 10, 232, 454, 676 and 898. onTouchMyButton divides x by the
					// same step - 2.
					int buttonStep = mCanvasWidth * 14 / 10 / BUTTON_COUNT;
					int buttonWidth = buttonStep - 12;
					int lpX = 10;

					Paint rectPaint1 = new Paint(Paint.ANTI_ALIAS_FLAG);
					rectPaint1.setColor(color3);
					
					// Screens at most 240 px high use a fixed 12 px text.
					if ( m.heightPixels <= 240 )
					{
						rectPaint1.setTextSize(12);
					}else{
						rectPaint1.setTextSize((int) (fontSize));
					}
					
					// text
					String layer;

					float interval[] = new float[256];

					for (int b = 0; b < BUTTON_COUNT; b++) {

						// button text
						switch (b) {
						case 0:
							layer = (String) CMS.pCMS.getText(R.string.play);
							break;
						case 1:
							layer = (String) CMS.pCMS.getText(R.string.stop);
							break;
						case 2:
							layer = (String) CMS.pCMS.getText(R.string.set);
							break;
						case 3:
							if (showBookmarkButton) {
								layer = (String) CMS.pCMS.getText(R.string.bookmark);
							} else {
								layer = "";
							}
							break;
						case 4:
							layer = (String) CMS.pCMS.getText(R.string.exit);
							break;
						default:
							layer = "";
						}							

						// Empty labels are skipped, so the bookmark slot is blank while
						// showBookmarkButton is false. A touch there still maps to the bookmark
						// action.
						if ( !layer.equals("") ) {
							// button rectangle
							rectPaint1.setColor(color3);
							int borderWidth;
							if (m.densityDpi != 120)
							{
								borderWidth = 3;
							}else{
								borderWidth = 1;
							}
							// The outer color3 rectangle is drawn first and the fill on top of it,
							// which leaves a border 1 or 3 px wide.
							c.drawRect(lpX-borderWidth, buttonTop-borderWidth,
									lpX + buttonWidth+borderWidth, buttonTop + BUTTON_HEIGHT+borderWidth, rectPaint1);
							// The pressed slot is drawn 30 px high with the highlight; unpressed
							// slots use the full button height, except on small screens.
							if ( b != push_button )
							{
								if ( m.heightPixels <= 240 )
								{
									mButtons[0].setBounds(lpX, buttonTop, lpX + buttonWidth,
											buttonTop + 30);
								}
								else
								{
									mButtons[0].setBounds(lpX, buttonTop, lpX + buttonWidth,
												buttonTop + BUTTON_HEIGHT);
								}

								mButtons[0].getPaint().setColor(color2);
								mButtons[0].draw(c);
							}
							else
							{
								mButtons[1].setBounds(lpX, buttonTop, lpX + buttonWidth,
										buttonTop + 30);
								mButtons[1].getPaint().setColor(color3);
								mButtons[1].draw(c);																
							}

							rectPaint1.setColor(color3);
							float sx = 0;
							int count = rectPaint1.getTextWidths(layer, interval);
							for (int j = 0; j < count; j++) {
								sx += interval[j];
							}
							int nXLocation = (int) (lpX + buttonWidth/2 - sx/2);
							// layer text
							if ( m.heightPixels <= 240 )
							{
								c.drawText(layer, nXLocation, buttonTop
										+ 10 + 10, rectPaint1);
							}
							else {
								c.drawText(layer, nXLocation, buttonTop
										+ BUTTON_HEIGHT / 2 + (int)fontSize/2,
										rectPaint1);
							}

						}
						// Slots without a label still advance the position, so each button keeps
						// its place.
						lpX += buttonStep - 2;

					} // for b

					// In archive mode the zoom strip is drawn whether or not the camera has
					// pan-tilt or a frame is showing.
					int update_bar_y;
					int update_height;
					int update_width = buttonWidth;

					// if we have portrait display
					if (portrait) {
						update_bar_y = mCanvasHeight / 4;
						update_width = ((int)fontSize*3);
						update_height = mCanvasWidth * mCanvasWidth / mCanvasHeight;
					} else {
						update_bar_y = mCanvasHeight/2 - mCanvasHeight/5;
						update_height = mCanvasHeight/5*2;
					}
					
					int left_point = mCanvasWidth - 10 - update_width/3;
					int right_point = left_point + update_width/3;
					int top_point = update_bar_y;
					int bottom_point = top_point + update_height;
					
					mButtons[0].getPaint().setColor(0x33222222);
					mButtons[0].setBounds(left_point, top_point,
							right_point, bottom_point);
					mButtons[0].draw(c);

					m_ButtonSurface[0].top = update_bar_y;
					m_ButtonSurface[0].left = left_point - 10;
					m_ButtonSurface[0].bottom = update_bar_y + update_height / 2;
					m_ButtonSurface[0].right = right_point;

					m_ButtonSurface[1].top = update_bar_y + update_height / 2;
					m_ButtonSurface[1].left = left_point - 10;
					m_ButtonSurface[1].bottom = bottom_point;
					m_ButtonSurface[1].right = right_point;
					
					rectPaint1.setTextSize(30);
					rectPaint1.setColor(color2);
					c.drawText("+", left_point + update_width/6-8, update_bar_y + 30, rectPaint1);
					c.drawText("-", left_point + update_width/6-5, bottom_point -10, rectPaint1);
				}
				// The highlight set by onTouchMyButton lasts for one drawn frame. An exception
				// earlier in the method skips this reset.
				m_pushButton = -1;

			} catch (Throwable t) {
				Log.w("com.belnotro.cms Exception e1 fghfw434", t.toString());
				t.printStackTrace();
			}
		}

		// ---------------------------------------------------------
		public void setRunning(boolean b) {
			// mRun is volatile and read at the top of each pass in run. false lets the loop end
			// after its current pass, which surfaceDestroyed waits for with join.
			mRun = b;
		}

		// ---------------------------------------------------------
		public void setDrawMode(boolean b) {
			// false makes run sleep instead of locking the canvas; setSurfaceSize clears it while
			// it replaces bitmaps.
			mDraw = b;
		}

		// ---------------------------------------------------------
		public void clearMultiBitmap() {

			// Drops every tile reference without restoring placeholders. doDraw then draws
			// mBackgroundImage2, or mBackgroundImage3 for the small cells of the six layout.
			for (int i = 0; i < 160; i++) {
				mMultiBitmap[i] = null;
			}			
		}

		// ---------------------------------------------------------
		public void clearSingleBitmap() {

			// Returns to an empty single view: no frame, no name, all positions unmapped and multi
			// view off. The new IP tables hold null until other code fills them, and
			// decodeKeyFrame's comparison against a null entry throws and is logged.
			mFrameBitmap = null;
			camera_name = "";

			screenIndexForCamera = new int[256][1024];
			screenIndexIPForCamera = new String[256][1024];
			bMultiFrameView = false;

		}

		public void loadBackgroundImage() {

			try {
				// The tiles are emptied first and then seeded with placeholders only for the first
				// page; slots of later pages stay null.
				clearMultiBitmap();
				// MULTI_VIEW_CAM is read back from CMS here and nowhere else in this view. A
				// layout change therefore reaches drawing and touch mapping only when this method
				// runs.
				CMSView.MULTI_VIEW_CAM = CMS.pCMS.getMultiViewCamCount();

				// Uses the same video-area height as the decoders, so the placeholders match the
				// tile sizes they write.
				int frameHeight = mCanvasHeight;
				if (mCanvasWidth < mCanvasHeight)
					frameHeight = mCanvasWidth * mCanvasWidth / mCanvasHeight;

				try {

					switch (CMSView.MULTI_VIEW_CAM) {
					case 4:

						try {
							mBackgroundImage2 = Bitmap.createScaledBitmap(
									mBackgroundImage, mCanvasWidth / 2,
									frameHeight / 2 + 1, true);
							for (int i = 0; i < 4; i++) {
								mMultiBitmap[i] = mBackgroundImage2;
							}
						} catch (Throwable t) {
							Log.w("com.belnotro.cms Exception e1 jkljk", t.toString());
							t.printStackTrace();
						}
						break;
					// Six layout: slot 0 gets a two-thirds placeholder and slots 1 to 5 a
					// one-third placeholder, matching the sizes the decoders use.
					case 6:
						mBackgroundImage2 = Bitmap.createScaledBitmap(
								mBackgroundImage, mCanvasWidth * 2 / 3,
								frameHeight * 2 / 3 + 1, true);
						mBackgroundImage3 = Bitmap.createScaledBitmap(
								mBackgroundImage, mCanvasWidth / 3,
								frameHeight / 3 + 1, true);
						mMultiBitmap[0] = mBackgroundImage2;
						for (int i = 1; i < 6; i++) {
							mMultiBitmap[i] = mBackgroundImage3;
						}
						break;
					case 9:
						mBackgroundImage2 = Bitmap.createScaledBitmap(
								mBackgroundImage, mCanvasWidth / 3,
								frameHeight / 3 + 1, true);
						for (int i = 0; i < 9; i++) {
							mMultiBitmap[i] = mBackgroundImage2;
						}
						break;
					case 12:
						mBackgroundImage2 = Bitmap.createScaledBitmap(
								mBackgroundImage, mCanvasWidth / 4,
								frameHeight / 3 + 1, true);
						for (int i = 0; i < 12; i++) {
							mMultiBitmap[i] = mBackgroundImage2;
						}

						break;
					case 16:
						mBackgroundImage2 = Bitmap.createScaledBitmap(
								mBackgroundImage, mCanvasWidth / 4,
								frameHeight / 4 + 1, true);
						for (int i = 0; i < 16; i++) {
							mMultiBitmap[i] = mBackgroundImage2;
						}
						break;
					// An unknown layout builds a twelve-style placeholder but fills no slots.
					default:
						mBackgroundImage2 = Bitmap.createScaledBitmap(
								mBackgroundImage, mCanvasWidth / 4,
								frameHeight / 3 + 1, true);
					}
				} catch (Throwable t) {
					Log.w("com.belnotro.cms Exception t 123123412 ",
							t.toString());
					t.printStackTrace();
				}

				prev_multi_view_cam = CMSView.MULTI_VIEW_CAM;

			} catch (Throwable t) {
				Log.w("com.belnotro.cms Exception e1 tytytyty", t.toString());
				t.printStackTrace();
			}
		}

		// ---------------------------------------------------------
		private void catchFoto(long eventTime) {

			try {
				// Saves nothing when no single-view frame exists.
				if (mFrameBitmap != null) {
					Time now = new Time(eventTime);
					// The name comes from java.sql.Time.toString, which formats hh:mm:ss. The
					// colons become underscores, so a time of 12:30:05 gives cms_12_30_05.jpg.
					String photo_name = "_" + now.toString();
					photo_name = photo_name.replaceAll(":", "_");

					try {
						File root = Environment.getExternalStorageDirectory();
						// The folder is created under external storage if missing; an existing
						// folder is left as it is.
						new File(root.getAbsolutePath() + "/CMS_mobile")
								.mkdir();
						// Kept in a thread field because the scanner callback reads it after this
						// method has returned.
						filename = root + "/CMS_mobile/cms" + photo_name
								+ ".jpg";
						BufferedOutputStream out = new BufferedOutputStream(
								new FileOutputStream(filename));
						mFrameBitmap.compress(
								Bitmap.CompressFormat.JPEG, 100, out);
						out.flush();
						out.close();
						// let the media scanner index the new picture
						new MediaScannerConnection.MediaScannerConnectionClient() {			

							// The instance initializer opens and connects the scanner when the
							// anonymous object is created. onMediaScannerConnected then scans the
							// saved file, and the connection is closed once the scan completes.
							private MediaScannerConnection msc = null;

							{
								msc = new MediaScannerConnection(CMSView.this.getContext(), this);
								msc.connect();
							}

							// MediaScannerConnection returned control back.
							public void onMediaScannerConnected() {
								msc.scanFile(CMSThread.this.filename, null);
							}

							public void onScanCompleted(String path,
									Uri uri) {
								// Media scanner has completed, disconnect.
								msc.disconnect();
							}

						};

						// The dialog is built from the view's context, so this must run on the UI
						// thread, as the key and touch handlers that call it do.
						new AlertDialog.Builder(getContext())
								.setMessage(
										"save picture as: cms" + photo_name)
								.setNeutralButton("OK", null).show();

					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			} catch (Throwable t) {
				Log.w("com.belnotro.cms Exception e1", t.toString());
				t.printStackTrace();
			}
		}

		public Bitmap getMultiViewBitmap(int index) {
			// Returns a new 80×50 copy of the tile, or of the full background when the slot or the
			// whole array is empty.
			Bitmap retBitmap = mBackgroundImage;
			if (mMultiBitmap != null) {
				if (mMultiBitmap[index] != null) {
					retBitmap = Bitmap.createScaledBitmap(mMultiBitmap[index],
							80, 50, true);
				} else
					retBitmap = Bitmap.createScaledBitmap(mBackgroundImage, 80,
							50, true);
			} else
				retBitmap = Bitmap.createScaledBitmap(mBackgroundImage, 80, 50,
						true);

			return retBitmap;
		}

		// ---------------------------------------------------------
		private void doDraw(Canvas c) {

			try {
				// A pass with no canvas, or with the thread stopping or drawing switched off, only
				// logs and draws nothing.
				if (c == null || !mRun || !mDraw) {
					Log.w("com.belnotro.cms", "drawing break - canvas not null:" + (c != null) + " thread run:" + mRun + " draw mode:" + mDraw);
					return;
				}

				// fontSize
				double fontSize = getFontSize();

				// In portrait the video strip starts a quarter of the way down, below the header
				// band and the name line.
				int height_offset = 0;
				tlo.setColor(0xFF000000);
				int frameHeight = mCanvasHeight;
				boolean portrait = (mCanvasWidth < mCanvasHeight && mCanvasHeight != 0);
				if (portrait) {
					frameHeight = mCanvasWidth * mCanvasWidth / mCanvasHeight;
					height_offset = mCanvasHeight / 4;
				}

				// Before any frame or measured frame rate, the screen is painted black and the
				// background drawn.
				if (mFrameBitmap == null && mFPS == 0) {
					c.drawRect(0, 0, mCanvasWidth, mCanvasHeight, tlo);
					c.drawBitmap(mBackgroundImage, 0, height_offset, null);
				}

				// Portrait repaints the background every frame and adds a header band an eighth of
				// the height tall, with the icon, the date at mid-width and the time at three
				// quarters.
				if (portrait) {
					c.drawRect(0, 0, mCanvasWidth, mCanvasHeight, tlo);
					c.drawBitmap(mBackgroundImage, 0, height_offset, null);
					tlo.setColor(Color.rgb(76, 147, 118));
					c.drawRect(0, 0, mCanvasWidth, mCanvasHeight / 8, tlo);
					c.drawBitmap(mBackgroundIcon, 10, 0, null);
					tlo.setTextSize((int) fontSize);
					tlo.setColor(color2);
					SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss",
							Locale.getDefault());
					String currentTimeString = timeFormat.format(new Date());
					SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy",
							Locale.getDefault());
					String currentDateString = dateFormat.format(new Date());
					c.drawText(currentDateString, mCanvasWidth / 2,
							(int) (fontSize + 2), tlo);
					c.drawText(currentTimeString, mCanvasWidth * 3 / 4,
							(int) (fontSize + 2), tlo);				
				}

				// Multi view draws page mMultiVZestaw, whose slots start at mMultiVZestaw ×
				// MULTI_VIEW_CAM, substitutes placeholders for empty slots, outlines tile
				// mvFrameForSelect in red, and returns before the single-view overlays.
				if (bMultiFrameView) {
					tlo.setColor(0xFFFF0000);
					int x1, x2, y1, y2;
					x1 = x2 = y1 = y2 = 0;
					switch (MULTI_VIEW_CAM) {
					case 4:
						// Four layout: the tile at column x, row y is slot x + 2y plus the page
						// offset; page 2 covers slots 8 to 11.
						for (int y = 0; y < 2; y++)
							for (int x = 0; x < 2; x++)
								if (mMultiBitmap[x + y * 2
										+ mMultiVZestaw * MULTI_VIEW_CAM] != null)
									c.drawBitmap(
											mMultiBitmap[x
													+ y
													* 2
													+ mMultiVZestaw
													* MULTI_VIEW_CAM],
											(int) (mCanvasWidth * x / 2.0),
											(int) (height_offset + y
													* frameHeight / 2.0), null);
								else
									c.drawBitmap(mBackgroundImage2, mCanvasWidth
											* x / 2, height_offset + y
											* frameHeight / 2, null);

						// Example: selection 3 gives x1 = width / 2 and y1 = offset + frameHeight
						// / 2, the bottom-right quarter.
						x1 = (int) ((mvFrameForSelect % 2) * mCanvasWidth / 2.0);
						y1 = (int) (height_offset + mvFrameForSelect / 2
								* frameHeight / 2.0);
						x2 = x1 + mCanvasWidth / 2;
						y2 = y1 + (int) (frameHeight / 2.0);
						break;
					case 6:
						// Six layout positions: slot 0 is the large tile at the top left, slots 1
						// and 2 fill the right column, and slots 3 to 5 form the bottom row.
						for (int y = 0; y < 6; y++)
							if (mMultiBitmap[y + mMultiVZestaw
									* MULTI_VIEW_CAM] != null)
								switch (y) {
								case 0:
									c.drawBitmap(
											mMultiBitmap[y
													+ mMultiVZestaw
													* MULTI_VIEW_CAM], 0,
											height_offset, null);
									break;
								case 1:
									c.drawBitmap(
											mMultiBitmap[y
													+ mMultiVZestaw
													* MULTI_VIEW_CAM],
											mCanvasWidth * 2 / 3,
											height_offset, null);
									break;
								case 2:
									c.drawBitmap(
											mMultiBitmap[y
													+ mMultiVZestaw
													* MULTI_VIEW_CAM],
											mCanvasWidth * 2 / 3,
											frameHeight / 3 + height_offset, null);
									break;
								case 3:
									c.drawBitmap(
											mMultiBitmap[y
													+ mMultiVZestaw
													* MULTI_VIEW_CAM], 0,
											frameHeight * 2 / 3
													+ height_offset, null);
									break;
								case 4:
									c.drawBitmap(
											mMultiBitmap[y
													+ mMultiVZestaw
													* MULTI_VIEW_CAM],
											mCanvasWidth / 3, frameHeight * 2
													/ 3 + height_offset, null);
									break;
								case 5:
									c.drawBitmap(
											mMultiBitmap[y
													+ mMultiVZestaw
													* MULTI_VIEW_CAM],
											mCanvasWidth * 2 / 3,
											frameHeight * 2 / 3
													+ height_offset, null);
									break;
								}
							else
								switch (y) {
								case 0:
									c.drawBitmap(mBackgroundImage2, 0,
											height_offset, null);
									break;
								case 1:
									c.drawBitmap(mBackgroundImage3,
											mCanvasWidth * 2 / 3, height_offset,
											null);
									break;
								case 2:
									c.drawBitmap(mBackgroundImage3,
											mCanvasWidth * 2 / 3,
											frameHeight / 3 + height_offset,
											null);
									break;
								case 3:
									c.drawBitmap(mBackgroundImage3, 0,
											frameHeight * 2 / 3 + height_offset,
											null);
									break;
								case 4:
									c.drawBitmap(mBackgroundImage3,
											mCanvasWidth / 3,
											frameHeight * 2 / 3 + height_offset,
											null);
									break;
								case 5:
									c.drawBitmap(mBackgroundImage3,
											mCanvasWidth * 2 / 3,
											frameHeight * 2 / 3 + height_offset,
											null);
									break;
								}
						// The outline follows the same six positions as the tiles.
						switch (mvFrameForSelect) {
						case 0:
							x1 = 0;
							y1 = height_offset;
							x2 = mCanvasWidth * 2 / 3;
							y2 = height_offset + frameHeight * 2 / 3;
							break;
						case 1:
							x1 = mCanvasWidth * 2 / 3;
							y1 = height_offset;
							x2 = x1 + mCanvasWidth / 3;
							y2 = height_offset + frameHeight / 3;
							break;
						case 2:
							x1 = mCanvasWidth * 2 / 3;
							y1 = frameHeight / 3 + height_offset;
							x2 = x1 + mCanvasWidth / 3;
							y2 = y1 + frameHeight / 3;
							break;
						case 3:
							x1 = 0;
							y1 = frameHeight * 2 / 3 + height_offset;
							x2 = x1 + mCanvasWidth / 3;
							y2 = y1 + frameHeight / 3;
							break;
						case 4:
							x1 = mCanvasWidth / 3;
							y1 = frameHeight * 2 / 3 + height_offset;
							x2 = x1 + mCanvasWidth / 3;
							y2 = y1 + frameHeight / 3;
							break;
						case 5:
							x1 = mCanvasWidth * 2 / 3;
							y1 = frameHeight * 2 / 3 + height_offset;
							x2 = x1 + mCanvasWidth / 3;
							y2 = y1 + frameHeight / 3;
							break;
						}
						break;
					case 9:
						// Nine layout: tile x + 3y at thirds of the width and of the video area.
						for (int y = 0; y < 3; y++)
							for (int x = 0; x < 3; x++)
								if (mMultiBitmap[x + y * 3
										+ mMultiVZestaw * MULTI_VIEW_CAM] != null)
									c.drawBitmap(
											mMultiBitmap[x
													+ y
													* 3
													+ mMultiVZestaw
													* MULTI_VIEW_CAM],
											mCanvasWidth * x / 3, frameHeight
													* y / 3 + height_offset,
											null);
								else
									c.drawBitmap(mBackgroundImage2, mCanvasWidth
											* x / 3, frameHeight * y / 3
											+ height_offset, null);

						x1 = (int) ((mvFrameForSelect % 3) * mCanvasWidth / 3.0);
						y1 = (int) (frameHeight * (mvFrameForSelect / 3) / 3.0
								+ height_offset);
						x2 = x1 + mCanvasWidth / 3;
						y2 = (int) (y1 + frameHeight / 3.0);

						break;
					// Twelve layout: four columns by three rows.
					case 12:
						for (int y = 0; y < 3; y++)
							for (int x = 0; x < 4; x++)
								if (mMultiBitmap[x + y * 4
										+ mMultiVZestaw * MULTI_VIEW_CAM] != null)
									c.drawBitmap(
											mMultiBitmap[x
													+ y
													* 4
													+ mMultiVZestaw
													* MULTI_VIEW_CAM],
											mCanvasWidth * x / 4, frameHeight
													* y / 3 + height_offset,
											null);
								else
									c.drawBitmap(mBackgroundImage2, mCanvasWidth
											* x / 4, frameHeight * y / 3
											+ height_offset, null);

						x1 = (int) ((mvFrameForSelect % 4) * mCanvasWidth / 4.0);
						y1 = (int) (frameHeight * (mvFrameForSelect / 4) / 3.0
								+ height_offset);
						x2 = (int) (x1 + mCanvasWidth / 4.0);
						y2 = (int) (y1 + frameHeight / 3.0);
						break;
					// Sixteen layout: four columns by four rows.
					case 16:
						for (int y = 0; y < 4; y++)
							for (int x = 0; x < 4; x++)
								if (mMultiBitmap[x + y * 4
										+ mMultiVZestaw * MULTI_VIEW_CAM] != null)
									c.drawBitmap(
											mMultiBitmap[x
													+ y
													* 4
													+ mMultiVZestaw
													* MULTI_VIEW_CAM],
											mCanvasWidth * x / 4, frameHeight
													* y / 4 + height_offset, null);
								else
									c.drawBitmap(mBackgroundImage2, mCanvasWidth
											* x / 4, frameHeight * y / 4
											+ height_offset, null);

						x1 = (int) ((mvFrameForSelect % 4) * mCanvasWidth / 4.0);
						y1 = (int) (frameHeight * (mvFrameForSelect / 4) / 4.0 + height_offset);
						x2 = (int) (x1 + mCanvasWidth / 4.0);
						y2 = (int) (y1 + frameHeight / 4.0);
						break;
					default:
						break;
					}
					// With an unknown layout, all four corners stay 0 and nothing visible is
					// outlined.
					c.drawLine(x1, y1, x2, y1, tlo);
					c.drawLine(x2, y1, x2, y2, tlo);
					c.drawLine(x2, y2, x1, y2, tlo);
					c.drawLine(x1, y2, x1, y1, tlo);
					// In portrait multi view, the menu is still drawn, with true so the pan-tilt,
					// motion and zoom overlays are left out.
					if (portrait) {
						drawMenuButton(c, m_pushButton, true);
					}
					return;
				}

				// Single view draws the current frame using the current camera's aspect mode and
				// the margins the decoders stored.
				if (mFrameBitmap != null) {
					tlo.setColor(0xFF000000);

					// draw image
					switch (CMS.pCMS.getAspectForCurrentCamera()) {
					case 1:
						c.drawBitmap(mFrameBitmap, 0, height_offset, null);
						break;
					// Mode 2 blacks out the video area first so the letterbox bands above and
					// below are black.
					case 2:
						c.drawRect(0, 0, mCanvasWidth, frameHeight, tlo);
						c.drawBitmap(mFrameBitmap, 0, height_offset
								+ m_frame_margin_y, null);
						break;
					// Mode 3 in landscape adds the side margin to x. height_offset is 0 in
					// landscape, so it shifts nothing there.
					case 3:
						if (portrait)
							c.drawBitmap(mFrameBitmap, 0, height_offset, null);
						else {
							c.drawRect(0, 0, mCanvasWidth, frameHeight, tlo);
							c.drawBitmap(mFrameBitmap, m_frame_margin_x
									+ height_offset, 0, null);
						}
						break;
					default:
						if (portrait)
							c.drawBitmap(mFrameBitmap, 0, height_offset, null);
						else
							c.drawBitmap(mFrameBitmap, 0, 0, null);
					}
				}

				// draw buttons
				if ( show_menu_button > 0 || mCanvasWidth < mCanvasHeight ) {
					// The menu is shown while its countdown runs, and always in portrait.
					drawMenuButton(c, m_pushButton, false);
				}

				// draw camera name
				tlo.setColor(color2);
				tlo.setTextSize((int) fontSize);
				// The name baseline is 50 px in landscape, height / 6 in archive landscape, and
				// just above the video strip in portrait.
				int c_name_pos_y = 50;
				if (portrait) {
					// currentColors values 4 and 0 use color2 for text; any other value uses
					// color3.
					if ( CMS.pCMS.currentColors == 4||CMS.pCMS.currentColors==0 ){
						tlo.setColor(color2);
					}
					else{						
						tlo.setColor(color3);
					}
					c_name_pos_y = height_offset - 10;
				}
				else
				{					
					if (CMS.pCMS.isArchivActiv())
						c_name_pos_y = mCanvasHeight / 6;
				}	

				if (camera_name != null){
					c.drawText(camera_name, 10, c_name_pos_y, tlo);
				}

				// get time of record if archived
				Calendar calendar = Calendar.getInstance();
				calendar.setTimeZone(TimeZone.getTimeZone("GMT+0:00"));
				calendar.setTimeInMillis(CMS.pCMS.getFrameTime());

				// get wifi name
				if (CMS.SDK != 20) {
					// The network status text is drawn below the name row, at mid-width in
					// portrait and at three quarters in landscape.
					String HotspotName = CMS.pCMS.getNetworkStatusText();

					tlo.setTextSize((int) fontSize);
					if ( CMS.pCMS.currentColors == 4||CMS.pCMS.currentColors==0 ){
						tlo.setColor(color2);
					}
					else{						
						tlo.setColor(color3);
					}
					if (portrait) {
						c.drawText(HotspotName, mCanvasWidth / 2,
								(int) (fontSize * 2) + 2, tlo);
					} else
						c.drawText(HotspotName, mCanvasWidth * 3 / 4,
								(int) (fontSize * 3), tlo);
				}

				// vertical offset of the recording indicator
				int rec_offset = CMS.SDK == 20 ? 0 : height_offset;

				// Statistics come from TransferTimer, which recomputes them every 2 s; negative
				// values are shown as 0.
				if (show_fps_info) {
					// write string name
					tlo.setColor(0xFF00FF00);
					tlo.setTextSize((int) fontSize);

					if (mTransferSpeed < 0)
						mTransferSpeed = 0;
					if (mFPS < 0)
						mFPS = 0;

					// write transfer speed and frame rate
					if (CMS.SDK == 20) {
						c.drawText(mFPS + " fps   " + mTransferSpeed + " kB/s",
								mCanvasWidth / 3, mCanvasHeight / 8 - 10, tlo);
					} else {
						if (portrait) {
							if ( CMS.pCMS.currentColors == 4||CMS.pCMS.currentColors==0 ){
								tlo.setColor(color2);
							}
							else{						
								tlo.setColor(color3);
							}
							c.drawText(mTransferSpeed + " kB/s", mCanvasWidth / 2,
									mCanvasHeight / 8 - 10, tlo);
							c.drawText(mFPS + " FPS   ", mCanvasWidth * 3 / 4,
									mCanvasHeight / 8 - 10, tlo);
						} else
							c.drawText(mFPS + " fps   " + mTransferSpeed
									+ " kB/s", mCanvasWidth * 3 / 4, 50, tlo);

					}

				}

				// if camera record
				if (CMS.pCMS.getCameraRecState(current_cam, current_svr)) {
					// A red dot marks a camera that CMS reports as recording. It sits lower on
					// non-20 SDKs, and by height_offset more in portrait.
					tlo.setColor(0xFFFF0000);
					if (CMS.SDK == 20)
						c.drawCircle(15, (int) fontSize, 6, tlo);
					else
						c.drawCircle(15, (int) fontSize * 2 + rec_offset,
								6, tlo);
				}

				// While a P, O or C entry is pending, its letter and the digits typed so far are
				// drawn in red at the top left, e.g. "P 12", next to a color2 box at the right
				// edge.
				if (m_action != 0) {
					String strText = "";

					switch (m_action) {
					case CHANGE_PRESET:
						strText = "P";
						break;
					case CHANGE_OUTPUT:
						strText = "O";
						break;
					case CHANGE_CAMERA:
						strText = "C";
						break;
					}
					strText += " " + nPreset;

					tlo.setColor(color2);
					c.drawRect(mCanvasWidth - 63, 18, mCanvasWidth, 42, tlo);

					tlo.setColor(0xFFFF0000);
					tlo.setTextSize(22);
					c.drawText(strText, 0, 38, tlo);
				}

				if (CMS.pCMS.isArchivActiv()) {

					int move_text = 20;
					if (portrait)
						move_text = mCanvasHeight / 6;

					tlo.setColor(color2);
					tlo.setTextSize((int) fontSize);

					calendar = Calendar.getInstance();
					calendar.setTimeZone(TimeZone.getTimeZone("GMT+0:00"));
					calendar.setTimeInMillis(CMS.pCMS.getArchPlayTime());
					
					// Playback times with a year not above 2000 are treated as unset and not
					// shown. The format is year-month-day H:mm:ss in UTC, zero-padding month, day,
					// minute and second but not the hour, so 9 h 5 min 7 s reads 9:05:07.
					if ( calendar.get(Calendar.YEAR) > 2000 ){
						
						String strVal = calendar.get(Calendar.YEAR) + "-";
						if (calendar.get(Calendar.MONTH) + 1 < 10)
							strVal += "0";
						strVal += (calendar.get(Calendar.MONTH) + 1) + "-";
						if (calendar.get(Calendar.DAY_OF_MONTH) < 10)
							strVal += "0";
						strVal += calendar.get(Calendar.DAY_OF_MONTH) + " "
								+ calendar.get(Calendar.HOUR_OF_DAY) + ":";
						if (calendar.get(Calendar.MINUTE) < 10)
							strVal += "0";
						strVal += calendar.get(Calendar.MINUTE) + ":";
						if (calendar.get(Calendar.SECOND) < 10)
							strVal += "0";
						strVal += calendar.get(Calendar.SECOND);
						c.drawText(strVal, 10, move_text + (int) fontSize,
								tlo);
					}
				}

				// draw zoom area
				ZoomWindowInfo zoomInfo = CMS.pCMS.GetZoomWindowInfo();
				// The red 80×60 box at the right maps the whole picture. The zoom values are read
				// as parts of 10000 of it, so an x_zoom of 2500 places the inner rectangle 20 px
				// from the box's left side.
				if (zoomInfo != null && zoomInfo.active) {

					tlo.setColor(0xFFFF0000);
					int zoom_left = mCanvasWidth - 80;
					int zoom_top;
					if (portrait) {
						zoom_top = mCanvasHeight * 2 / 3;
					} else {
						zoom_top = mCanvasHeight - 110;
					}
					int zoom_bottom = zoom_top + 60;
					c.drawLine(zoom_left, zoom_top, mCanvasWidth, zoom_top, tlo);
					c.drawLine(mCanvasWidth, zoom_top, mCanvasWidth, zoom_bottom, tlo);
					c.drawLine(mCanvasWidth, zoom_bottom, zoom_left, zoom_bottom, tlo);
					c.drawLine(zoom_left, zoom_bottom, zoom_left, zoom_top, tlo);

					// visible part of the picture inside the zoom area
					int x1 = zoom_left + (int) (zoomInfo.x_zoom * 80L) / 10000;
					int y1 = zoom_top + (int) (zoomInfo.y_zoom * 60L) / 10000;
					int x2 = (int) (zoomInfo.dx_zoom * 80L) / 10000 + x1;
					int y2 = y1 + (int) (zoomInfo.dy_zoom * 60L) / 10000;
					c.drawLine(x1, y1, x2, y1, tlo);
					c.drawLine(x2, y1, x2, y2, tlo);
					c.drawLine(x2, y2, x1, y2, tlo);
					c.drawLine(x1, y2, x1, y1, tlo);
				}
				
				// Draws the debug console lines on top of everything else.
				drawCommand(fontSize,
						c);

			} catch (Throwable t) {
				Log.w("com.belnotro.cms Exception e1 dfgd ", t.toString());
				t.printStackTrace();
			}
		}

		/**
		 * Path of the last saved snapshot, read by the media scanner callback in catchFoto.
		 */
		private String filename;
	}

	/**
	 * Lines are kept only while a debugger is attached and the console is enabled; the list holds
	 * the latest 18.
	 */
	public void addTextToConsole(String text) {
		if (Debug.isDebuggerConnected()) {
			if (isConsoleEnables) {
				Console.add(text);
				if (Console.size() > 18) {
					Console.remove(0);
				}
			}

		}
	}

	/**
	 * Each line moves down by 10 + fontSize, so 18 lines at fontSize 36 take about 828 px.
	 */
	public void drawCommand(double fontSize, Canvas c) {

		if (Debug.isDebuggerConnected()) {
			tlo.setColor(color2);

			tlo.setTextSize((int) fontSize);
			int y = 0;
			for (int i = 0; i < Console.size(); i++) {
				y += 10 + fontSize;
				c.drawText(Console.get(i), 10,
						y + (int) fontSize, tlo);
			}

		}
	}

	// callback methods declaration
	@Override
	public void surfaceCreated(SurfaceHolder holder) {

		holder.addCallback(this);
		Log.w("com.belnotro.cms", "Surface created");
		// start thread
		try {
			if (thread != null)
				Log.w("com.belnotro.cms Throwable thread was curreently created trying null", "");
			thread = null;

		} catch (Throwable t) {
			Log.w("com.belnotro.cms Throwable thread nulling", "");
		}
		// Each new surface gets a new render thread with running and drawing on, and the thread is
		// passed to CMS. The size stays 1×1 until surfaceChanged calls setSurfaceSize. thread is
		// static, so every CMSView instance shares the latest one.
		thread = new CMSThread(holder, mContext, mHandler);
		thread.setName("CMSViewThread");
		thread.setRunning(true);
		thread.setDrawMode(true);
		thread.start();
		CMS.pCMS.setViewThreadPointer(thread);
	}

	// ----------------------------------------------------------------------------
	public void startTimerForTransfer() {
		// Ticks every 0.5 s. TransferTimer relies on this period when it adds 0.5 to mCountSec.
		mTimerForTransfer = new Timer("mTimerForTransfer");
		mTimerForTransfer.schedule(new TransferTimer(), 500, 500);
	}

	/**
	 * Runs on the timer's own thread, not the UI or render thread. It writes counters that doDraw
	 * reads and may switch cameras for tracking.
	 */
	private class TransferTimer extends TimerTask {

		@Override
		public void run() {
			try {
				mCountSec += 0.5;

				// Every four ticks (2 s) the frame rate and speed are computed and the window
				// counters are cleared.
				if (mCountSec >= 2) {

					// A window counts as empty when the selected camera sent nothing in single
					// view, or when no key frame arrived from any camera in multi view. Any frame
					// resets the count of empty windows.
					if (mCountFrame == 0 && bMultiFrameView == false) {
						mCountUnreceivedFrame++;
					} else if (bMultiFrameView == true) {

						if (mAllFrameCounter == 0)
							mCountUnreceivedFrame++;
						else
							mCountUnreceivedFrame = 0;

					} else
						mCountUnreceivedFrame = 0;

					// Frames per second over the window, e.g. 50 frames in 2 s give 25.
					mFPS = mCountFrame / mCountSec;
					if (CMS.pCMS != null) {
						// calculate transfer speed and store current transfer
						// counter
						long transferedBytes = CMS.pCMS.getTransferedBytes();
						long bytesInWindow = transferedBytes - mPrevTransferedBytes;
						// kB/s kept to one decimal by truncating ×10 and dividing back. For
						// example, 512000 bytes in 2 s give 250.0.
						mTransferSpeed = (long) (bytesInWindow * 10 / (mCountSec * 1024.0)) / 10.0;

						mPrevTransferedBytes = transferedBytes;
					}
					mCountSec = 0.0;
					mCountFrame = 0.0;
					mAllFrameCounter = 0.0;
				}
				// update counter

				if (CMS.pCMS.getAutoHideState())
					show_menu_button--;
				// The motion banner shows while this is above zero; setMoveOnCamera sets it to 6,
				// so the banner lasts about 3 s.
				CameraWithMoveInfoTime--;
				
				//tracking
				CameraWithMoveInfoTimeForTracking++;
				// Every fourth tick, about every 2 s, the oldest queued motion camera is shown in
				// single view. Its id is a 0-based position, so +1 gives the 1-based index that
				// selectCamByIndex takes.
				if (CameraWithMoveInfoTimeForTracking > 3) {
					if (trackingCameraList.size()>0)
					{
						int camPoprzedni = trackingCameraList.get(0).id;
						Log.w("com.belnotro.cms CameraWithMoveInfoTimeForTracking: ", Integer.toString(camPoprzedni));
						
						bMultiFrameView = false;
						CMS.pCMS.selectCamByIndex(camPoprzedni+1);
						
						trackingCameraList.remove(0);				
					}
					CameraWithMoveInfoTimeForTracking = 0;
				}
				
			} catch (Throwable t) {
				Log.w("com.belnotro.cms Exception e1v 6", t.toString());
				t.printStackTrace();
			}
		}

	}

	// ----------------------------------------------------------------------------
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		try {
			// The frame is dropped and the placeholders rebuilt for the size the thread still
			// holds. clearMultiBitmap then empties the slots just filled, so tiles fall back to
			// placeholders until new frames arrive. If no thread exists, the null access is caught
			// and logged.
			super.onConfigurationChanged(newConfig);

			thread.mFrameBitmap = null;
			thread.loadBackgroundImage();
			thread.clearMultiBitmap();
		} catch (Throwable t) {
			Log.w("com.belnotro.cms Throwable onConfigurationChanged", t.toString());
			t.printStackTrace();
		}
	}

	// ----------------------------------------------------------------------------
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		try {
			// The thread's loop must end before the surface is gone, because run posts canvases to
			// it. join is retried after an interruption until the thread has ended.
			boolean retry = true;
			Log.w("com.belnotro.cms", "Surface destroyed");
			thread.setRunning(false);
			while (retry) {
				try {
					thread.join();
					retry = false;
				} catch (InterruptedException e) {
					Log.w("com.belnotro.cms Exception Interrupted ", e.toString());
					e.printStackTrace();
				}
			}
			// Cameras and all timers are stopped only after the render thread has finished.
			thread = null;
			stopAllTimers();
		} catch (Throwable e) {
			System.out.println("com.belnotro.cms Exception in surfaceDestroyed: " + e.toString());
			Log.w("com.belnotro.cms Exception e1", e.toString());
			e.printStackTrace();
		}
	}

	// ----------------------------------------------------------------------------
	@Override
	public void surfaceChanged(SurfaceHolder holder, int f, int w, int h) {
		// store surface sizes
		mWidth = w;
		// mWidth and mHeight drive gesture thresholds and tile picking in onTouchEvent. The thread
		// gets the same size and rebuilds its bitmaps, and the zoom is reset because zoom
		// coordinates depend on the size.
		mHeight = h;

		// update status in thread object
		if (thread != null) {
			Log.w("com.belnotro.cms", "Surface changed");
			thread.setSurfaceSize(w, h);
			CMS.pCMS.resetZoom();
		}
	}

	// ----------------------------------------------------------------------------
	public int getVideoWidth() {
		return mWidth;
	}

	// ----------------------------------------------------------------------------
	public int getVideoHeight() {
		return mHeight;
	}

	// ----------------------------------------------------------------------------
	public CMSThread getThread() {
		return thread;
	}

	// ----------------------------------------------------------------------------
	public CMSView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		// tlo is a static paint shared by all drawing in doDraw and drawCommand; each construction
		// replaces it.
		tlo = new Paint(Paint.ANTI_ALIAS_FLAG);
		SurfaceHolder holder = getHolder();
		holder.addCallback(this);

		KeyCharacterMap.load(KeyCharacterMap.ALPHA);

		// Focus is needed for the view to receive key events.
		this.setFocusable(true);
	}

	// ---------------------------------------------------------
	public void onAddCamera(int[] camCount, String name) {
		try {
			// camCount[i] is the number of cameras on server i. Positions are numbered from 1
			// across the servers in order, so {3, 2} gives 1–3 to server 0 and 4–5 to server 1.
			// Entries beyond the counts keep their old value.
			int screen_index = 1;
			for (int i = 0; i < camCount.length; i++)
				for (int e = 0; e < camCount[i]; e++) {
					// A camCount longer than 256 servers, or a count above 1024 cameras, throws
					// mid-way; positions written before that stay. The IP table is not touched
					// here.
					screenIndexForCamera[i][e] = screen_index;
					screen_index++;
				}
		} catch (Throwable t) {
			System.out.println("com.belnotro.cms Exception in onAddCamera: " + t.toString());
			Log.w("com.belnotro.cms Exception e1", t.toString());
			t.printStackTrace();
		}
	}

	// handles a released key
	public boolean onKeyUpMY(int keyCode, KeyEvent event) {
		// P, O and C start a numeric entry and schedule KeyTimer to act 2.5 s later. Digits only
		// extend the number without delaying the timer. The keys that return false leave the event
		// for the caller to handle further.
		switch (keyCode) {
		case KeyEvent.KEYCODE_P: {
			nPreset = 0;
			m_action = CHANGE_PRESET;

			if (mTimerForKey != null) mTimerForKey.cancel();	// a new entry replaces the last
			// The timer is scheduled as repeating, but KeyTimer cancels it on its first run, so it
			// acts once.
			mTimerForKey = new Timer("mTimerForKey P");
			mTimerForKey.schedule(new KeyTimer(), 2500, 1500);
			break;
		}

		case KeyEvent.KEYCODE_O: {
			nPreset = 0;
			m_action = CHANGE_OUTPUT;

			if (mTimerForKey != null) mTimerForKey.cancel();
			mTimerForKey = new Timer("mTimerForKey O");
			mTimerForKey.schedule(new KeyTimer(), 2500, 1500);
			break;
		}

		case KeyEvent.KEYCODE_C: {
			nPreset = 0;
			m_action = CHANGE_CAMERA;

			if (mTimerForKey != null) mTimerForKey.cancel();
			mTimerForKey = new Timer("mTimerForKey C");
			mTimerForKey.schedule(new KeyTimer(), 2500, 1500);
			break;
		}

		case KeyEvent.KEYCODE_DPAD_UP: {
			CMS.pCMS.selectPrevCam();
			return true;
		}

		case KeyEvent.KEYCODE_DPAD_DOWN: {
			CMS.pCMS.selectNextCam();
			return true;
		}

		case KeyEvent.KEYCODE_1:
		case KeyEvent.KEYCODE_2:
		case KeyEvent.KEYCODE_3:
		case KeyEvent.KEYCODE_4:
		case KeyEvent.KEYCODE_5:
		case KeyEvent.KEYCODE_6:
		case KeyEvent.KEYCODE_7:
		case KeyEvent.KEYCODE_8:
		case KeyEvent.KEYCODE_9:
		// KEYCODE_0 to KEYCODE_9 are consecutive codes, so keyCode - KEYCODE_0 is the digit. For
		// example, typing 1 then 2 gives 12.
		case KeyEvent.KEYCODE_0: {
			// append the digit to the number being entered
			nPreset = nPreset * 10 + keyCode - KeyEvent.KEYCODE_0;
			break;
		}

		case KeyEvent.KEYCODE_DPAD_CENTER:
			CMS.pCMS.showAddressList();
			return true;
		case KeyEvent.KEYCODE_DPAD_LEFT:
		case KeyEvent.KEYCODE_DPAD_RIGHT:
		case KeyEvent.KEYCODE_T:
		case KeyEvent.KEYCODE_SPACE:
			return true;
		case KeyEvent.KEYCODE_J: {
			// Quality moves in steps of 10 and stays within 10 to 100; at 95 a J press would give
			// 105 and is ignored.
			int int_quality = CMS.pCMS.getDefQuality() + 10;
			if (int_quality <= 100)
				CMS.pCMS.setQuality(int_quality);
			return true;
		}
		case KeyEvent.KEYCODE_H: {
			int int_quality = CMS.pCMS.getDefQuality() - 10;
			if (int_quality >= 10)
				CMS.pCMS.setQuality(int_quality);
			return true;
		}
		case KeyEvent.KEYCODE_CAMERA:
		case KeyEvent.KEYCODE_F:
			thread.catchFoto(event.getEventTime());
			return true;
		// G and V zoom but return false, unlike the other handled keys.
		case KeyEvent.KEYCODE_G:
			CMS.pCMS.ZoomIn();
			break;
		case KeyEvent.KEYCODE_V:
			CMS.pCMS.ZoomOut();
			break;
		}
		return false;
	}

	// ------------------------------------------------------
	private class KeyTimer extends TimerTask {
		@Override
		public void run() {
			if (m_action == CHANGE_PRESET)
				CMS.pCMS.sendPTZCmd(11, nPreset - 1);	// 0-based on the wire, as the preset menu sends
			if (m_action == CHANGE_OUTPUT)
				CMS.pCMS.switchOutput(nPreset);
			// Searches the connected servers for screen position nPreset. The break leaves only
			// the camera loop, so later servers are still searched; positions written by
			// onAddCamera are distinct.
			if (m_action == CHANGE_CAMERA)
			{
				for( int i=0; i<CMS.pCMS.getConnectedServersCount(); i++ )
				{					
					for (int e=0; e<1024; e++){
						if (nPreset == screenIndexForCamera[i][e]){
							CMS.pCMS.selectCamServerNr(i, e);
							break;
						}
					}
				}
			}

			// The entry is cleared so doDraw stops showing it.
			m_action = 0;
			nPreset = 0;
			mTimerForKey.cancel();
		}
	}

	// ---------------------------------------------------------
	private class TextTimer extends TimerTask {
		@Override
		public void run() {

			// The name flag goes first; after that the pan-tilt info flag is set on one tick and
			// cleared on the next, which ends the cycle.
			if (show_camera_name) {
				show_camera_name = false;
			} else {
				if (show_ptz_info == false) {
					show_ptz_info = true;
				} else {
					show_ptz_info = false;
					mTimerForCameraName.cancel();
				}
			}
		}
	}

	/**
	 * Returns true when the touch was used. Tests run in order: pan-tilt arrows or zoom strip,
	 * then the motion banner, then the menu bar by position, or the archive bar and zoom strip in
	 * archive mode.
	 */
	private boolean onTouchMyButton(MotionEvent event) {

		try {
			addTextToConsole("onTouchButton");
			
			// Touches below this y count as the landscape bar; canvases at most 240 px wide use 40
			// px above the bottom.
			int btnY = thread.mCanvasHeight - BUTTON_HEIGHT - 10;
			if ( thread.mCanvasWidth <= 240)
				btnY = thread.mCanvasHeight - 40;			
			
			// A button is x / btnWidth, e.g. x 500 on 1280 px gives 500 / 160 = 3. btnWidth is
			// half the width when CMS.SDK is 20.
			int btnWidth = thread.mCanvasWidth / (BUTTON_COUNT);
				
			if ( CMS.SDK == 20 )
			{
				btnWidth  = thread.mCanvasWidth / 2;			
			}
			
			int eventX = (int) event.getX();
			int eventY = (int) event.getY();

			int what_button = -1;

			boolean archive = CMS.pCMS.isArchivActiv();
			if ( archive == false )
			{
				addTextToConsole( "isArchivActiv false");
				
				// if is PTZ camera block and not is archive frame
				if (CMS.pCMS.isCurrentCameraPTZ()) {
					// The first rectangle that contains the point wins, tested in the order minus,
					// plus, right, down, left, up.
					addTextToConsole( "PTZ Command");
					
					// is PTZ command
					if (m_ButtonSurface[BTN_MINUS].contains(eventX, eventY)) {
						// minus
						CMS.pCMS.sendPTZCmd(5, 0);
						return true;
					} else if (m_ButtonSurface[BTN_PLUS].contains(eventX,
							eventY)) {
						// plus
						CMS.pCMS.sendPTZCmd(4, 0);
						return true;
					} else if (m_ButtonSurface[BTN_RIGHT].contains(eventX,
							eventY)) {
						// right
						CMS.pCMS.sendPTZCmd(1, 1.0);
						return true;
					} else if (m_ButtonSurface[BTN_DOWN].contains(eventX,
							eventY)) {
						// down
						CMS.pCMS.sendPTZCmd(2, 1.0);
						return true;
					} else if (m_ButtonSurface[BTN_LEFT].contains(eventX,
							eventY)) {
						// left
						CMS.pCMS.sendPTZCmd(0, 1.0);
						return true;
					} else if (m_ButtonSurface[BTN_UP].contains(eventX,
							eventY)) {
						// up
						CMS.pCMS.sendPTZCmd(3, 1.0);
						return true;
					}
				} else {
					addTextToConsole( "Else non PTZ Command");
					
					// zoom
					if (m_ButtonSurface[0].contains(eventX, eventY)) {
						// plus
						CMS.pCMS.ZoomIn();
						return true;
					} else if (m_ButtonSurface[1].contains(eventX, eventY)) {
						// minus
						CMS.pCMS.ZoomOut();
						return true;
					}
				}
	
				// The banner answers only while it is shown.
				if ( CameraWithMoveInfoTime > 0 && m_ButtonSurface[BTN_MOVE_INFO].contains(eventX, eventY) )
				{
					addTextToConsole( "klikniecie w klawisz informuj\ufffdcy o ruchu na kamerze");
					
					// switch to the camera which reported motion
					for (int i=0; i<CMS.pCMS.getConnectedServersCount(); i++){
						// The banner's camera is stored 0-based, so position currentCameraWithMove
						// + 1 is searched. Selecting it does not return, and the touch is still
						// tested against the menu bar.
						for (int e=0; e<1024; e++){
							if (currentCameraWithMove+1 == screenIndexForCamera[i][e]) {
								CMS.pCMS.selectCamServerNr(i, e);
								break ;
							}
						}
					}
					
				}
	
				// is commands to camera
				if (thread.mCanvasWidth < thread.mCanvasHeight
						&& thread.mCanvasHeight != 0) {
					// portrait
					
					addTextToConsole( "Portrait");					
					// setting basically variables ( from draw )
					int buttonTop = thread.mCanvasHeight - BUTTON_HEIGHT * 3;
					double fontSize = thread.getFontSize();
					// The row boundary is the first row's bottom plus half of (fontSize + 10).
					// With top 1650, BUTTON_HEIGHT 90 and fontSize 36, this is 1763.
					double recy = BUTTON_HEIGHT + buttonTop + (fontSize + 10.0) / 2.0;
					// Columns are split at quarters with strict comparisons, so an x exactly on a
					// quarter line falls to the last else: button 3 in the first row, 7 in the
					// second.
					if (eventY >= recy && eventY <= thread.mCanvasHeight) {
						// second row
						if (eventX < thread.mCanvasWidth / 4)
							what_button = 4;
						else if (eventX > thread.mCanvasWidth / 4
								&& eventX < thread.mCanvasWidth * 2 / 4)
							what_button = 5;
						else if (eventX > thread.mCanvasWidth / 2
								&& eventX < thread.mCanvasWidth * 3 / 4)
							what_button = 6;
						else
							what_button = 7;
					} else if (eventY >= buttonTop)
					{
						// first row
						if (eventX < thread.mCanvasWidth / 4)
							what_button = 0;
						else if (eventX > thread.mCanvasWidth / 4
								&& eventX < thread.mCanvasWidth * 2 / 4)
							what_button = 1;
						else if (eventX > thread.mCanvasWidth / 2
								&& eventX < thread.mCanvasWidth * 3 / 4)
							what_button = 2;
						else
							what_button = 3;
					}
	
					// Any touch at or below the bar top goes to onScreenMenu, with 0 for buttons
					// that start no menu. Snapshot and archive refuse in multi view.
					if (eventY >= buttonTop) {
						int menu_btn;
						switch (what_button) {
						case 0:
							menu_btn = CMS.CONNECT_ID;
							break;
						case 1:
							menu_btn = CMS.CAMERA_ID;
							break;
						case 2:
							menu_btn = CMS.INOUT_ID;
							break;
						case 3:
							menu_btn = CMS.SETTING_ID;
							break;
						case 4:
							if (bMultiFrameView)
								return false;
							thread.catchFoto(event.getEventTime()); // snapshot
							menu_btn = 0;
							break;
						case 5:
							if (bMultiFrameView)
								return false;
							menu_btn = CMS.RECORDED_ID;
							break;
						case 6:
							menu_btn = CMS.ABOUT_ID;
							break;
						case 7:
							// With preferences on, button 7 opens them. Otherwise it toggles
							// tracking, and turning tracking off drops the queued motion cameras.
							if (CMS.pCMS.getPrefsState()){
								menu_btn = CMS.PREFERENCES_ID;
								break;
							}
							isTrackingEnabled = !isTrackingEnabled;							
							if ( isTrackingEnabled == false )
							{
								trackingCameraList.clear();
							}
							menu_btn = 0;
							break;
						default:
							menu_btn = 0;
							break;
						}
						return CMS.pCMS.onScreenMenu(menu_btn);
					}

				}
				else
				{
					// basically one line buttons ( 8 buttons )

					addTextToConsole( "guziki podstawowe dolna belka");
					if (eventY > btnY)
					{
						// m_pushButton makes the next drawMenuButton highlight this button for one
						// frame.
						what_button = eventX / btnWidth;	
						m_pushButton = what_button;
						
						int menu_btn = CMS.CONNECT_ID;
						// When CMS.SDK is 20, the two buttons map to connect and about; any other
						// index gives 0.
						if (CMS.SDK == 20)
						{
							switch (what_button) {
							case 0:
								break;
							case 1:
								menu_btn = CMS.ABOUT_ID;
								break;
							default:
								menu_btn = 0;
								break;
							}
							
						}
						else
						{
							switch (what_button) {
							case 0:
								break;
							case 1:
								menu_btn = CMS.CAMERA_ID;
								break;
							case 2:
								menu_btn = CMS.INOUT_ID;
								break;
							case 3:
								menu_btn = CMS.SETTING_ID;
								break;
							case 4:
								if (bMultiFrameView)
									return false;
								thread.catchFoto(event.getEventTime()); // snapshot
								menu_btn = 0;
								break;
							case 5:
								menu_btn = CMS.RECORDED_ID;
								break;
							case 6:
								menu_btn = CMS.ABOUT_ID;
								break;
							case 7:
								if (CMS.pCMS.getPrefsState()){
									menu_btn = CMS.PREFERENCES_ID;
									break;
								}
								isTrackingEnabled = !isTrackingEnabled;							
								if ( isTrackingEnabled == false )
								{
									trackingCameraList.clear();
								}
								menu_btn = 0;
								break;
							default:
								menu_btn = 0;
								break;
							}

						}
						return CMS.pCMS.onScreenMenu(menu_btn);
					}
				}// if is portrait
			}
			else 
			{
				// button in archiv mode
				addTextToConsole( "guziki archiwumdolna belka archiwum");

				// Matches the draw advance of step - 2, e.g. 222 on 1280 px, so x 500 gives button
				// 2. Indexes 5 to 7 give 0, and the touch falls through to the zoom strip.
				int myBtnWidth = thread.mCanvasWidth * 14 / 10 / BUTTON_COUNT - 2;
				if (eventY > btnY)
				{
					what_button = eventX / myBtnWidth;
					m_pushButton = what_button;

					int menu_btn = 0;

					switch (what_button) {
					case 0:
						menu_btn = CMS.PLAY_ID;
						break;
					case 1:
						menu_btn = CMS.STOP_ID;
						break;
					case 2:
						menu_btn = CMS.SET_ID;
						break;
					case 3:
						menu_btn = CMS.BOOKMARK_ID;
						break;
					case 4:
						menu_btn = CMS.EXIT_ARCH_ID;
						break;
					}

					if ( menu_btn != 0 )
					{
						return CMS.pCMS.onScreenMenu(menu_btn);
					}
				}

				// The archive zoom strip uses the same rectangles 0 and 1 that drawMenuButton sets
				// in archive mode.
				if (m_ButtonSurface[0].contains(eventX, eventY)) {
					CMS.pCMS.ZoomIn();
					return true;
				} else if (m_ButtonSurface[1].contains(eventX, eventY)) {
					CMS.pCMS.ZoomOut();
					return true;
				}
			}
			

		} catch (Throwable t) {
			Log.w("com.belnotro.cms touch ", t.toString());
			t.printStackTrace();
		}
		return false;

	} // onTouchMyButton

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Nothing is decided on down or move; the gesture is classified on release from the first
		// and last points and the press time.
		int action = event.getAction();

		// Thresholds for taps and vertical swipes: a twelfth of the width and an eighth of the
		// height, 106 and 90 on 1280×720.
		int sx = mWidth / 12;
		int sy = mHeight / 8;

		switch (action) {
		case MotionEvent.ACTION_DOWN:
			// get coordinates
			firstX = (int) event.getX();
			firstY = (int) event.getY();

			lastX = firstX;
			lastY = firstY;

			touchbegin = event.getEventTime();
			break;
		case MotionEvent.ACTION_MOVE:
			lastX = (int) event.getX();
			lastY = (int) event.getY();
			break;
		case MotionEvent.ACTION_UP: {

			// A press held over 1 s that moved less than 20 px opens the context menu and nothing
			// else.
			if ((event.getEventTime() - touchbegin) > 1000
					&& (Math.abs(firstX - lastX) < 20 && Math.abs(firstY
							- lastY) < 20)) {
				showContextMenu();
			} else {
				// Menu buttons are tested on any release in portrait. In landscape they are tested
				// only for a tap in single view while the bar is visible, so a tap on a hidden bar
				// just reveals it.
				if (mWidth < mHeight
						|| ((!bMultiFrameView)
								&& (Math.abs(firstX - lastX) < 20 && Math
										.abs(firstY - lastY) < 20)
								&& show_menu_button > 0)) {
					show_menu_button = MENU_BUTTON_DELAY;
					if (onTouchMyButton(event)) {
						return true;
					}
				}

				show_menu_button = MENU_BUTTON_DELAY;

				// With no server connected, any other gesture opens the address list.
				if (CMS.pCMS.isServerConected() == false) {
					CMS.pCMS.showAddressList();
					return true;
				}

				if (!CMS.pCMS.IsZoomActive())
				{

					// A horizontal swipe needs over 100 px of travel and five times its vertical
					// movement. In single view it changes camera, with a right swipe going to the
					// previous one; in multi view it changes layout.
					if (Math.abs(firstX - lastX) > Math.abs(firstY - lastY) * 5
							&& Math.abs(firstX - lastX) > 100) {

						if (!bMultiFrameView) {
							if (firstX < lastX)
								CMS.pCMS.selectPrevCam();
							else
								CMS.pCMS.selectNextCam();
							return true;
						} else {
							if (firstX < lastX)
								switchMultiView(-1);
							else
								switchMultiView(1);
							return true;
						}
					}

					// draw manual frame
					int oldx = ((firstX < lastX) ? firstX : lastX);
					// oldx and oldy are the top-left corner of the gesture's bounding box.
					int oldy = ((firstY < lastY) ? firstY : lastY);
					int dx = Math.abs(firstX - lastX);
					int dy = Math.abs(firstY - lastY);

					// number of multiview pages for the current layout
					int maxPage;
					// maxPage is the highest page index a swipe up can reach. Page maxPage ends at
					// slot (maxPage + 1) × layout, which is at most 160, the size of mMultiBitmap.
					// For example, 40 pages of 4 fill 160 slots and 17 pages of 9 fill 153.
					switch (MULTI_VIEW_CAM) {
					case 4:
						maxPage = 39;
						break;
					case 6:
						maxPage = 25;
						break;
					case 9:
						maxPage = 16;
						break;
					case 12:
						maxPage = 12;
						break;
					case 16:
						maxPage = 9;
						break;
					default:
						maxPage = 1;
					}
					// In multi view, a swipe up moves to the next page, up to page maxPage.
					if (dx < sx && dy > sy && lastY < firstY
							&& bMultiFrameView && mMultiVZestaw < maxPage) {
						// Up swipe in multi view: next page. The following tests read state this
						// one may change; an up swipe matches none of the down-swipe tests, and
						// the single-view test needs multi view off.
						bMultiFrameView = true;
						mMultiVZestaw++;
						turnOnMultiView(MULTI_VIEW_CAM);
					}
					// Down swipe on the first page leaves multi view for the camera shown before
					// it.
					if (dx < sx && dy > sy && lastY > firstY
							&& bMultiFrameView
							&& mMultiVZestaw == 0) {
						turnOffMultiView(cameraBeforeMultiView);
					}
					// Down swipe on a later page steps back one page. This test runs after the
					// first-page test, so one swipe moves one step.
					if (dx < sx && dy > sy && lastY > firstY
							&& bMultiFrameView
							&& mMultiVZestaw > 0) {
						bMultiFrameView = true;
						mMultiVZestaw--;
						turnOnMultiView(MULTI_VIEW_CAM);
					}
					// Up swipe in single view, outside archive, enters multi view at page 0 with
					// the layout count from CMS and remembers the current camera.
					if (dx < sx && dy > sy && lastY < firstY && !bMultiFrameView
							&& !CMS.pCMS.isArchivActiv()) {
						cameraBeforeMultiView = CMS.pCMS.getCurCamIndex();
						bMultiFrameView = true;
						mMultiVZestaw = 0;
						turnOnMultiView(CMS.pCMS.getMultiViewCamCount());
					}

					// A drag box wider than 1.3 × sx and taller than sy, in single view without
					// pan-tilt or active zoom, becomes a zoom rectangle. It is first widened to
					// the screen's aspect ratio, e.g. 400×100 on 1280×720 becomes 400×225, and
					// pulled back inside the screen.
					if (dx > sx * 1.3 && dy > sy && !bMultiFrameView
							&& !CMS.pCMS.isCurrentCameraPTZ()
							&& !CMS.pCMS.IsZoomActive()) {
						int adjusted = 0;
						if (dx > dy) {
							// change width
							adjusted = dx * mHeight / mWidth;

							if (adjusted + oldy > mHeight)
								oldy = mHeight - adjusted;

							dy = adjusted;
						} else {
							// change height
							adjusted = dy * mWidth / mHeight;

							if (adjusted + oldx > mWidth)
								oldx = mWidth - adjusted;

							dx = adjusted;
						}

						switch (CMS.pCMS.getAspectForCurrentCamera()) {
						// Mode 3: the box is moved from the pillarboxed picture to full-surface
						// coordinates. With a 160 px margin on 1280, x 400 becomes (400 - 160) ×
						// 1280 / 960 = 320 and a width of 400 becomes 533. The aspect ratio is
						// then applied again.
						case 3:
							adjusted = oldx - m_frame_margin_x;
							if (adjusted < 0)
								adjusted = 0;

							double scaled = adjusted;
							scaled *= (double) mWidth
									/ (mWidth - m_frame_margin_x * 2);

							if (scaled > mWidth)
								scaled = mWidth;
							oldx = (int) scaled;

							scaled = dx;
							scaled *= (double) mWidth
									/ (mWidth - m_frame_margin_x * 2);

							if (scaled > mWidth)
								scaled = mWidth;
							dx = (int) scaled;

							if (dx > dy) {
								// change width
								scaled = dx * mHeight / mWidth;

								dy = (int) scaled;
								if (dy + oldy > mHeight)
									oldy = mHeight - dy;
							} else {
								// change height
								scaled = dy * mWidth / mHeight;

								dx = (int) scaled;
								if (dx + oldx > mWidth)
									oldx = mWidth - dx;
							}

							CMS.pCMS.changeVideoRect(oldx, oldy, dx, dy);
							break;
						// Mode 2 does the same vertically with the letterbox margin.
						case 2:
							adjusted = oldy - m_frame_margin_y;
							if (adjusted < 0)
								adjusted = 0;

							scaled = adjusted;
							scaled *= (double) mHeight
									/ (mHeight - m_frame_margin_y * 2);

							if (scaled > mHeight)
								scaled = mHeight;
							oldy = (int) scaled;

							scaled = dy;
							scaled *= (double) mHeight
									/ (mHeight - m_frame_margin_y * 2);

							if (scaled > mHeight)
								scaled = mHeight;
							dy = (int) scaled;

							if (dx > dy) {
								// change width
								scaled = dx * mHeight / mWidth;

								dy = (int) scaled;
								if (dy + oldy > mHeight)
									oldy = mHeight - dy;
							} else {
								// change height
								scaled = dy * mWidth / mHeight;

								dx = (int) scaled;
								if (dx + oldx > mWidth)
									oldx = mWidth - dx;
							}

							CMS.pCMS.changeVideoRect(oldx, oldy, dx, dy);
							break;
						// Mode 1 fills the surface, so the box is sent unchanged. Any other aspect
						// value sends nothing.
						case 1:
							CMS.pCMS.changeVideoRect(oldx, oldy, dx,dy);
							break;
						}

					}

					// select camera
					if (dx < sx && dy < sy && bMultiFrameView
							&& (event.getEventTime() - lastEventTime) < 500) {

						// A tap within 500 ms of the previous release picks the tile under it. The
						// position already includes the page offset and is 1-based, which is what
						// selectCamByIndex takes.
						int camera_number = determineWitchCamera(oldx, oldy);
						if (camera_number != -1) {
							bMultiFrameView = false;
							CMS.pCMS.selectCamByIndex(camera_number);
						}

					}
				} else {

					// move zoom window
					int dx = Math.abs(firstX - lastX);
					// While zoomed, a tap outside the right seventh within 500 ms of the previous
					// release resets the zoom; any larger drag moves the window.
					int dy = Math.abs(firstY - lastY);
					
					if ( dx < sx && dy < sy && lastX < mWidth*6/7){
						long eventTime = event.getEventTime();
						long sinceLastEvent = eventTime-lastEventTime;
						if ( sinceLastEvent < 500 )
							CMS.pCMS.resetZoom();
						
					}
					else{
						
						// zoom window move relative to the surface size
						double dx_move = (firstX - lastX);
						// The move is first minus last, so dragging left gives a positive x. It is
						// a fraction of the surface size, e.g. 128 px on a 1280-wide surface gives
						// 0.1.
						double dy_move = (firstY - lastY);

						dx_move /= mWidth;
						dy_move /= mHeight;

						CMS.pCMS.relativeMoveZoomWindow(dx_move, dy_move);
					}
				}
				// Releases that returned earlier do not update this, so double-tap timing counts
				// from the last release that reached here.
				lastEventTime = event.getEventTime();
			}

		}// case up

		} // switch
		// Every touch is reported as consumed.
		return true;
	}

	public void switchMultiView(int direction) {
		// The page is reset first because turnOnMultiView uses mMultiVZestaw to choose positions.
		// Forward cycles 16, 12, 9, 6, 4, then back to 16; the other direction runs the reverse
		// cycle.
		mMultiVZestaw = 0;
		bMultiFrameView = false;
		if (direction > 0) {
			switch (MULTI_VIEW_CAM) {
			case 16:
				turnOnMultiView(12);
				thread.loadBackgroundImage();
				break;
			case 12:
				turnOnMultiView(9);
				thread.loadBackgroundImage();
				break;
			case 9:
				turnOnMultiView(6);
				thread.loadBackgroundImage();
				break;
			case 6:
				turnOnMultiView(4);
				thread.loadBackgroundImage();
				break;
			case 4:
				turnOnMultiView(16);
				thread.loadBackgroundImage();
				break;
			}
		} else {
			switch (MULTI_VIEW_CAM) {
			case 16:
				turnOnMultiView(4);
				thread.loadBackgroundImage();
				break;
			case 12:
				turnOnMultiView(16);
				thread.loadBackgroundImage();
				break;
			case 9:
				turnOnMultiView(12);
				thread.loadBackgroundImage();
				break;
			case 6:
				turnOnMultiView(9);
				thread.loadBackgroundImage();
				break;
			case 4:
				turnOnMultiView(6);
				thread.loadBackgroundImage();
				break;
			}
		}
		// Runs after the layout change, so the remembered camera is whatever CMS reports as
		// current at that moment.
		cameraBeforeMultiView = CMS.pCMS.getCurCamIndex();
		bMultiFrameView = true;
		mMultiVZestaw = 0;
	}

	/**
	 * Camera index restored when a down swipe leaves multi view; turnOnMultiView also overwrites
	 * it on every call, including page changes.
	 */
	private int cameraBeforeMultiView;

	/**
	 * Clears only the flag; the page index and the CMS camera selection stay as they were.
	 */
	public void onlyTurnOffMultiView()
	{
		bMultiFrameView = false;
	}
	
	public void turnOffMultiView(int cameraIndex) {
		mMultiVZestaw = 0;
		bMultiFrameView = false;
		CMS.pCMS.selectCamByIndex(cameraIndex);
	}

	public void turnOnMultiView(int multi_view) {

		try {
			// In archive mode only the flag is set; no cameras are selected and the tiles are not
			// reset.
			if (CMS.pCMS.isArchivActiv()) {
				bMultiFrameView = true;
				return;
			}

			cameraBeforeMultiView = CMS.pCMS.getCurCamIndex();
			// One bit set per server, one bit per camera number, marking the cameras whose
			// positions fall on the current page.
			int noOfServers = screenIndexForCamera.length;
			BitSet[] multiViewCamCount = new BitSet[noOfServers];
			
			for( int i=0; i<noOfServers; i++ )
			{
				multiViewCamCount[i] = new BitSet();				
			}
			
			// Page mMultiVZestaw of layout n covers positions start + 1 to stop, e.g. 10 to 18 for
			// page 1 of the nine layout. Unmapped entries, 0, never fall in a window.
			int start_index = mMultiVZestaw * multi_view;
			int stop_index = start_index + multi_view;
			for (int i=0; i<noOfServers; i++){
				for (int j =0; j<1024; j++){
					int value = screenIndexForCamera[i][j];					
						if (value > start_index && value <= stop_index)						
							multiViewCamCount[i].set(j);
				}
			}

			// loadBackgroundImage runs after this call and reads the layout count back from CMS to
			// size the placeholders.
			CMS.pCMS.setMultiViewTyp(multi_view);

			bMultiFrameView = true;
			// clean previous config
			thread.loadBackgroundImage();

			CMS.pCMS.selectMultiViewCameras(multiViewCamCount);			

		} catch (Throwable t) {
			Log.w("com.belnotro.cms Exception e1 asa32",
					t.toString());
			t.printStackTrace();
		}

	}

	public boolean isMultiViewActive()
	{
		return bMultiFrameView;
	}
	
	/**
	 * Stops every camera through CMS and cancels the three timers; the timer fields keep their
	 * cancelled objects.
	 */
	public void stopAllTimers() {
		try {
			CMS.pCMS.stopAllCamera();
			if (mTimerForCameraName != null) {
				mTimerForCameraName.cancel();
			}

			if (mTimerForKey != null) {
				mTimerForKey.cancel();
			}
			if (mTimerForTransfer != null) {
				mTimerForTransfer.cancel();
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	public int getCurHeight() {
		// In multi view, returns the height of one tile; in the six layout, that is the large
		// tile's two thirds. For example, 720 in the nine layout gives 240. An unknown layout
		// returns the full height.
		if ( !bMultiFrameView )
			return super.getHeight();
		
		int height = super.getHeight();
		switch ( MULTI_VIEW_CAM )
		{
			case 9: height = height/3; break;
			case 12: height = height/3; break;
			case 16: height = height/4; break;
			case 4: height = height/2; break;
			case 6: height = height*2/3; break;			
		}
		return height;
	}

	/**
	 * Same rule for the width: a quarter for 12 and 16, a half for 4, two thirds for 6, a third
	 * for 9.
	 */
	public int getCurWidth() {
		if ( !bMultiFrameView )
			return super.getWidth();
		
		int width = super.getWidth();
		switch ( MULTI_VIEW_CAM )
		{
			case 9: width = width/3; break;
			case 12: width = width/4; break;
			case 16: width = width/4; break;
			case 4: width = width/2; break;
			case 6: width = width*2/3; break;			
		}
		return width;
	}

	/**
	 * Maps a touch to a 1-based screen position on the current page. Portrait uses the video strip
	 * below the header quarter; touches outside it give -1, no camera.
	 */
	public int determineWitchCamera(int oldx, int oldy) {
		int camera_number = 0;
		// Portrait is decided from the render thread's canvas; landscape uses mWidth and mHeight
		// from surfaceChanged.
		if (CMSView.thread != null
				&& CMSView.thread.mCanvasWidth < CMSView.thread.mCanvasHeight) {
			int mCanvasHeight = CMSView.thread.mCanvasHeight;
			int mCanvasWidth = CMSView.thread.mCanvasWidth;
			// The tile strip starts at a quarter of the height and is width² / height tall. On
			// 1080×1920 that is 480 to 1087, so a touch at (800, 900) in the four layout gives
			// cell 1 + 1 × 2 = 3.
			int stripBottom = mCanvasHeight / 4
					+ mCanvasWidth * mCanvasWidth / mCanvasHeight;
			int stripHeight = mCanvasWidth * mCanvasWidth / mCanvasHeight;
			if (oldy > mCanvasHeight / 4 && oldy < stripBottom) {
				switch (MULTI_VIEW_CAM) {
				case 9:
					camera_number = (oldx / (mCanvasWidth / 3)
							+ (oldy - mCanvasHeight / 4)
							/ (stripHeight / 3) * 3);
					break;
				case 4:
					camera_number = (oldx / (mCanvasWidth / 2)
							+ (oldy - mCanvasHeight / 4)
							/ (stripHeight / 2) * 2);
					break;
				case 6:
					// cell of a 3x3 grid; the big picture covers four cells
					int cell = (oldx / (mCanvasWidth / 3))
							+ (oldy - mCanvasHeight / 4)
							/ (stripHeight / 3) * 3;
					// The six layout counts cells of a 3×3 grid. Cells 0, 1, 3 and 4 make up the
					// large tile 0, cells 2 and 5 are tiles 1 and 2, and cells 6 to 8 are tiles 3
					// to 5. A touch below the last row passes its cell number through unchanged.
					switch (cell) {
					case 0:
					case 1:
					case 3:
					case 4:
						camera_number = 0;
						break;
					case 2:
						camera_number = 1;
						break;
					case 5:
						camera_number = 2;
						break;
					case 6:
						camera_number = 3;
						break;
					case 7:
						camera_number = 4;
						break;
					case 8:
						camera_number = 5;
						break;
					default:
						camera_number = cell;
						break;
					}
					break;
				case 12:
					camera_number = (oldx / (mCanvasWidth / 4)
							+ (oldy - mCanvasHeight / 4)
							/ (stripHeight / 3) * 4);
					break;
				case 16:
					camera_number = (oldx / (mCanvasWidth / 4)
							+ (oldy - mCanvasHeight / 4)
							/ (stripHeight / 4) * 4);
					break;
				}
			} else {
				return -1;	// no tile, on any page
			}

		} else {
			// Landscape uses the whole surface as the grid. For example, in the nine layout on
			// 1280×720, (700, 500) gives 700 / 426 + (500 / 240) × 3 = 7.
			switch (MULTI_VIEW_CAM) {
			case 9:
				camera_number = oldx / (mWidth / 3) + oldy / (mHeight / 3)
						* 3;
				break;
			case 4:
				camera_number = oldx / (mWidth / 2) + oldy / (mHeight / 2)
						* 2;
				break;
			case 6:
				// cell of a 3x3 grid; the big picture covers four cells
				int cell = (oldx / (mWidth / 3)) + oldy / (mHeight / 3)
						* 3;
				switch (cell) {
				case 0:
				case 1:
				case 3:
				case 4:
					camera_number = 0;
					break;
				case 2:
					camera_number = 1;
					break;
				case 5:
					camera_number = 2;
					break;
				case 6:
					camera_number = 3;
					break;
				case 7:
					camera_number = 4;
					break;
				case 8:
					camera_number = 5;
					break;
				default:
					camera_number = cell;
					break;
				}
				break;
			case 12:
				camera_number = oldx / (mWidth / 4) + oldy / (mHeight / 3)
						* 4;
				break;
			case 16:
				camera_number = oldx / (mWidth / 4) + oldy / (mHeight / 4)
						* 4;
				break;
			}
		}
		// Converts the 0-based cell to the 1-based position on the current page. For example, cell
		// 3 on page 2 of the four layout gives 3 + 1 + 8 = 12.
		camera_number += 1 + (mMultiVZestaw * MULTI_VIEW_CAM);
		return camera_number;
	}

	public int getAspectForCamera(int server_id, int cam_no) {

		// server_id is 1-based here. An unmapped camera yields position 0, which is passed on to
		// CMS unchanged.
		int index = screenIndexForCamera[server_id - 1][cam_no];
		return CMS.pCMS.getAspectForCamera(index);
	}

	public void setMoveOnCamera(int server_id, int cam_no) {
		try {

			// Stores the camera as a 0-based position plus its 0-based server and camera number.
			// The banner reads these, and a touch on it selects position + 1.
			int index = screenIndexForCamera[server_id - 1][cam_no];
			currentCameraWithMove = index - 1;
			currentCameraWithMove_sid = server_id - 1;
			currentCameraWithMove_camnr = cam_no;
	
			// Six TransferTimer ticks, about 3 s of banner.
			CameraWithMoveInfoTime = 6;
	
			cams cam = new cams();
			cam.id = currentCameraWithMove;
			cam.cameraid = currentCameraWithMove_camnr;
			cam.servid = server_id;
					
			// With tracking on, each camera is queued once, matched by position; a second motion
			// report while it is queued adds nothing. TransferTimer takes one entry about every 2
			// s.
			if ( isTrackingEnabled )
			{
				boolean isOldValue = false;
				if ( trackingCameraList != null ) 
				{
					for(int i=0; i<trackingCameraList.size(); i++){
						if ( trackingCameraList.get(i).id == cam.id )
						{
							isOldValue = true;
						}
					}
				}
				if ( !isOldValue || trackingCameraList == null )
				{
					trackingCameraList.add(cam);
				}
			}
						
			
		} catch (Throwable t) {
			Log.w("com.belnotro.cms Exception e2 56754 ",
					t.toString());
			t.printStackTrace();
		}

	}

	/**
	 * Affects only the archive bar's label; onTouchMyButton maps that slot to the bookmark action
	 * either way.
	 */
	public void showBookmark(boolean bShow) {
		showBookmarkButton = bShow;
	}

	// draws an arrow (0 left, 1 right, 2 up, 3 down), a plus sign (4) or a minus box (5)
	void drawArrow(int type, int x, int y, Paint paint, Canvas c) {
		// Sizes follow the font: portrait shapes are half as long as landscape ones. At fontSize
		// 36 in landscape, the head is 36 deep, the whole arrow 108 long, the shaft 36 thick, and
		// plus and minus use 36-pixel units.
		double fontSize = thread.getFontSize();
		int length;
		int headLength;
		int shaftHalf;
		int signSize;
		int headHalf;
		if (c.getWidth() < c.getHeight()) {
			length = (int) fontSize;
			headLength = length / 2;
			shaftHalf = length / 4;
			signSize = length / 3;
			headHalf = headLength;
		} else {
			headLength = (int) fontSize;
			length = headLength * 2;
			shaftHalf = headLength / 2;
			signSize = headLength;
			headHalf = signSize;
		}
		switch (type) {
		case 0:
		case 1: {
			int baseX;
			int endX;
			// The tip is at (x, y). For a left arrow, the head base is at x + headLength and the
			// tail at x + length + headLength; a right arrow mirrors this.
			if (type == 0) {
				baseX = x + headLength;
				endX = x + length + headLength;
			} else {
				baseX = x - headLength;
				endX = x - length - headLength;
			}
			int top = y - headHalf;
			int bottom = headHalf + y;
			int shaftTop = y - shaftHalf;
			int shaftBottom = y + shaftHalf;
			c.drawLine(x, y, baseX, top, paint);
			c.drawLine(x, y, baseX, bottom, paint);
			// Joining strokes overlap by 2 px at each corner, so the wide strokes meet without
			// gaps.
			c.drawLine(baseX, top - 2, baseX, shaftTop + 2, paint);
			c.drawLine(baseX, bottom + 2, baseX, shaftBottom - 2, paint);
			c.drawLine(baseX, shaftTop, endX, shaftTop, paint);
			c.drawLine(baseX, shaftBottom, endX, shaftBottom, paint);
			c.drawLine(endX, shaftTop - 2, endX, shaftBottom + 2, paint);
			break;
		}
		case 2:
		case 3: {
			int baseY;
			int endY;
			if (type == 2) {
				baseY = y + headLength;
				endY = baseY + length;
			} else {
				baseY = y - headLength;
				endY = baseY - length;
			}
			int right = x + headHalf;
			int left = x - headHalf;
			int shaftRight = x + shaftHalf;
			int shaftLeft = x - shaftHalf;
			c.drawLine(x, y, right, baseY, paint);
			c.drawLine(x, y, left, baseY, paint);
			c.drawLine(right + 2, baseY, shaftRight - 2, baseY, paint);
			c.drawLine(left - 2, baseY, shaftLeft + 2, baseY, paint);
			c.drawLine(shaftLeft, baseY, shaftLeft, endY, paint);
			c.drawLine(shaftRight, baseY, shaftRight, endY, paint);
			c.drawLine(shaftLeft - 2, endY, shaftRight + 2, endY, paint);
			break;
		}
		case 4: {
			// The plus is traced as an outline spanning x - s to x + 2s across and y to y + 3s
			// down, with its vertical bar from x to x + s.
			int x1 = x + signSize;
			int x2 = x + signSize * 2;
			int xl = x - signSize;
			int y1 = y + signSize;
			int y2 = signSize * 2 + y;
			int y3 = y + signSize * 3;
			c.drawLine(x - 2, y, x1 + 2, y, paint);
			c.drawLine(x1, y, x1, y1, paint);
			c.drawLine(x1 - 2, y1, x2 + 2, y1, paint);
			c.drawLine(x2, y1, x2, y2, paint);
			c.drawLine(x2 + 2, y2, x1 - 2, y2, paint);
			c.drawLine(x1, y2, x1, y3, paint);
			c.drawLine(x1 + 2, y3, x - 2, y3, paint);
			c.drawLine(x, y3, x, y2, paint);
			c.drawLine(x + 2, y2, xl - 2, y2, paint);
			c.drawLine(xl, y2, xl, y1, paint);
			c.drawLine(xl - 2, y1, x + 2, y1, paint);
			c.drawLine(x, y1, x, y, paint);
			break;
		}
		// The minus is a box as wide as the plus, x - s to x + 2s, and s tall.
		case 5: {
			int left = x - signSize;
			int right = x + signSize * 2;
			int bottom = y + signSize;
			c.drawLine(left - 2, y, right + 2, y, paint);
			c.drawLine(right, y, right, bottom, paint);
			c.drawLine(right + 2, bottom, left - 2, bottom, paint);
			c.drawLine(left, bottom, left, y, paint);
			break;
		}
		}
	}

	/**
	 * Motion banner source: 0-based screen position, 0-based server index and camera number, set
	 * by setMoveOnCamera.
	 */
	private int currentCameraWithMove;
	private int currentCameraWithMove_sid;
	private int currentCameraWithMove_camnr;
	/**
	 * Ticks of 0.5 s left for the motion banner; TransferTimer lowers it on every tick, so it
	 * keeps falling below zero.
	 */
	private int CameraWithMoveInfoTime;
	private static int ZOOM_BUTTON_Y = 70;
	/**
	 * Index of the bar button to highlight on the next draw; it starts at 0 and drawMenuButton
	 * resets it to -1.
	 */
	private int m_pushButton;

	/**
	 * Pending key entry: 0 for none, otherwise one of the CHANGE_* codes; nPreset holds the digits
	 * typed so far.
	 */
	private int m_action;
	private int nPreset;

	/**
	 * Menu display time in TransferTimer ticks; 14 ticks are about 7 s.
	 */
	private static int MENU_BUTTON_DELAY = 14;

	/**
	 * Rewritten on every menu draw from the font size, or from the dpi in archive mode; touch
	 * mapping reads the last value.
	 */
	private static int BUTTON_HEIGHT = 30;

	/**
	 * false by default, so addTextToConsole keeps nothing until this is set.
	 */
	boolean isConsoleEnables = false;
	public List<String> Console = new ArrayList<String>();
	/**
	 * Eight button slots in both bars; touch mapping divides by it as well.
	 */
	final static private int BUTTON_COUNT = 8;
	/**
	 * Gesture points and times: the down point, the last move point, the press start, and the time
	 * of the last handled release for double taps.
	 */
	private int firstX;
	private int firstY;
	private int lastX;
	private int lastY;
	private long touchbegin;
	private long lastEventTime;
	/**
	 * Picture margins from the decoders' aspect modes 3 and 2. doDraw offsets the frame by them,
	 * and onTouchEvent removes them from zoom boxes.
	 */
	private int m_frame_margin_x;
	private int m_frame_margin_y;

	/**
	 * Slots of m_ButtonSurface for the pan-tilt arrows, zoom signs and motion banner; slots 0 and
	 * 1 belong to the zoom strip.
	 */
	final static private int BTN_LEFT = 4;
	final static private int BTN_RIGHT = 5;
	final static private int BTN_UP = 3;
	final static private int BTN_DOWN = 2;
	final static private int BTN_MINUS = 8;
	final static private int BTN_PLUS = 7;
	final static private int BTN_MOVE_INFO = 6;

	private Rect[] m_ButtonSurface;

	private boolean show_camera_name;
	public boolean show_ptz_info = false;
	/**
	 * true by default, so the frame rate and transfer speed are drawn unless turned off elsewhere.
	 */
	public boolean show_fps_info = true;

	/**
	 * Switches doDraw, the decoders and gesture handling between single view and tiles.
	 */
	private boolean bMultiFrameView = false;
	/**
	 * 0-based tile on the current page outlined in red by doDraw.
	 */
	public int mvFrameForSelect;
	/**
	 * Current multi-view page; positions on page p start at p × MULTI_VIEW_CAM + 1.
	 */
	private int mMultiVZestaw;
	/**
	 * Tile count of the multi-view layout: 4, 6, 9, 12 or 16. loadBackgroundImage sets it from
	 * CMS.
	 */
	public static int MULTI_VIEW_CAM = 9;

	/**
	 * Static, so every view and every thread shares them, and setSurfaceSize replaces them with
	 * scaled versions.
	 */
	private static Bitmap mBackgroundImage;
	private static Bitmap mBackgroundIcon;
	/**
	 * Placeholders for empty tiles, sized by loadBackgroundImage; mBackgroundImage3 is used only
	 * for the six layout's small tiles.
	 */
	private Bitmap mBackgroundImage2;
	private Bitmap mBackgroundImage3;
	/**
	 * Per-position mutable copies of the last key frame, patched in place by decodeDeltaFrame.
	 */
	Bitmap[] mDeltaFrameBitmap;

	// server id, camera no - > index for screen
	int screenIndexForCamera[][];
	/**
	 * Server IP recorded for each server index and camera number; decodeKeyFrame drops frames
	 * whose server_ip differs from it.
	 */
	public String screenIndexIPForCamera[][];

	static final private int CHANGE_PRESET = 1;
	static final private int CHANGE_OUTPUT = 2;
	static final private int CHANGE_CAMERA = 3;

	// -----------------------------------------------------------------------------
	public static int color2 = Color.WHITE;
	public static int color3 = Color.BLACK;
	
	/**
	 * Holds the view only through a weak reference, so a queued message does not keep it
	 * reachable. Messages set the status view's visibility and tag from the "viz" and "text"
	 * bundle entries.
	 */
	public static class MyHandler extends Handler {
		private final WeakReference<CMSView> mView;

		public MyHandler(CMSView view) {
			mView = new WeakReference<CMSView>(view);
		}

		@Override
		public void handleMessage(android.os.Message msg) {
			mStatusText.setVisibility(msg.getData().getInt("viz"));
			mStatusText.setTag(msg.getData().getString("text"));
		}

		private View mStatusText;
	}

	private final MyHandler mHandler = new MyHandler(this);

	public Timer mTimerForCameraName;
	private Timer mTimerForKey;
	public Timer mTimerForTransfer;

	// some parameters
	private Context mContext;
	/**
	 * A single static render thread for the whole class, replaced on each surfaceCreated and
	 * cleared by surfaceDestroyed; determineWitchCamera reads it through the class.
	 */
	static private CMSThread thread;
	/**
	 * Shared paint for doDraw and drawCommand; colour and text size are set before each use.
	 */
	static private Paint tlo;

	private int mWidth;
	private int mHeight;

	/**
	 * Seconds into the current 2 s statistics window, stepped by 0.5 per TransferTimer tick; it
	 * also drives the tracking button's blink.
	 */
	private double mCountSec;
	public double mCountFrame;
	public double mAllFrameCounter;
	/**
	 * Number of 2 s windows in a row with no frames, as TransferTimer judges them; any frame
	 * resets it.
	 */
	public int mCountUnreceivedFrame;
	private double mFPS;
	private double mTransferSpeed;
	/**
	 * Byte total from the previous window, subtracted from the new total to get the bytes of this
	 * window.
	 */
	private long mPrevTransferedBytes = 0L;

	// decoder statistics
	private String decodedFrameType = "";

	public boolean showBookmarkButton = false;
	
	/**
	 * Toggled by menu button 7 when preferences are off. While true, setMoveOnCamera queues motion
	 * cameras for TransferTimer to show.
	 */
	public boolean isTrackingEnabled = false; 
	public int m_TrackingCounter = 0;
	/**
	 * TransferTimer ticks since the last tracking switch; a switch is tried when it passes 3.
	 */
	public int CameraWithMoveInfoTimeForTracking = 0;
	/**
	 * First-in, first-out queue of motion cameras. setMoveOnCamera adds to it, TransferTimer
	 * removes from the front, and turning tracking off clears it.
	 */
	public List<cams> trackingCameraList = new ArrayList<cams>();

}

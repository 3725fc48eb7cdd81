/*
 * Shows the about screen. For one SDK value it loads a square layout and wires nothing further.
 * Otherwise it loads the standard layout, where a button hands a fixed geo query to whatever app
 * handles ACTION_VIEW and the info text's links become clickable. A nested custom view can draw a
 * bitmap and two string resources on a grey background, at offsets from the view's centre.
 */
package com.belnotro.cms;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.io.InputStream;

public class About extends Activity
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Only the standard layout branch looks up the map button and the info text; the square
		// layout gets no listeners here.
		if (CMS.SDK == 20/*TWO_SQ*/)
			setContentView(R.layout.about_square);
		else
		{
			setContentView(R.layout.about);
			Button btnMap = (Button) findViewById(R.id.launchmap);
			btnMap.setOnClickListener(
			new View.OnClickListener()
			{
				public void onClick(View v)
				{
					// With no app to handle the intent, startActivity throws
					// ActivityNotFoundException, a runtime exception; the catch logs it, so the
					// click does nothing instead of crashing.
					try
					{

						// In a geo URI, 0,0 coordinates with a q parameter ask the map app to
						// search for the query text rather than show a fixed point.
						String geoURL = "geo:0,0?q=Sample+Street+1+Sample+City";
						Intent geoMap = new Intent(android.content.Intent.ACTION_VIEW, Uri
						        .parse(geoURL));
						startActivity(geoMap);
					}
					catch (Exception e)
					{
						Log.w("com.belnotro.cms Exception About", e.toString());
						e.printStackTrace();
					}
				}
			});
			// makes the links in the info text clickable
			TextView tvHtmlLink = (TextView) findViewById(R.id.cmsMobile4Info);
			tvHtmlLink.setMovementMethod(LinkMovementMethod.getInstance());
		}
	}

	private static class SampleView
	    extends View
	{
		private Bitmap             mBitmap;

		private Paint              mTextPaint = new Paint();

		private CharSequence       aboutTxt;
		private CharSequence       aboutTxt2;
		Paint                      paint;
		
		public SampleView(Context context)
		{
			super(context);
			setFocusable(true);

			paint = new Paint();

			Resources r = context.getResources();
			InputStream is = r.openRawResource(R.drawable.alnet);

			// Decodes with the same options object twice: with inJustDecodeBounds set, the first
			// pass only fills in the size fields and returns no bitmap; the second pass decodes
			// the pixels.
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(is, null, options);

			options.inJustDecodeBounds = false;
			mBitmap = BitmapFactory.decodeStream(is, null, options);

			mTextPaint.setAntiAlias(true);
			mTextPaint.setTextSize(20);
			mTextPaint.setColor(0xFF000000);

			aboutTxt = context.getResources().getText(R.string.about);
			aboutTxt2 = context.getResources().getText(R.string.about2);
		}

		@Override
		protected void onDraw(Canvas canvas)
		{
			canvas.drawColor(0xFFCCCCCC);
			paint.setAntiAlias(true);

			canvas.drawBitmap(mBitmap, getWidth() / 2 - 50, 10, null);
			mTextPaint.setAlpha(240);
			canvas.drawText(aboutTxt.toString(), getWidth() / 2 - 50, 140, mTextPaint);
			canvas.drawText(aboutTxt2.toString(), getWidth() / 2 - 130, 170, mTextPaint);
		}
	}
}

/*
 * Shows NewAddress.encrypted as a QR code when the screen is created. QRCodeWriter encodes the
 * text into a 400 by 400 BitMatrix, each set module becomes a black pixel and each clear one
 * white, and the resulting bitmap is put into the qrImage view. If encoding throws, the image
 * stays empty and only a warning is logged.
 */
package com.belnotro.cms;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

/**
 * Shows NewAddress.encrypted (a server encrypted with the user's password) as a QR code,
 * for another device to scan into its NewAddress.
 */
public class QRActivity extends Activity
{
	private static final int SIZE = 400;

	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qr_activity);
		try
		{
			BitMatrix matrix = new QRCodeWriter().encode(NewAddress.encrypted, BarcodeFormat.QR_CODE, SIZE, SIZE);
			int width = matrix.getWidth();
			int height = matrix.getHeight();
			int[] pixels = new int[width * height];
			for (int y = 0; y < height; y++)
			{
				for (int x = 0; x < width; x++)
				{
					// Pixels are stored row by row, so (x, y) lands at y*width+x, the layout
					// createBitmap reads when the stride equals width.
					pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
				}
			}
			Bitmap bitmap = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
			((ImageView) findViewById(R.id.qrImage)).setImageBitmap(bitmap);
		}
		catch (Exception e)
		{
			Log.w("com.belnotro.cms QRActivity", e.toString());
		}
	}
}

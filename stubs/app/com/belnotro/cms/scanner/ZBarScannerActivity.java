/*
 * Stand-in for the ZBar camera scanner (com.belnotro.cms.scanner.ZBarScannerActivity), outside
 * code that can't be had; the camera is a device. In place of the camera it reads the picture
 * file named by the system property "zbar.scan.file" and decodes the code in it with ZXing,
 * answering as ZBarConstants says: RESULT_OK with SCAN_RESULT and SCAN_RESULT_TYPE (a ZBar
 * symbol type), or RESULT_CANCELED with ERROR_INFO. SCAN_MODES (ZBar symbol types, e.g.
 * 64 = QR code) limits the formats looked for; without it every listed format is.
 */
package com.belnotro.cms.scanner;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class ZBarScannerActivity extends Activity implements ZBarConstants
{
	/** The system property naming the picture that stands in for the camera. */
	public static final String SCAN_FILE_PROPERTY = "zbar.scan.file";

	/** ZBar symbol types and the ZXing formats they stand for. */
	private static final int[] ZBAR_TYPES = {8, 9, 12, 13, 25, 34, 35, 38, 39, 57, 64, 93, 128};
	private static final BarcodeFormat[] FORMATS = {
		BarcodeFormat.EAN_8, BarcodeFormat.UPC_E, BarcodeFormat.UPC_A, BarcodeFormat.EAN_13,
		BarcodeFormat.ITF, BarcodeFormat.RSS_14, BarcodeFormat.RSS_EXPANDED, BarcodeFormat.CODABAR,
		BarcodeFormat.CODE_39, BarcodeFormat.PDF_417, BarcodeFormat.QR_CODE, BarcodeFormat.CODE_93,
		BarcodeFormat.CODE_128};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Intent answer = new Intent();
		try
		{
			String file = System.getProperty(SCAN_FILE_PROPERTY);
			Bitmap picture = file == null ? null : BitmapFactory.decodeFile(file);
			if (picture == null)
				throw new IllegalStateException("No picture to scan: " + file);
			int width = picture.getWidth();
			int height = picture.getHeight();
			int[] pixels = new int[width * height];
			picture.getPixels(pixels, 0, width, 0, 0, width, height);

			int[] modes = getIntent().getIntArrayExtra(SCAN_MODES);
			List<BarcodeFormat> formats = new ArrayList<BarcodeFormat>();
			for (int i = 0; i < ZBAR_TYPES.length; i++)
			{
				if (modes == null || contains(modes, ZBAR_TYPES[i]))
					formats.add(FORMATS[i]);
			}
			Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
			hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
			hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);

			BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
			Result result;
			try
			{
				result = new MultiFormatReader().decode(image, hints);
			}
			catch (ReaderException e)
			{
				// ZXing's finder misses a few bare codes; a picture holding just the code is read as such
				hints.put(DecodeHintType.PURE_BARCODE, Boolean.TRUE);
				result = new MultiFormatReader().decode(image, hints);
			}
			answer.putExtra(SCAN_RESULT, result.getText());
			answer.putExtra(SCAN_RESULT_TYPE, ZBAR_TYPES[Arrays.asList(FORMATS).indexOf(result.getBarcodeFormat())]);
			setResult(RESULT_OK, answer);
		}
		catch (Exception e)
		{
			answer.putExtra(ERROR_INFO, e.getMessage() != null ? e.getMessage() : e.toString());
			setResult(RESULT_CANCELED, answer);
		}
		finish();
	}

	private static boolean contains(int[] values, int value)
	{
		for (int v : values)
		{
			if (v == value)
				return true;
		}
		return false;
	}
}

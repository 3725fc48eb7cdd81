/*
 * An activity that lets the user pick a date and time for archive playback. It copies the current
 * values from CMS.pCMS, keeps picker changes in its own fields, and only on OK writes them back
 * and calls playArchive. Leaving the screen any other way discards the edits. The month is
 * zero-based, as DatePicker uses, so CMS.pCMS.mMonth must hold 0–11.
 */
package com.belnotro.cms;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TimePicker;

public class DateTimeView extends Activity {
	public int mYear;
	public int mDay;
	public int mHour;
	public int mMinute;
	public int mMonth;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.datetimepick);
        // If reading the shared values fails, the fields keep their default of 0 and the pickers
        // start there.
        try {
        mYear=CMS.pCMS.mYear;
        mMonth=CMS.pCMS.mMonth;
        mDay=CMS.pCMS.mDay;
        mHour=CMS.pCMS.mHour;
        mMinute=CMS.pCMS.mMinute;
        } catch (Exception e) {
			Log.w("com.belnotro.cms datetime init", e.toString());
		}
    	
    	DatePicker datePicker = (DatePicker) findViewById(R.id.datePicker1);
    	datePicker.init(mYear, mMonth, mDay,
            new DatePicker.OnDateChangedListener() {
                @Override
				public void onDateChanged(DatePicker view,
                        int year, int monthOfYear, int dayOfMonth) {
                		mYear=year;
                		mMonth=monthOfYear;
                		mDay=dayOfMonth;
                }
            });

    	TimePicker timePicker = (TimePicker) findViewById(R.id.timePicker1);
    	// The 24-hour view keeps the picker hour in the same 0–23 range as mHour.
    	timePicker.setIs24HourView(true);
    	timePicker.setCurrentHour(mHour);
    	timePicker.setCurrentMinute(mMinute);
    	timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
			public void onTimeChanged(TimePicker view,
                    int hourOfDay, int minute) {
                		mHour=hourOfDay;
                		mMinute=minute;
            }
        });
    	
    	Button okButton =(Button) findViewById(R.id.dateButtonOk);
    	okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
				// The shared fields must be written before playArchive, which runs next.
				CMS.pCMS.mYear=mYear;
				CMS.pCMS.mMonth=mMonth;
				CMS.pCMS.mDay=mDay;
				CMS.pCMS.mHour=mHour;
				CMS.pCMS.mMinute=mMinute;
				
				// A failed playback is only logged, and the screen still closes.
				try {
					CMS.pCMS.playArchive();
				} catch (Exception e) {
					Log.w("com.belnotro.cms Exception", e.toString());
				}
				finish();
				} catch (Throwable e) {
					Log.w("com.belnotro.cms Exception datetime ", e.toString());
					e.printStackTrace();
				}
			}
    	});
    }

	private static class SampleView extends View {
        private Paint   mTextPaint = new Paint();
        
        private CharSequence aboutTxt;
        private CharSequence aboutTxt2;

        private Bitmap mBitmap;

        public SampleView(Context context) {
            super(context);
            setFocusable(true);
        }
    }
}

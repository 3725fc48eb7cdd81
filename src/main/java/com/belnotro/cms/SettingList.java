/*
 * Shows a two-tab settings screen whose controls take their starting values from CMS.pCMS and
 * write every change straight back to it, with no save step. The frame-rate and quality bars take
 * their value from where the bar is touched, each mapping a 0 to 100 percentage onto its own
 * setting range. The check boxes, toggles and colour spinner pass their new state to the matching
 * CMS setter as soon as it changes.
 */
package com.belnotro.cms;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.ToggleButton;

public class SettingList extends Activity {
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.settings_tab);

		TabHost tabHost = (TabHost) findViewById(R.id.tabhost);
		tabHost.setup();

		// Image tab
		TabHost.TabSpec photospec = tabHost.newTabSpec("tab1");
		photospec.setContent(R.id.tab1);
		photospec.setIndicator(" Image ");
		tabHost.addTab(photospec);

		TabHost.TabSpec tab2spec = tabHost.newTabSpec("tab2");
		tab2spec.setContent(R.id.tab2);
		tab2spec.setIndicator(" Buttons ");
		tabHost.addTab(tab2spec);

		TextView tv = (TextView) tabHost.getTabWidget().getChildAt(0)
				.findViewById(android.R.id.title);
		tv.setTextSize(10);
		// Each tab indicator is sized to 100 by 100 pixels, with title text at size 10 in scaled
		// pixels.
		tabHost.getTabWidget().getChildAt(0).getLayoutParams().width = 100;
		tabHost.getTabWidget().getChildAt(0).getLayoutParams().height = 100;

		tv = (TextView) tabHost.getTabWidget().getChildAt(1)
				.findViewById(android.R.id.title);
		tv.setTextSize(10);
		tabHost.getTabWidget().getChildAt(1).getLayoutParams().width = 100;
		tabHost.getTabWidget().getChildAt(1).getLayoutParams().height = 100;

		tabHost.setCurrentTab(0);

		final ProgressBar fps = (ProgressBar) this
				.findViewById(R.id.progress_horizontal_fps);

		// Each frame-rate step takes 20 percent of the bar, so FPS 1 shows as 0 and FPS 3 as 40.
		fps.setProgress((CMS.pCMS.getDefFPS() - 1) * 20);
		fps.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				int widthpx = v.getWidth();
				// getX is relative to the bar, so the percentage matches the touch wherever the
				// bar stands on the screen.
				int x = (int) event.getX();
				// Progress is the touch's share of the bar width; for example, x of 150 on a
				// 300-pixel bar gives 50.
				int progress = 100 * x / widthpx;

				fps.setProgress(progress);
				// Integer division maps progress back to a step: 0 to 19 gives 1, 40 to 59 gives
				// 3, and only 100 gives 6.
				CMS.pCMS.setFPS((byte) ((progress / 20) + 1));

				// Returning false leaves the event unconsumed, so the bar's own touch handling
				// still runs.
				return false;
			}
		});

		final ProgressBar quality = (ProgressBar) this
				.findViewById(R.id.progress_horizontal_quality);

		// Quality 20 shows as 0 and quality 80 as 100; for example, 50 gives (50 - 20) / 0.6 = 50.
		quality.setProgress((int) ((float) (CMS.pCMS.getDefQuality() - 20) / 0.6));
		quality.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				int widthpx = v.getWidth();
				int x = (int) event.getX();
				int progress = 100 * x / widthpx;

				quality.setProgress(progress);
				// The inverse mapping: progress 50 gives 50 * 0.6 + 20 = 50, so the stored range
				// is 20 to 80.
				CMS.pCMS.setQuality((int) ((float) progress * 0.6) + 20);

				return false;
			}
		});

		final CheckBox hidcheck = (CheckBox) findViewById(R.id.autohidecheck);
		hidcheck.setChecked(CMS.pCMS.getAutoHideState());

		hidcheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				CMS.pCMS.setAutoHideState(isChecked);
			}

		});

		final Spinner spin = (Spinner) findViewById(R.id.spinner1);

		// The stored colour index is used directly as the spinner position, so the two must list
		// their choices in the same order.
		spin.setSelection(CMS.pCMS.getCurrentColors());

		spin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Reads the spinner's current position, which equals the position argument.
				int selected = spin.getSelectedItemPosition();

				CMS.pCMS.setColors(selected);
			}

			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		final Spinner codec = (Spinner) findViewById(R.id.spinnerCodec);

		codec.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {

			}

			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		final CheckBox backlght = (CheckBox) findViewById(R.id.CheckBoxLight);
		backlght.setChecked(CMS.pCMS.getBacklightState());

		backlght.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				CMS.pCMS.setBacklightState(isChecked);
			}

		});

		final ToggleButton prefs = (ToggleButton) findViewById(R.id.ToggleButtonTracking);
		prefs.setChecked(CMS.pCMS.getPrefsState());

		prefs.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				CMS.pCMS.setPrefsState(isChecked);
			}
		});

		final ToggleButton animation = (ToggleButton) findViewById(R.id.ToggleButtonSwipeAnimation);
		animation.setChecked(CMS.pCMS.getSwipeToDismissState());

		animation.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				CMS.pCMS.setSwipeToDismissState(isChecked);
			}
		});
	}
}

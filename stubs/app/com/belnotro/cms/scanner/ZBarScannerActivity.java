package com.belnotro.cms.scanner;

import android.app.Activity;

public class ZBarScannerActivity extends Activity
{
}

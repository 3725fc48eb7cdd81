package com.belnotro.cms;

import android.app.Activity;

public class QRActivity extends Activity
{
}

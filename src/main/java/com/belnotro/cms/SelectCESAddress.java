package com.belnotro.cms;

import android.app.Activity;

public class SelectCESAddress extends Activity
{
	public static void setAddresForEdit(String address4edit, int id_connect)
	{
	}
}

/*
 * At process start, before any activity runs, replaces the DEFAULT, MONOSPACE and SANS_SERIF
 * typefaces with one bundled font asset through FontHelper.
 */
package com.pelrolor.Utils;

import android.app.Application;

public class MyApplication extends Application
{
	@Override
	public void onCreate()
	{
		super.onCreate();
		FontHelper.setDefaultFont(getApplicationContext(),"DEFAULT","fonts/Nunito-Light.ttf");
		FontHelper.setDefaultFont(getApplicationContext(),"MONOSPACE","fonts/Nunito-Light.ttf");
		FontHelper.setDefaultFont(getApplicationContext(),"SANS_SERIF","fonts/Nunito-Light.ttf");
	}
}

/*
 * Holds compile-time constants for the app: camera, frame and button limits, default stream
 * quality, frame rate and codec, demo server settings and a charset name. The private constructor
 * keeps the class from being instantiated, and DEFAULT_QUALITY alone is not final, so it can be
 * reassigned at run time.
 */
package com.belnotro.cms;

public final class CMS_Settings
{
	public static final byte		DEFAULT_CAMERA					= 0;
	
	// options
	public static final int			QUALITY							= 1;
	public static final boolean		SWIPE_TO_DISMISS_ANIMATION		= true;
	public static final boolean		AUTO_HIDE_BUTTON				= true;


	// camera window 
	public static final int			MAIN_FRAME_WIDTH				= 420;
	public static final int			MAIN_FRAME_HEIGHT				= 85;

	public static final int			CAMERA_FRAME_STEP				= 20;
	public static final boolean		PRESET_ENABLED					= false;




	// colors scheme 
	public static final int			DEF_COLORS						= 0;
	public static final int			DEFAULT_RESOLUTION				= 5;

	


	// maksymalna liczba serwerów przechowywanych w apce
	public static final int			MAX_SERVER_ADDRESSES			= 150;

	/**
	 * Matches the bit masks in CameraAccess and CheckConnection, where camera i is bit i, so
	 * camera numbers run from 0 to 31.
	 */
	public static final int			MAX_CAM_COUNT					= 32;

	public static final int			MAX_INPUT_COUNT					= 32;
	public static final int			MAX_OUTPUT_COUNT				= 32;
	public static final int			MAX_SWITCH_BUTTONS				= 12;

	// **************************************************************************************
	// maksymalna ilosc buttonow w layoucie
	public static final int			MAX_ALARM_BUTTONS				= MAX_INPUT_COUNT / 2;

	public static final int			MAX_CONNECTIONS					= 5;

	public static String			DEFAULT_QUALITY					= "60";
	public static final String		DEFAULT_FPS						= "4";

	public static final String		DEFAULT_MULTIV					= "16";


	// decode methods to choose from
	public static final int			CODEC_DJPEG						= 0;
	/**
	 * CODEC_MJPEG is 2, and DEF_CODEC below takes it as the default.
	 */
	public static final int			CODEC_MJPEG						= 2;

	// default codec
	public static final int			DEF_CODEC						= CODEC_MJPEG;


	// demo settings
	public static final int			VDR_PORT						= 9000;
	public static final String		VDR_HOST						= "demo.example";
	public static final String		VDR_LOGIN						= "demo";
	public static final String		VDR_PASSWORD					= "YOUR_PASSWORD";

	/**
	 * ISO-8859-1 maps each byte to exactly one char, so converting bytes to a string and back with
	 * it keeps every byte value.
	 */
	public static final String		CHARSET_NAME					= "ISO-8859-1";

	public static final boolean		KEEP_ASPECT_RATIO				= false;


	public static final boolean		FORCE_BACKLIGHT_ENABLED			= false;

	
   private CMS_Settings()
   {
   }

}

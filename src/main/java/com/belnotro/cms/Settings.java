package com.belnotro.cms;

public final class Settings
{
	static public final int VDR_PORT         = 9000;
	static public final String VDR_HOST      = "vdr-demo.example";
	static public final String VDR_LOGIN     = "demo";
	static public final String VDR_PASSWORD  = "demo";

	static public final int  DEFAULT_RESOLUTION = 1;                     // Default resolution (1-Full, 2-Half)
	static public final int     QUALITY         = 1;                     // Default quality
	/**
	 * Unlike its neighbours this is not final, so code can change it at run time.
	 */
	static public       String DEFAULT_QUALITY  = "40";                  // Default quality
	static public final byte   DEFAULT_CAMERA   = 0;                     // Default selected camera to display
	static public final String DEFAULT_MULTIV   = "16";                  // Default MultiView
	static public final String DEFAULT_FPS      = "2";                   // Default Frames per second
	static public final int  CAMERA_FRAME_STEP  = 20;                    // Preview frames skip

	static public final int    MAIN_FRAME_WIDTH   = 420;                 // Width of the video area
	static public final int    MAIN_FRAME_HEIGHT  = 85;                  // Height of the video area

	static public final int  MAX_SERVER_ADDRESSES   = 100;

	static public final int  MAX_CONNECTIONS        = 5;                 // Maximum counts of connections to Server address
	static public final int  MAX_CAM_COUNT          = 32;                // Maximum count of camera
	/**
	 * Input and output limits follow the camera limit. Changing MAX_CAM_COUNT also resizes every
	 * ServerAddress2 camera array.
	 */
	static public final int  MAX_INPUT_COUNT        = MAX_CAM_COUNT;     // Maximum count of input
	static public final int  MAX_OUTPUT_COUNT       = MAX_CAM_COUNT;     // Maximum count of output

	static public final int  MAX_SWITCH_BUTTONS     = 12;                  // Maximum count of Swich button
	static public final int  MAX_ALARM_BUTTONS      = 16;		      // Maximum count of Alarm button

	static public final String  CHARSET_NAME        = "ISO-8859-1";

	static public final boolean AUTO_HIDE_BUTTON    = true;

	/**
	 * The private constructor keeps this constants-only class from being instantiated.
	 */
	private Settings()
	{
	}
}

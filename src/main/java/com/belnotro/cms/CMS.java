/*
 * Runs the main video screen of a client that views cameras on several servers at once. It keeps
 * one ServerConnection per active address in connectedServer, and numbers all their cameras with a
 * single 1-based index in list order; PTZ, zoom, input and output calls turn that index back into
 * a server and a per-server camera. Connections push frames through addFrame into the view's
 * drawing thread, and the last frame times let archive playback resume after a camera switch.
 * Lifecycle methods pause drawing and stop connections, then rebuild them from the saved address
 * list. User settings go to SharedPreferences, and per-camera aspect and input choices go into the
 * address book as 160-character strings.
 */
package com.belnotro.cms;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.StrictMode;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.Window;
import android.widget.Toast;
import android.widget.VideoView;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

public class CMS extends Activity 
{	
    /**
     * Written by addFrame with each frame's raw pts; static, so it is shared by every instance.
     */
    private static double prevFramePts = 0;

    /**
     * Mirrors of boolean preferences, loaded in onCreate; each setter below writes the preference
     * before it updates its field.
     */
    private boolean m_autohidemenu;
    private boolean m_backlight;
    private boolean m_prefs;
    private boolean m_showCms4MobileAlert;
    
    /**
     * Created in onCreate as a full wake lock; only screenLightOn acquires it, when the backlight
     * setting is on.
     */
    public static PowerManager.WakeLock wakeLock;
	
	private VideoView mCMSVideo; 
	
	private boolean m_SwipeOnList;
	
	/**
	 * Defaults read in onCreate; setQuality and setFPS persist changes and push them to every live
	 * connection.
	 */
	private int defQuality;
	private byte defFPS;
	
	/**
	 * Saved by connectServers so onResume and ClearAllConnectionAndRecconect can rebuild the same
	 * session after the connections were stopped.
	 */
	public  ServerAddress3 m_addressForResume;
	/**
	 * Address whose stored aspect and input strings are loaded on connect, and which
	 * saveCurrentAddress writes back to the address book.
	 */
	private ServerAddress3 main_address;
	public  List<ServerAddress3> adrListForResume;
	public  ArrayList<ServerAddress3> CESservers;
	
	/**
	 * Set in onCreate to the newest instance; other code and several methods here reach the
	 * activity and its view through it rather than through this.
	 */
	public static CMS pCMS;
	/**
	 * Drawing thread that addFrame feeds decoded frames to; setViewThreadPointer can replace it
	 * after onCreate.
	 */
	private CMSView.CMSThread mCMSThread;
	private CMSView mCMSView;
	private Menu mainMenu;
	public static int SDK = Build.VERSION.SDK_INT; //building compatibility

	//SETTINGS
	public static final int CAMERA_ID 	= 1;
	/**
	 * Ids handled by onScreenMenu; OUTPUT_ID, INPUT_ID and EXIT_ID have no case there, so
	 * onScreenMenu returns false for them.
	 */
	public static final int OUTPUT_ID 	= 2;
	public static final int INPUT_ID 	= 3; 
	public static final int CONNECT_ID 	= 4; 
	public static final int SETTING_ID 	= 5;
	public static final int RECORDED_ID = 6;
	public static final int ABOUT_ID 	= 7;
	public static final int EXIT_ID 	= 8;
	
	public static final int INOUT_ID 	= 9;
	public static final int REV_ID 		= 10;
	public static final int PLAY_ID 	= 11;
	public static final int STOP_ID 	= 12;
	public static final int SET_ID 		= 13;
	public static final int EXIT_ARCH_ID = 14;
	public static final int BOOKMARK_ID = 15;
	public static final int PREFERENCES_ID = 16;
	
	static final int ARCH_DATE_PICKER = 101;
	static final int ARCH_TIME_PICKER = 102;
	
	/**
	 * Set by playArchive and cleared by EXIT_ARCH_ID and onBackPressed; while true, camera
	 * selection stops the archive and restarts it from archPlayTime on the newly chosen camera.
	 */
	public boolean archiveIsActive = false;
	
	/**
	 * Null before the first connect and after back is pressed; connectServers replaces the whole
	 * list rather than reusing it, so most readers check for null and return a neutral value.
	 */
	public List <ServerConnection> connectedServer;
	public boolean isResumed = false;
	
	/**
	 * Wall-clock milliseconds taken from frame timestamps in addFrame; archPlayTime follows every
	 * timestamped frame, frameTime only type 0x21 frames.
	 */
	private long	frameTime;
	private long	archPlayTime;

	/**
	 * The connection codec is read at start-up and the set codec starts equal to it; setCodec
	 * changes only the set value, which takes effect on the next connect.
	 */
	int currentConCodec = 2;
	int currentSetCodec = 2;
	int currentColors = 0;
	private int mMultiViewCounCamera = 16;
	/**
	 * currentCamera is a per-server 0-based camera index and currentServer an index into
	 * connectedServer; currentCameraLocIndex is the flat 1-based number across all servers,
	 * bounded by countCamera.
	 */
	public  int currentCamera = 0;
	public  int currentServer = 0;
	private int countCamera = 0;
	private int currentCameraLocIndex = 1; //numbering cameras from 1
	
	//date selector
	public int mYear, mMonth, mDay, mHour, mMinute;
	public String csDvrLogin; // TODO change to private
	public String csDvrPassword;
	
	/**
	 * Both tables hold 160 entries indexed by flat camera number minus 1; connectServers refills
	 * them from the address's stored strings.
	 */
	private int[] cameraAspectRatio;
	private int[] cameraWithInput;
	
	SubMenu subMenu;

	/**
	 * Builds the long-press menu only when connected and in single view. Outside the archive it
	 * offers layout, input alarm, aspect and preset groups; in the archive it offers only aspect.
	 * The group ids 1, 3, 4 and 5 are what onContextItemSelected switches on.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) 
	{
		if(this.isArchivActiv() == false)
		{
			menu.setHeaderTitle("menu");
			Context context  = pCMS.mCMSView.getContext();
			if(pCMS.mCMSView != null && this.isServerConected())
			{
				if (pCMS.mCMSView.isMultiViewActive() == true)
				{
					
				}
				else
				{
					try
					{
						// Each layout item's id is its tile count, so onContextItemSelected can
						// pass it straight to turnOnMultiView; id 1 turns multi view off.
						SubMenu subMenu = menu.addSubMenu(context.getResources().getText(R.string.Layout));
						subMenu.add(1, 1, 0, "1*1");
						subMenu.add(1, 16, 0, "4*4");
						subMenu.add(1, 12, 0, "4*3");
						subMenu.add(1, 9, 0, "3*3");
						subMenu.add(1, 6, 0, "1+5");
						subMenu.add(1, 4, 0, "1+3");

					}
					catch(Throwable e)
					{
						Log.w("com.belnotro.cms Exception e123ewq",e.toString());
						e.printStackTrace();
					}
		
					try
					{
						SubMenu inputSubMenu = menu.addSubMenu(context.getResources().getText(R.string.SubMenuCamAl));
						String names[] = this.getInputsName();
						int size = names.length;
						
						// Id -1 is the "no input" choice, the same -1 that cameraWithInput holds
						// for an unassigned camera; the other ids are positions in the flat
						// getInputsName list.
						inputSubMenu.add(3, -1, 0, "none");
						for(int idx = 0; idx < size; ++idx)
						{
							inputSubMenu.add(3, idx, 0, names[idx]);
						}
					
						SubMenu aspectSubMenu = menu.addSubMenu(context.getResources().getText(R.string.SubMenuAspect));
						MenuItem Aspect_item1, Aspect_item2, Aspect_item3;
						Aspect_item1 = aspectSubMenu.add(4, 1, 0, context.getResources().getText(R.string.SubMenuAspect1));
						Aspect_item2 = aspectSubMenu.add(4, 2, 0, context.getResources().getText(R.string.SubMenuAspect2));
						Aspect_item3 = aspectSubMenu.add(4, 3, 0, context.getResources().getText(R.string.SubMenuAspect3));
						
						// The stored value picks the checked item; 0 from an out-of-range camera,
						// or any value other than 2 or 3, shows as fit.
						int aspectRatio = getAspectForCurrentCamera();
						switch(aspectRatio)
						{
							case 2: //native
								Aspect_item1.setChecked(false);
								Aspect_item2.setChecked(true);
								Aspect_item3.setChecked(false);
								break;
							case 3: //full screen
								Aspect_item1.setChecked(false);
								Aspect_item2.setChecked(false);
								Aspect_item3.setChecked(true);
								break;
							case 1: //fit
							default:
								Aspect_item1.setChecked(true);
								Aspect_item2.setChecked(false);
								Aspect_item3.setChecked(false);
								break;
						}
						// Exclusive checkable group, so the three aspect items behave as radio
						// buttons.
						aspectSubMenu.setGroupCheckable(4, true, true);
										
						// Presets 1 to 49; the item id is the 1-based preset number, which
						// onContextItemSelected lowers by one.
						SubMenu presetSubMenu = menu.addSubMenu(5,123456789,0, "Preset");
						mainMenu = menu;
						for(int idx = 1; idx < 50; ++idx)
						{
							presetSubMenu.add(5, idx, 0, "Preset " + idx);
						}
					}
					catch(Throwable e)
					{
						Log.w("com.belnotro.cms Exception Preset",e.toString());
						e.printStackTrace();
					}

				} // can do this not in multiview mode
			} // camera view exists and connected	
		} // archive is not active
	
		else //archive is active
		{
			menu.setHeaderTitle("menu");
			Context context  = pCMS.mCMSView.getContext();
			if(pCMS.mCMSView != null && this.isServerConected())
			{
				if (pCMS.mCMSView.isMultiViewActive() == true)
				{
					
				}
				else
				{
					SubMenu aspectSubMenu = menu.addSubMenu(context.getResources().getText(R.string.SubMenuAspect));
					MenuItem Aspect_item1, Aspect_item2, Aspect_item3;
					Aspect_item1 = aspectSubMenu.add(4, 1, 0, context.getResources().getText(R.string.SubMenuAspect1));
					Aspect_item2 = aspectSubMenu.add(4, 2, 0, context.getResources().getText(R.string.SubMenuAspect2));
					Aspect_item3 = aspectSubMenu.add(4, 3, 0, context.getResources().getText(R.string.SubMenuAspect3));
					
					int aspectRatio = getAspectForCurrentCamera();
					switch(aspectRatio)
					{
						case 2: //native
							Aspect_item1.setChecked(false);
							Aspect_item2.setChecked(true);
							Aspect_item3.setChecked(false);
							break;
						case 3: //full screen
							Aspect_item1.setChecked(false);
							Aspect_item2.setChecked(false);
							Aspect_item3.setChecked(true);
							break;
						case 1: //fit
						default:
							Aspect_item1.setChecked(true);
							Aspect_item2.setChecked(false);
							Aspect_item3.setChecked(false);
							break;
					}
				} // can do this not in multiview mode
			} // camera view exists and connected
		}
	}
	
	/**
	 * Dispatches on group id; every branch ends by returning false.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) 
	{
		switch(item.getGroupId())
		{
			case 1:
				switch(item.getItemId())
				{
					case 1:
						this.mCMSView.turnOffMultiView(1);
						break;
					default:
						this.mCMSView.turnOnMultiView(item.getItemId());
						break;
				}
				break; // layout splits
			case 3:
				int selectedInputNum = item.getItemId();
				// The input choice is keyed by the flat camera number, then saved with both
				// encoded tables so it is restored on the next connect.
				int selectedCameraIdx = this.getCurCamIndex();
				this.setCameraWithInput(selectedCameraIdx, selectedInputNum);
				this.saveCurrentAddress(" ", this.getCameraWithInputString(), this.getAspectRatioString());
				break;
			case 4:
				int selectedAspectRatio = item.getItemId();
				// Aspect ids 1 to 3 are stored as they are; 1 fit, 2 native, 3 full screen, as the
				// menu labels them.
				this.setAspectForCurrentCamera(selectedAspectRatio);
				this.saveCurrentAddress(" ", this.getCameraWithInputString(), this.getAspectRatioString());
				break;
			case 5:
				int presetId = item.getItemId();
				// Uses the int overload, so the preset goes out with direction code 11; "Preset 3"
				// sends preset 2.
				this.sendPTZCmd(11,presetId-1);
				break;
		}
		return false;
	} 
	
	@Override
    public void onCreate(Bundle savedInstanceState) 
	{    					
		// Applied before super.onCreate so the style is part of the theme when the window is
		// built.
		getTheme().applyStyle(R.style.OptOutEdgeToEdgeEnforcement, false);
	    
		super.onCreate(savedInstanceState);
       
        // permitAll turns off every thread check, so blocking work on the main thread is not
        // reported.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().penaltyLog().build();
        StrictMode.setThreadPolicy(policy);
       
        // Window features must be requested before setContentView, or the call throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);  
     
        setContentView(R.layout.main);
              
        mCMSView = (CMSView)findViewById(R.id.cms);
        // pCMS must be set before anything below that goes through it, such as onStop or the
        // context menu.
        pCMS = this;
       
        mCMSThread = this.getCMSView().getThread();
            
        
	   	SharedPreferences cPrefs = getSharedPreferences("CMS_USTAWIENIA", 0);
	   	// The stored string goes through setDefFPS, so an empty value becomes 2; a non-numeric one
	   	// throws out of onCreate.
	   	this.setDefFPS(cPrefs.getString("FPS", "4"));
	   	this.setDefQuality(cPrefs.getString("QUALITY", CMS_Settings.DEFAULT_QUALITY));
	   	
	   	m_autohidemenu = cPrefs.getBoolean("AUTOHIDE", true);
        m_backlight = cPrefs.getBoolean("BACKLIGHT", false);
        m_prefs = cPrefs.getBoolean("PREFERENCES", false);
        m_SwipeOnList = cPrefs.getBoolean("SWIPE_TO_DISMISS", true);
        m_showCms4MobileAlert = cPrefs.getBoolean("SHOW_CMS4_MOBILE_ALERT", true);
        

        currentConCodec = cPrefs.getInt("Codec", 2);
        currentSetCodec = currentConCodec;
         
        
        currentColors = cPrefs.getInt("Color", 0);
	   	// setColors also writes the value back to preferences, so the stored color is rewritten on
	   	// every start.
	   	this.setColors(currentColors);
	   	// init date time selector
	   	Calendar c = Calendar.getInstance();
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);
        mHour = c.get(Calendar.HOUR_OF_DAY);
        mMinute = c.get(Calendar.MINUTE);
      
        // A long press on the video view now opens onCreateContextMenu.
        registerForContextMenu(mCMSView);
        
        // camera-to-input assignments and aspect ratios of cameras
        cameraWithInput = new int[160];
        cameraAspectRatio = new int[160];
        // Start values of -1 (no input) and 1 (fit) for all 160 cameras; connectServers later
        // overwrites them from the chosen address.
        for (int idx = 0; idx < 160; ++idx) {
        	cameraWithInput[idx] = -1;
        	cameraAspectRatio[idx] = 1; //default, fit to screen
        }
        
        ServerList.showCmsMobile4Info = true;
        
        // The activity opens on the server list; no connection exists until connectServers is
        // called.
        showAddressList();
        
        
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "cms:my_tag");
    }

	
	public void setViewThreadPointer(CMSView.CMSThread pointer)
	{
		mCMSThread = pointer;
	}
	
	public CMSView getCMSView()
	{
		return mCMSView;
	}
	
	/* Wywoływane po zatrzymaniu activity ! */
	@Override
	public void onStop()
	{
		// Stops each connection's loop and empties the view's bitmaps. It keeps connectedServer
		// and clears isResumed, which is exactly what onResume checks before it reconnects.
		try
		{
			isResumed = false;
			if(connectedServer!=null)
			{
				for(int idx = 0; idx < connectedServer.size(); ++idx)
				{
					connectedServer.get(idx).setRun(false);
				}
			}
			CMSView.CMSThread thread = pCMS.mCMSView.getThread();
			if (thread!= null)
			{
				thread.clearMultiBitmap();
				thread.clearSingleBitmap();
				thread.setDrawMode(false);
			}
			super.onStop();
		}
		catch(Throwable e)
		{
			Log.w("com.belnotro.cms Throwable onStop",e.toString());
			e.printStackTrace();
		}
	}
	
	
	/* Wywoływane po stracie focusa przez okno dialogowe ! */
	@Override
	public void onPause()
	{
		try
		{
			// Only drawing stops here; the connections keep running until onStop.
			CMSView.CMSThread thread = pCMS.mCMSView.getThread();
			if (thread != null)
			thread.setDrawMode(false);
			super.onPause();
		}
		catch(Throwable e)
		{
			Log.w("com.belnotro.cms onPause",e.toString());
			e.printStackTrace();
		}
	}

	
	/* Wywoływane po pauzie ! */
	@Override
	public void onResume()
	{
		try
		{		
			// Reconnects only when a session exists and onStop has run. After connectServers sets
			// isResumed, a pause without a stop just turns drawing back on.
			if(connectedServer!=null && !isResumed)
			{
				connectServers(adrListForResume, m_addressForResume);
			}
			CMSView.CMSThread thread = pCMS.mCMSView.getThread();
			if (thread != null)
			thread.setDrawMode(true);
			super.onResume();
		}
		catch(Throwable e)
		{
			Log.w("com.belnotro.cms onResume",e.toString());
			e.printStackTrace();
		}
	}
	
	public void ClearAllConnectionAndRecconect()
	{
		try
		{
			// Rebuilds every connection from the saved address list, but only when a session was
			// already open.
			if(connectedServer!=null)
			{
				this.resumeAfterConnectionProblerm(adrListForResume, m_addressForResume);
				Log.w("com.belnotro.cms onReconnected" + adrListForResume + m_addressForResume + " *-*--*---**--*-*-*-*-*-*-*-*-*-**-","*-*--*---**--*-*-*-*-*-*-*-*-*-**-");
			}
		}
		catch(Throwable e)
		{
			Log.w("com.belnotro.cms onStop",e.toString());
			e.printStackTrace();
		}
	}

	/* Wywoływane podczas niszczenia activity ! */
	@Override
	public void onDestroy()
	{
		// Releases the wake lock if held so the screen can turn off once the activity is gone.
		this.screenLightOff();
		unregisterForContextMenu(this.mCMSView);
	    super.onDestroy();
	}

	/**
	 * Returns true when the id is handled; archive play, reverse and stop are sent to every
	 * connected server.
	 */
	public boolean onScreenMenu(int menuId)
	{
		switch(menuId)
		{
    		case CAMERA_ID:
    			showCameraList();
    			return true;
    			
    		case CONNECT_ID:
    			showAddressList();
    			return true;
    		case SETTING_ID:
    			startActivity(new Intent().setClass(this, SettingList.class));
    			return true;
    		case RECORDED_ID:
    			// Zoom is reset before the date and time screen opens; NO_HISTORY keeps that
    			// screen off the back stack.
    			pCMS.resetZoom();
    			Intent intent = new Intent(this, DateTimeView.class);
    			intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
    			startActivity(intent); 
    			return true;
    		case ABOUT_ID:
    			startActivity(new Intent().setClass(this, About.class));
    			return true;

    		case INOUT_ID: // inputs and outputs
    			startActivity(new Intent().setClass(this,InOutList.class));
    			return true;
    		case REV_ID: // REVERSE
    			if(this.connectedServer!=null){
    				for(int idx = 0; idx < connectedServer.size(); ++idx){
    					// Archive direction -1 plays backwards, 1 forwards and 0 stops; the same
    					// value goes to every server.
    					this.connectedServer.get(idx).setArchivDirection(-1);
    				}
    			}
    			return true; 
    		case SET_ID:
    			pCMS.resetZoom();
    			Intent intent2 = new Intent(this, DateTimeView.class);
    			intent2.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
    			startActivity(intent2); 
    			return true;
    		case EXIT_ARCH_ID: // EXIT ARCHIVE
    			pCMS.resetZoom();
    			if(this.connectedServer!=null){
    				for(int idx = 0; idx < connectedServer.size(); ++idx){
    					// Stops archive playback on all servers; with the flag cleared, the next
    					// camera selection shows live video.
    					this.connectedServer.get(idx).stopArchive();
    				}
    			}
    			pCMS.resetZoom();
    			archiveIsActive = false;
    			return true;
    		case PLAY_ID: // PLAY ARCHIVE
    			if(this.connectedServer!=null)
    			{
    				for(int idx = 0; idx < connectedServer.size(); ++idx)
    				{
    					this.connectedServer.get(idx).setArchivDirection(1);
    				}
    			}	
    			return true;
    		case STOP_ID: // STOP ARCHIVE
    			if(this.connectedServer!=null){
    				for(int idx = 0; idx < connectedServer.size(); ++idx){
    					this.connectedServer.get(idx).setArchivDirection(0);
    				}
    			}
    			return true;
    		case BOOKMARK_ID:
    			this.showBookmarkList();
    			return true;
    		case PREFERENCES_ID:
    			try 
    			{
    				// The presets list opens only in single view; in multi view nothing happens.
    				if(pCMS.mCMSView.isMultiViewActive())
    				{
    				}
    				else
    				{
    					startActivity(new Intent().setClass(this, PresetsList.class));
    				}
    			}
    			catch (Exception e) 
    			{
    				e.printStackTrace();
    			}
    			return true;
    		}
    		return false;
    }
	
    public byte getDefFPS() 
    {
		return defFPS;
	}
    
    /**
     * Writes the preference only when the value changes, then applies the value to every
     * connection.
     */
    public void setFPS(byte val)
    {
    	if(defFPS != val)
    	{
    		SharedPreferences cPrefs = getSharedPreferences("CMS_USTAWIENIA", 0);
		 	SharedPreferences.Editor editor = cPrefs.edit();
		 	editor.putString("FPS", String.valueOf(val));
		 	editor.commit();
    	}			
    	defFPS = val;
    	if(this.connectedServer!=null)
    	{
			for(int idx = 0; idx < this.connectedServer.size(); ++idx)
			{
				this.connectedServer.get(idx).setFPS(val);
			}
    	}
    }
    
	/**
	 * An empty string gives 2; otherwise Byte.valueOf parses it and throws for non-numbers or
	 * values outside -128 to 127.
	 */
	public void setDefFPS(String defFPS) 
	{
		if(defFPS.compareTo("")==0)
		{
	  		this.defFPS = 2;
		}  		
	    else
	    {
	    	this.defFPS = Byte.valueOf(defFPS);
	    }
	}
	
	public int getDefQuality() {
		return defQuality;
	}

	/**
	 * Integer.valueOf throws on a non-number; a stored 0 becomes 20.
	 */
	public void setDefQuality(String defQuality) 
	{
		this.defQuality = Integer.valueOf(defQuality);
		if(this.defQuality == 0) 
		{
			this.defQuality = 20;
		}
	}
	
	/**
	 * After each connection gets the new quality, the current camera is selected again so its
	 * stream restarts.
	 */
	public void setQuality(int val)
	{
	  	if(defQuality != val)
    	{
        	SharedPreferences cPrefs = getSharedPreferences("CMS_USTAWIENIA", 0);
	 		SharedPreferences.Editor editor = cPrefs.edit();
	 		editor.putString("QUALITY", String.valueOf(val));
	 		editor.commit();
    	}
	  	defQuality = val;
	    if(this.connectedServer!=null)
	    {
			for(int idx = 0; idx < this.connectedServer.size(); ++idx)
			{
				this.connectedServer.get(idx).setQuality(defQuality);
				this.selectCamByIndex(getCurCamIndex());
			}
	    }
	}
	
	public void reconnectOneCamera()
	{
		try
		{
	    	// Re-selects by the flat index, which stops all cameras and starts the current one
	    	// again.
	    	this.selectCamByIndex(currentCameraLocIndex);
	    	Log.w("com.belnotro.cms reconnect", "_______________Reconnecting camera");
		}
		catch(Throwable e)
		{
			Log.w("com.belnotro.cms reconnect",e.toString());
			e.printStackTrace();
		}
	}
		
    public boolean isArchivActiv()
    {
    	return archiveIsActive;
    }
    
    public boolean isCurrentCameraPTZ()
	{
    	return this.isPTZCamera(currentCamera, currentServer);
	}
    
	public void setCodec(int type)
	{  
		currentSetCodec = 2;
		
		// The toast tells the user the change waits for a reconnect; currentConCodec is not
		// touched here.
		Toast.makeText(this, "Reconnect to apply changes.", Toast.LENGTH_LONG).show();
		
		SharedPreferences cPrefs = getSharedPreferences("CMS_USTAWIENIA", 0);
		SharedPreferences.Editor editor = cPrefs.edit();
		editor.putInt("Codec", currentSetCodec);
		editor.commit();
	}
	
	/**
	 * Picks the view's two colors as ARGB values and persists the index; any index outside 1 to 7
	 * uses the same colors as 0.
	 */
	public void setColors(int index)
	{ 
		currentColors = index;
		
		switch(index)
		{ 
		case 1:
			mCMSView.color2 = 0xFF000000;
			mCMSView.color3 = 0xFF444444;		
			break;
		case 2:
			mCMSView.color2 = 0xFFFF0000;
			mCMSView.color3 = 0xFF00FF00;		
			break;
		case 3:
			mCMSView.color2 = 0xFFFFFF00;
			mCMSView.color3 = 0xFFFF00FF;		
			break;
		case 4:
			mCMSView.color2 = 0xFFFFFFFF;
			mCMSView.color3 = 0xFF000000;		
			break;
		case 5:
			mCMSView.color2 = 0xFF000000;
			mCMSView.color3 = 0xFFFFFFFF;		
			break;

		case 6:
			// Cases 6 and 7 use alpha values below 0xFF, so both colors are partly transparent.
			mCMSView.color2 = 0x4FFFFFFF;
			mCMSView.color3 = 0x84000000;		
			break;
		case 7:
			mCMSView.color2 = 0x34FFFFFF;
			mCMSView.color3 = 0x8F000000;		
			break;
			
		default:
		case 0:
			mCMSView.color2 = 0xFFF5F5F5;
			mCMSView.color3 = 0xFF000000;		
			break;
		}
		
		SharedPreferences cPrefs = getSharedPreferences("CMS_USTAWIENIA", 0);
		SharedPreferences.Editor editor = cPrefs.edit();
		editor.putInt("Color", currentColors);
		editor.commit();
	}
	
	public int getCurrentColors()
	{
		return currentColors;
	}
	
	public int getCurrentSetCodec() 
	{
		return this.currentSetCodec;
	}
    
	public int getCurrentConCodec() 
	{
		return this.currentConCodec;
	}
	
	public void setCurrentConCodec(int index) 
	{
		currentConCodec = index;
	}
	
	public int getCurCamIndex()
    {
    	return currentCameraLocIndex;
    }
	
    public int getConnectedServersCount() //TODO change to private
    {
    	if(connectedServer != null) return connectedServer.size();
    	return 0;    	
    }
    
    public int getCurrentServer()
    {
    	return currentServer;
    }
    
    /**
     * Packs server and camera into one int, 1024 per server: server 1, camera 2 gives 1026.
     */
    public int getLocalIndexForCurCam()
    {
    	return currentServer*1024 + currentCamera;
    }
    
    public void showCameraList()
	{
    	try
    	{
			// The camera list opens only after connectServers has created the list.
			if(this.connectedServer!=null)
			{
				startActivity(new Intent().setClass(this, CameraList.class));
			}
    	}
    	catch(Throwable e)
		{
			Log.w("com.belnotro.cms showCameraList",e.toString());
			e.printStackTrace();
		}
	}
    
    public void showInputList()
    {
    	startActivity(new Intent().setClass(this, InputList.class));
    }

    public void showAddressList()
    {
    	startActivity(new Intent().setClass(this, ServerList.class));
    }
    
    public void selectNextCam()
    {
    	// countCamera is the total from the last onAddCamera, so the flat index stays within 1 to
    	// that total.
    	if(currentCameraLocIndex< countCamera)
    	{
    		currentCameraLocIndex++;
    		selectCamByIndex(currentCameraLocIndex);	
    	} 
    }
    
    public void selectPrevCam()
    {
    	if(currentCameraLocIndex>1)
    	{
    		currentCameraLocIndex--;
    		selectCamByIndex(currentCameraLocIndex);	
    	}
    }
    
    /**
     * Chooses a camera by its server-side number. A result of -1 leaves the current server and
     * camera unchanged. The loop then stops the other servers' cameras and recomputes the flat
     * index. With servers of 4 and 6 cameras, a match at the third camera of server 1 gives 4 + 3
     * = 7.
     */
    public void selectCamServerNr(int serv_nr, int cam_nr)
    {
    	if(this.connectedServer == null) return;
		    	
		if(archiveIsActive== true)
		{
			// In archive mode the archive and the live camera stop on every server first; playback
			// then restarts below on the chosen server only.
			for(int idx = 0; idx < connectedServer.size(); ++idx)
			{
				connectedServer.get(idx).stopArchive();
				connectedServer.get(idx).stopCamera();
			}
		}
					
		if(serv_nr<connectedServer.size())
		{
			int result;
			result = connectedServer.get(serv_nr).selectCameraServerNr(cam_nr);
			if(result != -1)
			{
				currentCamera = result;
				currentServer = serv_nr;
				
				if(archiveIsActive== true)
				{
					connectedServer.get(serv_nr).playArchiveFrom(archPlayTime, 1, 0, currentServer, currentCamera);
				}
			}
		}
		
		int locCounter = 0;
		for(int idx = 0; idx < connectedServer.size(); ++idx) 
		{			
			if(idx != currentServer) connectedServer.get(idx).stopCamera();
			
			int camSize = connectedServer.get(idx).getCameraCount();
					
			for(int i =0; i < camSize; ++i)
			{
				locCounter++;
				if(connectedServer.get(idx).getCamera(i).nrCam == currentCamera)
				{
					if(idx == currentServer) currentCameraLocIndex =locCounter;
				}
			}
		}
    }
    
    public void onlyTurnOffMultiView()
    {
    	mCMSView.onlyTurnOffMultiView();
    }
    
    /**
     * Maps a flat 1-based index to a server by subtracting each server's camera count. With counts
     * 4 and 6, index 7 skips server 0, leaves 3 and selects camera 2 of server 1. If the index
     * exceeds the total, every camera stays stopped and only currentCameraLocIndex changes.
     */
    public void selectCamByIndex(int index)
    {  
    	currentCameraLocIndex = index;
    	
    	if(this.connectedServer == null) return;
		    	
		for(int i =0; i < connectedServer.size(); ++i)
		{
			connectedServer.get(i).stopCamera();
			if(archiveIsActive== true)
			{
				connectedServer.get(i).stopArchive();
			}
		}
		
		for(int i =0; i < connectedServer.size(); ++i)
		{
			int camCount = connectedServer.get(i).getCameraCount();
			if(index <= camCount)
			{
				connectedServer.get(i).selectCamera(index-1);
				currentCamera = index-1;
				currentServer = i;
				if(this.archiveIsActive) // reconnect archive activated
				{
					this.connectedServer.get(i).playArchiveFrom(this.archPlayTime, 1, 0, currentServer, currentCamera);
				}
				break;
			}
			index -= camCount;
		}
    }
    
    /**
     * A camera counts as PTZ when its bDome flag is set; -1 for either argument, or an unknown
     * server or camera, gives false.
     */
    public boolean isPTZCamera(int  camera, int server)
    {
	   	if((connectedServer != null) && (connectedServer.size()>0) &&
	   			(camera != -1) && (server != -1) && (server < connectedServer.size()) && (connectedServer.get(server)!=null) && (connectedServer.get(server).getCamera(camera)!=null))
	   	{
			return connectedServer.get(server).getCamera(camera).bDome;
	   	}
	   	return false;
   }
    
    //inputs and outputs
    public void switchOutput(int outpIdx)
    {
    	// As CMSService.switchOutput: toggles the output the 1-based number names; 200 plus the
    	// number names one of the second server's outputs (201 is its first).
    	int serverOutputIdx = outpIdx - 1;
    	int server = 0;
    	// Example: 203 gives 202, which is server 1 output 2; 5 gives server 0 output 4.
    	if (serverOutputIdx >= 200)
    	{
    		server = 1;
    		serverOutputIdx -= 200;
    	}
    	if (connectedServer != null && server < connectedServer.size() && serverOutputIdx >= 0 && serverOutputIdx < ServerConnection.MAX_INPUTS)
    	{
    		ServerConnection sc = connectedServer.get(server);
    		// Flips the current state; the last argument is the 1-based server number.
    		sc.setOutputState(serverOutputIdx, !sc.getOutputState(serverOutputIdx), true, server + 1);
    	}
    }
    
    // multi view 
    
  
	public int getMultiViewCamCount()
	{
		return mMultiViewCounCamera;
	}
	
    public void setMultiViewTyp(int count)
    {
    	mMultiViewCounCamera = count;
    }
	
	/**
	 * The array is indexed by server position; null entries and entries past the connected count
	 * are ignored.
	 */
	public void selectMultiViewCameras(BitSet serverCameras[])
	{
		if(this.connectedServer == null) return;
		
		for(int idx = 0; idx < serverCameras.length; idx++)
		{
			if(serverCameras[idx] != null && idx<connectedServer.size())
			{
				connectedServer.get(idx).selectMultiCamera(serverCameras[idx]);
			}
		}
	}

	/**
	 * Sum over all live connections; 0 when none exist.
	 */
	public long getTransferedBytes() 
	{
		if(this.connectedServer==null)
		return 0;
		long ret = 0;
		for(int idx = 0; idx < this.connectedServer.size(); idx++)
		{
			ret+=connectedServer.get(idx).getTransferedBytes();		
		}
		return ret;
	}
 	
	public  boolean isPortrait()
	{
		return (this.mCMSView.getCurWidth() < this.mCMSView.getCurHeight());
	}
	
	/**
	 * Non-cancelable spinner; stopWaitingDialog does nothing if it was never shown.
	 */
	private ProgressDialog waitingDialog;
	public void startWaitingDialog()
	{
		waitingDialog = ProgressDialog.show(CMS.this, null, this.getText(R.string.connecting), true, false);
	}
	public void stopWaitingDialog()
	{
		try
		{
			if(waitingDialog != null)
				waitingDialog.cancel();
		} 
	    catch (Throwable e1)
		{
			Log.w("com.belnotro.cms Exception e1",e1.toString());
			e1.printStackTrace();
		}
	}
	
	// TODO commands for client-camera optimalization
	
	public void sendPTZCmd(int direction, double speed) 
	{
		this.pCMS.mCMSView.addTextToConsole("sendPTZCmd dri: " + direction+ " speed: " + speed);
		
		if(this.connectedServer == null)
		{
			return;
		}
		
		if (currentServer < connectedServer.size())
		{	
			int tmpCamNum = currentCameraLocIndex;
			for (int idx = currentServer; idx > 0; --idx)
			{
				tmpCamNum -= connectedServer.get(idx-1).getCameraCount();
			}
			connectedServer.get(currentServer).sendPTZCmd(tmpCamNum - 1,  direction, speed);
		}

	}
	
	/**
	 * Same mapping as the speed overload; used for preset calls, with the preset passed as an int.
	 */
	public void sendPTZCmd(int direction, int preset) 
	{
		this.pCMS.mCMSView.addTextToConsole("sendPTZCmd dri: " + direction+ " preset: " + preset);
		
		if(this.connectedServer == null)
		{
			return;
		}
		
		if (currentServer < connectedServer.size())
		{
			int tmpCamNum = currentCameraLocIndex;
			for (int idx = currentServer; idx > 0; --idx)
			{
				tmpCamNum -= connectedServer.get(idx-1).getCameraCount();
			}
			connectedServer.get(currentServer).sendPTZCmd(tmpCamNum - 1,  direction, preset);
		}
	}
	
    public void changeVideoRect(int x, int y, int w, int h)
    {
		if(this.connectedServer == null)
		{
			return;
		}
		
		if (currentServer < connectedServer.size())
		{
			int tmpCamNum = currentCameraLocIndex;
			for (int idx = currentServer; idx > 0; --idx)
			{
				tmpCamNum -= connectedServer.get(idx-1).getCameraCount();
			}
			connectedServer.get(currentServer).changeVideoRect(tmpCamNum - 1,  x,  y,  w,  h);			
		}
    }
    
	public void ZoomIn()
	{
		this.pCMS.mCMSView.addTextToConsole("ZoomIn");
		
		if(this.connectedServer == null)
		{
			return;
		}
		
		if (currentServer < connectedServer.size())
		{
			int tmpCamNum = currentCameraLocIndex;
			for (int idx = currentServer; idx > 0; --idx)
			{
				tmpCamNum -= connectedServer.get(idx-1).getCameraCount();
			}
			connectedServer.get(currentServer).ZoomIn(tmpCamNum - 1);
		}
	}
	
	public void ZoomOut()
	{
		this.pCMS.mCMSView.addTextToConsole("ZoomOut");
		
		if(this.connectedServer == null)
		{
			return;
		}	
		
		if (currentServer < connectedServer.size())
		{
			int tmpCamNum = currentCameraLocIndex;
			for (int idx = currentServer; idx > 0; --idx)
			{
				tmpCamNum -= connectedServer.get(idx-1).getCameraCount();
			}
			connectedServer.get(currentServer).ZoomOut(tmpCamNum - 1);
		}
	}
	
	public void ZoomInArchive()
	{
	}
	
	public void ZoomOutArchive()
	{
	}
	
	public void resetZoom()
	{
		this.pCMS.mCMSView.addTextToConsole("resetZoom");
		
		if(this.connectedServer == null)
		{
			return;
		}
		
		if (currentServer < connectedServer.size())
		{
			int tmpCamNum = currentCameraLocIndex;
			for (int idx = currentServer; idx > 0; --idx)
			{
				tmpCamNum -= connectedServer.get(idx-1).getCameraCount();
			}
			connectedServer.get(currentServer).resetZoom(tmpCamNum - 1);
		}
	}
	
	/**
	 * Returns the connection's result, or false when there is no connection or the current server
	 * is out of range.
	 */
	public boolean moveZoomWindow(int axisX, int axisY)
	{
		this.pCMS.mCMSView.addTextToConsole("moveZoomWindow");
		
		if(this.connectedServer == null)
		{
			return false;
		}
		
		if (currentServer < connectedServer.size())
		{
			int tmpCamNum = currentCameraLocIndex;
			for (int idx = currentServer; idx > 0; --idx)
			{
				tmpCamNum -= connectedServer.get(idx-1).getCameraCount();
			}
			return connectedServer.get(currentServer).moveZoomWindow(tmpCamNum - 1, axisX, axisY);
		}
		return false;
	}
	
	public boolean relativeMoveZoomWindow(double axisX, double axisY)
	{
		this.pCMS.mCMSView.addTextToConsole("relativeMoveZoomWindow");
		
		if(this.connectedServer == null)
		{
			return false;
		}
		
		if (currentServer < connectedServer.size())
		{
			int tmpCamNum = currentCameraLocIndex;
			for (int idx = currentServer; idx > 0; --idx)
			{
				tmpCamNum -= connectedServer.get(idx-1).getCameraCount();
			}
			return connectedServer.get(currentServer).relativeMoveZoomWindow(tmpCamNum - 1, axisX, axisY);
		}
		return false;
	}
	
	/**
	 * Asks the current server, not a camera, for its zoom window; null when there is none.
	 */
	public ZoomWindowInfo GetZoomWindowInfo()
	{
		if(this.connectedServer == null)
		{
			return null;
		}
		
		if (currentServer < connectedServer.size())
		{
			return connectedServer.get(currentServer).GetZoomWindowInfo();
		}
		return null;
	}
	
	// keys no view took reach the activity; the video view's handler acts on them first
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		return mCMSView.onKeyUpMY(keyCode, event) || super.onKeyUp(keyCode, event);
	}
	
	@Override
	public void onBackPressed()
	{
		Log.w("com.belnotro.cms", "CMS onBackPressed");
		CMS.pCMS.stopAllCamera();
		onStop();
		this.connectedServer = null;
		this.mCMSView.turnOffMultiView(1);
		this.archiveIsActive = false;
		this.isResumed = false;
		showAddressList();
		CMS.pCMS.mCMSView.stopAllTimers(); //stop timers
	}
	
	public boolean IsZoomActive()
	{
		if(this.connectedServer == null)
		{
			return false;
		}
		
		if (currentServer < connectedServer.size())
		{
			return connectedServer.get(currentServer).IsZoomActive();
		}
		return false;
	}
	
	public void StartSocketStreamingVideo()
	{
	}
	
	/**
	 * Names are joined in server order, so position i is flat camera i + 1; any failure returns
	 * null.
	 */
	public String[] getCameraNames()
	{
		try
		{
			if(connectedServer == null)
				return null;

			String[] result = new String[getCameraCount()];
			int nameIdx = 0;
			
			for(int idx = 0; idx < connectedServer.size(); idx++) // go along connections
			{
				String[] serverCamsNames = connectedServer.get(idx).getCamerasName();
				int camCount = connectedServer.get(idx).getCameraCount();
				for(int i = 0; i < camCount; i++ , nameIdx++)
				{
					result[nameIdx] = serverCamsNames[i];
				}
			}
			return result;
		}
		catch(Throwable e)
		{
			Log.w("com.belnotro.cms Exception cms wewr",e.toString());
			e.printStackTrace();
			return null;
		}
	}
	
	public int getCameraCount()
	{
		int ret = 0;
		
		if(this.connectedServer==null) 
			return 0;
		
		for(int idx = 0; idx < connectedServer.size(); idx++) 
		{
			ret += this.connectedServer.get(idx).getCameraCount();
		}
		
		return ret;
	}
	
	
// IN-OUT
	public String[] getAllInputsName()
	{
		if(this.connectedServer == null)
		{
			return null;
		}
		
		int inputSize[] = new int[Math.max(1, connectedServer.size())];
		for (int idx = 0; idx < connectedServer.size(); ++idx)
		{
			inputSize[idx] = connectedServer.get(idx).getInputCount();
		}
		
		// 32 input slots per server
		String[] ret = new String[ServerConnection.MAX_INPUTS * connectedServer.size()];
		
		int stringNameIdx = 0;
		for(int serverIdx = 0; serverIdx < connectedServer.size(); ++serverIdx)
		{
			String[] serverNames = connectedServer.get(serverIdx).getAllInputsName();
			for(int s = 0; s < ServerConnection.MAX_INPUTS; s++, stringNameIdx++)
			{
				ret[stringNameIdx] = serverNames[s]; // write inputs from all servers
			}
		}
		
		return ret;
	}
	
	/**
	 * Only the first getInputCount names of each server are joined, so list positions match the
	 * flat input numbering used by the context menu.
	 */
	public String[] getInputsName() 
	{
		if(this.connectedServer == null)
		{
			return null;
		}
		
		int inputSize[] = new int[Math.max(1, connectedServer.size())];
		int size = 0;
		for (int idx = 0; idx < connectedServer.size(); ++idx)
		{
			size+= inputSize[idx] = connectedServer.get(idx).getInputCount();
		}
		
		String[] ret = new String[size];
		
		int stringNameIdx = 0;
		for(int serverIdx = 0; serverIdx < connectedServer.size(); ++serverIdx)
		{
			String[] serverNames = connectedServer.get(serverIdx).getInputsName();
			for(int s = 0; s < inputSize[serverIdx]; s++, stringNameIdx++)
			{
				ret[stringNameIdx] = serverNames[s]; // write inputs from all servers
			}
		}
		
		return ret; 
	}
	
	/**
	 * Builds the outputs the same way, from getOutputCount and getOutputsName.
	 */
	public String[] getOutputsName() 
	{
		if(this.connectedServer == null) 
		{
			return null;
		}
		
		int outputSize[] = new int[Math.max(1, connectedServer.size())];
		int size = 0;
		for (int idx = 0; idx < connectedServer.size(); ++idx)
		{
			size+= outputSize[idx] = connectedServer.get(idx).getOutputCount();
		}
		
		String[] ret = new String[size];
		
		int stringNameIdx = 0;
		for(int serverIdx = 0; serverIdx < connectedServer.size(); ++serverIdx)
		{
			String[] serverNames = connectedServer.get(serverIdx).getOutputsName();
			for(int s = 0; s < outputSize[serverIdx]; s++, stringNameIdx++)
			{
				ret[stringNameIdx] = serverNames[s]; // write outputs from all servers
			}
		}
		
		return ret; 
	}
	
	public int getInputCount(){
		int ret = 0;
		
		if(this.connectedServer == null) 
			return 0;
		
		for(int idx = 0; idx < connectedServer.size(); idx++) 
		{
			ret += this.connectedServer.get( idx ).getInputCount();
		}
		
		return ret;		
	}
	
	public int getOutputCount(){
		int ret = 0;
		
		if(this.connectedServer == null) 
			return 0;
		
		for(int idx = 0; idx < connectedServer.size(); idx++) 
		{
			ret += this.connectedServer.get( idx ).getOutputCount();
		}
		
		return ret;		
	}
	
	/**
	 * Walks servers, subtracting each output count until the position fits, then maps it to the
	 * server's output slot. With counts 3 and 5, position 4 is position 1 on server 1. Past the
	 * end it gives false.
	 */
	public boolean getOutputStateForList(int arrayIdx)
	{
		if(this.connectedServer == null)
			return false;
		
		for(int idx = 0; idx < connectedServer.size(); idx++)
		{
			int outputSize = this.connectedServer.get( idx ).getOutputCount();
			if(arrayIdx < outputSize)
			{
				return this.connectedServer.get(idx).getOutputState(this.connectedServer.get(idx).getOutputIndexinOutputTab(arrayIdx));
			}
			arrayIdx -= outputSize; // if outside the server
		}
		
		return false;
	}
	
	/**
	 * Same walk as getOutputStateForList, over input counts and input slots.
	 */
	public boolean getInputStateForList(int arrayIdx)
	{
		if(this.connectedServer == null)
			return false;
		
		for(int idx = 0; idx < connectedServer.size(); idx++)
		{
			int inputSize = this.connectedServer.get( idx ).getInputCount();
			if(arrayIdx < inputSize)
			{
				return this.connectedServer.get(idx).getInputState(this.connectedServer.get(idx).getInputsIndexinInputTab(arrayIdx));
			}
			arrayIdx -= inputSize; // if outside the server
		}
		
		return false;
	}
	
	/**
	 * Same walk as getOutputStateForList; the found output gets the new state along with the
	 * 1-based server number.
	 */
	public void setOutputStateForList(int arrayIdx, boolean state, boolean blink, int timeS)
	{
		if(this.connectedServer == null)
			return;
		
		for(int idx = 0; idx < connectedServer.size(); idx++)
		{
			int outputSize = this.connectedServer.get( idx ).getOutputCount();
			if(arrayIdx < outputSize)
			{
				this.connectedServer.get(idx).setOutputState(this.connectedServer.get(idx).getOutputIndexinOutputTab(arrayIdx), state, true, idx + 1);
				break;
			}
			arrayIdx -= outputSize; // if outside the server
		}
	}
	
	public boolean getAutoHideState()
	{
		// Auto-hide is off in portrait whatever the stored setting.
		if (isPortrait() == true)
			return false;
		
		return m_autohidemenu;
	}
	
	/**
	 * commit writes synchronously, so the preference is on disk before the field changes.
	 */
	public void setAutoHideState(boolean val)
	{
		SharedPreferences cPrefs = getSharedPreferences("CMS_USTAWIENIA", 0);
		SharedPreferences.Editor editor = cPrefs.edit();
		editor.putBoolean("AUTOHIDE", val);
		editor.commit();
		m_autohidemenu = val;
	}
	
	public boolean getBacklightState()
	{
		return m_backlight;
	}
	
	/**
	 * Besides persisting, the wake lock is taken or released at once to match.
	 */
	public void setBacklightState(boolean val)
	{
		SharedPreferences cPrefs = getSharedPreferences("CMS_USTAWIENIA", 0);
		SharedPreferences.Editor editor = cPrefs.edit();
		editor.putBoolean("BACKLIGHT", val);
		editor.commit();
		m_backlight = val;
		if (val == true)
		{
			this.screenLightOn();
		}
		else
		{
			this.screenLightOff();
		}
	}
	
	public boolean getPrefsState()
	{
		return m_prefs;
	}
	
	public void setPrefsState(boolean val)
	{
		SharedPreferences cPrefs = getSharedPreferences("CMS_USTAWIENIA", 0);
		SharedPreferences.Editor editor = cPrefs.edit();
		editor.putBoolean("PREFERENCES", val);
		editor.commit();
		
		// Tracking in the view is turned off whichever value is set.
		this.pCMS.mCMSView.isTrackingEnabled = false;
		
		m_prefs = val;
	}
	
	public boolean getSwipeToDismissState()
	{
		return m_SwipeOnList;
	}
	
	public void setSwipeToDismissState(boolean val)
	{
		SharedPreferences cPrefs = getSharedPreferences("CMS_USTAWIENIA", 0);
		SharedPreferences.Editor editor = cPrefs.edit();
		editor.putBoolean("SWIPE_TO_DISMISS", val);
		editor.commit();
		m_SwipeOnList = val;
	}
	
	public boolean isCms4MobileAlertVisible()
	{
		return m_showCms4MobileAlert;
	}
	
	public void setCms4MobileAlertVisible(boolean val)
	{
		SharedPreferences cPrefs = getSharedPreferences("CMS_USTAWIENIA", 0);
		SharedPreferences.Editor editor = cPrefs.edit();
		editor.putBoolean("SHOW_CMS4_MOBILE_ALERT", val);
		editor.commit();
		m_showCms4MobileAlert = val;
	}
	
	public void setBacklightOff()
	{
		this.screenLightOff();
	}
	
	/**
	 * Wake locks are reference counted by default, so the lock is taken only when not held: one
	 * release then undoes every call, however often the servers reconnect.
	 */
	public void screenLightOn()
	{
		try
		{
			if(wakeLock!=null && !wakeLock.isHeld())
				wakeLock.acquire();
		}
		catch(Throwable e)
		{
			Log.w("com.belnotro.cms Exception light on ",e.toString());
			e.printStackTrace();
		}
	}

	/**
	 * Releases only a held lock; a second call does nothing.
	 */
	public void screenLightOff()
	{
		try
		{
			if(wakeLock!=null)
			if( wakeLock.isHeld())
			{
				wakeLock.release();
				Log.w("com.belnotro.cms Exception light locked released","com.belnotro.cms Exception light locked released");
			}
		}
		catch(Throwable e)
		{
			Log.w("com.belnotro.cms Exception light off",e.toString());
			e.printStackTrace();
		}
	}
	
	/**
	 * Takes a 1-based camera number; 0 or below, or 160 and above, gives 0, which the context menu
	 * shows as fit.
	 */
	public int getAspectForCamera(int cameraNumber)
	{
		if(cameraNumber >= cameraAspectRatio.length || cameraNumber <1) return 0; 
		if(cameraNumber > 0 && cameraNumber < 160) return cameraAspectRatio[cameraNumber-1];
		return 0;
	}
	
	public int getAspectForCurrentCamera()
	{
	   	return getAspectForCamera(this.currentCameraLocIndex); //returns int as stored
	}

	/**
	 * True only when at least one active address produced a connection.
	 */
	public boolean isServerConected()
	{
		if(connectedServer == null)
			return false;
		
		return connectedServer.size() != 0;
	}
	
	/**
	 * With countCamera at 0, the next onAddCamera sees no earlier cameras and shows the start
	 * layout.
	 */
	public void useStartLayout()
	{
		this.countCamera = 0;
	}
	
	/**
	 * Stops and drops any earlier connections, then starts one per address whose active flag is 1.
	 * Both arguments must be non-null: the layout strings are read from _addressForResume. Finally
	 * drawing resumes and the wake lock follows the backlight setting.
	 */
	public void connectServers(List<ServerAddress3> adrList, ServerAddress3 _addressForResume)
	{
		this.adrListForResume = adrList;
		this.m_addressForResume = _addressForResume;
		
		this.main_address = _addressForResume;
		

		if(connectedServer != null)
		{
			for(int idx = 0; idx < connectedServer.size(); ++idx)
			{
				connectedServer.get(idx).setRun(false);
			}
			
			try
			{  //////////CLEARING 		
				connectedServer.clear();
				connectedServer = null;
			}
			catch(Throwable e)
			{
				Log.w("com.belnotro.cms Exception connect servers",e.toString());
				e.printStackTrace();
			}
		}
	
	    connectedServer = new ArrayList<ServerConnection>();

		for(int idx = 0; idx <adrList.size(); ++idx)
		{
			final ServerAddress3 serverAddress =adrList.get(idx);
			if(serverAddress.active == 1)
			{
	        	// Numbered by list position plus 1, so numbers skip inactive addresses: with the
	        	// first address inactive, the second keeps number 2 at list index 0.
	        	final ServerConnection sc = new ServerConnection(idx+1);
				sc.setName(serverAddress.name);
				Log.w("com.belnotro.cms connect servers setServerAddress: ",serverAddress.name);
	        	sc.setRect(mCMSView.getCurWidth(), mCMSView.getCurHeight());
	        	sc.setServerAddress(serverAddress);
				sc.start();
	
			    connectedServer.add(sc);
			}
		}
		
		mCMSView.startTimerForTransfer();
		
		// Restores the per-camera aspect and input tables from the address's stored strings.
		setCameraAspectStr(main_address.cameraAspectStr);
		setCameraWithInputStr(main_address.inputStr);
		
		isResumed = true;
		
		CMSView.CMSThread thread = pCMS.mCMSView.getThread();
		if (thread != null)
		thread.setDrawMode(true);
		
		if (getBacklightState() == true)
		{
			this.screenLightOn();
		}
		else
		{
			this.screenLightOff();
		}
	}
	
	/**
	 * Rebuilds connections like connectServers but does not set names, start the transfer timer or
	 * touch the wake lock.
	 */
	public void resumeAfterConnectionProblerm(List<ServerAddress3> adrList, ServerAddress3 _addressForResume)
	{
		this.adrListForResume = adrList;
		this.m_addressForResume = _addressForResume;
		
		this.main_address = _addressForResume;
		

		if(connectedServer != null)
		{
			for(int idx = 0; idx < connectedServer.size(); ++idx)
			{
				connectedServer.get(idx).setRun(false);
			}
			
			try
			{  //////////CLEARING 		
				connectedServer.clear();
				connectedServer = null;
			}
			catch(Throwable e)
			{
				Log.w("com.belnotro.cms Exception connect servers",e.toString());
				e.printStackTrace();
			}
		}
	
	    connectedServer = new ArrayList<ServerConnection>();

		for(int idx = 0; idx <adrList.size(); ++idx)
		{
			final ServerAddress3 serverAddress =adrList.get(idx);
			if(serverAddress.active == 1)
			{
	        	final ServerConnection sc = new ServerConnection(idx+1);
	        	sc.setRect(mCMSView.getCurWidth(), mCMSView.getCurHeight());
	        	sc.setServerAddress(serverAddress);
				sc.start();
	
			    connectedServer.add(sc);
			}
		}
		
		setCameraAspectStr(main_address.cameraAspectStr);
		setCameraWithInputStr(main_address.inputStr);
		
		isResumed = true;
		
		CMSView.CMSThread thread = pCMS.mCMSView.getThread();
		if (thread != null)
		thread.setDrawMode(true);
	}
	
	/**
	 * Exact string match against each connection's configured address.
	 */
	public boolean isMyIpOnList(String IP)
	{
		if(this.connectedServer == null)
			return false;
		
		for(int idx = 0; idx < this.connectedServer.size(); ++idx)
		{
			if(connectedServer.get(idx).m_serverAdr.address.compareTo(IP)==0)
			{
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Called with each received frame. Key-frame codes go to decodeKeyFrame and delta codes to
	 * decodeDeltaFrame on the latest drawing thread; other codes are only printed. Any failure is
	 * logged and the frame is dropped.
	 */
	public void addFrame(byte buffer[],int framePos, int numReaded, long pts, short typeFrame, long sizeFrame, String cameraVideoType)
	{
		// time since the begining of the era in 100 nanoseconds
		// real time is + 116444736000000000
		// in javatyme 1000mili = 1s = 10^9 nanosecond
    	try
    	{
			prevFramePts = pts;
			switch(typeFrame)
			{
			case 0x11:
			case 0x21:
			case 0xA1:
			case 0x51:
				CMSView.CMSThread cmsThread = pCMS.mCMSThread; // optimalization
				if(cmsThread!=null)
					cmsThread.decodeKeyFrame(buffer, numReaded, framePos, cameraVideoType);
						break;
			case 0x12:
			case 0x52:
				CMSView.CMSThread cmsThreadNoKey=pCMS.mCMSThread;
				if(cmsThreadNoKey!=null)
					cmsThreadNoKey.decodeDeltaFrame(buffer, numReaded, framePos, cameraVideoType);
					break;
			default:
				System.out.println("====================================== Nieznany typ klatki:" + typeFrame +" rozmiar "+sizeFrame +"z czasem:"+pts);
			}
		
			// frameTime follows only 0x21 frames, while archPlayTime follows any frame with a
			// timestamp, including unknown types; pts 0 leaves both unchanged.
			if(pts!=0 && typeFrame == 0x21)
				this.frameTime = CmdConnection.WinFileTimeToJavaTime(pts);
			if(pts!=0)
				this.archPlayTime = CmdConnection.WinFileTimeToJavaTime(pts);
      	} 
    	catch(Throwable e)
    	{
      		Log.w("com.belnotro.cms ADD FRAME",e.toString());
    	}
	}
	
    /**
     * camera is the per-server index passed to getCamera.
     */
    public String getCameraName(int camera, int server) 
    {
    	if(connectedServer == null) return null;
    	if(server >= connectedServer.size()) return null;
    	
		CameraInfo inf = connectedServer.get(server).getCamera(camera);
    	return inf.name; 
    }
    
    /**
     * Looks the camera up by id; gives null with no such server and an empty string when the id is
     * unknown or lookup fails.
     */
    public String getCameraNameById(int camera, int server)
    {
    	String res = "";
    	try
    	{
    		if(connectedServer == null) return null;
        	if(server >= connectedServer.size()) return null;
        	
        	CameraInfo inf = connectedServer.get(server).getCameraId(camera);
        	if (inf != null)
        	{
        		res = inf.name;
        	}
    	}
    	catch(Throwable e)
		{
			Log.w("com.belnotro.cms Exception getCameraNameById",e.toString());
			e.printStackTrace();
		}    	
    	return res; 
    }
	
    /**
     * Recounts the cameras of every server, records each server's address for each of its screen
     * slots and passes the per-server counts to the view. currentCamera is reset to 0. The start
     * layout is shown when there were no cameras before (or useStartLayout cleared the count) or
     * multi view is active.
     */
    public synchronized void onAddCamera(final String module)
    {	
    	try
    	{  	
	    	if(connectedServer ==null || connectedServer.size()==0)
					return;
	    	
    		int  prevCamCount = countCamera;
    			
    		int camCount[] = new int[connectedServer.size()]; 
    		countCamera = 0;
    		this.currentCamera = 0;
    		
    		for(int idx = 0; idx < camCount.length; ++idx)
    		{
    			camCount[idx] = connectedServer.get(idx).getCameraCount(); // upadate camera amount
    			countCamera+=connectedServer.get(idx).getCameraCount();
    			
    			for(int i = 0; i < camCount[idx]; i++)
    			{
    				mCMSView.screenIndexIPForCamera[idx][i] = connectedServer.get(idx).m_serverAdr.address;
    			}
    		}
    		
    	  	mCMSView.onAddCamera(camCount, module);
    	  	
    	  	if(prevCamCount <= 0 || mCMSView.isMultiViewActive()) 
    	  	{
    	  		showStartLayout();
    	  	}
    	}
    	catch(Throwable e)
    	{
    		e.printStackTrace();
    		Log.w("com.belnotro.cms Exception getCameraNameById",e.toString());
    	}
    }
    
    public long getFrameTime()
    {
    	return frameTime;
    }
	
    /**
     * A negative or unknown server gives false; otherwise the connection reports the camera's
     * state.
     */
    public boolean getCameraRecState(int camera, int server) 
	{
		if(connectedServer == null) return false;
    	if(server >= connectedServer.size() || server <0) return false;
    	
    	return connectedServer.get(server).getRecState(camera);	
	}
	
	public long getArchPlayTime()
	{
		return this.archPlayTime;
	}
	   
    @Override
    protected Dialog onCreateDialog(int id)
    {
    	Log.w("com.belnotro.cms !!!!!!!!!!!!!!","NULLPOINTER SHOULDNT APPEAR");
    	System.out.println("com.belnotro.cms !!!!!!!!!!!!!! NULLPOINTER SHOULDNT APPEAR");
    	return null;
    }

          /**
           * Builds the start from the picked fields in the default zone and adds that zone's
           * offset. In UTC+2, 10:00 local becomes 08:00 UTC plus two hours, so the wall-clock time
           * is sent as if it were UTC. The flag is set only after the null check, just before
           * playback starts on the current server and camera.
           */
          public void playArchive()
          {
        	  try
        	  { 
        		  	Calendar date_time = Calendar.getInstance();
	        	  	date_time.set(mYear, mMonth, mDay, mHour, mMinute, 0);
	        	  	TimeZone tz = date_time.getTimeZone();
	        	  	long gmtOffset = tz.getOffset(date_time.getTimeInMillis());
	        	  	
	        	  	if(connectedServer == null) return;
	        	  	
	        	  	archiveIsActive = true;
	        	  	connectedServer.get(currentServer).playArchiveFrom(date_time.getTimeInMillis() + gmtOffset, 1, 0, currentServer, currentCamera);
        	  }
        	  catch(Throwable t)
        	  {
        		  Log.w("com.belnotro.cms Throwable Play Archive", t.toString());
        	  }
          }

		/**
		 * Stores the choice in the flat table, then walks server camera counts to give the owning
		 * server its 0-based camera: with counts 4 and 6, camera 6 is camera 1 of server 1.
		 * cameraNumber must be at least 1.
		 */
		private void setCameraWithInput(int cameraNumber,int inputNumber)
		{
			if(this.connectedServer == null)
			{
				return;
			}
		
			cameraWithInput[cameraNumber-1] = inputNumber;	// the table saveCurrentAddress stores
			int tmpCamNum  = cameraNumber;
			for (int idx = 0; idx < connectedServer.size(); ++idx)
			{
				int camSize = connectedServer.get(idx).getCameraCount();
				
				if(tmpCamNum<=camSize)
				{
					connectedServer.get(idx).setCameraWithInput(tmpCamNum-1, inputNumber);
					break;
				}		
				tmpCamNum-=camSize;
			}
		}
		
		private void setAspectForCurrentCamera(int aspectRatio)
		{
			// Keyed by the flat index, the same key getAspectForCamera reads.
			cameraAspectRatio[currentCameraLocIndex-1] = aspectRatio;
		}
		
		/**
		 * Each character minus 35 is one camera's aspect: '$' (36) gives 1, '%' (37) gives 2.
		 * Values outside 0 to 32 fall back to 1, and cameras past the string's length keep their
		 * current values.
		 */
		private void setCameraAspectStr(String aspectR)
		{
			byte encoded [] = aspectR.getBytes();
			int length = encoded.length;
			
			if(length > 160) length = 160;
			
			for(int idx = 0; idx < length; idx++)
			{
				cameraAspectRatio[idx] = encoded[idx] - 35;
				if(cameraAspectRatio[idx] < 0 || cameraAspectRatio[idx] > 32)
				{
					cameraAspectRatio[idx] = 1;
				}
			}
		}
		
		/**
		 * Reverses setCameraAspectStr and always gives 160 characters; a fit camera (1) becomes
		 * '$'.
		 */
		public String getAspectRatioString()
		{
			char newTab[] = new char[160];
			for(int idx = 0; idx < 160; idx++)
			{
				newTab[idx] = (char) ((cameraAspectRatio[idx] + 35));
			}
			
			return String.valueOf(newTab);
		}
		
		/**
		 * Same per-character encoding as the aspect string: value plus 35, at most 160 cameras;
		 * -1 stays "no input", and anything else decoding outside 0..32 becomes 1.
		 */
		private void setCameraWithInputStr(String inputStr)
		{
			// Cameras past the string's length keep their current values.
			byte encoded [] = inputStr.getBytes();
			int length = encoded.length;
			
			if(length > 160) length = 160;
			
			for(int idx = 0; idx < length; idx++)
			{
				cameraWithInput[idx] = encoded[idx] - 35;
				if(cameraWithInput[idx] < -1 || cameraWithInput[idx] > 32)
				{
					cameraWithInput[idx] = 1;
				}
			}
		}
		
		/**
		 * Encodes all 160 input assignments as value+35. The -1 "no input" value becomes char 34,
		 * which setCameraWithInputStr reads back as -1.
		 */
		public String getCameraWithInputString()
		{
			char newTab[] = new char[160];
			for(int idx = 0; idx < 160; idx++)
			{
				newTab[idx] = (char) ((cameraWithInput[idx] + 35));
			}
			
			return String.valueOf(newTab);
		}
		
	    /**
	     * Copies each non-null argument into main_address and writes it to the address book; does
	     * nothing unless main_address is set. The adapter is closed with cleanup after the write.
	     */
	    public void saveCurrentAddress(String layout, String inputStr, String cameraStr)
	    {           	
	       	Context packageContext = null;

			try 
			{
				packageContext = createPackageContext("com.belnotro.cms", 0);
			} catch (PackageManager.NameNotFoundException e) 
			{
				//should never happen
			}
			AddressBookDBAdapter dbHelper = new AddressBookDBAdapter(packageContext);
			
			if (main_address!=null && main_address.name != "")
			{
				if (layout != null)
					main_address.layout = layout;
				if (inputStr != null)
					main_address.inputStr = inputStr;
				if (cameraStr != null)
					main_address.cameraAspectStr = cameraStr;
				// The address is re-inserted only when the delete removed a row. An address not
				// already in the book is therefore never added here. Without a connection row the
				// address is ServerList's first active server, and its own server row is updated.
				int res = dbHelper.deleteServer(main_address.name, main_address.idConnect, 1);
                if(res > 0) 
                {
                	dbHelper.insert(main_address);
                }
                else if(main_address.recType != 1)
                {
                	main_address.recType = 2;
                	dbHelper.update(main_address);
                }
                dbHelper.cleanup();
			}
	    }
	    
	    /**
	     * Marks the address with record type 2, updates its row and records the selected camera
	     * for that connection.
	     */
	    public void saveAddressAfterLogin(ServerAddress3 adr)
	    {
	       	Context packageContext = null;

			try 
			{
				packageContext = createPackageContext("com.belnotro.cms", 0);
			} catch (PackageManager.NameNotFoundException e) 
			{
				//should never happen
			}
			AddressBookDBAdapter dbHelper = new AddressBookDBAdapter(packageContext);
			
			adr.recType = 2;
			dbHelper.update(adr);
			dbHelper.updateAccess(adr.name, adr.idConnect, adr.cameraSelected);
			dbHelper.cleanup();
	    }
	    
	    public void stopAllCamera()
	    {
	    	if(this.connectedServer != null && this.connectedServer.size()>0)
	    	{
	    		for(int idx = 0; idx < this.connectedServer.size(); idx++) 
				{
					this.connectedServer.get( idx ).stopCamera();
				}
	    	}
	    	
	    }
	    
	    /**
	     * Sets a bookmark at the last played archive time on every connected server.
	     */
	    public void setBookmark()
	    {
	    	for(int idx = 0; idx < connectedServer.size(); ++idx) // TODO set bookmark for all cameras or just one...
			{
				connectedServer.get(idx).setBookmark(archPlayTime);
			}
	    }
	    
	    /**
	     * Positions in this list are the indexes that gotoBookmark takes.
	     */
	    public String[] getBookmarkNames()
	    {
	    	if(this.connectedServer != null && this.connectedServer.size()>0)
	    	{
	    		// The current server's bookmarks, the ones gotoBookmark plays from.
	    		return this.connectedServer.get(currentServer).getBookmarkNames();
	    	}
	    	return null; 
	    }
	    
	    /**
	     * Opens the bookmark list only when at least one server is connected.
	     */
	    public void showBookmarkList()
	    {
	    	if(this.connectedServer != null && this.connectedServer.size()>0)
	    	{
	    		startActivity(new Intent().setClass(this, BookmarkList.class));
	    	}
	    }
	    
	    /**
	     * idx is a position in getBookmarkNames; playback starts on the current server and camera.
	     */
	    public void gotoBookmark(int idx)
	    {
	    	if(this.connectedServer != null && this.connectedServer.size()>0)
	    	{
	    		connectedServer.get(currentServer).playArchiveFromBookmark(idx, currentServer, currentCamera);
	    	}
	    }
	    
	    /**
	     * Gives 2 when the active network is connected, 1 while connecting, and 0 when none is
	     * active or the check fails.
	     */
	    private int getWifiOrMobileState() 
	    {   	 
	    	if(this.SDK ==20) // connectivity check skipped on SDK 20
	    	{
	    		return 0;
	    	}
	    	try
	    	{
		        ConnectivityManager connMan = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		        NetworkInfo net;
		        if (connMan != null)
		        {	           
		        	net = connMan.getActiveNetworkInfo();
		        if (net != null)
		        {
		        	if (net.isConnected()) 
		        	{
		                return 2;
		            }
		        	else if (net.isConnectedOrConnecting()) 
		        	{
		                return 1;
		            }
		        }            
		        }
		        return 0;
	    	}
	    	catch(Exception e)
	    	{
	    		Log.w("Exception: ", e.toString());
	    		e.printStackTrace();
	    	}
	    	return 0;
	    }
	    
	    /* returns network status text, empty when connected */
	    public String getNetworkStatusText()
	    {
	    	// 0 gives the unavailable text and 1 the connecting text; 2 falls through to the empty
	    	// string.
	    	switch(this.getWifiOrMobileState())
	    	{
	    	case 0:
	    		return (String) pCMS.getText(R.string.NetworkUnavailable);
	    	case 1:
	    		return (String) pCMS.getText(R.string.connecting);
	    	case 2:
	    		break;
	    	}
			return "";	    		
	    }
	    
	    /**
	     * Posts the toast to the UI thread, so threads other than the main one can call this.
	     */
	    public void showToastMessage(final String message)
	    {
	        runOnUiThread(new Runnable()
	        {
	            @Override
	            public void run() 
	            {
	            	Toast.makeText(CMS.this, message, Toast.LENGTH_SHORT).show();
	            }
	        });
	    }

	    /**
	     * Picks the smallest layout that fits: 10 cameras give 12 (4x3), 5 give 6 (1+5), and 4 or
	     * fewer give 4 (1+3), even a single camera.
	     */
	    public void showStartLayout() {
	    			/* Calculate cameras amount and change layout */
	        int nCameras = getCameraCount();
	        int layoutType;
	        if (nCameras > 12) {
	        	layoutType = 16; // 4x4 layout
	        } else {
	        	if (nCameras > 9) {
	        		layoutType = 12; // 4x3 layout
	        	} else {
	        		if (nCameras > 6) {
	        			layoutType = 9; // 3x3 layout
	        		} else {
	        			if (nCameras > 4) {
	        				layoutType = 6; // 1+5 layout
	        			} else {
	        				layoutType = 4; // 1+3 layout
	        			}
	        		}
	        	}
	        }
	    	
	    	mCMSView.turnOnMultiView(layoutType); // start custom camera layout
	    }

}

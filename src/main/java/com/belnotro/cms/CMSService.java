/*
 * Runs as an Android service that keeps video and command connections to up to two camera servers
 * and holds the shared tables the UI reads: cameras in arrival order, output switches and alarm
 * inputs, with server-2 outputs and inputs stored 32 slots above server 1's. Connecting happens on
 * timer threads: delayConnect schedules connect for server 1 after 500 ms, and delayConnect2
 * schedules connect2 for server 2. The connections call back into the add and set methods as the
 * servers report cameras, outputs, inputs and state changes. Camera, zoom and PTZ calls go to
 * whichever server owns the current camera index, while archive playback uses only the server-1
 * video connection. A one-second SecTimer counts seconds since the last connect, clears alarm
 * notifications, pulls archive frames and stops the service when the app or the connection stops
 * checking in.
 */
package com.belnotro.cms;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class CMSService extends Service
{
	/**
	 * Capacity of camera_list and outputData; outputData slots from 32 upward hold server 2's
	 * outputs.
	 */
	private static final int MAX_CAMERA = 64;
	/**
	 * Capacity of inputTab; inputs that server 2 reports through setInputOutputState or setIOState
	 * are shifted up by 32 before they are stored.
	 */
	private static final int MAX_INPUTS = 64;
	public static final String KEY_QUALITY = "quality_preference";
	public static final String KEY_FPS = "fps_preference";
	/**
	 * Server-1 pair; after connect, vc and cc are either both set or both null, which isConected
	 * relies on.
	 */
	private VideoConnection vc =null;
	private CmdConnection cc =null;
	/**
	 * Server-2 pair, filled by connect2 and used whenever a camera's or output's serverNr is 2.
	 */
	private VideoConnection vc2 =null;
	private CmdConnection cc2 =null;

	/**
	 * Cameras packed in arrival order at indexes 0..count_camera-1; currentCamera and
	 * cameraWithInput refer to this index, not to nrCam.
	 */
	private CameraInfo[] camera_list;
	/**
	 * Indexed by slot: the output number for server 1, number + 32 otherwise; null marks an unused
	 * slot, and count_output counts the non-null ones.
	 */
	private OutputData[] outputData;
	/**
	 * Every element is created in connect; activate marks the slots a server has reported, and
	 * only those are counted in count_input.
	 */
	private InputData[] inputTab;
	private int count_camera = 0;
	/**
	 * -1 means no camera is selected; the zoom, PTZ, video-rect and archive methods index
	 * camera_list with it unchecked, so they need a selected camera.
	 */
	private int currentCamera = -1;
	private int count_output = 0;
	private int count_input = 0;
	private Timer mSecCounterTimer;
	private Timer mTimerForConnect;
	private Timer mTimerForConnect2;
	private NotificationManager mNM;
	/**
	 * Consecutive seconds without appStillAlive; once it passes 8 the service shuts down.
	 */
	private int mSecToSwitchOff;
	/**
	 * Consecutive seconds without stillConnected; once it passes 240 the service shuts down.
	 */
	private int mSecToSwitchOff2;
	private boolean m_app_still_alive;
	private boolean m_connection_still_active;
	private boolean isArchivActiv;
	private int archDirection;
	/**
	 * Command id for archive frame queries, incremented before each send, so the first query
	 * carries 1.
	 */
	private int m_dwCurrCmd;
	/**
	 * Start time of the current archive playback, reused by selectCamera to restart playback on a
	 * new camera; 0 once stopped.
	 */
	private static long archPlayTime;
	/**
	 * Maps a camera list index (0..35) to the input slot whose alarm selects that camera; -1 means
	 * none.
	 */
	private int[] cameraWithInput;
	/**
	 * Second at which the last alarm notification was posted; -1 before any alarm.
	 */
	private int alarmStartOnSec = -1;
	/**
	 * Read by connect and connect2, so these must be set before the delayed connect runs.
	 */
	public static ServerAddress3 currentServerAddress;
	public static ServerAddress3 currentServerAddress2;
	/**
	 * Seconds since the service started or since the last successful connect; alarms in the first
	 * 5 seconds raise no notification and switch no camera.
	 */
	private int mSekundy=0;

	/**
	 * connect runs 500 ms later on a timer thread, so setScreenSize here reaches only connections
	 * that already exist.
	 */
	@Override
	public void onCreate()
	{
		delayConnect();
		setScreenSize(CMS.pCMS.getCMSView().getWidth(),CMS.pCMS.getCMSView().getHeight());
	}

	/**
	 * Zeroes both watchdog counters, starts the one-second SecTimer (first tick after 1 s) and a
	 * one-shot timer that runs connect after 500 ms on that timer's own thread.
	 */
	public void delayConnect(){
		mSecToSwitchOff = 0;
		mSecToSwitchOff2 = 0;

		mSecCounterTimer = new Timer();
		mSecCounterTimer.schedule(new SecTimer(), 1000,1000);
		mTimerForConnect = new Timer();
		mTimerForConnect.schedule(new ConnectTimer(), 500);
	}

	public void connect(){
		count_camera = 0;
		currentCamera = -1;
		count_output = 0;
		count_input = 0;
		// The connect timer is one-shot, so cancelling it from its own task only ends its thread.
		mTimerForConnect.cancel();
		
		// Reallocating the tables drops cameras, outputs and inputs from any earlier connection.
		camera_list = new CameraInfo[MAX_CAMERA];
		outputData = new OutputData[MAX_CAMERA];
		inputTab = new InputData[MAX_INPUTS];
		for(int i=0;i<MAX_INPUTS;i++) {
			inputTab[i]=new InputData();
		}
		// mNM must be set before the try, because the catch reports the failure through
		// showErrorInfoAsNotification.
		mNM = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);

		try {
			vc = VideoConnection.connect(currentServerAddress,1);
			cc = CmdConnection.connect(currentServerAddress,1);
		} catch (Exception e) {
			System.out.println("==================== blad w connect : "+e.getMessage());
			if(vc != null) vc.close();
			vc = null;
			cc = null;
			showErrorInfoAsNotification( e.getMessage() );
		}

		// A failure on either connection closes vc and sets both to null in the catch above, so a
		// non-null vc here means cc was also created.
		if(vc != null) {
			vc.start(this);
			cc.start(this);
			System.out.println("==================== CMS Service vc.start() ");
			showNotification();
			// Restarts the 5-second quiet period in which reported alarms neither notify nor
			// switch cameras.
			mSekundy=0;
		}
		
		// Runs on success and on failure, so the waiting dialog always closes.
		CMS.pCMS.stopWaitingDialog();

		// Rebuilt after every connect with all 36 camera indexes unmapped, then filled from the
		// server's stored mapping string.
		cameraWithInput = new int[36];
		for(int i=0;i<36;i++) {
			cameraWithInput[i]=-1;
		}
		setInputStr(currentServerAddress.inputStr);
	}
	
	/**
	 * Server 2 is connected on its own one-shot timer thread 500 ms later, leaving server 1's
	 * connection untouched.
	 */
	public void delayConnect2(){
		mTimerForConnect2 = new Timer();
		mTimerForConnect2.schedule(new ConnectTimer2(), 500);
	}
	
	public void connect2(){
		mTimerForConnect2.cancel();
		// Server 2's cameras and outputs from an earlier connect2 are removed first, so a
		// reconnect does not list them twice.
		removeCameraFromTableForSecondServer();
		removeOutputFromSecondServer();
		try {
			vc2 = VideoConnection.connect(currentServerAddress2,2);
			cc2 = CmdConnection.connect(currentServerAddress2,2);
		} catch (Exception e) {
			System.out.println("==================== blad w connect : "+e.getMessage());
			vc2 = null;
			cc2 = null;
			showErrorInfoAsNotification( e.getMessage() );
		}

		if(vc2 != null) {
			vc2.start(this);
			cc2.start(this);
			System.out.println("==================== CMS Service vc.start() ");
			mSekundy=0;
		}
	}
	
	/**
	 * Nulls every output not owned by server 1 and lowers count_output once per removed slot.
	 */
	private void removeOutputFromSecondServer(){
		for(int i=0;i<MAX_CAMERA;i++) {
			if(outputData[i] != null && outputData[i].serverNr!=1) {
				outputData[i] = null;
				count_output--;
			}
		}
	}

	/**
	 * Signals all four connections to exit without stopping capture or waiting for their threads,
	 * unlike exit, and zeroes the counts; the tables and the connection fields keep their
	 * contents.
	 */
	public void disconnect(){
		if(vc != null)
			vc.exit();
		if(cc != null)
			cc.exit();
		
		if(vc2 != null)
			vc2.exit();
		if(cc2 != null)
			cc2.exit();
		
		count_camera = 0;
		currentCamera = -1;
		count_output = 0;
		count_input = 0;
	}

	/**
	 * exit has already cancelled the notification and the seconds timer;
	 * NotificationManager.cancel and Timer.cancel can be called again without effect.
	 */
	@Override
	public void onDestroy() {
		exit();
		// Cancel the persistent notification.
		mNM.cancel(R.string.local_service_started);
		mSecCounterTimer.cancel();
	}


	/**
	 * Reflects server 1 only; server 2's connection is not considered.
	 */
	public boolean isConected() {
		return (vc != null && cc != null);
	}

	/**
	 * Lets clients that bind from the same process call this service instance directly.
	 */
	public class LocalBinder extends Binder {
		CMSService getService() {
			return CMSService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	private final IBinder mBinder = new LocalBinder();

	/**
	 * Posted under the id R.string.local_service_started, which showErrorInfoAsNotification
	 * reuses, so an error replaces the connected notice and the cancel calls in exit and
	 * stopServis remove either one.
	 */
	private void showNotification() {
		// Same text for the ticker and the expanded notification
		CharSequence text = getText(R.string.connectTo)+" "+currentServerAddress.name;

		// Set the icon, scrolling text and timestamp
		Notification notification = new Notification(R.drawable.camera, text,
				System.currentTimeMillis());

		// The PendingIntent to launch our activity if the user selects this notification
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
				new Intent(this, CMS.class), 0);

		// Set the info for the views that show in the notification panel.
		notification.setLatestEventInfo(this, getText(R.string.local_service_label),
				text, contentIntent);

		// Send the notification.
		mNM.notify(R.string.local_service_started, notification);
	}
	
	/**
	 * The exception message serves as both ticker and body text; tapping the notification opens
	 * the CMS activity.
	 */
	private void showErrorInfoAsNotification(String mes) {
		// Same text for the ticker and the expanded notification

		// Set the icon, scrolling text and timestamp
		Notification notification = new Notification(R.drawable.camera, mes,
				System.currentTimeMillis());

		// The PendingIntent to launch our activity if the user selects this notification
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
				new Intent(this, CMS.class), 0);

		// Set the info for the views that show in the notification panel.
		notification.setLatestEventInfo(this, getText(R.string.local_service_label),
				mes, contentIntent);

		// Send the notification.
		mNM.notify(R.string.local_service_started, notification);
	}

	/**
	 * Only one server streams at a time: the other server's capture is stopped and the owning
	 * server switches to the camera's server-side number. For an empty slot only currentCamera
	 * changes. If archive playback is on, it restarts from archPlayTime, playing forward, on the
	 * new camera.
	 */
	public void selectCamera(final int cam){
		currentCamera =cam;
		int serverCamera;
		int curServ;
		if(camera_list[cam] != null) {
			serverCamera = camera_list[cam].nrCam;
			curServ = camera_list[cam].serverNr;
			if(curServ == 1) {
				if(vc2 != null)
					vc2.stopCapture();
				vc.changeCamera(serverCamera);
			}
			else {
				if(vc!=null)
					vc.stopCapture();
				vc2.changeCamera(serverCamera);
			}
			
		}
		
			
			
		if(isArchivActiv)
			playArchiveFrom(archPlayTime, 1, 0);
	}

	/**
	 * Cycles forward and wraps: with cameras 0..2 and 2 selected, the next is 0. With no cameras
	 * it sets 0 and selectCamera finds an empty slot.
	 */
	public void selectNextCam(){
		if(currentCamera+1< count_camera) {
			currentCamera++;
			selectCamera(currentCamera);
		}
		else {
			currentCamera = 0;
			selectCamera(currentCamera);
		}
	}
	/**
	 * Stepping back from the first camera wraps to the last; with no camera nothing is selected.
	 */
	public void selectPrevCam(){
		if(currentCamera-1 >= 0) {
			currentCamera--;
			selectCamera(currentCamera);
		}
		else if(count_camera > 0) {
			currentCamera = count_camera-1;
			selectCamera(currentCamera);
		}
	}
	/**
	 * camNr is 1-based and numbers from 201 address server 2: 201 becomes server 2 camera 0, and 5
	 * becomes server 1 camera 4. Nothing is selected when no listed camera matches.
	 */
	public void selectCamServerNr(int camNr){
		camNr = camNr-1;//all indexes -1
		int serv=1;
		if(camNr>=200) {
			serv=2;
			camNr = camNr-200;
		}

		for(int j=0;j<count_camera;j++) {

			if(camera_list[j].nrCam==camNr && camera_list[j].serverNr == serv) {
				selectCamera(j);
				break;
			}
		}
	}
	public void selectCamByIndex(int index){
		if(camera_list[index] != null)
			selectCamera(index);
	}
	/**
	 * Maps a list index to the server-side camera number, or -1 for an empty slot; SecTimer uses
	 * it to turn currentCamera into the number the archive calls take.
	 */
	public int getCamNrForIndex(int index){
		if(camera_list[index] != null)
			return camera_list[index].nrCam;
		else return -1;
	}
	public int getCurCamIndex(){
		return currentCamera;
	}


	/**
	 * Appends at count_camera and returns that index; the first camera added after a reset is
	 * selected at once. Capacity is not checked, so at most MAX_CAMERA cameras fit between resets.
	 */
	public int addCamera(CameraInfo kamera) {
		camera_list[count_camera]=kamera;
		count_camera++;
		if(count_camera==1) {
			selectCamera(0);
			currentCamera = 0;
		}
		return count_camera-1;
	}
	
	/**
	 * Entries are not cleared; count_camera is lowered once per server-2 camera, hiding the last
	 * slots. This removes exactly the server-2 cameras only when all of them follow the server-1
	 * ones in the list.
	 */
	public void removeCameraFromTableForSecondServer(){
		for(int i=count_camera-1;i>=0;i--) {
			if(camera_list[i].serverNr==2)
				count_camera--;
		}
	}

	/**
	 * Labels show the 1-based server camera number, e.g. nrCam 0 named Gate gives "1. Gate";
	 * cameras of the two servers can share a number.
	 */
	public String[] getCamerasName() {
		String cam[] = new String[count_camera];
		for(int i=0;i<count_camera;i++) {
			cam[i]=(camera_list[i].nrCam+1)+". "+camera_list[i].name;
		}
		return cam;
	}

	/**
	 * Returns an empty string when no camera on that server has this number.
	 */
	public String getCameraName(int cam, int serverNr) {
		String name = "";
		for(int i=0;i<count_camera;i++) {
			if(camera_list[i].nrCam==cam && camera_list[i].serverNr==serverNr) {
				name = camera_list[i].name;
				break;
			}
		}
		return name;
	}

	public int getCameraIndex(int cam, int serverNr) {
		int ind = -1;
		for(int i=0;i<count_camera;i++) {
			if(camera_list[i].nrCam==cam && camera_list[i].serverNr==serverNr) {
				ind = i;
				break;
			}
		}
		return ind;
	}

	public boolean isPtzCamera(int cam, int serverNr) {
		boolean ptz = false;
		for(int i=0;i<count_camera;i++) {
			if(camera_list[i].nrCam==cam && camera_list[i].serverNr==serverNr) {
				ptz = camera_list[i].bDome;
				break;
			}
		}
		return ptz;
	}
	/**
	 * The range check makes this false when no camera is selected.
	 */
	public boolean isCurrentCameraPtz() {
		boolean ret=false;
		if(currentCamera<count_camera && currentCamera>-1) {
			ret = camera_list[currentCamera].bDome;
		}
		return ret;
	}

	/**
	 * Walks the slots in order, so server-1 outputs come before server 2's, and the licz check
	 * keeps writes inside the array. An empty name becomes Output plus the slot number plus one,
	 * so server 2's output 0 in slot 32 shows as Output 33.
	 */
	public String[] getOutputsName() {
		String out[] = new String[count_output];
		int licz = 0;
		for(int i=0;i<MAX_CAMERA;i++) {
			if(outputData[i] != null && licz < count_output) {
				if(outputData[i].name.equals(""))
					out[licz++]="Output "+(i+1);
				else
					out[licz++]=outputData[i].name;
			}
		}
		return out;
	}


	/**
	 * index is a slot in outputData, not an output number; empty slots read as off.
	 */
	public boolean getOutputState(int index) {
		return outputData[index] != null ? outputData[index].state : false;
	}

	/**
	 * Only activated slots are listed, in slot order, which matches the size count_input. A null
	 * name gives "-", and an empty one gives Input plus the slot number plus one.
	 */
	public String[] getInputsName() {
		String[] inpT = new String[count_input];
		int licz=0;
		for(int i=0;i<MAX_INPUTS;i++) {
			if(inputTab[i].activate && licz < count_input) {	// only inputs the server added
				if(inputTab[i] != null && inputTab[i].name !=null)
					if(inputTab[i].name.equals(""))
						inpT[licz++]="Input "+(i+1);
					else
						inpT[licz++]=inputTab[i].name;
				else
					inpT[licz++] = "-";
			}
		}
		return inpT;
	}
	
	/**
	 * The entry keeps the server's own output number while the slot is shifted: server 2 output 3
	 * goes to slot 35. A number whose slot falls outside 0..63 is dropped.
	 */
	public void addOutputSwitches(String name, boolean state,int nr,int serverNr) {
		OutputData tout = new OutputData();
		tout.setName(name);
		tout.setState(state);
		tout.setNr(nr);
		tout.serverNr = serverNr;
		
		if(serverNr != 1)
			nr += 32;
		
		if(nr < 0 || nr >= MAX_CAMERA)
			return;
		
		if(outputData[nr] == null) count_output++;	// an output sent again is counted once
		outputData[nr] = tout;
	}

	/**
	 * After the -1 shift, i from 200 addresses server 2, as in selectCamServerNr. For example,
	 * preset 201 gives server 2 output 0, and preset 5 gives server 1 output 4.
	 */
	public void switchOutput(int preset) {		
		int i = preset-1;
		int server=1;
		if(i>=200) {
			server=2;
			i = i-200;
		}
		for(int j=0;j<MAX_CAMERA;j++) {
			if(outputData[j]!= null && outputData[j].nr == i && outputData[j].serverNr == server) {
				boolean oldst = outputData[j].getState();
				// Passes the unshifted number; setOutputState adds 32 for server 2 itself.
				setOutputState(i, !oldst, true,server);
				break;
			}
		}
		
	}

	/**
	 * Updates every entry with that server and output number, then, only when send is true, writes
	 * a set-output message on the owning server's command stream. The slot lookup adds 32 for
	 * server 2, as addOutputSwitches did, while the message carries the server's own number. A
	 * write failure is only logged, and the local state set above stays changed.
	 */
	public void setOutputState(int outputNr, boolean state, boolean send, int serverNr) {
		for(int i=0;i<MAX_CAMERA;i++) {
			if(outputData[i]!= null && outputData[i].nr == outputNr && outputData[i].serverNr == serverNr)
				outputData[i].setState(state);
		}
		if(send) {
			if(serverNr != 1)
				outputNr += 32;
			
			if(outputData[outputNr]!= null) {
				MessageSetOutput msg = new MessageSetOutput();
				msg.bOutput = (byte)outputData[outputNr].nr;
				if(state)
					msg.bState = 1;
				else
					msg.bState = 0;
				try {
					if(serverNr == 1)	
						cc.out.write(msg.toStream());
					else
						cc2.out.write(msg.toStream());
				} catch (IOException e) {
					System.out.println("==================== blad switch ougtput state");
					e.printStackTrace();
				}
			}
		}
		
	}


	/**
	 * nr is used directly as the slot, and nothing here adds 32 for server 2; a number outside
	 * 0..63 is ignored.
	 */
	public void addInput(int nr, String name, int server) {
		if(nr>=0 && nr<MAX_INPUTS) {
			if(!inputTab[nr].activate) count_input++;	// an input sent again is counted once
			inputTab[nr].nrInput = nr;
			inputTab[nr].name = name;
			inputTab[nr].activate = true;
			inputTab[nr].server = server;
		}
	}

	/**
	 * Out-of-range slots are ignored. Turning an input on after the first 5 seconds posts a sound
	 * notification and records the second, so SecTimer removes it about five seconds later;
	 * turning it off posts nothing.
	 */
	public void setInputState(int inputNr, boolean state) {
		if(inputNr < 0 || inputNr >= MAX_INPUTS)
			return;
		inputTab[inputNr].bState = state;
		// The text uses the slot plus one, so server 2 input 0, stored in slot 32, shows as 33.
		String mes = getText(R.string.alarm_on)+" "+(inputNr+1);
		if(state && mSekundy > 5) {
			// Set the icon, scrolling text and timestamp
			Notification notification = new Notification(R.drawable.sound, mes,
					System.currentTimeMillis());
			notification.defaults |= Notification.DEFAULT_SOUND;
			// The PendingIntent to launch our activity if the user selects this notification
			PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
					new Intent(this, CMS.class), 0);
			// Set the info for the views that show in the notification panel.
			notification.setLatestEventInfo(this, getText(R.string.alarm_on),
					mes, contentIntent);
			// Send the notification.
			mNM.notify(R.string.alarm_on, notification);
			alarmStartOnSec = mSekundy;
		}
		// Runs for alarm on and alarm off alike; each camera mapped to this input is selected in
		// index order, so with several matches the last one stays selected.
		for(int i=0;i<36;i++) {
			if(mSekundy > 5 && cameraWithInput[i] == inputNr) {
				selectCamera(i);
			}
		}
	}

	/**
	 * Not range-checked, so inputNr must lie within 0..63.
	 */
	public boolean getInputState(int inputNr) {
		boolean ret=false;
		if(inputTab[inputNr]!=null)
			ret=inputTab[inputNr].bState;
		return ret;
	}

	public int getInputCount() {
		return count_input;
	}
	public int getOutputCount() {

		return count_output;
	}

	/**
	 * Output codes pass the server's own number and serverNr to setOutputState without sending
	 * anything back; input codes shift server 2's number up by 32 to reach its slot; recording
	 * codes update camera flags.
	 */
	public void setInputOutputState(int code, int param,int serverNr) {

		switch(code) {
		case MessageNotify.SERVER_NOTIFY_OUTPUT_ON:
			setOutputState(param, true,false,serverNr);
			break;
		case MessageNotify.SERVER_NOTIFY_OUTPUT_OFF:
			setOutputState(param,false,false,serverNr);
			break;
		case MessageNotify.SERVER_NOTIFY_INPUT_ALARM_ON:
			if(serverNr == 2)
				param += 32;
			setInputState(param, true);
			break;
		case MessageNotify.SERVER_NOTIFY_INPUT_ALARM_OFF:
			if(serverNr == 2)
				param += 32;
			setInputState(param, false);
			break;
		case MessageNotify.SERVER_NOTIFY_REC_STATE:
			setCamRecStatus(param,serverNr);
			break;


		case MessageNotify.SERVER_NOTIFY_MANUAL_REC_OFF:
			setRecStatusOnCam(param, false,serverNr);
			break;

		case MessageNotify.SERVER_NOTIFY_MANUAL_REC_ON:
			setRecStatusOnCam(param, true,serverNr);
			break;
		}
	}

	private void setRecStatusOnCam(int camNr, boolean recording,int serverNr) {
		for(int k=0;k<count_camera;k++) {
			if(camera_list[k].nrCam == camNr && camera_list[k].serverNr == serverNr) {
				camera_list[k].bRec = recording;
				break;
			}
		}
	}

	/**
	 * Bit i of cameraMask is the recording flag for server camera number i: mask 5 marks cameras 0
	 * and 2 as recording and every other listed camera 1..31 of that server as not recording.
	 */
	private void setCamRecStatus(int cameraMask,int serverNr) {
		for(int i=0;i<32;i++) {
			for(int k=0;k<count_camera;k++) {
				if(camera_list[k].nrCam == i && camera_list[k].serverNr == serverNr) {
					camera_list[k].bRec = (((1 << i) & cameraMask) != 0);
					break;
				}
			}
		}
	}


	/**
	 * Applies only set bits: bit i on turns on output i, or input i (i + 32 for server 2), while
	 * clear bits leave the current state as it is. Inputs turned on here go through setInputState,
	 * so after the first 5 seconds they can notify and switch cameras.
	 */
	public void setIOState(int outputState, int inputState,int serverNr) {
		for(int i=0;i<32;i++) {
			if(((1 << i) & outputState) != 0)
				setOutputState(i, true,false,serverNr);
		}
		for(int i=0;i<32;i++) {
			if(((1 << i) & inputState) != 0) {
				if(serverNr ==2)
					setInputState(i+32, true);
				else
					setInputState(i, true);
			}
		}
	}

	/**
	 * Stops and joins each connection thread in turn, so the caller blocks until all four have
	 * ended; an interrupt while waiting is printed and the next connection is still handled. It
	 * then removes the status notification and stops the seconds timer.
	 */
	public void exit() {
		if(vc!=null) {
			vc.stopCapture();
			vc.exit();
				try {
					vc.join();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
		}
		if(cc!=null) {
			cc.exit();
				try {
					cc.join();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
		}
		
		if(vc2!=null) {
			vc2.stopCapture();
			vc2.exit();
				try {
					vc2.join();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
		}
		if(cc2!=null) {
			cc2.exit();
				try {
					cc2.join();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
		}
		mNM.cancel(R.string.local_service_started);
		mSecCounterTimer.cancel();
	}

	public void stopCapture() {
		if(vc!=null)
			vc.stopCapture();
		if(vc2!=null)
			vc2.stopCapture();
	}

	/**
	 * Resumes by selecting the current camera again, which restarts its server's stream and stops
	 * the other's.
	 */
	public void startCapture() {
		if(currentCamera >= 0)
			selectCamera(currentCamera);
	}

	/**
	 * Applied to both servers inside one try, so an IOException from server 1 skips server 2;
	 * setQuality behaves the same way.
	 */
	public void setFPS(Byte bfps) {

		try {
			if(vc!=null) 
				vc.setFPS(bfps);
			if(vc2!=null) 
				vc2.setFPS(bfps);
		} catch (NumberFormatException e) {

			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void setQuality(int iquality) {
		try {
			if(vc!=null)	
				vc.setQuality(iquality);
			if(vc2!=null)	
				vc2.setQuality(iquality);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sent to the server that owns the current camera, together with that camera's server-side
	 * number.
	 */
	public void changeVideoRect(int x_pos, int y_pos, int x_size, int y_size) {
		int kam = camera_list[currentCamera].nrCam;
		int serverNr= camera_list[currentCamera].serverNr;
		try {
			if(serverNr ==2)
				vc2.changeVideoRect(kam,x_pos, y_pos, x_size, y_size);
			else
				vc.changeVideoRect(kam,x_pos, y_pos, x_size, y_size);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The zoom calls below use the same routing and likewise need a selected camera.
	 */
	public void ZoomIn() {
		int kam = camera_list[currentCamera].nrCam;
		if(camera_list[currentCamera].serverNr == 2)
			vc2.ZoomIn(kam);
		else
			vc.ZoomIn(kam);
	}

	public void ZoomOut() {
		int kam = camera_list[currentCamera].nrCam;
		if(camera_list[currentCamera].serverNr == 2)
			vc2.ZoomOut(kam);
		else
			vc.ZoomOut(kam);
	}

	public void resetZoom() {
		int kam = camera_list[currentCamera].nrCam;
		if(camera_list[currentCamera].serverNr == 2)
			vc2.resetZoom(kam);
		else
			vc.resetZoom(kam);
	}

	public boolean moveZoomWindow(int dx, int dy) {
		int kam = camera_list[currentCamera].nrCam;
		if(camera_list[currentCamera].serverNr == 2)
			return vc2.moveZoomWindow(kam, dx, dy);
		else
			return vc.moveZoomWindow(kam, dx, dy);
	}
	public boolean relativeMoveZoomWindow(double dx, double dy) {
		int kam = camera_list[currentCamera].nrCam;
		if(camera_list[currentCamera].serverNr == 2)
			return vc2.relativeMoveZoomWindow(kam, dx, dy);
		else
			return vc.relativeMoveZoomWindow(kam, dx, dy);
	}
	public ZoomWindowInfo GetZoomWindowInfo() {
		if(camera_list[currentCamera].serverNr == 2)
			return vc2.GetZoomWindowInfo();
		else
			return vc.GetZoomWindowInfo();
	}
	/**
	 * Unlike the other zoom calls, this one checks currentCamera and returns false when none is
	 * selected.
	 */
	public boolean IsZoomActive() {
		boolean ret = false;
		if(currentCamera >= 0 && currentCamera<count_camera) {
			if(camera_list[currentCamera].serverNr == 2)
			ret = vc2.IsZoomActive();
		else
			ret = vc.IsZoomActive();
		}
		return ret;
	}

	/**
	 * Continuous move: preset goes as 0 together with the given speed.
	 */
	public void sendPTZCmd(int dir, double speed) {
		int kam = camera_list[currentCamera].nrCam;
		if(camera_list[currentCamera].serverNr == 2)
			cc2.sendPTZCmd(kam, dir, 0, speed);
		else
			cc.sendPTZCmd(kam, dir, 0, speed);
	}

	/**
	 * Preset command: the preset goes with a fixed speed of 0.5.
	 */
	public void sendPTZCmd(int dir, int preset) {
		int kam = camera_list[currentCamera].nrCam;
		if(camera_list[currentCamera].serverNr == 2)
			cc2.sendPTZCmd(kam, dir, preset, 0.5);
		else
			cc.sendPTZCmd(kam, dir, preset, 0.5);
	}

	public boolean getCameraRecState(int cur_cam, int serverNr) {
		boolean ret=false;
		for(int i=0;i<count_camera;i++) {
			if(camera_list[i].nrCam == cur_cam && camera_list[i].serverNr == serverNr) {
				ret = camera_list[i].bRec;
				break;
			}
		}
		return ret;
	}

	/**
	 * Archive playback runs only through the server-1 video connection: it enables archive mode,
	 * then queries frames from _time for the current camera. The mask has that camera's bit set,
	 * so camera 3 gives 8, and the time is converted to Windows file time. The stored direction
	 * tells SecTimer which way to keep fetching frames.
	 */
	public void playArchiveFrom(long _time, int direction,long selTime) {

		archPlayTime	=_time;
		isArchivActiv = true;
		archDirection = direction;
		
		MessageArchEnable msg = new MessageArchEnable();		            
		msg.bState = 1;	 
		if(vc!=null)
			vc.send(msg);		

		MessageArchFrameQuery msgFrameQuery = new MessageArchFrameQuery();
		int kam= camera_list[currentCamera].nrCam;
		
		long llTime = CmdConnection.JavaTimeToWinFileTime(_time);

		msgFrameQuery.bType = 1;
		msgFrameQuery.dwCmd = ++m_dwCurrCmd;
		msgFrameQuery.dwMask = (int)(1L << kam);
		msgFrameQuery.iParam = kam;
		msgFrameQuery.llTime = llTime;
		if(vc!=null)
			vc.send(msgFrameQuery);
	}

	/**
	 * Disables archive mode on server 1; clearing isArchivActiv also ends SecTimer's frame
	 * requests.
	 */
	public void stopArchive() {
		archPlayTime	=0;
		isArchivActiv = false;
		MessageArchEnable msg = new MessageArchEnable();		            
		msg.bState = 0;	 
		if(vc!=null)
			vc.send(msg);
	}

	public void archGetNext(int iCam, int nFrames, long llTime) {
		if(vc!=null)
			vc.ArchGetNext(iCam, nFrames, llTime);	
	}

	public void archGetPrev(int iCam, int nFrames, long llTime) {
		if(vc!=null)
			vc.ArchGetPrev(iCam, nFrames, llTime);
	}

	public boolean isArchivActiv() {
		return isArchivActiv;
	}

	/**
	 * One-shot tasks that run connect and connect2 on their timer's own thread.
	 */
	private class ConnectTimer extends TimerTask {

		@Override
		public void run() {
			connect();
		}

	}
	
	private class ConnectTimer2 extends TimerTask {

		@Override
		public void run() {
			connect2();
		}

	}

	/**
	 * Runs once a second on the seconds timer's thread. The alarm notification is cancelled on
	 * every tick after more than four seconds have passed since alarmStartOnSec, so an alarm
	 * posted at second 10 is removed at second 15.
	 */
	private class SecTimer extends TimerTask {

		@Override
		public void run() {
			mSekundy++;
			if ( (alarmStartOnSec + 4) <  mSekundy) {
				mNM.cancel(R.string.alarm_on);
			}
			// During archive playback each tick asks for 4 more frames in archDirection; any other
			// direction value requests nothing.
			if(isArchivActiv) {
				switch(archDirection) {
				case -1:
					archGetPrev(getCamNrForIndex(currentCamera), 4, 0);	// takes a camera number
					break;
				case 1:
					archGetNext(getCamNrForIndex(currentCamera), 4, 0);
					break;
				}	
			}
			// Each tick either consumes the alive flag and resets the counter or adds one, so
			// shutdown follows 9 consecutive ticks without appStillAlive.
			if(m_app_still_alive==false) {
				mSecToSwitchOff++;
				if(mSecToSwitchOff>8) {
					mSecCounterTimer.cancel();
					this.cancel();
					try {
						finalize();
					} catch (Throwable e) {
						e.printStackTrace();
					}					
					exit();
					stopServis();
				}
			}else {
				mSecToSwitchOff=0;
				m_app_still_alive = false;
			}

			// Same scheme for stillConnected: shutdown follows 241 consecutive silent ticks, about
			// four minutes.
			if(m_connection_still_active==false) {
				mSecToSwitchOff2++;
				if(mSecToSwitchOff2>240) {
					mSecCounterTimer.cancel();
					exit();
					stopServis();
				}
			}else {
				mSecToSwitchOff2=0;
				m_connection_still_active = false;
			}

		}

	}

	/**
	 * One call covers one SecTimer tick, so the app must keep calling it to hold off shutdown.
	 */
	public void appStillAlive() {
		m_app_still_alive=true;
	}
	/**
	 * Sum of the bytes received on all existing connections, video and command.
	 */
	public long getTransferedBytes() {
		long tb = 0;
		if(vc!=null) 
			tb += vc.receivedBytes;
		if(vc2!=null) 
			tb += vc2.receivedBytes;
		if(cc!=null) 
			tb += cc.receivedBytes;
		if(cc2!=null) 
			tb += cc2.receivedBytes;
		return tb;
	}

	public void setScreenSize(int width, int height) {
		if(vc!=null) {
			vc.setWidth(width);
			vc.setHeight(height);
		}
		if(vc2!=null) {
			vc2.setWidth(width );
			vc2.setHeight(height);
		}
	}

	/**
	 * Removes the status notification, stops the seconds timer and asks Android to stop the
	 * service, which leads to onDestroy.
	 */
	public void stopServis() {
		mNM.cancel(R.string.local_service_started);
		mSecCounterTimer.cancel();
		stopSelf();
	}

	public void stillConnected() {
		m_connection_still_active=true;		
	}
	
	public void setArchDir(int direction) {
		archDirection = direction;
	}
	
	/**
	 * camera is a list index 0..35 and input an input slot; whenever that input changes state
	 * after the first 5 seconds, setInputState selects this camera.
	 */
	public void setCameraWithInput(int camera, int input) {
		cameraWithInput[camera] = input;
	}
	
	/**
	 * Each character gives the input for the camera at that index as its code minus '#': '#' gives
	 * 0 and '$' gives 1, and anything outside -1..32 becomes -1. Only the first 32 characters are
	 * read, so indexes 32..35 stay -1.
	 */
	private void setInputStr(String inputStr) {
		byte[] tab=inputStr.getBytes();
		int count=tab.length;
		if(count>32)
			count=32;
		for(int i=0;i<count;i++) {
			cameraWithInput[i] = tab[i] - '#';
			if(cameraWithInput[i]< -1 || cameraWithInput[i] > 32)
				cameraWithInput[i]=-1;
		}
	}
	/**
	 * Reverses setInputStr for the first 32 cameras: -1 becomes '"' and 0 becomes '#'.
	 */
	public String getInputStr2() {
		char tab[]=new char[32];
		for(int i=0;i<32;i++) {
			tab[i] = (char) (cameraWithInput[i]+'#');
		}
		return String.valueOf(tab);
	}


}

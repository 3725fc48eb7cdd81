/*
 * Holds one server's connection for the CMS client and the per-server tables of cameras, inputs
 * and outputs. As a thread, run calls connect, which builds the tables, opens the video and
 * command connections, starts both with this object and sends the stored device size, then idles
 * until setRun(false) closes them. The tables are filled through addCamera, addInput,
 * addOutputSwitches and the state setters, and frames pass through addFrame and addFrame2 to
 * CMS.pCMS. Cameras are kept in arrival order, and camera_listIndexForServerNr maps a server
 * camera number to its list position. Most view-facing methods take a list index and turn it into
 * the camera number before calling the video or command connection.
 */
package com.belnotro.cms;

import android.util.Log;

import java.io.IOException;
import java.util.BitSet;

public class ServerConnection extends Thread {

	/**
	 * Bounds both camera numbers and the camera list, so a camera number can index
	 * camera_listIndexForServerNr directly.
	 */
	public static final int MAX_CAMERA = 1024;
	/**
	 * Bounds input and output numbers; it also matches the 32 bits of the int masks read by
	 * setIOState, setRecState and setServerState.
	 */
	public static final int MAX_INPUTS = 32;
	public ServerAddress3 m_serverAdr;
	/**
	 * Static, so it is one flag shared by every ServerConnection: setRun on any instance ends the
	 * idle loop in run for all of them.
	 */
	private static volatile boolean mRun = false;
	private VideoConnection vc = null;
    private CmdConnection cc = null;
    private VideoStreamSocket vcs = null;
	private int count_camera = 0;
	private int count_input = 0;
	private int count_output = 0;
	private CameraInfo[] camera_list;
	private OutputData[] outputData;
	private InputData inputTab[];
  /**
   * Built by getInputsName: position in its returned name array to slot in inputTab. It stays null
   * until that method runs.
   */
  private int inputTabMap[];
  /**
   * Built by getOutputsName, like inputTabMap, for outputData slots.
   */
  private int outputTabMap[];
  public boolean state_killed=false;
  /**
   * Set by setRect and sent to the video connection by connect through setDeviceRect, so setRect
   * must run before connect to take effect.
   */
  private int mWidth, mHeigth;

  private int serverNr;
  /**
   * Camera number to camera_list index. Numbers never added keep the default 0, so every lookup
   * must check that the camera found carries the same nrCam.
   */
  private int[] camera_listIndexForServerNr;

  /**
   * Input number to camera number, -1 meaning no camera; sized MAX_INPUTS+4 and reset to all -1 on
   * each connect.
   */
  private int[] cameraWithInput;
  
  
  public ServerConnection(int serverNr){
    this.serverNr = serverNr;
    camera_listIndexForServerNr = new int[MAX_CAMERA];
  }
  
  
  /**
   * Passing false closes and drops the video, command and stream connections; the idle loop in run
   * then ends within about a second.
   */
  public void setRun(boolean state){
    mRun = state;
    
    //if stop running, close connections
    if(state == false){
       if(vc != null){
          vc.exit();
       }
        
        if(cc != null){
          cc.exit();
        }
        
        if(vcs != null){
          vcs.exit();
        }
        
        vc = null;
        cc = null;
        vcs = null;
      }
  }

  void setServerAddress(ServerAddress3 sa){
    m_serverAdr = sa;
  }

  /**
   * connect runs on this thread, so a slow connection attempt blocks only this thread; the sleep
   * loop only keeps the thread alive while mRun is set.
   */
  public void run(){
    mRun = true;
    connect();

    while(mRun){
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

  }  

  
  /**
   * Recreates every table, so anything stored before this call is lost. The connection attempt
   * below runs before the waiting dialog is dismissed, and setInputStr needs cameraWithInput to
   * exist first.
   */
  public void connect(){
    cameraWithInput = new int[MAX_INPUTS+4];
    for(int i = 0 ; i < MAX_INPUTS+4 ; i++){
      cameraWithInput[i] = -1;
    }

    camera_list = new CameraInfo[MAX_CAMERA];
    outputData = new OutputData[MAX_INPUTS];
    inputTab = new InputData[MAX_INPUTS];
    for(int i = 0 ; i < MAX_INPUTS ; i++){
      inputTab[i] = new InputData();
    }
    
        // If either connect throws, both are closed and dropped and neither is started; the steps
        // after this still run.
        try {
            vc = VideoConnection.connect(m_serverAdr, serverNr);
            cc = CmdConnection.connect(m_serverAdr, serverNr);
        } catch (Exception e) {
            System.out.println("==================== blad w connect : " + e.getMessage());
            if (vc != null) vc.close();
            vc = null;
            cc = null;
        }

        if (vc != null && cc != null) {
            vc.start(this);
            cc.start(this);
            System.out.println("==================== CMS Service vc.start() ");
        }


     CMS.pCMS.stopWaitingDialog();
     setInputStr(m_serverAdr.inputStr);
     setDeviceRect(mWidth, mHeigth);
      
  }
  
  /**
   * Replaces an existing camera with the same number in its old slot, returning that index without
   * notifying CMS. Otherwise it appends, maps the number and notifies. E.g. adding 5, then 7,
   * gives indices 0 and 1. Adding 5 again rewrites slot 0 and returns 0. Adding 9, whose map entry
   * is still 0, finds nrCam 5 there and is appended at 2. Returns -1 for an out-of-range number or
   * a full list.
   */
  public int addCamera(CameraInfo camera){
    if(camera.nrCam < 0 || camera.nrCam >= MAX_CAMERA){
      return -1;
    }
    if(count_camera > 0){
      int listIndex = camera_listIndexForServerNr[camera.nrCam];
      CameraInfo ci = camera_list[listIndex];
      if(ci != null){
        if(ci.nrCam == camera.nrCam){
          camera_list[listIndex] = camera;
          return listIndex;
        }
      }
      
    }

    if(count_camera >= MAX_CAMERA){
      return -1;
    }
   
    camera_list[count_camera] = camera;
    camera_listIndexForServerNr[camera_list[count_camera].nrCam] = count_camera;
    
    count_camera++;
    System.out.println("==================== dodanie kamery " + camera.name);

  CMS.pCMS.onAddCamera(m_serverAdr.address);

    return count_camera-1;
  }
  
  /**
   * iOutput is used directly as an outputData slot, so it must lie in 0..MAX_INPUTS-1; an empty
   * slot reads as off.
   */
  public boolean getOutputState(int iOutput){
    OutputData output = outputData[iOutput];
    if(output != null){
      return output.state;
    }
    return false;
  }
  
  /**
   * The local state is updated even when send is false; only with send set is the change written
   * to the command stream. The serverNr parameter, not the field, selects the output.
   */
  public void setOutputState(int nrOutput, boolean state, boolean send, int serverNr){
    
    //find output for update
    int index = -1; 
    // addOutputSwitches stores each output in the slot of its own number, so for a known output
    // this search stops at slot nrOutput.
    for(int i = 0 ; i < MAX_INPUTS ; i++){
      if(outputData[i] != null && outputData[i].nr == nrOutput && outputData[i].serverNr == serverNr){
        index = i;
        outputData[i].setState(state);
        break;
      }
    }
    
    if(send && index != -1 && outputData[index] != null){
      
      MessageSetOutput message = new MessageSetOutput();
      // The output number is sent as a single byte and the state as 1 or 0.
      message.bOutput = (byte)outputData[index].nr;
      if(state){
        message.bState = 1;
      }
      else{
        message.bState = 0;
      }
      
      try {
        if(cc != null && cc.out != null) cc.out.write(message.toStream());
    } catch (IOException e) {
        System.out.println("==================== blad switch ougtput state");
        e.printStackTrace();
    }
      
    }


  }
  
  public void addInput(int nr, String name, int serverNr){
    if(nr >= 0 && nr < MAX_INPUTS){
      if(!inputTab[nr].activate) count_input++;  // an input sent again is counted once
      inputTab[nr].nrInput = nr;
      inputTab[nr].name = name;
      inputTab[nr].activate = true;
        inputTab[nr].server = serverNr;
    }
  }
  
  /**
   * Range and null checked, unlike getInputState, which indexes inputTab directly.
   */
  public void setInputState(int iInd, boolean state){
    if(iInd < 0 || iInd >= MAX_INPUTS || inputTab[iInd] == null){
      return;
    }
    inputTab[iInd].bState = state;
  }
  
  public boolean getInputState(int iInd){
    InputData input = inputTab[iInd];
    if(input != null){
      return input.bState;
    }
    return false;
  }
  
  public int getInputCount(){
    return count_input;
  }
  
  /**
   * One entry per inputTab slot, so the array index is the input number. A slot whose name is null
   * reads "Unavailable", an empty name becomes a numbered label, e.g. nrInput 2 on server 1 gives
   * "Input 3(1)", and otherwise the label is the name followed by "(" + server + ")".
   */
  public String[] getAllInputsName(){
    
    String names[] = new String[MAX_INPUTS];
    for(int i = 0 ; i < MAX_INPUTS; i++){
      if(inputTab[i] != null){

              if(inputTab[i].name != null) {

                  if (inputTab[i].name.equals("")) {
                      names[i] = "Input " + (inputTab[i].nrInput + 1) + "(" + inputTab[i].server + ")";
                  } else names[i] = inputTab[i].name + "(" + inputTab[i].server + ")";

              }else names[i] = "Unavailable";
      }
    }
    
    
    return names;
  }
  
  /**
   * Precondition: getInputsName has run, since inputTabMap is null before that. An index past the
   * map returns 0.
   */
  public int getInputsIndexinInputTab(int idx){
    if(idx < inputTabMap.length )
      return inputTabMap[idx];
    return 0;
    
  }
  
  /**
   * Builds a compacted list of count_input labels and fills inputTabMap so a list position can be
   * turned back into an inputTab slot. Each skipped slot raises the loop bound by one, so the scan
   * goes on until count_input named slots are found. E.g. count_input 2 with inputs 0 and 3: slot
   * 0 goes to position 0, slots 1 and 2 raise the bound to 4, and slot 3 goes to position 1, so
   * the map is [0, 3].
   */
  public String[] getInputsName(){
    
    int count = count_input;
    String names[] = new String[count];
    inputTabMap = new int[count];
    int shift = 0;
    for(int i = 0 ; i < count ; i++){
      
      if(inputTab[i] != null && inputTab[i].name != null){
        
        if(inputTab[i].name.equals("")){
          names[shift ] = "Input " + (inputTab[i].nrInput+1)+"("+inputTab[i].server+")";
        }
        else{
          names[shift ] = inputTab[i].name + "("+inputTab[i].server+")";
        }
        
        inputTabMap[shift] = i;
        shift++;
      }
      else{
        count++;
      }
    }
    
    
    return names;
  }
  
  public int getOutputCount(){
    return count_output;
  }
  
  public int getOutputIndexinOutputTab(int idx){
    if(idx < outputTabMap.length )
      return outputTabMap[idx];
    return 0;
    
  }
  
  /**
   * Same compaction as getInputsName, over outputData and into outputTabMap, with "Output n"
   * labels for empty names.
   */
  public String[] getOutputsName(){
    
    int count = count_output;
    String names[] = new String[count];
    outputTabMap = new int[count];
    int shift = 0;
    for(int i = 0 ; i < count ; i++){
      if(outputData[i] != null && outputData[i].name != null){
        
        if(outputData[i].name.equals("")){
          names[shift ] = "Output " + (outputData[i].nr+1) +"("+outputData[i].serverNr+")";
        }
        else{
          names[shift ] = outputData[i].name + "("+outputData[i].serverNr+")";
        }
        
        outputTabMap[shift] = i;
        shift++;
      }
      else{
        count++;
      }
    }
    
    
    return names;
  }
  
  /**
   * Numbers outside 0..MAX_INPUTS-1 are dropped. The new entry replaces any old one completely,
   * including name and server.
   */
  public void addOutputSwitches(String value, boolean state, int nr, int serverNr){
    if(nr < 0 || nr >= MAX_INPUTS){
      return;
    }
    OutputData newOutput = new OutputData();
    newOutput.setName(value);
    newOutput.setState(state);
    newOutput.setNr(nr);
    newOutput.serverNr = serverNr;
    // Stored in the slot of its own number, so a later call with the same number replaces it and
    // is not counted again.
    if(outputData[nr] == null) count_output++;
    outputData[nr] = newOutput;
  }

  /**
   * Bit n of outputState or inputState switches output or input n on; clear bits change nothing, so
   * this only ever sets states.
   */
  public void setIOState(int outputState, int inputState, int serverNr){
    int iI = 0;
    for(int iO = 0 ; iO < MAX_INPUTS ; iO++){
      if( 0 != ( outputState & (1<<iO)) ){
        setOutputState(iO, true, false, serverNr);
      }
    }
    
    for(iI = 0 ; iI < MAX_INPUTS ; iI ++){
      if( 0 != ( inputState & (1<<iI)) ){
        setInputState(iI, true);
      }
    }

  }

  /**
   * 10 and 11 switch an output on and off, 12 and 13 an input, and 20 and 21 clear and set
   * recording on a camera number. The input commands ignore serverNr, and any other cmd does
   * nothing.
   */
  public void setInputOutputState(int cmd, int nr, int serverNr){
      switch(cmd){
          case 10:setOutputState(nr, true, false, serverNr); break;
          case 11:setOutputState(nr, false, false, serverNr); break;
          case 12:setInputState(nr, true); break;
          case 13:setInputState(nr, false); break;
            // rec

          case 20:
              setRecStatusOnCam(nr, false, serverNr);
              break;
          case 21:
              setRecStatusOnCam(nr, true, serverNr);
              break;
      }
  }

    private void setRecStatusOnCam(int nrCam, Boolean recording, int serverNr) {
        if (nrCam < 0 || nrCam >= MAX_CAMERA) {
            return;
        }
        // nr is a camera number, turned into a list index through the map.
        int listIndex = camera_listIndexForServerNr[nrCam];
        CameraInfo ci = camera_list[listIndex];
        if (ci == null) {
            return;
        }
        ci.bRec = recording;
        camera_list[listIndex] = ci;

    }


    /**
     * Each byte minus 35 is the camera number for the input at that position, e.g. '#' gives 0 and
     * '$' gives 1. Any result outside -1..32 is stored as -1. Only the first MAX_INPUTS bytes are
     * read, and later slots keep the -1 set by connect.
     */
    private void setInputStr(String str){
    if (str==null)
        return;
    byte[] inputBytes = str.getBytes();
    int length = inputBytes.length;
    if (length>MAX_INPUTS)
        length = MAX_INPUTS;
    for (int i= 0; i< length; i++){
      cameraWithInput[i] = (inputBytes[i]-35);
        if (cameraWithInput[i]< -1 || cameraWithInput[i]> 32 ) { //if some element of array is not camera, it is -1
            cameraWithInput[i]=-1;
        }


    }
    
  }
  
  /**
   * Bit i is camera number i: a set bit marks that camera recording, a clear bit not recording.
   * Cameras numbered 32 or above are never touched.
   */
  public void setRecState(int recState){
    for(int i=0 ; i < MAX_INPUTS; i++){
      if( 0 != ( recState & (1<<i)) ){
        int listIndex = camera_listIndexForServerNr[i];
        CameraInfo ci = camera_list[listIndex];
        if(ci != null && ci.nrCam == i){  // an unmapped number also points at slot 0
          ci.bRec = true;
          camera_list[listIndex] = ci;
        }
      }
      else{
        int listIndex = camera_listIndexForServerNr[i];
        CameraInfo ci = camera_list[listIndex];
        if(ci != null){
          if(ci.nrCam == i){
            ci.bRec = false;
            camera_list[listIndex] = ci;
          }
        }
      }
    }
  }
    /**
     * index is a list index, not a camera number; an empty slot reads as not recording.
     */
    public boolean getRecState(int index) {

        CameraInfo ci = camera_list[index];
        if (ci != null) {
            return ci.bRec;
        }

        return false;
    }
  
  /**
   * Only cameras whose bit is set notify the view through setMoveOnCamera; cleared bits update the
   * flag alone. As in setRecState, a number with no camera of its own changes nothing.
   */
  public void setServerState(int state){
    for(int i=0 ; i < MAX_INPUTS; i++){  // a 32-bit mask, as in setRecState
      if((state & (1<<i)) != 0){
        int listIndex = camera_listIndexForServerNr[i];
        CameraInfo ci = camera_list[listIndex];
        if(ci != null && ci.nrCam == i){
          ci.isMove = true;
          camera_list[listIndex] = ci;
          CMS.pCMS.getCMSView().setMoveOnCamera(serverNr, ci.nrCam);
        }
      }
      else{
        int listIndex = camera_listIndexForServerNr[i];
        CameraInfo ci = camera_list[listIndex];
        if(ci != null && ci.nrCam == i){
          ci.isMove = false;
          camera_list[listIndex] = ci;
        }
      }
    }
  }
  

  
  
  
  /**
   * The camera number is range-checked and mapped to a list index before the frame goes to
   * CMS.pCMS.addFrame. Frames are passed on only while this server's address is on CMS's list. A
   * camera not yet added maps to index 0.
   */
  public void addFrame(MessageFrame frame, int offset){
    
    boolean onList = CMS.pCMS.isMyIpOnList(m_serverAdr.address);
    if(frame.bCam < 0 || frame.bCam >= MAX_CAMERA){
      Log.w("com.belnotro.cms Frame camera out of range", "frame camera number " + frame.bCam);
      return;
    }
    int listIndex = camera_listIndexForServerNr[frame.bCam];
    if(onList){
    
		CMS.pCMS.addFrame(frame.img, offset, listIndex, frame.llTime, frame.bType, frame.iSize, m_serverAdr.address);

    }
    else{
      Log.w("com.belnotro.cms Frame not on the list", "wwwwwwwwwwwwwwwwwwwwwwwwwwww frame from closed connection exception 21");
    }

  }
  
  /**
   * Same path as addFrame, with the stream number as the camera number, llPos as the time, the
   * image length as the size and a fixed type of 33.
   */
  public void addFrame2(MessageFrame2 frame, int offset){
	  	
	  	boolean onList = CMS.pCMS.isMyIpOnList(m_serverAdr.address);
	  	if(frame.nStream < 0 || frame.nStream >= MAX_CAMERA){
	  		Log.w("com.belnotro.cms Frame camera out of range", "frame stream number " + frame.nStream);
	  		return;
	  	}
	  	int listIndex = camera_listIndexForServerNr[frame.nStream];
	  	if(onList){
	  
			CMS.pCMS.addFrame(frame.img, offset, listIndex, frame.llPos, (short)33, frame.img.length, m_serverAdr.address);
			
	  	}
	  	else{
	        Log.w("com.belnotro.cms Frame not on the list", "wwwwwwwwwwwwwwwwwwwwwwwwwwww frame from closed connection exception 22");
		  }
	 
	    
	  }
  
  public int getCameraCount(){
    return count_camera;
  }
  
  /**
   * Names follow list order, i.e. the order in which cameras were first added.
   */
  public String[] getCamerasName(){
    
    String names[] = new String[count_camera];
    for(int i = 0 ; i < count_camera ; i++){
      names[i] = camera_list[i].name;
    }
    
    return names;
  }
  
  /**
   * iCamera is a list index; anything thrown while switching is logged and not passed on.
   */
  public void selectCamera(int iCamera){
  	try{
	  if(vc != null && iCamera >= 0 && iCamera < count_camera){
	      int iCam = camera_list[iCamera].nrCam;
	      vc.changeCamera(iCam);
	    }
  	}catch(Throwable e1){
        Log.w("com.belnotro.cms Exception e121 selectCamera ", e1.toString());
        e1.printStackTrace();
  	}
  }

    /**
     * Takes a camera number and returns its list index, or -1 if absent. Video on the other
     * cameras is disabled before the switch. If vc is null, the exception thrown is caught here
     * and -1 is returned.
     */
    public int selectCameraServerNr(int iCam) {
    	try{
            if(camera_list == null) return -1;
            
            for(int x=0; x < count_camera ; x++)
            {
            	CameraInfo ci = camera_list[x];
            	
            	if(ci!= null && ci.nrCam == iCam){
            	  
            	  vc.disableVideoOnCameras();
                  vc.changeCamera(iCam);
                  
                  return x;
            	}
            }
            return -1;
    	}catch(Throwable e1){
            Log.w("com.belnotro.cms Exception e1 dfgd ", e1.toString());
            e1.printStackTrace();
            return -1;
    	}
    }

    public void selectMultiCamera(BitSet cameraIndices) {
        // select multiple cameras
        BitSet cameraNumbers = new BitSet();
	
        if(vc != null) {
			// Bits in cameraIndices are list indices; cameraNumbers holds the matching camera numbers.
			for (int x = 0; x < cameraIndices.length(); x++) {
				if (cameraIndices.get(x)) {
					CameraInfo ci = camera_list[x];
					if (ci != null) {
						cameraNumbers.set(ci.nrCam);
					}
				}
			}

			vc.selectMultiCamera(cameraNumbers);
	    }

    }


  
  /**
   * Indexed by list position; positions past count_camera return null, since those slots are
   * empty.
   */
  public CameraInfo getCamera(int index){
    if(index >= camera_list.length) return null;
    return camera_list[index];
  }
  
  /**
   * Linear search by camera number over the filled part of the list; null if absent.
   */
  public CameraInfo getCameraId(int camNr){
    int foundIndex = -1;
    for(int i = 0 ; i < count_camera; i ++){
      if(camera_list[i].nrCam == camNr){
        foundIndex = i;
        break;
      }
    }
    
    if(foundIndex == -1) return null;
    
    return camera_list[foundIndex];
  }
  
  /**
   * Sum of the bytes counted by the video and command connections; a missing connection adds
   * nothing.
   */
  public long getTransferedBytes(){
      long total = 0;
      
      if(vc != null){
          total += vc.receivedBytes;
      }
      
      if(cc != null){
          total += cc.receivedBytes;
      }
      return total;
  }
  
  public void setClearTransferedBytes(){
      if(vc != null){
          vc.receivedBytes = 0;
      }
      
      if(cc != null){
          cc.receivedBytes = 0;
      }
  }
    

  

  
  /**
   * The double overload sends val in the fourth argument with 0 in the third, and the int overload
   * does the reverse, so the argument type picks the slot on the wire.
   */
  public void sendPTZCmd(int cameraIndex, int Cmd, double val)
  {
    if(cameraIndex >= 0 && cameraIndex < count_camera)
    {
      int iCam = camera_list[cameraIndex].nrCam;
      cc.sendPTZCmd(iCam, Cmd, 0, val);
    }
  }
  
  public void sendPTZCmd(int cameraIndex, int Cmd, int val){
      if(cameraIndex >= 0 && cameraIndex < count_camera){
          int iCam = camera_list[cameraIndex].nrCam;
          cc.sendPTZCmd(iCam, Cmd, val, 0);
      }
  }
  
  public void stopCamera(){
    if(vc != null){
      vc.stopCapture();
    }
  }

    public void setFPS(final byte fps) {
        try {
            if (vc != null) vc.setFPS(fps);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setQuality(final int quality) {

        try {
            if (vc != null) vc.setQuality(quality);

        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * camIndex is a list index; an out-of-range index is ignored and failures are only printed.
     */
    public void changeVideoRect(final int camIndex, final int x1, final int y1, final int w1, final int h1) {
        if(camIndex >= 0 && camIndex < count_camera) {	
	        int iCam = camera_list[camIndex].nrCam;
	        try {
	            if (vc != null) vc.changeVideoRect(iCam, x1, y1, w1, h1);

	        }catch(IOException e){
	        	e.printStackTrace();
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
        }
    }

/**
 * Forwards the size to the video connection if one exists; connect calls this with the values
 * stored by setRect.
 */
public void setDeviceRect(int width, int height){
    if(vc != null)
        vc.setDeviceRect(width,height);
    
}  

/**
 * Widths above 500 are scaled to a width of 100 keeping the ratio by integer division, e.g.
 * 1920x1080 becomes 100x56 (1080*100/1920 = 56.25). Nothing is sent here.
 */
public void setRect(int width, int height){
    mWidth = width;
    mHeigth = height;
    if(width > 500){
    	mHeigth = height * 100 / width;
    	mWidth = 100;
    }
}

/**
 * The zoom methods below all take a list index, turn it into a camera number, and do nothing, or
 * return false, if it is out of range or there is no video connection.
 */
public void ZoomIn(int index){
	if(index >= 0 && index < count_camera)
    {
    	int iCam = camera_list[index].nrCam;
    	if(vc != null) vc.ZoomIn(iCam);
    }
}

public boolean IsZoomActive(){
	if(vc != null) return vc.IsZoomActive();
	return false;
}

public void resetZoom(int index){
	if(index >= 0 && index < count_camera)
    {
    	int iCam = camera_list[index].nrCam;
    	if(vc != null) vc.resetZoom(iCam);
    }
}

public void ZoomOut(int index){
	if(index >= 0 && index < count_camera)
    {
    	int iCam = camera_list[index].nrCam;
    	if(vc != null) vc.ZoomOut(iCam);
    }
}
public ZoomWindowInfo GetZoomWindowInfo(){
	if(vc != null){
		return vc.GetZoomWindowInfo();
	}
    
    return null;
}

public boolean moveZoomWindow(int index, int x, int y){
	if(index >= 0 && index < count_camera)
    {
    	int iCam = camera_list[index].nrCam;
    	if(vc != null) return vc.moveZoomWindow(iCam, x, y);
    }
	
	return false;
}

public boolean relativeMoveZoomWindow(int index, double x, double y){
	if(index >= 0 && index < count_camera)
    {
    	int iCam = camera_list[index].nrCam;
    	if(vc != null) return vc.relativeMoveZoomWindow(iCam, x, y);
    }
	
	return false;
}

    /**
     * indexFirst is a list index. With a video connection, all live cameras are stopped, the
     * archive is activated at llTime and that camera is sought to it. Reading then starts unless
     * type is -1. Exceptions are only printed.
     */
    public void playArchiveFrom(long llTime, int activateArch, long llEndTime, int type, int indexFirst) {
        if (camera_list == null) return;
        if (indexFirst >= camera_list.length) return;
        try {
            CameraInfo ci = camera_list[indexFirst];
            if (ci != null) {
                int iCam = ci.nrCam;
                if (vc != null) {
                    CMS.pCMS.stopAllCamera();
                    vc.activateArchive(llTime);
                    vc.ArchSetSeekPos(iCam, llTime);
                }

                if (type != -1) vc.readArch();
            }
        } catch (Exception e12) {
            e12.printStackTrace();
        }
    }

    /**
     * A bookmark time of 0 starts nothing. Any other time is converted through
     * CmdConnection.WinFileTimeToJavaTime before playback starts there.
     */
    public void playArchiveFromBookmark(int bookmarkNr, int type, int indexFirst){
        if(vc != null){
           long time = vc.getBookmarkTime(bookmarkNr);
           if(time != 0){
               time = CmdConnection.WinFileTimeToJavaTime(time);

                playArchiveFrom(time, 1, 0, type, indexFirst);
            }
        }
    }

    public void stopArchive() {
        if (vc != null)
            vc.stopArchive();
    }

    public void setArchivDirection(int dir) {
        if (vc != null)
            vc.setArchivDirection(dir);
    }

    /**
     * Ignored before connect, while the table is null, and for inputs outside 0..MAX_INPUTS+3.
     */
    public void setCameraWithInput(int inputNr, int nr){
        if (cameraWithInput == null || inputNr < 0 || inputNr >= cameraWithInput.length) {
            return;
        }
        cameraWithInput[inputNr] = nr;
    }
    
    /**
     * Searches the whole list for the camera number and asks the view for the aspect of that list
     * index. Returns 0 if no camera matches, or if slot 0 is empty, which is the case while no
     * camera has been added.
     */
    public int getAspectForCamera(int camNr){

        if(camera_list[0] != null){
            int size = camera_list.length;
            if(size> 0){
                for(int i= 0; i< size; i++){
                    if(camera_list[i] != null && camera_list[i].nrCam==camNr){
                        return CMS.pCMS.getCMSView().getAspectForCamera(serverNr, i);
                    }
                }
            }
        }
        return 0;
    }

    /**
     * null when there is no video connection.
     */
    public String[] getBookmarkNames() {


        if (vc != null) {
            return vc.getBookmarkNames();
        }
        return null;
    }


    public void addBookmark(long llBookmarkTime, String name) {
    }

    public void setBookmark(long llBookmarkTime) {
    }


    public void showBookmark(boolean show) {
        CMS.pCMS.getCMSView().showBookmark(show);
    }

    /**
     * setRun(false) sets this to null.
     */
    public VideoStreamSocket GetVideoStreamSocket() {
        return vcs;
    }
}

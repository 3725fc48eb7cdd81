/*
 * Holds one TCP video session with a server. connect() opens the socket and allocates bookmark
 * storage. start(ServerConnection) stores the sink and launches the thread, whose run() sends a
 * login and then loops: it reads 8-byte headers and their bodies and dispatches them in
 * executeAction. Login replies trigger initConnection or initConnectionEx, which request
 * configuration and start video. Frames, cameras, inputs, outputs and bookmarks are handed to the
 * ServerConnection. Public methods called from other threads write control messages onto the same
 * output stream: camera choice, video size, zoom window, and archive seek and playback. Zoom state
 * lives in a 0..10000 normalized space shared by all the zoom methods.
 */
package com.belnotro.cms;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.BitSet;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

public class VideoConnection extends Thread{

	/** obiekt polaczenia  */
    public OutputStream out = null;
/**o bieraj¹cy dane */
	public InputStream in = null;
/** gniazdo */
	public  Socket sc = null;
/**adres serwera */
	private ServerAddress3 serverAddress = null;
/**wartosc zakonczenia */
	private boolean exit = false;
/** Domyslny numer kamery */
	private int defaultCamNr = -1;
/** Wartosc w ramce ostatniego polecenia */
	private int m_dwCurrCmd = 0;
/** Wartosc w ramce polecenia zwróconego przez serwer */
	private int m_dwReceiveCmd = 0;
/** szerekso obrazu */
	private int vWidth;
/** wysokosc  obrazu */
	private int vHeight;


	/**
	 * dx_zoom and dy_zoom are the width and height of the visible source window, and x_zoom and
	 * y_zoom are its origin, all in NORMALIZED_VIDEO_SIZE units. Origin 0 with size 10000 means no
	 * zoom.
	 */
	private int dx_zoom=10000;
	private int dy_zoom=10000;
	private int x_zoom; // segment pozycji
	private int y_zoom; // segment pozycji

    private boolean isServiceClient = false;

    public Timer startServerTimer;
    private ServerConnection pSvrConnection;

    /**
     * Full extent of a source rectangle on each axis; 10000 covers the whole frame.
     */
    private static final int NORMALIZED_VIDEO_SIZE = 10000;
    public Timer mTimerForArchive;
    private int currentArchiveCamera;
    private int archDirection; //1 do przodu , -1 do ty³u


	private int m_serverNr;

    /**
     * Sum of body lengths read so far; the 8 header bytes are not counted.
     */
    public long receivedBytes = 0;

	/**
	 * Number of filled entries in bookmarkTable, which is also the next free slot.
	 */
	public int bookmarkIndex=0;
	public static int bookmarkTableSize=250; // markery, dat godzin
	public long bookmarkTable[]; // markery, dat godzin
	/**
	 * Parallel to bookmarkTable: the name at index i belongs to the time at index i.
	 */
	public String bookmarkName[]; // nazwy markerow
/**
 * Last value passed to setQuality, defaulting to 100. It scales the size that changeVideoSize
 * requests.
 */
public int QUALITY=100;
	private int m_protocol;
	/**
	 * Stays 0 until a MessageAuth reply arrives, so calls made before that take the branches for
	 * subprotocols below 0x33.
	 */
	private int m_subprotocol;

	private class startServerTask extends TimerTask {

		@Override
		public void run() {
		}
	};

	/**
	 * Scheduled every second by readArch or setArchiveCamera. While archive mode is active, each
	 * tick asks for 5 more frames in archDirection, but only if fewer than 3 commands are
	 * unanswered.
	 */
	private class ArchiveFrameTimer extends TimerTask {
		@Override
		public void run() {
			if (CMS.pCMS.isArchivActiv()){
				// Example: m_dwCurrCmd 12 with m_dwReceiveCmd 10 gives 13 > 12, so a request goes
				// out. With m_dwReceiveCmd 9, 12 > 12 fails and the tick is skipped.
				if ((m_dwReceiveCmd + 3) > m_dwCurrCmd) {
					// Any direction other than -1 or 1 sends nothing.
					switch (archDirection){
						case -1:
							ArchGetPrev(currentArchiveCamera,5,0);
							break;
						case 1:
							ArchGetNext(currentArchiveCamera,5, 0);
					}
				}
			}
		}
	}

	/**
	 * Blocks up to 5000 ms for the TCP connect and throws IOException on failure or timeout. The
	 * thread is not started here, so start(ServerConnection) must follow.
	 */
	static public VideoConnection connect(ServerAddress3 server, int serverNr) throws IOException, InterruptedException {
			VideoConnection svc = new VideoConnection();
			svc.setName("VideoConnection" + server);
			svc.serverAddress = server;
			svc.m_serverNr = serverNr;

			svc.sc = new Socket();
			String strServerAddress = server.address;
			InetSocketAddress sockAddress = new InetSocketAddress(strServerAddress, server.port);
			svc.sc.connect(sockAddress,5000); // blokuje proces - czeka
			svc.in = svc.sc.getInputStream();
			svc.out = svc.sc.getOutputStream();

			svc.bookmarkTable = new long[bookmarkTableSize];
			svc.bookmarkName = new String[bookmarkTableSize];
			svc.bookmarkIndex = 0; // aktyualna pozycja w tabeli

			if (svc.sc == null) {
				return null;
			}
				return svc;
    }



/**
 * Only sets the flag. The read loop checks it between reads, then leaves and calls close().
 */
public void exit() {
	exit = true;
}

/**
 * Returns false without writing once the stream is closed. On a write error it closes the whole
 * connection and returns false, so one failed control message ends the session.
 */
public boolean send(Message msg) {
	OutputStream out = this.out;	// close() on the reader thread nulls the field
	if (out == null) {
		return false;
	}
	try {
		out.write(msg.toStream());
	} catch (IOException e) {
		e.printStackTrace();
		System.out.println("==================== blad wysylanie Video Connection");
		close();
		return false;
	}
	return true;
}
/**
 * Each stream and the socket are set to null after closing, so a second call skips them. It also
 * cancels both timers. An IOException from one close skips the steps after it.
 */
public void close() {
	System.out.println("==================== zamykanie video connection");
	try {
		if (out != null) {
			out.close();
			out = null;
		}
		if (in != null) {
			in.close();
			in = null;
		}
		if (sc != null) {
			sc.close();
			sc = null;
		}
		if (startServerTimer !=null){
			startServerTimer.cancel();
		}
		if (mTimerForArchive !=null){
			mTimerForArchive.cancel();
		}
		isServiceClient = false;
    } catch (IOException err) {
	System.out.println("==================== blad na zamykaniu video connection");
		System.err.println(err.getMessage());
    }
}

/**
 * Sends the login first, then polls for data, reads an 8-byte header and the body of its declared
 * length, and dispatches them. Every exit from the loop, normal or by exception, ends in close().
 */
public void run() {
	System.out.println("==================== Start threda VideoConnection");
	Header header = new Header();
	try {
		MessageLogin msgLogin = new MessageLogin();
		// Credentials are copied into MessageLogin only for logins that start with @ and are
		// exactly 29 characters long; otherwise the message's own defaults are sent.
		if (serverAddress.login.startsWith("@") && serverAddress.login.length() == 29) {
			msgLogin.szLogin = serverAddress.login;
			msgLogin.szPassword = serverAddress.password;
		}
		msgLogin.bFlags = 0x4D;
		// Sets the codec that setCodec and initConnectionEx later request for each camera.
		CMS.pCMS.setCurrentConCodec(2);
		if (out == null){
			return;
		}
		out.write(msgLogin.toStream());
		// Reset here, so an exit() call made before the thread ran does not stop it.
		exit = false; // Wartosc zakonczenia dla watku
		while (!exit) {
			// Checking available() first keeps the thread out of a blocking read() while idle, so
			// the exit flag is seen within about 10 ms.
			int availbytes = in.available();
			if (availbytes == 0) {
				sleep(10);
				continue;
			}
			// naglowek ma 8 bajtow
			int len = 0;
			// read() may return fewer bytes than asked, so the loop runs until all 8 arrive. Any
			// non-positive return ends the session.
			while (len < 8 && !exit) {
				int n = in.read(header.stream, len, 8 - len);
				if (n > 0)
					len += n;
				else
					exit = true;
			}
			if (exit)
				break;
			header.loadStream();
			int bodyLength = header.getLength();
			// A negative length ends the session before any buffer is allocated.
			if (bodyLength < 0) {
				exit = true;
				break;
			}
			byte[] body = readBody(bodyLength);
			if (body == null) {
				exit = true;
				break;
			}
			receivedBytes += header.getLength();

			if (!executeAction(header.getCode(), header.getLength(), body)) {
				exit = true;
			}
		}	
	} catch (IOException err) {
		err.printStackTrace();
		System.out.println("==================== awaryjne zamkni\ufffdcie soketa video");
		close();
		return;
	}catch(InterruptedException err){
		System.out.println("==================== blad na opozniaczu");
	}
	catch(NullPointerException exc)
	{
		System.out.println("==================== NullPointerException zamykanie socketa video");
	}
	catch(Throwable err)
	{
		System.out.println("==================== Throwable zamykanie socketa video");
	}
	System.out.println("==================== zamykanie socketa video");
	close();
}

/**
 * Starts with a buffer of at most 64 KiB and doubles it as it fills, capped at length, so memory
 * grows only as bytes actually arrive. Example: length 200000 gives 65536, then 131072, then
 * 200000. Returns null on end of stream or when exit stops it early; a length of 0 returns an
 * empty array at once.
 */
private byte[] readBody(int length) throws IOException {
	byte[] body = new byte[Math.min(length, 65536)];
	int len = 0;
	while (len < length && !exit) {
		if (len == body.length) {
			// The doubling is done in long so it cannot overflow int before Math.min caps it.
			body = Arrays.copyOf(body, (int) Math.min(length, 2L * body.length));
		}
		int n = in.read(body, len, body.length - len);
		if (n == -1) {
			break;
		}
		len += n;
	}
	return len == length ? body : null;
}

/**
 * Returns false only for a rejected login or a failed initConnection, which makes run() stop.
 * Every other code, including unknown ones, keeps the loop going; exceptions thrown by a handler
 * propagate to run().
 */
private boolean executeAction(int code, int len, byte[] body) {
	switch (code) {
	// Code 2001 is accepted and ignored.
	case 2001:
		break;
	// Answers the challenge. The MD5 of the password is joined with the server's random string,
	// encoded as UTF-16LE, cut or zero-padded to exactly 128 bytes by copyOfRange, and hashed
	// again. Protocol and subprotocol are echoed back.
	case MessageAuthMd5.CODE: {
		MessageAuthMd5 authMsgmd5 = new MessageAuthMd5();
		authMsgmd5.loadStream(len, body);
		MessageLoginMd5 loginmd5 = new MessageLoginMd5();
		loginmd5.szLogin = serverAddress.login;
		loginmd5.dwProtocol = authMsgmd5.dwProtocol;
		loginmd5.dwSubProtocol = authMsgmd5.dwSubProtocol;
		loginmd5.dwFlags = 0x4D;
		String hashInput = MessageLoginMd5.md5(serverAddress.password)+authMsgmd5.szRandMd5;
		byte[] hashInputBytes = hashInput.getBytes(StandardCharsets.UTF_16LE);
		String authMd5 = MessageLoginMd5.md5(Arrays.copyOfRange(hashInputBytes, 0, 128));
		loginmd5.szAuthMd5= authMd5;
		send(loginmd5);
		break;
	}
	case MessageFrame.CODE:
		// Frame parsing errors are logged and dropped, so a bad frame does not end the connection.
		try {
			MessageFrame msgFrame = new MessageFrame();
			msgFrame.loadStream(len, body);
			if (pSvrConnection!=null) {
				pSvrConnection.addFrame(msgFrame, m_serverNr);
			}
		}catch (Exception e){
			Log.w("com.belnotro.cms MessageFrame.CODE Exception", e.toString());
		}
		break;

	case MessageFrame2.CODE:
		MessageFrame2 msgFrame2 = new MessageFrame2();
		// Bodies of 80 bytes or less are skipped entirely, and m_dwReceiveCmd is not updated for
		// them.
		if (len > 80) {
			msgFrame2.loadStream(len, body);
			m_dwReceiveCmd = msgFrame2.dwCmd;
			if (pSvrConnection!=null){
				pSvrConnection.addFrame2(msgFrame2, m_serverNr);
			}
		}
		break;

	case MessageArchMapChunk.CODE:
		MessageArchMapChunk archMsgMap = new MessageArchMapChunk();
		// Each time goes through setBookmark, which skips duplicates and asks the server for the
		// name of each new one.
		archMsgMap.loadStream(len, body);
		for(int i=0;i<archMsgMap.iBookmarkSize;i++)
			setBookmark(archMsgMap.bookmarkTable[i]);
		break;
		case MessageBookmarkTitle.CODE:
			MessageBookmarkTitle bookmarkTitleMsg = new MessageBookmarkTitle();
			bookmarkTitleMsg.loadStream(len,body);
			// Decodes the bytes with the platform default charset.
			String nameBookmark = new String(bookmarkTitleMsg.buf);
			setNameForBookmark(bookmarkTitleMsg.llTime, nameBookmark);
			break;
		case MessageAuth.CODE:
			boolean failed = false;
			String error = null;
			MessageAuth authMsg = new MessageAuth();
			authMsg.loadStream(len, body);
			// A nonzero status becomes a toast and makes executeAction return false, ending the
			// session. Status 0 stores the protocol values and runs initConnection.
			if (authMsg.dwStatus != 0) { // b³¹d
				switch (authMsg.dwStatus) {
				case 1: // Access denied
					error = "Login failed ACCESS DENIED";
					break;
				case 2: // Osi¹gniêto limit jednoczesnych po³¹czeñ.
					error = "Login failed CONNECT LIMIT";
					break;
				case 3:
					error = "Login failed TIME EXPIRED";
					break;
				default:
					error = "Login failed";
					break;
				}
				failed = true;
				System.out.println(error);
				CMS.pCMS.showToastMessage(serverAddress.name+": "+error);

            }
			else {

                // Stored before initConnection, because the calls it makes and later calls branch
                // on m_subprotocol.
                m_protocol = authMsg.dwProtocol;
                m_subprotocol = authMsg.dwSubProtocol;
				try {
					CMS.pCMS.showToastMessage(serverAddress.name+": connected");
					initConnection(authMsg);
                }
				catch (IOException err) {
					System.out.println("============================ Nie uda\ufffdo si\ufffd init connection ");
					failed = true;
				}
			}
			if (failed)
				return false;
			break;

	case MessageAuthData.CODE: {
		isServiceClient = true;
		MessageAuthData authData = new MessageAuthData();
		authData.loadStream(len, body);
		try {
			initConnectionEx(authData);
		} catch (IOException err) {
			err.printStackTrace();
		}
		break;
	}
	case MessageConfigInput.CODE: {
		MessageConfigInput msgInput = new MessageConfigInput();
		msgInput.loadStream(len, body);
		this.pSvrConnection.addInput(msgInput.bInput, msgInput.szName, m_serverNr);
		break;
	}
	case MessageConfigCam.CODE: {
		MessageConfigCam msgCam = new MessageConfigCam();
		msgCam.loadStream(len, body);

				// Cameras whose bit is clear in cameraAccEx, built at login, are not reported to
				// the ServerConnection.
				if (serverAddress.cameraAccEx.get(msgCam.bCam)) {
					CameraInfo camInfo = new CameraInfo();
					camInfo.name = msgCam.szName;
					camInfo.bDome = msgCam.bDome;
					camInfo.nrCam = msgCam.bCam;
					camInfo.serverNr = m_serverNr;
					this.pSvrConnection.addCamera(camInfo);
				}
		break;
	}
	case MessageConfigIO.CODE: {
		MessageConfigIO msgIO = new MessageConfigIO();
		msgIO.loadStream(len, body);
		this.pSvrConnection.setIOState(msgIO.dwOutputState, msgIO.dwInputState, m_serverNr);
		break;
	}
	case MessageConfigOutput.CODE: {
		MessageConfigOutput msgOut = new MessageConfigOutput();
		msgOut.loadStream(len, body);
		this.pSvrConnection.addOutputSwitches(msgOut.szName, false, msgOut.bOutput, m_serverNr);
		break;
	}
	case MessageKeepAlive.CODE: {
		MessageKeepAlive msgKA = new MessageKeepAlive();
		msgKA.loadStream(len, body);
		break;
	}

	// The body has already been consumed, so the stream stays aligned on the next header.
	default:
		System.out.println("VideoConnection: Nierozpoznana komenda: " + code); // Klasa Message nie ma zbudowanej obslugi
		break;
	}
	return true;
}

/**
 * Order matters: resize nCam, stop capture, and switch the stream to nCam. Below subprotocol 0x33
 * the switch is a camera mask; from 0x33 on it is a per-camera enable. Capture then restarts
 * unless archive mode is active, and the zoom resets to the full frame. A failed resize returns
 * before anything is sent.
 */
public void changeCamera(int nCam) {
	try {
			changeVideoSize(nCam);
	} catch (IOException err) {
		System.out.println("==================== blad change Camera VC");
		return; 
	}
	MessageCapture m = new MessageCapture();
	m.bEnable = false;
	send(m);// Wysy³amy wiadomoœæ do serwera (koniec strumieniowania)
	//--------- Nowa Kontrola Dostêpu ------
	if(m_subprotocol < 0x33)
	{
		MessageCamMask msgMask = new MessageCamMask();
		msgMask.dwCamMask = getCamMask(nCam);
		send(msgMask);
	}else {
		setVideoEnabled(nCam, true);
	}
	//-----
	if (!CMS.pCMS.isArchivActiv()) {
		m.bEnable = true;
		send(m);   // Wysy³amy wiadomoœæ do serwera (start strumieniowania)
	}
	x_zoom = 0;y_zoom=0;dx_zoom=NORMALIZED_VIDEO_SIZE;dy_zoom=NORMALIZED_VIDEO_SIZE;


    System.out.println("przestawianie kamery - koniec");

}

public void stopCapture(){
	MessageCapture m = new MessageCapture();
	m.bEnable = false;
	send(m);
}

/**
 * Turns the 32-bit access masks from MessageAuth into state and requests. It rebuilds cameraAccEx
 * and adds newly granted cameras to cameraSelected, saving the address if any were added. It
 * requests type 1 config for each accessible selected camera, and types 3 and 2 for any index with
 * camera, archive, input or output access. One type 4 request follows, then quality, FPS, codecs,
 * camera mask and resolution are set and capture starts.
 */
private void initConnection(MessageAuth authMsg) throws IOException {
    long serverCameraAcc = authMsg.dwCamAccess;
    long storedCameraAcc = serverAddress.cameraAcc;
    serverAddress.cameraAccEx = new BitSet();
    for(int i = 0; i < 32; i++) {
        if((authMsg.dwCamAccess & (1 << i)) != 0) {
            serverAddress.cameraAccEx.set(i);
        }
    }
    long newCameras = 0;
    // Example: server mask 0b1011 and stored mask 0b0011 give newCameras 0b1000, so only camera 3
    // is added to cameraSelected. A camera that was accessible before and left unselected stays
    // unselected.
    for(int i = 0; i < 32; i++) {
        if ((serverCameraAcc & (1 << i)) != 0 &&
            (storedCameraAcc & (1 << i)) == 0)
                newCameras += (1 << i);
    }
    serverAddress.cameraSelected |= newCameras;
    serverAddress.cameraAcc = serverCameraAcc;
    if(newCameras != 0) {
        CMS.pCMS.saveAddressAfterLogin(serverAddress);
    }
	for (byte i=0;i<32;i++){
		if(!authMsg.getCamAccess(i)) continue;
		if ((1 << i & serverAddress.cameraSelected) != 0) {
			if (defaultCamNr == -1) {
				defaultCamNr = i; // Pierwsza kamera którà mo¿emy wyœwietliæ
			}
			MessageConfigGet msgGet = new MessageConfigGet();
			msgGet.bType = 1;
			msgGet.bItem = i;
			out.write(msgGet.toStream());
		}
	}
	for (byte i=0;i<32;i++){
		if ((authMsg.dwCamAccess & (1<<i)) != 0 ||
				(authMsg.dwArchCamAccess & (1<<i)) != 0 ||
				(authMsg.dwInputAccess & (1<<i)) != 0 ||
				(authMsg.dwOutputAccess & (1<<i)) != 0) {
				MessageConfigGet msgGet = new MessageConfigGet();
				msgGet.bItem = i;
				msgGet.bType = 3;
				out.write(msgGet.toStream());
				msgGet.bType = 2;
				out.write(msgGet.toStream());
		}
	}
		MessageConfigGet msgGet = new MessageConfigGet();
		msgGet.bItem = 0;
		msgGet.bType = 4;
		out.write(msgGet.toStream());
	setQuality(CMS.pCMS.getDefQuality());
	setFPS(CMS.pCMS.getDefFPS());
	MessageCamMask msgMask = new MessageCamMask();
	// Only cameras that are both selected and granted go into the initial mask and get a codec.
	long initialCamMask =serverAddress.cameraSelected & authMsg.dwCamAccess;
	setCodec(initialCamMask);
	msgMask.dwCamMask = initialCamMask;
	out.write(msgMask.toStream());
	MessageVideoRes msgVidRes = new MessageVideoRes();
	msgVidRes.bSize = 3;
	out.write(msgVidRes.toStream());
	MessageCapture msgCap = new MessageCapture();
	msgCap.bEnable = true;
	out.write(msgCap.toStream());
	GetArchiveDate();
}

/**
 * Handles the extended login reply. It builds cameraAccEx from the access data and walks
 * dwLiveCamCount cameras. Each accessible camera gets a config request, a codec message and a
 * video enable; each other camera gets a video disable.
 */
private void initConnectionEx(MessageAuthData authData) throws IOException {
	serverAddress.cameraAccEx = ServerAddress3.convert(authData.dwLiveCamAccess, authData.dwLiveCamCount);
	for (int i = 0; i < authData.dwLiveCamCount; i++) {
		if (serverAddress.cameraAccEx.get(i)) {
			MessageConfigGet msgGet = new MessageConfigGet();
			msgGet.bType = 1;
			msgGet.bItem = (byte) i;
			out.write(msgGet.toStream());
			MessageVideoCodec msgCodec = new MessageVideoCodec();
			msgCodec.nCam = i;
			msgCodec.nCodec = CMS.pCMS.getCurrentConCodec();
			out.write(msgCodec.toStream());
			setVideoEnabled(i, true);
		} else {
			setVideoEnabled(i, false);
		}
	}
}

/**
 * Picks a target size from the view by the camera's aspect setting. Values 1 and default use the
 * view as is, 2 forces 16:9 from the width, and 3 forces 4:3 from the height. It caps the long
 * side at 1920, scales both sides by (QUALITY-20)/60, and sends the size and the source rectangle.
 * When closed it only logs.
 */
public void changeVideoSize(int nCam) throws IOException {
	if (out != null) {
		MessageVideoSize msgVideoSize = new MessageVideoSize();
		msgVideoSize.nCam = nCam;
			int aspectForCamera = pSvrConnection.getAspectForCamera(nCam);
			switch (aspectForCamera) {
				case 1:
					vWidth = CMS.pCMS.getCMSView().getCurWidth(); // Doklejka wyost
					vHeight = CMS.pCMS.getCMSView().getCurHeight();
					break;
				case 2: // 16:9
					vWidth = CMS.pCMS.getCMSView().getCurWidth(); // Doklejka wyost
					vHeight = (int) (vWidth * 9.0 / 16.0);
					break;
				case 3:
					vHeight = CMS.pCMS.getCMSView().getCurHeight(); // Doklejka wyost
					vWidth = (int) (vHeight * 1.3333);
					break;
				default: // auto
					vWidth = CMS.pCMS.getCMSView().getCurWidth(); // Doklejka wyost
					vHeight = CMS.pCMS.getCMSView().getCurHeight();
					break;
			}

			// Example: a 2560x1440 view becomes 1920x1080, since 1440*1920/2560 = 1080.
			if (vWidth > 1920) {

                vHeight = vHeight*1920/vWidth;
				vWidth = 1920;


			}
			// Applies only when the height is the longer side.
			if ((vWidth < vHeight) && (vHeight > 1920)) {
                vWidth = vWidth*1920/vHeight;
                vHeight = 1920;
			}
			// Example: QUALITY 80 gives k_q 60, so the size is sent unchanged. QUALITY 100 gives
			// 80/60, so 1920x1080 is requested as 2560x1440.
			int q=20;
			int k_q=QUALITY-q;
			int scaledWidth=((vWidth * k_q)/60);
			int scaledHeight=((vHeight * k_q )/60);
			msgVideoSize.nCx = scaledWidth;
			msgVideoSize.nCy = scaledHeight;
			out.write(msgVideoSize.toStream());
			MessageVideoSrcRect msgVideoRect = new MessageVideoSrcRect();
			msgVideoRect.dwFlags = 0;
			msgVideoRect.nCam = nCam;
			msgVideoRect.nSrcCx = 0;
			msgVideoRect.nSrcCy = 0;
			msgVideoRect.nSrcPx = NORMALIZED_VIDEO_SIZE;
			msgVideoRect.nSrcPy = NORMALIZED_VIDEO_SIZE;
			out.write(msgVideoRect.toStream());
	}else{
		Log.w("com.belnotro.cms Exception changeVideoSize", "sleeping null appeared !!");
	}

}


    /**
     * Requests an 80x60 stream for nCam over the full source. Any error, including a failed write,
     * is only logged.
     */
    public void changeVideoSizeForCameraList(int nCam)throws IOException {
        try {
            if (out != null) {
                MessageVideoSize msgVideoSize = new MessageVideoSize();
                msgVideoSize.nCam = nCam;
                msgVideoSize.nCx=80;
                msgVideoSize.nCy = 60;
                out.write(msgVideoSize.toStream());
                MessageVideoSrcRect msgVideoRect = new MessageVideoSrcRect();
                msgVideoRect.dwFlags = 0;
                msgVideoRect.nCam = nCam;
                msgVideoRect.nSrcCx = 0;
                msgVideoRect.nSrcCy = 0;
                msgVideoRect.nSrcPx = NORMALIZED_VIDEO_SIZE;
                msgVideoRect.nSrcPy = NORMALIZED_VIDEO_SIZE;
                out.write(msgVideoRect.toStream());
            }
        }catch(Throwable err){
            Log.w("com.belnotro.cms wsize", err.toString());
            err.printStackTrace();
        }
    }

	/**
	 * Sets the view size that changeVideoRect divides by and that activateArchive sends as
	 * iMapSize.
	 */
	public void setDeviceRect(int w, int h){
		vHeight=h;
		vWidth=w;
	}

/**
 * Zooms into a rectangle given in view pixels. It first sends the full frame, then maps x, y, w, h
 * into the current zoom window, and sends and stores the result, so repeated calls nest. Example:
 * with no zoom and a 480x295 view, x=120 and w=240 give nSrcPx 120*10000/480 = 2500 and nSrcCx
 * 240*10000/480 = 5000.
 */
public void changeVideoRect(int nCam, int x, int y, int w, int h) throws IOException {
	// These defaults keep the divisions below from dividing by zero when no size has been set yet.
	if (vHeight ==0)vHeight = 295;
	if (vWidth==0) vWidth=480;
	MessageVideoSrcRect msgVideoRect = new MessageVideoSrcRect();
		msgVideoRect.dwFlags = 0;
		msgVideoRect.nCam = nCam;
		msgVideoRect.nSrcPx = 0;
		msgVideoRect.nSrcPy = 0;
		msgVideoRect.nSrcCx = NORMALIZED_VIDEO_SIZE;
		msgVideoRect.nSrcCy = NORMALIZED_VIDEO_SIZE;
		if (out!=null)out.write(msgVideoRect.toStream());
		msgVideoRect.nCam = nCam;
		msgVideoRect.nSrcPx = (x_zoom+(x * dx_zoom) / vWidth);
		msgVideoRect.nSrcPy = (y_zoom+(y * dy_zoom) / vHeight);
		msgVideoRect.nSrcCx = ((w * dx_zoom) / vWidth );
		msgVideoRect.nSrcCy =( (h * dy_zoom) / vHeight);
		x_zoom=msgVideoRect.nSrcPx ;y_zoom=msgVideoRect.nSrcPy;dx_zoom=msgVideoRect.nSrcCx;dy_zoom=msgVideoRect.nSrcCy ;
		if (out!=null)out.write(msgVideoRect.toStream());
		System.out.println("==================== zmiana rozmiaru okna");

}
	/**
	 * Restores the full-frame window locally even if the write fails.
	 */
	public void resetZoom(int nCam)
	{
		MessageVideoSrcRect msgVideoRect = new MessageVideoSrcRect();
		msgVideoRect.nCam = nCam;
		msgVideoRect.nSrcPx = 0;
		msgVideoRect.nSrcPy = 0;
		msgVideoRect.nSrcCx = NORMALIZED_VIDEO_SIZE;
		msgVideoRect.nSrcCy = NORMALIZED_VIDEO_SIZE;
		try {
			if (out != null) out.write(msgVideoRect.toStream());
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		x_zoom=0;y_zoom=0;dx_zoom=NORMALIZED_VIDEO_SIZE;dy_zoom=NORMALIZED_VIDEO_SIZE;
	}

	/**
	 * Widens the window by a tenth of its size on each side and clamps it to the frame, then sends
	 * the full frame followed by the new window. Example: x 2000 with width 4000 becomes x 1600
	 * with width 4800. At x 0 with width 9000 it becomes x 0 (from -900) with width 10000 (from
	 * 10800).
	 */
	public void ZoomOut(int nCam) {

		int dxzOut = (dx_zoom/ 10);
		int dyzOut = (dy_zoom / 10);
		x_zoom-=dxzOut;dx_zoom+=dxzOut+dxzOut;y_zoom-=dyzOut;dy_zoom+=dyzOut+dyzOut;
		if (x_zoom<0) x_zoom=0;
		if (dx_zoom>NORMALIZED_VIDEO_SIZE-x_zoom)dx_zoom=NORMALIZED_VIDEO_SIZE-x_zoom;
		if (y_zoom<0) y_zoom=0;
		if (dy_zoom>NORMALIZED_VIDEO_SIZE-y_zoom)dy_zoom=NORMALIZED_VIDEO_SIZE-y_zoom;

			MessageVideoSrcRect msgVideoRect = new MessageVideoSrcRect();
			msgVideoRect.dwFlags = 0;
			msgVideoRect.nCam = nCam;
			msgVideoRect.nSrcPx = 0;
			msgVideoRect.nSrcPy = 0;
			msgVideoRect.nSrcCx = NORMALIZED_VIDEO_SIZE;
			msgVideoRect.nSrcCy = NORMALIZED_VIDEO_SIZE;
			try {
				if (out != null) out.write(msgVideoRect.toStream());
				msgVideoRect.nCam = nCam;
				msgVideoRect.nSrcPx = x_zoom;
				msgVideoRect.nSrcPy = y_zoom;
				msgVideoRect.nSrcCx = dx_zoom;
				msgVideoRect.nSrcCy = dy_zoom;
				if (out != null) out.write(msgVideoRect.toStream());
			} catch (IOException err) {
				err.printStackTrace();
			}

	}

	/**
	 * Shrinks the window by a tenth on each side, but only while its width is above 500 normalized
	 * units. The negative-size check undoes the step. Example: x 0 with width 10000 becomes x 1000
	 * with width 8000.
	 */
	public void ZoomIn(int nCam) {
		if (dx_zoom>500) {
			int dxzIn = (dx_zoom / 10);
			int dyzIn = (dy_zoom / 10);
			x_zoom += dxzIn;
			dx_zoom -= dxzIn + dxzIn;
			y_zoom += dyzIn;
			dy_zoom -= dyzIn + dyzIn;
			if ((dx_zoom < 0) || (dy_zoom < 0)) {
				x_zoom -= dxzIn;
				dx_zoom += dxzIn + dxzIn;
				y_zoom -= dyzIn;
				dy_zoom += dyzIn + dyzIn;
			}

			MessageVideoSrcRect msgVideoRect = new MessageVideoSrcRect();
			msgVideoRect.dwFlags = 0;
			msgVideoRect.nCam = nCam;
			msgVideoRect.nSrcPx = 0;
			msgVideoRect.nSrcPy = 0;
			msgVideoRect.nSrcCx = NORMALIZED_VIDEO_SIZE;
			msgVideoRect.nSrcCy = NORMALIZED_VIDEO_SIZE;
			try {
				if (out != null) out.write(msgVideoRect.toStream());
				msgVideoRect.nCam = nCam;
				msgVideoRect.nSrcPx = x_zoom;
				msgVideoRect.nSrcPy = y_zoom;
				msgVideoRect.nSrcCx = dx_zoom;
				msgVideoRect.nSrcCy = dy_zoom;
				if (out != null) out.write(msgVideoRect.toStream());
			} catch (IOException err) {
				err.printStackTrace();
			}
		}
	}

	/**
	 * Converts fractions of the current window size to normalized units. Example: x 0.5 with
	 * window width 4000 shifts by 2000.
	 */
	public boolean relativeMoveZoomWindow( int nCam, double x,double y)
	{
		return moveZoomWindow(nCam,(int)(x*dx_zoom),(int)(y*dy_zoom));
	}


	/**
	 * Pans the window and clamps it so it stays inside 0..10000 on each axis. Example: x 8000,
	 * width 4000 and shift 500 give newX 8500; 8500+4000 overflows the frame, so x becomes
	 * 10000-4000 = 6000.
	 */
	public boolean moveZoomWindow( int nCam, int xshift,int yshift)
	{
		boolean updated=false;
		// nowa pozycja liczona od pozycji sprzed przesuniecia
		int newX = x_zoom+xshift;
		if (newX<0) {x_zoom=0; updated=true;}
		if ((newX+dx_zoom)>NORMALIZED_VIDEO_SIZE){x_zoom=NORMALIZED_VIDEO_SIZE-dx_zoom;updated=true;}
		if (newX>=0 &&(newX+dx_zoom)<=NORMALIZED_VIDEO_SIZE){x_zoom=newX;updated=true;}
		int newY = y_zoom+yshift;
		if (newY<0) {y_zoom=0; updated=true;}
		if ((newY+dy_zoom)>NORMALIZED_VIDEO_SIZE){y_zoom=NORMALIZED_VIDEO_SIZE-dy_zoom;updated=true;}
		if (newY>=0 &&(newY+dy_zoom)<=NORMALIZED_VIDEO_SIZE){y_zoom=newY;updated=true;}
		if(updated) {
			MessageVideoSrcRect msgVideoRect = new MessageVideoSrcRect();
			msgVideoRect.dwFlags = 0;
			msgVideoRect.nCam = nCam;
			msgVideoRect.nSrcPx = x_zoom;
			msgVideoRect.nSrcPy = y_zoom;
			msgVideoRect.nSrcCx = dx_zoom;
			msgVideoRect.nSrcCy = dy_zoom;
			try {
                if (out != null) {
                    out.write(msgVideoRect.toStream());
                }else if (out==null) Log.w("com.belnotro.cms out moveZoomWindow null",
										"com.belnotro.cms out moveZoomWindow null");
			} catch (IOException err) {
				err.printStackTrace();
			}
		}
return  updated;
	}

/**
 * active is false whenever the window has full size, whatever its origin. IsZoomActive also checks
 * the origin.
 */
public ZoomWindowInfo GetZoomWindowInfo()
{
	ZoomWindowInfo zi = new ZoomWindowInfo();
	zi.x_zoom = x_zoom;
	zi.y_zoom = y_zoom;
	zi.dx_zoom = dx_zoom;
	zi.dy_zoom = dy_zoom;
	if (zi.dx_zoom == NORMALIZED_VIDEO_SIZE && zi.dy_zoom == NORMALIZED_VIDEO_SIZE)
		zi.active = false;
	else
		zi.active = true;
	return zi;
}

public boolean IsZoomActive()
{
	return !(x_zoom == 0 && y_zoom == 0 && dx_zoom == NORMALIZED_VIDEO_SIZE && dy_zoom == NORMALIZED_VIDEO_SIZE);
}

    public void GetArchiveDate() {
        MessageGetArchState msgState = new MessageGetArchState();
        msgState.iCode = 0;
    }

    /**
     * Seeks the archive for one camera with a new command number. Below subprotocol 0x33 it uses
     * one 32-bit mask. From 0x33 on it uses an array of 32-bit words, where camera n sets bit n%32
     * of word n/32. Example: camera 40 sets bit 8 of dwMask[1].
     */
    public void ArchSetSeekPos(int nCam ,long time) {
        currentArchiveCamera = nCam; // the camera the timer's reverse requests ask for
        long winFileTime = CmdConnection.JavaTimeToWinFileTime(time);
        if(this.m_subprotocol < 0x33){
            MessageArchSeek2 msg = new MessageArchSeek2();
            msg.llTime = winFileTime;
            msg.dwMask = (int) (1L << nCam);
            msg.dwFlags = 0x10;
            msg.dwCmd = ++this.m_dwCurrCmd;
            send(msg);
        }else{
            MessageArchSeekEx msg = new MessageArchSeekEx();
            msg.llTime = winFileTime;
            msg.dwMask[nCam / 32] = (int) (1L << nCam % 32);
            msg.dwFlags = 0x10;
            msg.dwCmd = ++this.m_dwCurrCmd;
            send(msg);
        }

    }public void ArchGetNext(int nCam ,int count ,long time) {
        // Asks for count frames forward under a new command number. Skipped when the connection is
        // closed.
        if (out == null) return;
        MessageArchRead2 msg = new MessageArchRead2();
        msg.nCount = count;
        msg.dwCmd = ++this.m_dwCurrCmd;
        msg.dwFlags = 0;
        send(msg);
    }

    /**
     * Writes straight to the stream instead of using send(), so an IOException is only logged and
     * the connection stays open.
     */
    public void ArchGetPrev(int nCam, int count, long time) {
        if (out == null) return;
        MessageArchFrameQuery msg = new MessageArchFrameQuery();
        msg.bType = 2; // nextprevframe
        msg.dwCmd = ++this.m_dwCurrCmd;
        // The long shift is cast to int, which keeps only the low 32 bits, so cameras 32 and above
        // give a mask of 0.
        msg.dwMask = (int) (1L << nCam);
        msg.iParam = count; // count frames to get
        msg.llTime = time;
        try {
            out.write(msg.toStream());
        } catch (IOException e) {
            Log.w("com.belnotro.cms Exception IOException _)GD23", e.toString());
            e.printStackTrace();
			System.out.println("==================== bladArch Get Prev");

		}
	}



/**
 * Stores the ServerConnection before the thread starts, so everything run() hands off has a
 * target. Calling plain start() would leave pSvrConnection null, and frames would then be dropped.
 */
public void start(ServerConnection servConn) {
    this.pSvrConnection = servConn;
    super.start();

} // Rozpoczêcie nowego w¹tku



public void setFPS(byte fps)
	throws IOException {
	MessageVideoFps fpsMsg = new MessageVideoFps();
	fpsMsg.bFps=fps;
	if (out!=null)out.write(fpsMsg.toStream());
}

/**
 * Also stores the value in QUALITY, which scales later changeVideoSize requests. Key and delta
 * quality are set to the same value.
 */
public void setQuality(int quality)
	throws IOException {
	MessageQuality q = new MessageQuality();
    QUALITY = q.iKeyQuality=quality;
    q.iDeltaQuality=quality;
	if (out!=null)out.write(q.toStream());
}

/**
 * Sends one codec message, using the current connection codec, for each bit set in the low 32 bits
 * of mask.
 */
public void setCodec(long mask)
	throws IOException {
	MessageVideoCodec msgCodec = new MessageVideoCodec();
	for (int i=0;i<32;i++){
		int camBit= 1 << i;
		if ((camBit & mask) == 0) continue;
		msgCodec.nCam = i;
		msgCodec.nCodec =CMS.pCMS.getCurrentConCodec();
		if (out!=null)out.write(msgCodec.toStream());
	}
}

private static long getCamMask(int nCam) {
	// This is an int shift, and Java uses only the low 5 bits of the count, so camera 32 gives the
	// same mask as camera 0.
	return 1<<nCam;
}

	public void setWidth(int widthScreen) {
		vWidth = widthScreen;
	}

	public void setHeight(int heightScreen) {
		vHeight = heightScreen;
	}

	/**
	 * Switches to several cameras at once. From subprotocol 0x33 it disables video on every
	 * accessible camera, then resizes and enables each chosen one. Below 0x33 it resizes each and
	 * sends one mask of the chosen cameras numbered below 32. Capture is enabled at the end.
	 */
	public void selectMultiCamera(BitSet cameras) {
        disableVideoOnCameras();
		for (int cameraNr = cameras.nextSetBit(0); cameraNr >= 0; cameraNr = cameras.nextSetBit(cameraNr+1)) {

			try {
				changeVideoSize(cameraNr);
				if(m_subprotocol>=0x33) {
					setVideoEnabled(cameraNr, true);
				}
			} catch (IOException err) {
				err.printStackTrace();
			}

			if (cameraNr==Integer.MAX_VALUE) {
				break; // or (i+1) would overflow
			}

		}
		//--------- nowa kontrola dostêpu
		if (m_subprotocol<0x33) {
			MessageCamMask msgMask = new MessageCamMask(); // cameras
			msgMask.dwCamMask = 0;
			for (int i = 0; i < 32; i++) {
				if (cameras.get(i))
					msgMask.dwCamMask |= (1 << i);
			}
			send(msgMask);
		}
		MessageCapture m = new MessageCapture();
		m.bEnable = true;
		send(m);
	}

    /**
     * Sends nothing below subprotocol 0x33. From 0x33 on it sends a disable for each camera set in
     * cameraAccEx.
     */
    public void disableVideoOnCameras() {
        if(m_subprotocol >=0x33){
           BitSet cameras = serverAddress.cameraAccEx ;
            for (int i = cameras.nextSetBit(0); i >= 0; i = cameras.nextSetBit(i+1)) {
                setVideoEnabled(i, false);
             }
        }
    }

    public void setVideoEnabled(int camNr, boolean enabled) {
        MessageVideoEnabled msg = new MessageVideoEnabled();
        msg.nCam = camNr;
        msg.bEnabled = enabled ? 1 : 0;
        this.send(msg);
    }


    /**
     * Enables archive mode with both enable messages and resets the direction to forward. It then
     * queries the archive map for the seven days before time, with iMapSize set to the current
     * view width. Replies arrive as MessageArchMapChunk and fill the bookmark table.
     */
    public void activateArchive(long time) {
            MessageArchEnable2 a = new MessageArchEnable2();
            a.bState=1;
            a.dwReserved=0;
            send(a);
            archDirection=1;
            MessageArchEnable m = new MessageArchEnable();
            m.bState = 1;
            {send(m); }

            long endTime = CmdConnection.JavaTimeToWinFileTime(time);
            Calendar c = Calendar.getInstance();
            // With the calendar in GMT, the 7-day step is exactly 7*24 hours and is not shifted by
            // daylight-saving changes.
            c.setTimeZone(TimeZone.getTimeZone("GMT+0:00"));
            c.setTimeInMillis(time);
            c.add(Calendar.DATE, -7);
            long startTime = CmdConnection.JavaTimeToWinFileTime(c.getTimeInMillis());
            MessageArchMapQuery msgQuery = new MessageArchMapQuery();
            msgQuery.iMapSize = vWidth;
            msgQuery.llTime1 = startTime;
            msgQuery.llTime2 = endTime;
            send(msgQuery);
    }

     /**
      * Leaves archive mode, restarts live capture, sets the direction to forward, and stops and
      * drops the frame timer.
      */
     public void stopArchive() {
        MessageArchEnable m = new MessageArchEnable();
        m.bState = 0;
        if (out != null) {send(m); }
        MessageCapture mv = new MessageCapture();
        mv.bEnable = true;
         if (out != null) {send(mv); }
         archDirection=1;
         if (mTimerForArchive!=null){
            mTimerForArchive.cancel();
            mTimerForArchive = null;
         }
    }

    /**
     * Starts forward playback with a read of 4 frames. Any existing timer is then replaced by one
     * that first ticks after 1 s and then every second.
     */
    public void readArch() {
        MessageArchRead2 msg = new MessageArchRead2();
        msg.nCount = 4;
        msg.dwCmd = ++this.m_dwCurrCmd;
        msg.dwFlags = 0;
        send(msg);
        if (mTimerForArchive != null) mTimerForArchive.cancel();	// one timer at a time
        mTimerForArchive = new Timer("mTimerForArchive");
        ArchiveFrameTimer archiveFrameTimer = new ArchiveFrameTimer();
		mTimerForArchive.schedule(archiveFrameTimer, 1000, 1000);

    }

    /**
     * Records the camera for the timer's later requests, asks for the frame at time for camNr, and
     * restarts the one-second timer.
     */
    public void setArchiveCamera(long time, int camNr){
		currentArchiveCamera = camNr;
		long winFileTime = CmdConnection.JavaTimeToWinFileTime(time);

		MessageArchFrameQuery msg = new MessageArchFrameQuery();
		msg.bType = 1; // getframe
		msg.dwCmd = ++m_dwCurrCmd;
		msg.dwMask = (int) (1L << camNr);
		msg.iParam = camNr;
		msg.llTime = winFileTime;
		send(msg);

		if (mTimerForArchive != null) mTimerForArchive.cancel();	// one timer at a time
		mTimerForArchive = new Timer("mTimerForArchive");
		ArchiveFrameTimer archiveFrameTimer = new ArchiveFrameTimer();
		mTimerForArchive.schedule(archiveFrameTimer, 1000, 1000);
	}

	/**
	 * ArchiveFrameTimer reads this on its next tick; only -1 and 1 produce requests.
	 */
	public void setArchivDirection(int direction){
		archDirection = direction;

	}

	/**
	 * The reply arrives as MessageBookmarkTitle and is stored by setNameForBookmark.
	 */
	public void getBookmarkName(long llTime){
		MessageBookmarkQuery msg = new MessageBookmarkQuery();
		msg.bType = 1; // getBookmarkName
		msg.llTime = llTime;
		send(msg);
	}
	/**
	 * Adds a time only if it is not present yet and the table has room. At most
	 * bookmarkTableSize-1 entries, 249 by default, are stored, and later ones are dropped
	 * silently. Each new entry triggers a name query.
	 */
	private void setBookmark(long time)
	{
		boolean bookmarkisinlist=false;
		try
		{
			for(int i=0;i<bookmarkIndex;i++) {
				if (bookmarkTable[i] == time) {
					bookmarkisinlist = true;
				}
			}
			if(!bookmarkisinlist &&(bookmarkIndex<(bookmarkTableSize-1))){
				bookmarkTable[bookmarkIndex]=time;bookmarkIndex++;
				getBookmarkName(time);
			}
		}catch (Throwable err) {
       		Log.w("com.belnotro.cms bookmarks exception", err.toString());
			err.printStackTrace();
		}
	}
	/**
	 * Sets the name on every entry with a matching time, then asks the ServerConnection to show
	 * bookmarks. A time not in the table only triggers the show call.
	 */
	private void setNameForBookmark( long time,String name)
	{
		try
		{
			for(int i=0;i<bookmarkIndex;i++) {
				if (bookmarkTable[i] == time) {
					bookmarkName[i]=name;
				}
			}
			pSvrConnection.showBookmark(true);
		}catch (Throwable err) {
            Log.w("com.belnotro.cms bookmarks exception", err.toString());
            err.printStackTrace();
		}
	}
	/**
	 * Returns a new array of bookmarkIndex names. Entries whose name reply has not arrived yet are
	 * null.
	 */
	public String[] getBookmarkNames(){
		String[] names=null;
		try
		{
			names =new String[bookmarkIndex];
			for(int i=0;i<bookmarkIndex;i++) {
				names[i] = bookmarkName[i];
			}
		}catch (Throwable err) {
            Log.w("com.belnotro.cms bookmarks exception", err.toString());
            err.printStackTrace();
            return null;
		}
		return names;
	}
	/**
	 * Returns 0 for any index at or beyond bookmarkIndex. A negative index throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public long getBookmarkTime(int nr)
	{
		long time=0;
		if (nr<bookmarkIndex)
			time=bookmarkTable[nr];
		else
			time=0;
		return time;
	}
}

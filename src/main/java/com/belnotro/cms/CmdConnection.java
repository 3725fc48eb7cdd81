/*
 * Opens a TCP command channel to a server and runs a thread that logs in, then reads framed
 * messages until told to stop or the connection fails. Each message is an 8-byte Header (code,
 * body length) followed by that many body bytes, and executeAction dispatches it by code.
 * Notifications update the owning ServerConnection, while the two auth codes drive the login
 * handshake. Create the object with connect, then call start(ServerConnection) so the owner is set
 * before run dispatches anything. Other threads may call send and sendPTZCmd, which write to the
 * same output stream that the thread's replies use.
 */
package com.belnotro.cms;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class CmdConnection extends Thread
{
    public Socket sc=null;
    public OutputStream out=null;
    public InputStream in=null;
    private ServerConnection pSvrConnection;
    /**
     * Supplies the host, port, login and password for both the socket and the login messages.
     */
    private ServerAddress3 serverAddress=null;
    /**
     * Checked by the read loop in run and by readBody; set by exit() or when executeAction reports
     * an auth failure.
     */
    private boolean exit=false;
    /**
     * Sums body lengths only; the 8 header bytes of each message are not counted.
     */
    public long receivedBytes=0;
    /**
     * Passed to setInputOutputState so the owner knows which server a notification came from.
     */
    private int m_serverNr;

    private CmdConnection(int serverNr)
    {		
    	m_serverNr=serverNr;
    }

    /**
     * The command channel uses the port one above serverAddress.port, e.g. 8000 becomes 8001.
     */
    public static CmdConnection connect(ServerAddress3 serverAddress, int serverNr) throws IOException
    {
    	CmdConnection cmd=new CmdConnection(serverNr);
    	cmd.setName("CmdConnection"+serverAddress);
        cmd.serverAddress=serverAddress;
        cmd.sc = new Socket(serverAddress.address, serverAddress.port+1);
        // A read that blocks longer than this throws SocketTimeoutException, an IOException, which
        // makes run close the connection.
        cmd.sc.setSoTimeout(5000); // timeout == 5 seconds
        cmd.in=cmd.sc.getInputStream();
        cmd.out=cmd.sc.getOutputStream();
        if (cmd.sc == null)
            return null;
        return cmd;
    }

    public void run()
    {
        Header header=new Header();
        try
        {
            MessageLoginControl loginMd5;
            // Only a login that starts with "@" and is exactly 29 characters long gets its
            // credentials copied into the first message; any other login sends a
            // default-constructed MessageLoginControl.
            if (serverAddress.login.startsWith("@") && serverAddress.login.length() == 29)
            {
                loginMd5=new MessageLoginControl();
                loginMd5.szLogin=serverAddress.login;
                loginMd5.szPassword=serverAddress.password;
    	        out.write(loginMd5.toStream());
            } else {
    	        out.write(new MessageLoginControl().toStream());
            }

	        exit=false;
    		while (!exit) {
	            // Polls for data every 10 ms instead of blocking, so a call to exit() is noticed
	            // between messages.
	            if (in.available()==0) {
                    sleep(10);
                    continue;
                }
                // A read may return fewer bytes than asked, so the loop keeps reading until all 8
                // header bytes are in.
                for (int offset=0; offset < 8 && !exit;) {
                    int readQuantity = in.read(header.stream, offset, 8 - offset);
                    if (readQuantity < 0)
                        throw new IOException("Connection closed");
                    offset += readQuantity;
                }
                header.loadStream();
                // The length is decoded as a signed int, so a last header byte with its top bit
                // set gives a negative length, which is rejected here.
                if (header.getLength() < 0)
                    throw new IOException("Invalid message length: " + header.getLength());
                byte [] buffer = readBody(header.getLength());
                receivedBytes+=header.getLength();
		        // Only a failed MessageAuthCmd returns false; the loop then ends and the socket is
		        // closed below.
		        if (!executeAction(header.getCode(), header.getLength(), buffer))
                    exit=true;
			}
		} catch (IOException ex1) {
			Log.w("com.belnotro.cms Exception "+ "InterruptedException e1awsfd", ex1.toString());
			ex1.printStackTrace();
           System.out.println("==================== awaryjne zamkni?cie soketa cmd");
           close();
           return;
		} catch (InterruptedException e1) {
			
			Log.w("com.belnotro.cms Exception "+ "InterruptedException e1awsfd", e1.toString());
		    System.out.println("==================== blad na opozniaczu");

		} catch (Exception ex1) {
			
			Log.w("com.belnotro.cms Exception "+ "e1awsfd", ex1.toString());
			ex1.printStackTrace();
			System.out.println("==================== exception zamkni?cie soketa cmd");
			close();
			return;
		}
    	close();
    }
    

    /**
     * Reads in chunks of at most 8192 bytes, e.g. a length of 20000 takes reads of 8192, 8192 and
     * 3616 or more. If exit is set part way through, the bytes read so far are zero-padded to
     * length so the message parsers still get the size they expect.
     */
    private byte[] readBody(int length) throws IOException
    {
        byte [] chunk = new byte[8192];
        // The initial capacity is capped at one chunk, so a large announced length does not
        // allocate its full size up front.
        ByteArrayOutputStream body = new ByteArrayOutputStream(Math.min(length, chunk.length));
        int remaining = length;
        while (remaining > 0 && !exit) {
            int readQuantity = in.read(chunk, 0, Math.min(chunk.length, remaining));
            if (readQuantity < 0)
                throw new IOException("Connection closed");
            body.write(chunk, 0, readQuantity);
            remaining -= readQuantity;
        }
        byte [] data = body.toByteArray();
        return data.length == length ? data : Arrays.copyOf(data, length);
    }

    /**
     * Stops the loop after the current message or sleep; run then closes the socket.
     */
    public void exit()
    {
        exit=true;	
    }
    /**
     * Returns false if the connection is already closed or the write fails; a failed write also
     * closes the connection.
     */
    public boolean send(Message m)
    {
    	if (out==null)
        	return false;
    	try {
			out.write(m.toStream());
		} catch (IOException ex) {
			Log.w("com.belnotro.cms Exception "+ "IOException $%^$%dsf", ex.toString());
			ex.printStackTrace();
			close();
			return false;
		}
        return true;
    }

    /**
     * Closes output, input and socket in that order, nulling each one so that a repeated call does
     * nothing and later sends return false.
     */
    public void close()
    {
    	try {
	    	if(out!=null){
	    		out.close();
	    		out=null;
	    	}
	    	if(in!=null){
	    		in.close();
	    		in=null;
	    	}
	    	if(sc!=null){
	    		sc.close();
	    		sc=null;
	    	}
		} catch (IOException ex) {
			Log.w("com.belnotro.cms Exception "+ "IOException $%^$%dsfa3333333", ex.toString());
			ex.printStackTrace();
			System.err.println(ex.getMessage());
		}
    }
    
    /**
     * Returns false only when the server rejects the login, which ends the read loop; every other
     * code, known or not, keeps the connection open.
     */
    private boolean executeAction(int code, int length, byte []body)
    {
        switch (code)
        {
            case MessageNotify.CODE:
                MessageNotify mn=new MessageNotify();
                mn.loadStream(length, body);
                // Needs pSvrConnection, which start(ServerConnection) sets before the thread runs.
                pSvrConnection.setInputOutputState(mn.dwCode, mn.dwParam, m_serverNr);
                break;
            case MessageArchStateReplay.CODE:
                MessageArchStateReplay mas=new MessageArchStateReplay();
                mas.loadStream(length, body);
                break;
            case MessageGetTimeReplay.CODE:
                MessageGetTimeReplay mgtr=new MessageGetTimeReplay();
                mgtr.loadStream(length, body);
                break;
            case MessageServerStateNotify.CODE:
                MessageServerStateNotify notify = new MessageServerStateNotify();
                notify.loadStream(length, body);
                pSvrConnection.setServerState(notify.dwMotion);
                pSvrConnection.setRecState(notify.dwRecVideo);
                break;
            case MessageAuthCmd.CODE:
                MessageAuthCmd mac = new MessageAuthCmd();
                mac.loadStream(length, body);
                // A nonzero status means the login was refused; zero sends the state requests in
                // initConnection.
                if (mac.dwStatus!=0)
                {
                    return false;
                } else {
                    initConnection();
                }
                break;
            // Answers the server's challenge: it hashes md5(password) followed by the server's
            // random string, encoded as UTF-16LE.
            case MessageAuthCmdMd5.CODE:
                MessageAuthCmdMd5 authMd5=new MessageAuthCmdMd5();
                authMd5.loadStream(length, body);
                MessageLoginControlMd5 mlcm=new MessageLoginControlMd5();
                mlcm.szLogin=serverAddress.login;
                mlcm.dwProtocol=authMd5.dwProtocol;
                mlcm.dwSubProtocol=authMd5.dwSubProtocol;
                mlcm.dwFlags=0;
                String pass=MessageLoginControlMd5.md5(serverAddress.password);
                String rand=authMd5.szRandMd5;
                String hashInput=pass+rand;
                byte[] hashInputBytes= hashInput.getBytes(StandardCharsets.UTF_16LE);
                // The hash input is always 128 bytes. A shorter encoding is zero-padded, so 40
                // characters give 80 bytes plus 48 zeros, and a longer one is cut off.
                hashInputBytes = Arrays.copyOfRange(hashInputBytes, 0, 128);
                String wyn = MessageLoginControlMd5.md5(hashInputBytes);
                mlcm.szAuthMd5=wyn;
                send(mlcm);
                break;
            case 2001:
                break;
            default:
                System.out.println("CmdConnection: Nierozpoznana komenda: " +code);
                break;
        }
        return true;
    }

    /**
     * Direction codes 0–3 step pan (value1) or tilt (value2), with the sign of speed giving the
     * way. Codes 4 and 5 step the zoom, and 11 recalls the preset. For any other code the message
     * is still sent, with only nrCam set.
     */
    public void sendPTZCmd(int nrCam, int direction, int preset, double speed)
    {
        MessagePTZ m=new MessagePTZ();
        // The cast keeps only the low 16 bits of the camera number.
        m.nrCam=(short)nrCam;

        switch (direction)
        {
            case 0: //right
                m.value1=speed;
                m.value2=0;
                m.value3=0;
                m.value4=0;
                m.value5=0;
                m.value6=1;
                m.wType=MessagePTZ.DOME_CMD_STEP;
                break;
            case 1: //left
                m.value1=-1*speed;
                m.value2=0;
                m.value3=0;
                m.value4=0;
                m.value5=0;
                m.value6=1;
                m.wType=MessagePTZ.DOME_CMD_STEP;
                break;
            case 2: //up
                m.value1=0;
                m.value2=speed;
                m.value3=0;
                m.value4=0;
                m.value5=0;
                m.value6=1;
                m.wType=MessagePTZ.DOME_CMD_STEP;
                break;
            case 3: //down
                m.value1=0;
                m.value2=-1*speed;
                m.value3=0;
                m.value4=0;
                m.value5=0;
                m.value6=1;
                m.wType=MessagePTZ.DOME_CMD_STEP;
                break;
            case 4: //zoom +
                m.value1=1;
                m.value2=0;
                m.value3=1.5;
                m.value4=0;
                m.value5=0;
                m.value6=1;
                m.wType=MessagePTZ.DOME_CMD_ZOOM_STEP;
                break;
            case 5: //zoom -
                m.value1=-1;
                m.value2=0;
                m.value3=-1.5;
                m.value4=0;
                m.value5=0;
                m.value6=1;
                m.wType=MessagePTZ.DOME_CMD_ZOOM_STEP;
                break;
            case 11: //go to PTZ preset
                m.value1=preset;
                m.value2=0;
                m.value3=0;
                m.value4=0;
                m.value5=0;
                m.value6=0;
                m.wType=MessagePTZ.DOME_CMD_RECALL_POS;
                break;
            default:
                break;
        }
        send(m);
    }

    /**
     * Komendy:
     * -GET_STATE(1) - wysylane jako request serwer events
     * -SET_RECSTATE(1)-wysylane przy logowaniu
     *
     */
    private void initConnection()
    {
        // Runs only after a successful login: it subscribes to server state events first, then
        // enables recording-state reporting.
        MessageServerStateCmd ssc=new MessageServerStateCmd();
        ssc.dwState=1;
        send(ssc);
        
        MessageRecStateCmd msrsc=new MessageRecStateCmd();
        msrsc.bEnable=1;
        send(msrsc);
    }
    /**
     * Swallows an interrupt after logging it, so the caller cannot tell whether the full delay
     * passed.
     */
    public static void cmdSleep(int millis)
    {
    	try {
			sleep(millis);
		} catch (InterruptedException ex) {
			Log.w("com.belnotro.cms Exception "+ "InterruptedException e1awsfd___2", ex.toString());
			System.out.println("==================== blad na opozniaczu");
			
		}
    }
    /**
     * A Windows FILETIME counts 100 ns units from 1601. Dividing by 10000 gives milliseconds, and
     * subtracting 11644473600000 ms moves the count to the 1970 epoch, e.g. 116444736010000000
     * becomes 1000. Zero is passed through unchanged.
     */
    public static long WinFileTimeToJavaTime(long fileTime)
    {
        return fileTime!=0?(fileTime/10000- 11644473600000L):fileTime;
    }

    /**
     * Inverse of the above, e.g. 1000 ms becomes 116444736010000000; zero stays zero.
     */
    public static long JavaTimeToWinFileTime(long javaTime)
    {
        return javaTime!=0?(javaTime+11644473600000L)*10000:javaTime;
    }

    /**
     * Sets only bit nr, e.g. 3 gives 8; an nr outside 0..31 gives 0.
     */
    private static int getCamMask(int nr)
    {
        int mask=0;
        int bit=1;
        for (int i=0; i <32; i++)
        {
            if (i==nr)
                mask|=bit;
            bit<<=1;
        }
        return mask;
    }

	/**
	 * Stores the owner before starting the thread, so run can report to it from its first message.
	 */
	public void start(ServerConnection serverConnection) {
		pSvrConnection=serverConnection;
		super.start();
	}

}

/*
 * Opens a TCP connection to a server on port 9099 and runs as a thread that drains framed
 * messages, adding each payload length to receivedBytes. connect must run first, because it
 * creates the socket and the streams that run reads. start(ServerConnection) then launches run,
 * which polls available() and sleeps 10 ms when idle. exit() sets a volatile flag that the loops
 * check between reads. send writes on the same socket from the caller's thread, and an IOException
 * in run or send leads to close, which nulls the streams and the socket.
 */
package com.belnotro.cms;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

/**
 * Thread that reads framed messages, an 8-byte header and then a payload, from the video socket.
 * Payloads are discarded and only their sizes are summed in receivedBytes.
 */
public class VideoStreamSocket extends Thread {
     public OutputStream out = null;
	 public InputStream in = null;
	 private ServerAddress3 serverAddress = null;
	 /**
	  * Written by exit() from another thread and checked before each read, so a stop takes effect
	  * between reads; a read that is already blocked returns only on data, end of stream or the 5
	  * second timeout.
	  */
	 private volatile boolean exit = false;
	 
	 Socket m_vssSocket;
	 
	 private ServerConnection pSvrConnection;

	 
	 public  long receivedBytes = 0;
	 
	 private int m_serverNr;
	 
/**
 * Only stores the number; in and out stay null until connect sets them, and run needs in.
 */
public VideoStreamSocket (int serverNr) {
	m_serverNr = serverNr;
}

public void run() {
	
	Header hdr;
	hdr = new Header();
	
	int loadedBytes;
	byte[] payload = new byte[8192];
	try {
		exit = false; 
		while(exit==false) {
			// A frame is read only once some bytes are queued, so an idle socket costs one 10 ms
			// sleep per pass.
			if (in.available()>0) {//liczba w kolejce-minimalalna liczba do odebrania
			
				loadedBytes = 0;		
				// 	wczytaj header (8 bajtow)
				while (loadedBytes < 8 && exit==false) {
					int n = in.read(hdr.stream, loadedBytes, 8-loadedBytes);
					if (n < 0) {
						throw new IOException("End of stream while reading header");
					}
					loadedBytes+=n;
				}
				//wypelnij naglowek
				hdr.loadStream();
				int length = hdr.getLength();
				if (length < 0) {
					throw new IOException("Invalid payload length: " + length);
				}
				int remaining = length;
				// Reads into one reused 8192-byte buffer, so a length of 20000 takes at least
				// three reads: 8192, 8192 and 3616.
				while (remaining > 0 && exit==false) {
					int n = in.read(payload, 0, Math.min(payload.length, remaining));
					if (n < 0) {
						throw new IOException("End of stream while reading payload");
					}
					remaining -= n;
				}
				receivedBytes+=length;
				
			} else {
				sleep(10);
			}
		}
		
	} catch (IOException e) {
		Log.w("com.belnotro.cms IOException e1awsfd",e.toString());
		e.printStackTrace();
		System.out.println("==================== awaryjne zamkniecie soketa cmd");
		close();
		
		return;
	} catch (InterruptedException e) {
		Log.w("com.belnotro.cms Exception InterruptedException e1awsfd",e.toString());
		System.out.println("==================== blad na opozniaczu");
	}
	// Reached after exit() or after an interrupt during sleep; the IOException path closes before
	// returning.
	close();
}

public Socket GetVideoSocket() {
	return m_vssSocket;
}

	 public static VideoStreamSocket connect(ServerAddress3 serverAddress, int serverNr) throws IOException{
			VideoStreamSocket connection = new VideoStreamSocket(serverNr);
			connection.setName("CmdConnection"+serverAddress);
			connection.serverAddress = serverAddress;
			// The constructor blocks until connected and throws to the caller on failure; with
			// setSoTimeout a read blocking 5 seconds throws SocketTimeoutException, an IOException
			// that ends run.
			connection.m_vssSocket = new Socket(serverAddress.address, 9099);	
			connection.m_vssSocket.setSoTimeout(5000);
			connection.in = connection.m_vssSocket.getInputStream();
			connection.out = connection.m_vssSocket.getOutputStream();
			if (connection.m_vssSocket==null) return null;
			return connection;
	 }
	 
	 public void exit() {
		 exit = true;
	 }

	 // return true if message was sent
	 public boolean send(Message message) {
		// The local copy keeps the null check and the write on the same stream even if close nulls
		// the field meanwhile.
		OutputStream out = this.out;
		if (out==null) return false;
		try {
			out.write(message.toStream());
			return true;
		} catch (IOException e) {
			Log.w("com.belnotro.cms Exception IOException $%^$%dsf",e.toString());
			e.printStackTrace();
			close();
		}
		return false;
	 }
	 
	 
	 	/**
	 	 * Each field is nulled after closing, so a second call skips what is already closed.
	 	 */
	 	public void close() {
			
			try {
				OutputStream out = this.out;
				if (out!=null) {out.close(); this.out = null;}
				InputStream in = this.in;
				if (in!=null) {in.close(); this.in = null;}
				Socket m_vssSocket = this.m_vssSocket;
				if (m_vssSocket!=null) {m_vssSocket.close(); this.m_vssSocket = null;}
				
			} catch (IOException e){
				Log.w("com.belnotro.cms Exception IOException $%^$%dsfa3333333",e.toString());
				e.printStackTrace();
				System.err.println(e.getMessage());
			}
		}

		// sleeps the calling thread
		public static void cmdSleep(int millis) {
			try {
				sleep(millis);
			} catch (InterruptedException e) {
				Log.w("com.belnotro.cms Exception InterruptedException e1awsfd___2",e.toString());
				System.out.println("==================== blad na opozniaczu");
			}
		}

	public void start(ServerConnection serverConnection)
	{
		// Stored before super.start() so the field is set before run begins.
		pSvrConnection = serverConnection;
		super.start();
	}
}

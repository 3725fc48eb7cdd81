/*
 * Runs one test session against a server on its own thread: it connects, logs in, reads framed
 * messages until stopped, and reports to whichever NewAddress or NewConnect was passed to start.
 * connect only builds the object around a ServerAddress3, and one of the start overloads must
 * follow it. Three seconds after connecting, a timer sends a capture-stop request and ends the
 * read loop, which bounds the check in time. A successful auth reply triggers a config request for
 * each accessible camera, and the replies pass camera names and the access mask to the caller.
 */
package com.belnotro.cms;

import android.util.Log;
import android.view.ContextThemeWrapper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Timer;
import java.util.TimerTask;

public class CheckConnection extends Thread
{
	public OutputStream out	= null;
	public InputStream  in	= null;
	public Socket       sc	= null;
	/**
	 * maxCameraNr holds the highest accessible camera number and m_camAcc the access bit mask;
	 * both are set when the auth reply arrives.
	 */
	public int          maxCameraNr;
	public long			m_camAcc;

	private NewConnect  pConnect;
	private NewAddress  pAddress;

	public Timer        startServerTimer2;

	private ServerAddress3 serverAddress	= null;
	/**
	 * volatile because the timer thread and callers of exit set it while the read loop on this
	 * thread polls it.
	 */
	private volatile boolean exit	= false;
	/**
	 * Takes the first accessible camera number on the first successful auth; stays -1 until then.
	 */
	private int			defaultCamNr	= -1;

	public long receivedBytes;

	private ContextThemeWrapper getApplicationContext()
    {
	    return null;
    }

	private class startServerTask2 extends TimerTask
	{

		public void run()
		{
			stopCapture();
			exit = true;
		}
	}

	public void run()
	{
		
		sc = new Socket();
		try
		{
			InetSocketAddress sckaddr = new InetSocketAddress(serverAddress.address, serverAddress.port);

			// An unresolved host sends a DNS message to the address screen, if there is one, and
			// returns before any connection attempt.
			if (sckaddr.isUnresolved())
			{
				if (pAddress != null)
					pAddress.setAddressMessage(NewAddress.check_dns.toString());
				return;
			}
			
			// Gives up after 3000 ms; a timeout throws and lands in the catch, which closes
			// everything.
			sc.connect(sckaddr, 3000);
			in = sc.getInputStream();
			out = sc.getOutputStream();

			// Cancels any timer left from an earlier run before scheduling a new one.
			if (startServerTimer2 != null)
			{
				startServerTimer2.cancel();
			}
			startServerTimer2 = new Timer("startServerTimer2");
			startServerTimer2.schedule(new startServerTask2(), 3000);

			System.out.println("==================== Start CheckConnection");

			Header hdr = new Header();

			MessageLogin login = new MessageLogin();

			login.szLogin = serverAddress.login;
			login.szPassword = serverAddress.password;
			login.bFlags = 73;

			if (out == null) return;
			out.write(login.toStream());

			exit = false;

			while (!exit)
			{
				// When nothing is buffered, the loop sleeps 10 ms and rechecks exit, so a stop
				// request is noticed soon even without traffic.
				if (in.available() == 0)
				{
					sleep(10);
				}
				else
				{
					// read the 8-byte header
					int datalen = 0;
					// A read can return fewer than 8 bytes, so the loop runs until the header is
					// complete; end of stream or a zero-length read stops the session.
					while (datalen < 8 && !exit)
					{
						int len = in.read(hdr.stream, datalen, 8 - datalen);
						if (len > 0)
						{
							datalen += len;
						}
						else
						{
							exit = true;
						}
					}

					if (!exit)
					{
						hdr.loadStream();
						int length = hdr.getLength();
						// A negative length is treated as a broken stream; otherwise the whole
						// body is read before it is decoded.
						byte dane[] = (length < 0) ? null : readPayload(length);

						if (dane == null)
						{
							exit = true;
						}
						else
						{
							receivedBytes += length;

							// A false result, such as from a failed login, ends the loop.
							if (!executeAction(hdr.getCode(), length, dane))
								exit = true;
						}
					}
				}
			} // while(!exit)
		}
		catch (Throwable e1)
		{
			Log.w("com.belnotro.cms Exception Exception e1aw", e1.toString());
			e1.printStackTrace();
			System.out.println("com.belnotro.cms==================== awaryjne zamknięcie socketa check video");

			close();
			return;
		}

		System.out.println("com.belnotro.cms ==================== zamykanie socketa check video");
		close();
	}

	private byte[] readPayload(int length) throws IOException
	{
		// Reads in chunks of at most 64 KiB, so a large declared length does not allocate that
		// much up front; a length of 100000 arrives as chunks of 65536 and 34464 bytes.
		int chunkSize = Math.min(length, 65536);
		ByteArrayOutputStream payload = new ByteArrayOutputStream(chunkSize);
		byte[] chunk = new byte[chunkSize];
		int datalen = 0;

		while (datalen < length && !exit)
		{
			int len = in.read(chunk, 0, Math.min(chunk.length, length - datalen));
			if (len == -1)
				break;
			payload.write(chunk, 0, len);
			datalen += len;
		}

		// A short read, caused by end of stream or by exit, returns null, and the caller treats
		// that as the end of the session.
		return (datalen == length) ? payload.toByteArray() : null;
	}

	/**
	 * Only stores the address; the thread begins when one of the start overloads is called.
	 */
	public static CheckConnection connect(ServerAddress3 serverAddress)
	{
		CheckConnection checkConnection = new CheckConnection();

        checkConnection.serverAddress = serverAddress;

		return checkConnection;
	}

	public void exit()
	{
		exit = true;
	}

	/**
	 * With no stream yet, returns false without writing; a write failure closes the whole
	 * connection and also returns false.
	 */
	public boolean send(Message msg)
	{
		if (out == null) return false;
		try
		{
			out.write(msg.toStream());
		}
		catch (IOException e1)
		{
			e1.printStackTrace();
			System.out.println("==================== blad wysylanie Check Connection");
			close();
			return false;
		}
		return true;
	}

	/**
	 * Each field is set to null after closing, so calling close again does nothing. An exception
	 * on one stream skips closing the rest. The stop timer's thread ends here too.
	 */
	public void close()
	{
		System.out.println("==================== zamykanie check connection");
		if (startServerTimer2 != null)
			startServerTimer2.cancel();
		try
		{
			if (out != null)
			{
				out.close();
				out = null;
			}
			if (in != null)
			{
				in.close();
				in = null;
			}
			if (sc != null)
			{
				sc.close();
				sc = null;
			}
		}
		catch (IOException e1)
		{
			System.out.println("==================== blad na zamykaniu check connection");
			System.err.println(e1.getMessage());
		}
	}

	private boolean executeAction(int bCode, int len, byte[] buff)
	{
		boolean retval = true;
		switch (bCode)
		{

			case MessageFrame.CODE:
			{
				MessageFrame mes = new MessageFrame();
				mes.loadStream(len, buff);

					// position of the camera among the accessible ones
					int cam = 0;
					// Counts accessible cameras up to and including mes.bCam to get its 1-based
					// position; with mask 0b1011 and camera 3, bits 0, 1 and 3 count, so cam is 3.
					for (int i = 0; i <= mes.bCam; i++)
					{
						if ((m_camAcc & (1 << i)) != 0)
							cam++;
					}

					CMS.pCMS.addFrame(mes.img, 1, cam , mes.llTime, mes.bType, mes.iSize, "__test___");

				
				break;
			}

			case MessageAuth.CODE:
			{
				MessageAuth mes = new MessageAuth();
				mes.loadStream(len, buff);
				// A nonzero status ends the session after the reason text is passed to the address
				// screen, if there is one.
				if (mes.dwStatus != 0)
				{
					String szText;
					switch (mes.dwStatus)
					{
						case 1:
							szText = "Login failed ACCESS DENIED";
							break;
						case 2:
							szText = "Login failed CONNECT LIMIT";
							break;
						case 3:
							szText = "Login failed TIME EXPIRED";
							break;
						default:
							szText = "Login failed";
							break;
					}
					System.out.println(szText);
					if (pAddress != null)
						pAddress.setAddressMessage(szText);
					retval = false;
					break;
				}
				try
				{
					// An IOException while sending the follow-up requests also ends the session.
					initConnection(mes);
				}
				catch (IOException e)
				{
					System.out.println("============================ Nie udało się init connection ");
					retval = false;
				}
				break;
			}
			case MessageConfigCam.CODE:
			{
				MessageConfigCam mes = new MessageConfigCam();
				mes.loadStream(len, buff);
				// Each camera config reply marks the address as valid with the access mask and
				// passes the camera name on to the connect screen.
				if (pAddress != null)
                    pAddress.setAddressValid(m_camAcc);
				if (pConnect != null)
    				pConnect.setCameraName(mes.bCam, mes.szName, maxCameraNr, m_camAcc);
					
				break;
			}

			// These codes are recognised and dropped so they do not reach the default branch.
			case MessageConfigIO.CODE:
			case MessageConfigInput.CODE:
			case MessageConfigOutput.CODE:
			{
				break;
			}

			// Decoded but not acted on; the stop timer, not keep-alives, limits the session.
			case MessageKeepAlive.CODE:
			{
				new MessageKeepAlive().loadStream(len, buff);
				break;
			}


			default:
			{
				System.out.println("CheckConnection: Nierozpoznana komenda: " + bCode);
				break;
			}
		}
		return retval;
	}

	/**
	 * Called from the timer thread, so this write to the socket comes from a thread other than the
	 * reader.
	 */
	public void stopCapture()
	{
		MessageCapture message = new MessageCapture();
		message.bEnable = false;
		send(message);
	}

	private void initConnection(MessageAuth mes) throws IOException
	{
		maxCameraNr = 0;
    	m_camAcc = mes.dwCamAccess;
		// For each set bit of the access mask, in ascending order, asks for that camera's config,
		// so maxCameraNr ends as the highest such number. After the loop it sends the full mask, a
		// video size and a capture-start request, in that order.
		for (byte i = 0; i < 32; i++)
			if (mes.getCamAccess(i))
			{
				if (defaultCamNr == -1)
					defaultCamNr = i;
				MessageConfigGet config = new MessageConfigGet();
				config.bType = 1;
				config.bItem = i;
				out.write(config.toStream());
				maxCameraNr = i;
			}

		// show all cams
		MessageCamMask mcm = new MessageCamMask();
		mcm.dwCamMask = mes.dwCamAccess;
		out.write(mcm.toStream());

		MessageVideoRes mvr = new MessageVideoRes();
		mvr.bSize = 3;
		out.write(mvr.toStream());
		
		MessageCapture msgReq = new MessageCapture();
		msgReq.bEnable = true;
		out.write(msgReq.toStream());
	}

	/**
	 * Each overload stores its listener before starting the thread, so run sees it; a Thread can
	 * be started only once.
	 */
	public void start(NewAddress pAddress)
    {
		this.pAddress = pAddress;
	    super.start();
    }

	public void start(NewConnect pNewConnect)
    {
	   this.pConnect = pNewConnect;
	   super.start();
    }
}

package com.belnotro.cms;

import static com.belnotro.cms.AppDriver.standIn;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** ServerConnection's tables as a DVR's messages fill them, and its connect when the command port is shut. */
@RunWith(RobolectricTestRunner.class)
public class ServerConnectionTest
{
	private static CameraInfo camera(int nr, String name)
	{
		CameraInfo camera = new CameraInfo();
		camera.nrCam = nr;
		camera.name = name;
		camera.serverNr = 1;
		return camera;
	}

	/** Connected to a port nobody listens on: no DVR, the tables ready. */
	private static ServerConnection unconnected() throws Exception
	{
		Robolectric.buildActivity(CMS.class).setup();
		int port;
		try (ServerSocket free = new ServerSocket(0))
		{
			port = free.getLocalPort();
		}
		ServerConnection sc = new ServerConnection(1);
		sc.setServerAddress(standIn("DVR", port));
		sc.connect();
		return sc;
	}

	@Test
	public void stateBitsOfNumbersWithNoCameraAndRepeatedConfigsChangeNothing() throws Exception
	{
		ServerConnection sc = unconnected();
		sc.addCamera(camera(0, "Gate"));
		sc.addCamera(camera(2, "Yard"));

		sc.setRecState(0b110);	// camera 1 is not on the list
		assertFalse(sc.getRecState(0));
		assertTrue(sc.getRecState(1));
		sc.setServerState(0b10);
		assertFalse(sc.getCamera(0).isMove);

		sc.addInput(0, "Door", 1);
		sc.addInput(0, "Door", 1);
		assertArrayEquals(new String[] {"Door(1)"}, sc.getInputsName());
		sc.addOutputSwitches("Siren", false, 3, 1);
		sc.addOutputSwitches("Siren", false, 3, 1);
		assertArrayEquals(new String[] {"Siren(1)"}, sc.getOutputsName());
	}

	@Test
	public void aCommandPortThatRefusesClosesTheVideoConnection() throws Exception
	{
		Robolectric.buildActivity(CMS.class).setup();
		try (ServerSocket video = videoPortWithShutNext())
		{
			ServerConnection sc = new ServerConnection(1);
			sc.setServerAddress(standIn("DVR", video.getLocalPort()));
			sc.connect();
			try (Socket accepted = video.accept())
			{
				accepted.setSoTimeout(60_000);
				assertEquals("the app closed the video socket", -1, accepted.getInputStream().read());
			}
		}
	}

	/** A listening socket at a port P whose P+1 has no listener. */
	private static ServerSocket videoPortWithShutNext() throws Exception
	{
		while (true)
		{
			ServerSocket video = new ServerSocket(0);
			try (ServerSocket next = new ServerSocket(video.getLocalPort() + 1))
			{
				return video;	// P+1 was free; closed again here
			}
			catch (java.io.IOException taken)
			{
				video.close();
			}
		}
	}
}

/*
 * Feeds a ServerConnection the calls that a DVR's messages lead to, with no DVR behind it, and
 * checks its camera, input and output tables. unconnected builds CMS first, then points the
 * connection at a port that was just free and connects, so the tables exist with nothing
 * answering.
 */
package com.belnotro.cms;

import static com.belnotro.cms.AppDriver.standIn;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;

import java.net.ServerSocket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** ServerConnection's tables as a DVR's messages fill them. */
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
		// Port 0 lets the system choose a free port; closing the socket leaves that port with no
		// listener.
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
	public void motionOfANumberWithNoCameraAndRepeatedConfigsChangeNothing() throws Exception
	{
		ServerConnection sc = unconnected();
		sc.addCamera(camera(0, "Gate"));
		sc.addCamera(camera(2, "Yard"));

		// Only bit 1 is set, for camera number 1, which was never added; camera 0 must stay
		// unmoved.
		sc.setServerState(0b10);	// camera 1 is not on the list
		assertFalse(sc.getCamera(0).isMove);

		sc.addInput(0, "Door", 1);
		// The repeated add must not add a second row, for inputs here and for outputs below.
		sc.addInput(0, "Door", 1);
		assertArrayEquals(new String[] {"Door(1)"}, sc.getInputsName());
		sc.addOutputSwitches("Siren", false, 3, 1);
		sc.addOutputSwitches("Siren", false, 3, 1);
		assertArrayEquals(new String[] {"Siren(1)"}, sc.getOutputsName());
	}
}

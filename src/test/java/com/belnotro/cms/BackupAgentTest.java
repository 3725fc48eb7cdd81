/*
 * Checks that the manifest names TheBackupAgent as the application's backup agent, and that
 * Robolectric can set that agent up; the test fails if setup throws.
 */
package com.belnotro.cms;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BackupAgentTest
{
	@Test
	public void systemBackupUsesTheAgent()
	{
		String agent = RuntimeEnvironment.getApplication().getApplicationInfo().backupAgentName;
		assertEquals(TheBackupAgent.class.getName(), agent);
		Robolectric.setupBackupAgent(TheBackupAgent.class);
	}
}

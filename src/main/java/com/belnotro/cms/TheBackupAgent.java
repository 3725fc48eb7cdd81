/*
 * Registers a file backup helper, so Android's backup service saves and restores the app file
 * "filename" under key MYKEY.
 */
package com.belnotro.cms;

import android.app.backup.BackupAgentHelper;
import android.app.backup.FileBackupHelper;

public class TheBackupAgent extends BackupAgentHelper {
	final static String FILENAME = "filename";
	final static String BACKUP_KEY = "MYKEY";

	@Override
	public void onCreate() {
		FileBackupHelper helper = new FileBackupHelper(this, FILENAME);
		addHelper(BACKUP_KEY, helper);
	}
}

package drive;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stand-in for the cloud drive and its sign-in that ServerListBackup was written for. The drive
 * is a plain folder named by the system property "drive.folder" (by default "drive" under
 * java.io.tmpdir); signing in always succeeds and just opens that folder.
 */
public class Drive
{
	private final File folder;

	private Drive(File folder)
	{
		this.folder = folder;
	}

	public static Drive signIn()
	{
		File folder = new File(System.getProperty("drive.folder",
				new File(System.getProperty("java.io.tmpdir"), "drive").getPath()));
		folder.mkdirs();
		return new Drive(folder);
	}

	/** Stores the stream's bytes under name, replacing any file of that name. */
	public void upload(String name, InputStream in) throws IOException
	{
		OutputStream out = new FileOutputStream(new File(folder, name));
		try
		{
			copy(in, out);
		}
		finally
		{
			out.close();
		}
	}

	/** The path of the file called name on the drive, or null when there is none. */
	public String find(String name)
	{
		File f = new File(folder, name);
		return f.isFile() ? f.getPath() : null;
	}

	/** The contents of the file at path, as UTF-8 text. */
	public String download(String path) throws IOException
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		InputStream in = new FileInputStream(path);
		try
		{
			copy(in, out);
		}
		finally
		{
			in.close();
		}
		return out.toString("UTF-8");
	}

	private static void copy(InputStream in, OutputStream out) throws IOException
	{
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;)
			out.write(buf, 0, n);
	}
}

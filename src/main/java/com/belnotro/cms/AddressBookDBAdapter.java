/*
 * Keeps the app's address-book records in one SQLite table and turns rows into ServerAddress3
 * objects and back. One table holds three kinds of rows, told apart by recType: rows with 1 are
 * looked up by idConnect, rows with 2 by name, and rows with 3 link the name held in their address
 * column to an idConnect and carry a cameraAccess value. Address, port, login and password are
 * encrypted with DES and Base64-encoded on write, then decoded on read, through the static encrypt
 * and decrypt helpers. The name-listing methods also store the highest idConnect and the next
 * index in public fields, which getMaxConnectionId and getMaxIndex only read back, so one of those
 * methods must run first.
 */
package com.belnotro.cms;

import android.content.ContentValues;
import android.util.Base64;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * The constructor opens a writable database once, and every query and write then goes through that
 * one shared handle.
 */
public class AddressBookDBAdapter {

	public static final String KEY_ROWID = "_id";
	public static final String KEY_NAME = "name";
	public static final String DEVICE_ALERT_ENABLED_ZIP = "";
	private static final String TAG = "AddressBookDBAdapter";
	private static final String CLASSNAME = AddressBookDBAdapter.class
			.getSimpleName();
	private static final int DATABASE_VERSION = 4;
	/**
	 * Every reader takes columns by position, so this order must stay in step with the getters: 0
	 * is _id, 2 is address, 6 is indeks, 12 is cameraAccess, 13 is recType, 14 is idConnect and 15
	 * is active.
	 */
	private static final String[] COLS = { KEY_ROWID, KEY_NAME,"address", "port",
			"login", "password","indeks","inputWithSound","cameraWithInput","layout","inputStr","aspectRatio","cameraAccess","recType","idConnect","active"};

	/**
	 * Highest idConnect seen by the last name-listing call, or -1 if it found none;
	 * getServerAddress also resets it to -1 without setting it again.
	 */
	public int max_id_connection = -1;
	/**
	 * Next free index after the last getAllServerNamesForCon call; no other method sets it.
	 */
	public int max_index;
	/** Name of the database file. */
	private static final String DATABASE_NAME = "CMSAddressList3v2";
	/** Name of the table for storing addresses. */
	private static final String DATABASE_TABLE = "addressv2";
	private SQLiteDatabase db;
	private final DBOpenHelper dbOpenHelper;
	/**
	 * Both encrypt and decrypt build their key from this mutable value, so changing it at run time
	 * makes earlier stored fields fail to decrypt, and those reads come back as empty strings.
	 */
	public static String cryptoPass = "cmsAddrBook";
	/**
	 * Construct an AddressBookDBAdapter.
	 * 
	 * @param context
	 *            the Context within which to work
	 */
	public AddressBookDBAdapter(Context context) {
		this.dbOpenHelper = new DBOpenHelper(context);
		establishDb();
	}

	/** Ensures that DB is setup. */
	private void establishDb() {
		// establishDb runs only from the constructor, so once cleanup has cleared db this adapter
		// cannot reopen it and a new adapter is needed.
		if (this.db == null) {
			this.db = this.dbOpenHelper.getWritableDatabase();
		}
	}

	/** Closes the underlying db connection. */
	public void cleanup() {
		if (this.db != null) {
			this.db.close();
			this.db = null;
		}
	}

	/**
	 * Writes a new row with the four connection fields encrypted; name is UNIQUE NOT NULL, and
	 * SQLiteDatabase.insert reports such conflicts by returning -1 rather than throwing, so a
	 * duplicate name is dropped without notice.
	 */
	public void insert(ServerAddress3 item) {

		try {
			ContentValues cv = new ContentValues();

			cv.put("name", item.name);
			// encrypt(int) turns the port into its decimal text before encrypting, and decryptInt
			// turns it back when the row is read.
			cv.put("address", encrypt(item.address));
			cv.put("port", encrypt(item.port));
			cv.put("login", encrypt(item.login));
			cv.put("password", encrypt(item.password));
			cv.put("indeks", item.index);
			cv.put("inputWithSound",item.inputWithSound);
			cv.put("cameraWithInput",item.cameraWithInput);
			cv.put("layout",item.layout);
			cv.put("inputStr",item.inputStr);
			cv.put("aspectRatio",item.cameraAspectStr);
			cv.put("cameraAccess",item.cameraAcc);
			cv.put("recType",item.recType);
			cv.put("idConnect",item.idConnect);
			cv.put("active", item.active);

			this.db.insert(DATABASE_TABLE, null, cv);
		} catch (Exception e) {
			e.printStackTrace();
			Log.w("com.belnotro.cms: inserting  ", item.name);
			System.out.println("com.belnotro.cms:inserting "+item.name);
		}

	}

	/**
	 * Rewrites every column of the row whose _id equals item.id, encrypting the same four fields
	 * as insert.
	 */
	public void update(ServerAddress3 item) {

		try {
			ContentValues cv = new ContentValues();

			cv.put("name", item.name);
			cv.put("address", encrypt(item.address));
			cv.put("port", encrypt(item.port));
			cv.put("login", encrypt(item.login));
			cv.put("password", encrypt(item.password));
			cv.put("indeks", item.index);
			cv.put("inputWithSound",item.inputWithSound);
			cv.put("cameraWithInput",item.cameraWithInput);
			cv.put("layout",item.layout);
			cv.put("InputStr",item.inputStr);
			cv.put("aspectRatio",item.cameraAspectStr);
			cv.put("cameraAccess",item.cameraAcc);
			cv.put("recType",item.recType);
			cv.put("idConnect",item.idConnect);
			cv.put("active", item.active);

			this.db.update(DATABASE_TABLE, cv, KEY_ROWID + "=?", new String[]{String.valueOf(item.id)});
		} catch (Exception e) {
			e.printStackTrace();
			Log.w("com.belnotro.cms: update  ", item.name);
			System.out.println("com.belnotro.cms:inserting "+item.name);

		}
	}
	
	/**
	 * Changes only the indeks column of one row; the listing methods use it to give rows stored
	 * with index -1 a number.
	 */
	public void updateIndex(long rowid, int indeks) {

			ContentValues cv = new ContentValues();
			cv.put("indeks", indeks);

			this.db.update(DATABASE_TABLE, cv, KEY_ROWID + "=?", new String[]{String.valueOf(rowid)});

	}

	/** Deletes an address entry from the database. */
	public void delete(long id) {

			// del is the number of rows removed, 0 if no row had that _id.
			int del = this.db.delete(DATABASE_TABLE, KEY_ROWID + "=?", new String[]{String.valueOf(id)});

			Log.w("Removed Items Number: ", del + "" + id);
	}

	public void deleteAllItems() {
		try {
			// Passing "1" as the where clause deletes every row and still returns the count of
			// rows removed.
			int del = this.db.delete(DATABASE_TABLE, "1", null);

			Log.w("Removed Items Number: ", String.valueOf(del));
		} catch (Exception e) {
			Log.w("com.belnotro.cms Exception deleteAllItems",e.toString());
			e.printStackTrace();
		}
	}
	
	/**
	 * The name is bound as an argument, while idConnect and recType are put into the SQL text; an
	 * idConnect of -1 drops the connection test, so deleteServer("cam", -1, 2) removes every
	 * recType 2 row named "cam" whatever its idConnect.
	 */
	public int deleteServer(String name,int idConnect,int recType) {
		int del = 0;
		try {
			if(idConnect != -1){
				del = this.db.delete(DATABASE_TABLE, "name=?"+" and idConnect="+idConnect+ " and recType = "+recType, new String[]{String.valueOf(name)});
			}
			else
				del = this.db.delete(DATABASE_TABLE, "name=?"+ " and recType = "+recType, new String[]{String.valueOf(name)});

		} catch (Exception e) {
			Log.w("com.belnotro.cms Exception deleteServer",e.toString());
			e.printStackTrace();
		}
		return del;
	}
	
	public void deleteConnection(int idConnect) {
		try {
			// Removes rows of every recType that carry this idConnect.
			this.db.delete(DATABASE_TABLE, "idConnect="+idConnect, null);
		} catch (Exception e) {
			Log.w("com.belnotro.cms Exception deleteConnection",e.toString());
			e.printStackTrace();
		}
	}

	/**
	 * Returns the first row whose name matches exactly, decrypted into a new item, or null if no
	 * row matches or reading fails.
	 */
	public ServerAddress3 get(String name) {
		Cursor cursor = null;
		ServerAddress3 item = null;
		try {
			cursor = db.query(true, DATABASE_TABLE, COLS, "name = ?",
					new String[]{String.valueOf(name)}, null, null, null, null);
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				
				item = new ServerAddress3();
				item.id = cursor.getLong(0);
				item.name = cursor.getString(1);
				item.address = decrypt(cursor.getString(2));
				// If decrypt fails it returns "", and Integer.valueOf("") then throws
				// NumberFormatException; the Throwable catch below logs it and null is returned.
				item.port = decryptInt(cursor.getString(3));
				item.login = decrypt(cursor.getString(4));
				item.password = decrypt(cursor.getString(5));
				item.index = cursor.getInt(6);
				item.inputWithSound = cursor.getLong(7);
				item.cameraWithInput= cursor.getLong(8);
				item.layout= cursor.getString(9);
				item.inputStr = cursor.getString(10);
				item.cameraAspectStr = cursor.getString(11);
				item.cameraAcc= cursor.getLong(12);
				item.recType= cursor.getInt(13);
				item.idConnect= cursor.getInt(14);
				item.active = cursor.getInt(15);
			}
		} catch (SQLException e) {
			Log.v(TAG, CLASSNAME, e);
		}catch (Throwable e) {
			Log.w("com.belnotro.cms Exception aaa awsa AddressBookDBAdapter", e.toString());
			e.printStackTrace();
		}
		finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return item;
	}
	
	/**
	 * Same mapping as get(String), but picks the first recType 1 row for the given idConnect.
	 */
	public ServerAddress3 get(int currConnection) {
		Cursor cursor = null;
		ServerAddress3 item = null;
		
		try {
			cursor = db.query(true, DATABASE_TABLE, COLS, "recType = 1 and idConnect = "+currConnection, null, null, null,
					null, null);
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				
				item = new ServerAddress3();
				item.id = cursor.getLong(0);
				item.name = cursor.getString(1);
				item.address = decrypt(cursor.getString(2));
				item.port = decryptInt(cursor.getString(3));
				item.login = decrypt(cursor.getString(4));
				item.password = decrypt(cursor.getString(5));
				item.index = cursor.getInt(6);
				item.inputWithSound = cursor.getLong(7);
				item.cameraWithInput= cursor.getLong(8);
				item.layout= cursor.getString(9);
				item.inputStr = cursor.getString(10);
				item.cameraAspectStr = cursor.getString(11);
				item.cameraAcc= cursor.getLong(12);
				item.recType= cursor.getInt(13);
				item.idConnect= cursor.getInt(14);
				item.active = cursor.getInt(15);
			}
		} catch (SQLException e) {
			Log.v(TAG, CLASSNAME, e);
		}catch (Throwable e) {
			Log.w("com.belnotro.cms Exception asdaasdasdas AddressBookDBAdapter", e.toString());
			e.printStackTrace();
		}
		finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return item;
	}

	/**
	 * Reads every row of every recType, ordered by name, and skips rows whose name is empty.
	 */
	public List<ServerAddress3> getAll() {
		List<ServerAddress3> ret = new ArrayList<ServerAddress3>();
		Cursor cursor = null;

		try {
			cursor = this.db.query(DATABASE_TABLE, COLS, null, null, null,
					null, "name");
			int numRows = cursor.getCount();
			
			// On an empty table numRows is 0, so the loop never reads from the cursor that
			// moveToFirst left before any row.
			cursor.moveToFirst();
			for (int i = 0; i < numRows; ++i) {

				ServerAddress3 item = new ServerAddress3();
				item.id = cursor.getLong(0);
				item.name = cursor.getString(1);
				item.address = decrypt(cursor.getString(2));
				item.port = decryptInt(cursor.getString(3));
				item.login = decrypt(cursor.getString(4));
				item.password = decrypt(cursor.getString(5));
				item.index = cursor.getInt(6);
				item.inputWithSound = cursor.getLong(7);
				item.cameraWithInput= cursor.getLong(8);
				item.layout= cursor.getString(9);
				item.inputStr = cursor.getString(10);
				item.cameraAspectStr = cursor.getString(11);
				item.cameraAcc= cursor.getLong(12);
				item.recType= cursor.getInt(13);
				item.idConnect= cursor.getInt(14);
				item.active = cursor.getInt(15);

				if (!item.name.equals(""))
					ret.add(item);
				cursor.moveToNext();
			}
		} catch (SQLException e) {
			Log.v(TAG, CLASSNAME, e);
		} catch (Throwable e) {
			Log.w("com.belnotro.cms Exception sdfasd AddressBookDBAdapter", e.toString());
			e.printStackTrace();
		}

		finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}

		return ret;
	}
	
	/**
	 * Reads only the display settings from the lowest-indeks recType 1 row of a connection; id,
	 * address and the login fields are left at the defaults of a new ServerAddress3.
	 */
	public ServerAddress3 getConnectionParameters(int currConnection) {
	   ServerAddress3 item = new ServerAddress3();
		Cursor cursor = null;
		
		try {
			cursor = db.query(true, DATABASE_TABLE, COLS, "recType = 1 and idConnect = "+currConnection, null, null, null,
					"indeks", null);
			
			// With no matching row, moveToFirst returns false and getLong throws; the catch logs
			// it and the item with its defaults is still returned, never null.
			cursor.moveToFirst();
		    item.inputWithSound = cursor.getLong(7);
			item.cameraWithInput= cursor.getLong(8);
			item.layout= cursor.getString(9);
			item.inputStr = cursor.getString(10);
			item.cameraAspectStr = cursor.getString(11);
			item.active = cursor.getInt(15);
			
		} catch (SQLException e) {
			Log.v(TAG, CLASSNAME, e);
		}catch (Throwable e) {
			Log.w("com.belnotro.cms Exception sdfdsf AddressBookDBAdapter", e.toString());
			e.printStackTrace();
		}
		finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return item;
	}
	
	/**
	 * Builds the ordered server list of one connection in two steps: each recType 3 row gives the
	 * index, the camera selection and a name held in its address column, and the recType 2 row
	 * with that name then fills in the connection details.
	 */
	public List<ServerAddress3> getServerAddress(int idConnection) {
		List<ServerAddress3> ret = new ArrayList<ServerAddress3>();
		Cursor cursor = null;
		Cursor serverCursor = null;
		
		max_id_connection = -1;
		try {
			// Ordering by indeks decides the order of the returned list; with 14 linked rows, only
			// the 10 with the lowest indeks are read.
			cursor = db.query(true, DATABASE_TABLE, COLS,"recType = 3 and idConnect = "+idConnection, null, null, null,
					"indeks", null);

			// at most 10 servers per connection
			int max_server = cursor.getCount();
			if(max_server>10)
				max_server=10;
			cursor.moveToFirst();
			for(int i = 0; i < max_server; ++i){ 
				
				ServerAddress3 item = new ServerAddress3();
				item.address = decrypt(cursor.getString(2));
				item.index = cursor.getInt(6);
				// The link row's cameraAccess column becomes cameraSelected, while the
				// cameraAccess of the recType 2 row read below goes into cameraAcc.
				item.cameraSelected = cursor.getLong(12);
				item.idConnect = cursor.getInt(14);
				item.recType = cursor.getInt(13);
				
					// The cursor is reopened for each link row and closed before the next pass;
					// the finally block closes only the one still open if an exception cuts the
					// loop short.
					serverCursor = db.query(true, DATABASE_TABLE, COLS,"recType = 2 and name = ?", new String[]{String.valueOf(item.address)}, null, null, null, null);
					if (serverCursor.getCount() > 0) {
						serverCursor.moveToFirst();
						item.id = serverCursor.getLong(0);
						item.name = serverCursor.getString(1);
						item.address = decrypt(serverCursor.getString(2));
						item.port = decryptInt(serverCursor.getString(3));
						item.login = decrypt(serverCursor.getString(4));
						item.password = decrypt(serverCursor.getString(5));
						item.inputWithSound = serverCursor.getLong(7);
						item.cameraWithInput= serverCursor.getLong(8);
						item.layout= serverCursor.getString(9);
						item.inputStr = serverCursor.getString(10);
						item.cameraAspectStr = serverCursor.getString(11);
						item.cameraAcc= serverCursor.getLong(12);
					}
					
					if (serverCursor != null && !serverCursor.isClosed()) {
						serverCursor.close();
					}
					
					// When no recType 2 row matches, name keeps whatever a new ServerAddress3
					// sets, so whether the item is added depends on that default.
					if (!item.name.equals(""))
						ret.add(item);
					
					cursor.moveToNext();

			}
			
		} catch (SQLException e) {
			Log.v(TAG, CLASSNAME, e);
		} catch (Throwable e) {
			Log.w("com.belnotro.cms Exception AddressBookDBAdapter", e.toString());
			e.printStackTrace();
		}

		finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			if (serverCursor != null && !serverCursor.isClosed()) {
				serverCursor.close();
			}
		}

		return ret;

		
	}
	
	/**
	 * Returns up to 150 decrypted addresses of a connection's recType 3 rows in indeks order;
	 * slots for empty addresses and unused slots stay null.
	 */
	public String[] getAllServerNamesForCon(int currConnection){
		String names[] = new String[150];
		Cursor cursor = null;
		String item;
		max_id_connection = -1;
		max_index = 0;

		try {
			cursor = this.db.query(true, DATABASE_TABLE, COLS, "recType = 3 and idConnect = "+currConnection, null, null, null,
					"indeks", null);
			int numRows = cursor.getCount();

			int nextIndex = 1;
			cursor.moveToFirst();
			for (int i = 0; i < numRows; ++i) {

				long rowid = cursor.getLong(0);
				item = decrypt(cursor.getString(2));
				int idCon = cursor.getInt(14);
				int index = cursor.getInt(6);
				// A row stored with index -1 is given the next number and written back. Example:
				// rows with indeks -1, -1 and 4 get 1 and 2, and then the 4 sets nextIndex and
				// max_index to 5.
				if(index == -1){
					nextIndex++;
					updateIndex(rowid,nextIndex-1);
				}else
					nextIndex = index+1;
				max_index = nextIndex;

				if (idCon > max_id_connection)
					max_id_connection = idCon;

				if (!item.equals(""))
					names[i] = item;
				cursor.moveToNext();
			}
		} catch (SQLException e) {
			Log.v(TAG, CLASSNAME, e);
		}catch (Throwable e) {
			Log.w("com.belnotro.cms Exception 234 AddressBookDBAdapter", e.toString());
			e.printStackTrace();
		}
		finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return names;
	}
	
	public int getMaxIndex(){
		return max_index;
	}
	
	/**
	 * Lists the names of recType 2 rows in name order, in an array of
	 * CMS_Settings.MAX_SERVER_ADDRESSES slots, and tracks the highest idConnect in
	 * max_id_connection.
	 */
	public String[] getAllServersName(){
		String names[] = new String[CMS_Settings.MAX_SERVER_ADDRESSES];
		Cursor cursor = null;
		String item;
		max_id_connection = -1;

		try {
			cursor = this.db.query(true, DATABASE_TABLE, COLS, "recType = 2", null, null, null,
					"name", null);
			int numRows = cursor.getCount();

			int nextIndex = 1;
			cursor.moveToFirst();
			for (int i = 0; i < numRows; ++i) {

				long rowid = cursor.getLong(0);
				item = cursor.getString(1);
				int idCon = cursor.getInt(14);
				int index = cursor.getInt(6);
				// Renumbers rows that have index -1 in the same way as getAllServerNamesForCon,
				// but does not update max_index.
				if(index == -1){
					nextIndex++;
					updateIndex(rowid,nextIndex-1);
				}
				else
					nextIndex = index+1;

				if (idCon > max_id_connection)
					max_id_connection = idCon;

				if (!item.equals(""))
					names[i] = item;
				cursor.moveToNext();
			}
		} catch (SQLException e) {
			Log.v(TAG, CLASSNAME, e);
		}catch (Throwable e) {
			Log.w("com.belnotro.cms Exception 44 AddressBookDBAdapter", e.toString());
			e.printStackTrace();
		}
		finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return names;
	}
	
	/**
	 * Lists the plain names of recType 1 rows in name order, in 150 slots, and sets
	 * max_id_connection to the highest idConnect found.
	 */
	public String[] getConnectionName(){
		String names[] = new String[150];
		Cursor cursor = null;
		String item;
		max_id_connection = -1;

		try {
			cursor = this.db.query(true, DATABASE_TABLE, COLS, "recType = 1", null, null, null,
					"name", null);
			int numRows = cursor.getCount();

			cursor.moveToFirst();
			for (int i = 0; i < numRows; ++i) {

				item = cursor.getString(1);
				int idCon = cursor.getInt(14);

				if (idCon > max_id_connection)
					max_id_connection = idCon;

				if (!item.equals(""))
					names[i] = item;
				cursor.moveToNext();
			}
		} catch (SQLException e) {
			Log.v(TAG, CLASSNAME, e);
		}catch (Throwable e) {
			Log.w("com.belnotro.cms Exception 667 AddressBookDBAdapter", e.toString());
			e.printStackTrace();
		}
		finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return names;
	}
	
	/**
	 * Only reports the value left by the last listing call; it runs no query.
	 */
	public int getMaxConnectionId(){
		return max_id_connection;
		
	}

/**
 * Looks up the recType 3 row whose name is the address with the connection id appended, so "cam"
 * on connection 5 matches the name "cam5".
 */
public long getAccess(String name, int currConnection){
		
		Cursor cursor = null;
		long access = 0;
		
		try {
			cursor = this.db.query(true, DATABASE_TABLE, COLS, "recType = 3 and idConnect = "+currConnection+" and name = ?", new String[]{name+currConnection}, null, null,
					null, null);
			int numRows = cursor.getCount();

			cursor.moveToFirst();
			// If several rows match, the last one read sets the result; with none it stays 0.
			for (int i = 0; i < numRows; ++i) {
				access = cursor.getLong(12);
				cursor.moveToNext();
			}
		} catch (SQLException e) {
			Log.v(TAG, CLASSNAME, e);
		}catch (Throwable e) {
			Log.w("com.belnotro.cms Exception fgt 4 AddressBookDBAdapter", e.toString());
			e.printStackTrace();
		}
		finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}

		return access;
	}
	
	/**
	 * Updates cameraAccess on the matching recType 3 row, or adds such a row if none exists.
	 */
	public void updateAccess(String address, int currConnection,long access){
		
			ContentValues cv = new ContentValues();
			long rowsUpdated = 0;
			
			cv.put("cameraAccess",access);
			rowsUpdated = this.db.update(DATABASE_TABLE, cv, "recType = 3 and name = ?"+" and idConnect = "+currConnection, new String[]{address+currConnection});
			
			// no access row yet for this server and connection
			if(rowsUpdated == 0){
				// cv already holds cameraAccess, so the new row gets the access value plus the key
				// fields; address is stored as given here, not through encrypt.
				cv.put("recType",3);
				cv.put("name",address+currConnection);
				cv.put("address",address);
				cv.put("idConnect",currConnection);
				this.db.insert(DATABASE_TABLE, null, cv);
			}
		
	}


	/**
	 * Only resolves where the database file lives; it does not open the file or check that it
	 * exists.
	 */
	public File getDatabaseFilePath(Context context) {
		File dbFile = context.getDatabasePath(DATABASE_NAME);

		return dbFile;
	}
	
	 public static String encrypt(int val) {
		 return encrypt(String.valueOf(val));
	    }

	 public static String encrypt(String val) {
		 
		 // When CMS.SDK equals 20, values are stored as plain text, so rows written under one
		 // setting of CMS.SDK cannot be read under the other.
		 if(CMS.SDK == 20)
			 return val;

		 String encryptedPassword = "";

	        try {

	        	// DESKeySpec uses the first 8 bytes of the key material and throws
	        	// InvalidKeyException if there are fewer than 8; the key is built again on every
	        	// call.
	        	DESKeySpec keySpec = new DESKeySpec(cryptoPass.getBytes("UTF8"));
		    	SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
		    	SecretKey key = keyFactory.generateSecret(keySpec);
		 
		    	byte[] cleartext = val.getBytes("UTF8");
		 
		    	// Cipher is not thread safe
		    	Cipher cipher = Cipher.getInstance("DES");
		    	cipher.init(Cipher.ENCRYPT_MODE, key);
		    	// Base64.DEFAULT wraps long output and ends it with a newline, and decrypt reads
		    	// it back with the same flag.
		    	String base64_password = Base64.encodeToString(cipher.doFinal(cleartext), Base64.DEFAULT);

	            encryptedPassword = base64_password;

	        } catch (Exception ex) {
	            ex.printStackTrace();
	        }

	        return encryptedPassword;
	    }
	 
	 /**
	  * Throws NumberFormatException when decrypt returns "" or text that is not a number.
	  */
	 public static int decryptInt(String val) {
		 
		 return Integer.valueOf(decrypt(val));
	    }

	 public static String decrypt(String val) {
		 
		 // Mirrors the switch in encrypt, so a value read under CMS.SDK 20 comes back exactly as
		 // stored.
		 if(CMS.SDK == 20)
			 return val;

	     String decryptedPassword = "";

	        try {

	        	DESKeySpec keySpec = new DESKeySpec(cryptoPass.getBytes("UTF8"));
	        	SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
	        	SecretKey key = keyFactory.generateSecret(keySpec);
	        	
	        	byte[] encrypedPwdBytes = Base64.decode(val, Base64.DEFAULT);
	        	Cipher cipher = Cipher.getInstance("DES");// cipher is not thread safe
	        	cipher.init(Cipher.DECRYPT_MODE, key);
	        	byte[] plainTextPwdBytes = (cipher.doFinal(encrypedPwdBytes));

	            // new String uses the platform default charset, while encrypt turned the text into
	            // UTF-8 bytes.
	            decryptedPassword = new String(plainTextPwdBytes);

	            return decryptedPassword;

	        } catch (InvalidKeyException e) {
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			} catch (InvalidKeySpecException e) {
				e.printStackTrace();
			} catch (NoSuchPaddingException e) {
				e.printStackTrace();
			} catch (IllegalBlockSizeException e) {
				e.printStackTrace();
			} catch (BadPaddingException e) {
				e.printStackTrace();
			} catch (Exception ex) {
	            ex.printStackTrace();
	        }



	        // Reached only after one of the exceptions above; callers get "" instead of an
	        // exception.
	        return "";
	    }

	/**
	 * Creates and versions the table; DATABASE_VERSION decides when onUpgrade runs.
	 */
	private static class DBOpenHelper extends SQLiteOpenHelper {

		/** SQL Statement to create a new database. */
		
		private static final String DB_CREATE = "CREATE TABLE " + DATABASE_TABLE
				+ " (_id INTEGER PRIMARY KEY, name TEXT UNIQUE NOT NULL, address TEXT NOT NULL,"+
				 "port TEXT,login TEXT, password TEXT, indeks INTEGER,inputWithSound INTEGER, "+
				 "cameraWithInput INTEGER, layout TEXT, inputStr TEXT, aspectRatio TEXT,"+
				 "cameraAccess INTEGER, recType INTEGER, idConnect INTEGER, active INTEGER);";



		/**
		 * Construct a DBOpenHelper.
		 * 
		 * @param context
		 *            the Context within which to work
		 */
		public DBOpenHelper(Context context) {
			// The database file is opened or created under DATABASE_NAME with the default cursor
			// factory, which the null selects.
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		/**
		 * Called when a new database needs to be created.
		 * 
		 * @see android.database.sqlite.SQLiteOpenHelper#onCreate(android.database.sqlite.SQLiteDatabase)
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {
			try {
				// The table is dropped first, so onCreate also leaves an empty table when
				// onUpgrade calls it.
				db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE);
				db.execSQL(DB_CREATE);
			} catch (SQLException e) {
				Log.e(TAG, CLASSNAME, e);
			}
		}

		/* (non-Javadoc)
		 * @see android.database.sqlite.SQLiteOpenHelper#onOpen(android.database.sqlite.SQLiteDatabase)
		 */
		@Override
		public void onOpen(SQLiteDatabase db) {
			try {
				super.onOpen(db);
				// A read-only database is only logged; the writes that follow do not check for it.
				if (db.isReadOnly()) {
					Log.e("addressBookDBAdapter", "");
				}
			} catch (Exception e) {
				Log.e("onOpen", e.toString());
			}
		}

		/**
		 * Called when a database needs to be upgraded.
		 * 
		 * @see android.database.sqlite.SQLiteOpenHelper#onUpgrade(android.database.sqlite.SQLiteDatabase,
		 *      int, int)
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Any version change drops the table and every stored row, then rebuilds it empty
			// through onCreate.
			db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE);
			onCreate(db);
		}
	}
	
	

}

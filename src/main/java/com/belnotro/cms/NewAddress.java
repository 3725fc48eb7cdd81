/*
 * Android screen for adding or editing one saved server connection (name, address, login,
 * password, port), stored through AddressBookDBAdapter. onCreate reads the static address4edit and
 * id_connect set by setAddresForEdit, then fills the fields from the stored record. The Get button
 * starts a connection check and a 5-second timer; setAddressValid and setAddressMessage record the
 * outcome, and endCheckingAddress closes the wait dialog and shows a toast. Saving validates the
 * fields and replaces the record by delete then insert. Connection details can be exported as a
 * password-encrypted string for QRActivity, or imported by scanning a QR code that is decrypted
 * with a typed password and parsed by fillControls.
 */
package com.belnotro.cms;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.belnotro.cms.scanner.ZBarScannerActivity;

import java.security.AlgorithmParameters;
import java.security.spec.KeySpec;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class NewAddress extends Activity {

	/**
	 * Opened on otherAppsContext in onCreate and released in onDestroy.
	 */
	private AddressBookDBAdapter db;
	private EditText editNewName;
	private EditText editNewAddress;
	private EditText editNewLogin;
	private EditText editNewPass;
	private EditText editNewPort;
	private TextView titleText;
	private TextView networkStatusText;
	private ProgressDialog waitingDialog;
	/**
	 * Value passed to setAddressValid; saveCurrent stores it as cameraAcc only while checkAdr is
	 * true, otherwise it stores -1.
	 */
	private long m_cameraAccess;
	/**
	 * Cleared at the start of every check and set only by setAddressValid; it chooses the toast in
	 * endCheckingAddress and the cameraAcc that gets saved.
	 */
	private boolean checkAdr = false;
	/**
	 * Most recently created instance, assigned in onCreate; fillControls reaches the address field
	 * through it.
	 */
	static NewAddress m_newAddress;
    private ProgressBar progressBar1;

	/**
	 * Context for this app's own package, used for the database and string resources; it stays
	 * null if the package lookup fails.
	 */
	private Context otherAppsContext = null;

	/**
	 * Name of the record to load and replace on save; null means a new entry, and an empty string
	 * keeps Save disabled until a check is started.
	 */
	private static String address4edit;
	/**
	 * -1 selects the edit-server title; also passed to deleteServer when the old record is
	 * removed.
	 */
	static int id_connect;

	public static CharSequence check_dns;

	/**
	 * Cleared before each check; a non-empty value is shown in place of the generic failure text.
	 */
	static String message_from_Checing = "";
	private static final int SAVE_ADDRESS_ID = Menu.FIRST;

	/**
	 * Static, so the values outlive this activity and apply to every later onCreate until the next
	 * call.
	 */
	public static void setAddresForEdit(String address4edit, int id_connect) {
		NewAddress.address4edit = address4edit;
		NewAddress.id_connect = id_connect;
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		m_newAddress=this;
        
		try {
			otherAppsContext = createPackageContext(
					"com.belnotro.cms", Context.MODE_PRIVATE);
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("SharedPrefTestOutput", e.getLocalizedMessage());
		}
		// A value of 20 in CMS.SDK selects the square layout; any other value uses the standard
		// one.
		if (CMS.SDK == 20) setContentView(R.layout.nowy_adres_square);
		else setContentView(R.layout.nowy_adres);

		final Button save =  ((Button) findViewById(R.id.savebut));
		
		
		save.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				try {
					// The activity closes only when saveCurrent succeeds; on false its own alert
					// stays up so the user can correct the fields, and exceptions such as a
					// non-numeric port end up in the alert below.
					if (saveCurrent()==true)


						finish();
				} catch (Exception e) {
					AlertDialog.Builder alert = new AlertDialog.Builder(
							NewAddress.this);
					alert.setMessage("Error: " + e.getMessage());
					alert.show();
				}
			}
		});

		// When editing a record whose name is empty, Save starts disabled.
		if (save != null && address4edit != null
				&& address4edit.equalsIgnoreCase("")) {
			save.setEnabled(false);
		}

		Button getAdress =  (Button) findViewById(R.id.ButtonGet);
		
		getAdress.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				
				 // checkConnection returns true once the fields pass and the check has been
				 // started, so Save is enabled before the result is known.
				 if(checkConnection()){
				 
					 if (save != null) {
				save.setEnabled(true);
					 }
				 }

			}
		});


		editNewName = (EditText) findViewById(R.id.newaddress);
		editNewAddress = (EditText) findViewById(R.id.serveraddress);

		// Spaces in the address are replaced with "%20" as the user types
		final TextWatcher filter = new TextWatcher(){
            // setText re-enters this callback; the comparison stops the loop because the second
            // pass finds nothing to replace. Typing a space after "a" gives "a " with cursor 2,
            // rewritten to "a%20" with cursor 4, just past the inserted sequence.
            public void afterTextChanged(Editable editable) {
                try {
                    String escapedText =  editable.toString();
                    escapedText = escapedText.replace(" ", "%20");
                    if (editNewAddress.getText().toString().compareTo(escapedText)!=0) {
                        int pos = editNewAddress.getSelectionEnd();
                        editNewAddress.setText(escapedText);
                        editNewAddress.setSelection(pos+2);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        

        public void beforeTextChanged(CharSequence s, int start, int before, int count) {   }
        public void onTextChanged(CharSequence s, int start, int end, int before) {         }
    };        
        editNewAddress.addTextChangedListener(filter);

        	
		// Backspace removes a whole "%20" sequence at once
		this.editNewAddress.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {				
				try {
					// On a delete key press with "%20" just before the cursor, all three
					// characters go and true consumes the event so the default one-character
					// delete does not also run. Example: "a%20b" with cursor 4 becomes "ab" with
					// cursor 1. With fewer than three characters before the cursor, substring
					// throws, the catch logs it and false lets the normal delete proceed.
					if(event.getAction() == KeyEvent.ACTION_DOWN){
						if (keyCode == KeyEvent.KEYCODE_DEL){		
							String text;
							int pos;
							pos = editNewAddress.getSelectionEnd();
							text = editNewAddress.getText().toString();
							String beforeCursor = text.substring(pos-3 , pos ) ;

							if (pos > 2 && beforeCursor.compareTo("%20")==0){
								pos = pos-3;
								String newText =  text.substring(0 , pos) + text.substring(pos+3);
								editNewAddress.setText(newText);
								editNewAddress.setSelection(pos);
								return true;
							}							
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return false;
			}			
		});
	
		editNewLogin= (EditText) findViewById(R.id.login);
		editNewPass = (EditText) findViewById(R.id.password);
		editNewPort = (EditText) findViewById(R.id.server_port);
		
		titleText= (TextView) findViewById(R.id.textView1);
		networkStatusText= (TextView) findViewById(R.id.TextView02);
        progressBar1 =((ProgressBar)findViewById(R.id.progressBar1));
		// -1 shows the edit title; every other value shows the add title.
		if (id_connect == -1) {
			titleText.setText(R.string.editserver);
		}
		else {
			titleText.setText(R.string.addsewrer);
		}
		
		db = new AddressBookDBAdapter(otherAppsContext);
		if (address4edit != null) {
			ServerAddress3 addr = db.get(address4edit);
			// If no record has that name, the fields keep their layout defaults.
			if (addr != null) {
				editNewName.setText(addr.name);
				editNewAddress.setText(addr.address);
				editNewLogin.setText(addr.login);
				editNewPass.setText(addr.password);
				editNewPort.setText(String.valueOf(addr.port));
			}
		}
		else {
			editNewName.setText("");
			editNewAddress.setText("");
			editNewLogin.setText("");
			editNewPort.setText("");
		}
		

		boolean network_state = false;
		boolean network_connecting = false;
		
        ConnectivityManager connectivityManager = null;
        try {
            connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            // getActiveNetworkInfo returns null when there is no active network; the exception is
            // caught, both flags stay false and the "check internet" text is shown.
            network_state = connectivityManager.getActiveNetworkInfo().isConnected();
            network_connecting = connectivityManager.getActiveNetworkInfo().isConnectedOrConnecting();
        } catch (Exception e) {
            e.printStackTrace();
        }
		
        try {
		// Not even connecting shows the no-connection text, connected shows connected, and
		// anything left means still connecting.
		if (!network_connecting)
		networkStatusText.setText(otherAppsContext.getResources().getText(R.string.Check_internet_con).toString());
		else
		if (network_state)
		networkStatusText.setText(otherAppsContext.getResources().getText(R.string.Check_internet_connected).toString());			
		else	
		if (network_connecting)
		networkStatusText.setText(otherAppsContext.getResources().getText(R.string.Check_internet_connecting).toString());
        } catch (Exception e) {
            e.printStackTrace();        
        }
		check_dns=otherAppsContext.getResources().getText(R.string.Check_dns);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		// Menu route to the same saveCurrent as the Save button.
		menu.add(Menu.NONE, SAVE_ADDRESS_ID, Menu.NONE,
				R.string.saveaddress);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case SAVE_ADDRESS_ID:
			if (saveCurrent()==true)            
				finish();
			return true;

		default:
			return super.onOptionsItemSelected(item);
		}
	}

	public void onPause() {
		setVisible(false);
		super.onPause();

	}

	public void onResume() {
		setVisible(true);
		super.onResume();

	}

	/**
	 * Releases the adapter before the activity goes away.
	 */
	protected void onDestroy() {
		if (db != null)
			db.cleanup();

		super.onDestroy();
	}

	/**
	 * Builds a record from the fields and, if they pass, replaces the stored one; returns false
	 * after showing an alert so the caller stays on screen. The address field is not part of the
	 * empty-field check.
	 */
	private boolean saveCurrent() {
		ServerAddress3 addr = new ServerAddress3();
		
		addr.name = editNewName.getText().toString();
		addr.login=  editNewLogin.getText().toString();
		
		addr.password= editNewPass.getText().toString();
		addr.address = editNewAddress.getText().toString();
		if(checkAdr) addr.cameraAcc = m_cameraAccess;
		else addr.cameraAcc = -1;
		// Same record type value that deleteServer receives below.
		addr.recType = 2;
		addr.idConnect = id_connect;
		if (addr.name.equals("") || addr.login.equals("") || addr.password.equals("") || editNewPort.getText().toString().equals("")) {
			new AlertDialog.Builder(NewAddress.this).setMessage("Error: All fields must not be null.").show();
			return false;
		}
		// A "Port:" prefix is stripped first, so "Port:8080" gives 8080; text that is still not a
		// number throws NumberFormatException to the caller.
		addr.port = Integer.valueOf(editNewPort.getText().toString().replace("Port:", ""));
		
		// The edited server keeps its own name; any other server's name is refused before
		// anything is deleted.
		ServerAddress3 existing = db.get(addr.name);
		if (existing != null && !addr.name.equals(address4edit)) {
			new AlertDialog.Builder(NewAddress.this).setMessage("Error: Connection name must be unique.").show();
			return false;
		}
		// Removing the old name before inserting turns a rename into one new record rather than
		// two.
		if ( address4edit!= null)
			db.deleteServer(address4edit,id_connect,2);
		// The stored record always gets idConnect 0 and cameraSelected -1, whatever was assigned
		// above.
		addr.idConnect = 0;
		addr.cameraSelected=-1;
		db.insert(addr);
		return true;
	}

	/**
	 * Marks the running check as successful; it only affects the toast if called before
	 * endCheckingAddress runs.
	 */
	void setAddressValid(long value) {
		m_cameraAccess = value;
		checkAdr = true;
	}
	
	void setAddressMessage(String message) {
		message_from_Checing = message;
	}
	
	/**
	 * Validates the same four fields as saveCurrent, shows a non-cancelable wait dialog and starts
	 * a CheckConnection for a record built from the fields. Any earlier timer is cancelled and a
	 * new one fires endCheckingAddress after 5000 ms, so the wait ends even if
	 * CheckConnection.connect returns null. An unparsable port falls back to 9000, e.g. "abc"
	 * checks port 9000.
	 */
	boolean checkConnection() {
		
		if(editNewName.getText().toString().equals("") ||
				editNewLogin.getText().toString().equals("") ||
				editNewPass.getText().toString().equals("") ||
				editNewPort.getText().toString().equals("")) {
			new AlertDialog.Builder(NewAddress.this).setMessage("Error: All fields must not be null.").show();
			return false;
		}
		message_from_Checing = "";
		startWaitingDialog();
		
		checkAdr = false;
        if(startCameraDlgTimer != null)startCameraDlgTimer.cancel();
        startCameraDlgTimer = new Timer( "startCameraDlgTimer" );
        startCameraDlgTimer.schedule(new startCameraDlgTask2() , 5000);

		ServerAddress3 addr = new ServerAddress3();
		
		 
		addr.name = editNewName.getText().toString();
		addr.login=  editNewLogin.getText().toString();
		
		addr.password= editNewPass.getText().toString();
		
		String str = editNewPort.getText().toString().replace("Port:", "");
		
		try {
			addr.port = Integer.valueOf(editNewPort.getText().toString().replace("Port:", ""));
		} catch (Exception e) {
			addr.port = 9000;
		}
		
		addr.address = editNewAddress.getText().toString();
		addr.recType = 2;
		addr.idConnect = id_connect;
		
		CheckConnection newC = CheckConnection.connect(addr);
		if(newC != null)newC.start(NewAddress.this);
		
		return true;
	}
	/**
	 * Can run on the timer's thread, so the toasts are posted to the main looper, which Toast
	 * needs. Cancelling the timer stops a pending timeout when the check ends first.
	 */
	void endCheckingAddress()
	{
		
		stopWaitingDialog();
		
		
		final Handler handler = new Handler(Looper.getMainLooper());
		
		if (checkAdr ==true) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(NewAddress.this, R.string.address_correct, Toast.LENGTH_LONG).show();

				}
			});
		}
		else {
			
			handler.post(new Runnable() {
			@Override
			public void run() {
				
				if(message_from_Checing != "")
					Toast.makeText(NewAddress.this, message_from_Checing, Toast.LENGTH_LONG).show();
				else
					Toast.makeText(NewAddress.this, R.string.address_incorrect, Toast.LENGTH_LONG).show();
			}
			});
		}	
		
		if(startCameraDlgTimer != null)startCameraDlgTimer.cancel();
		
	}
	/**
	 * Timeout task: ends the wait as if the check had finished, with checkAdr still false unless
	 * setAddressValid came first.
	 */
	private class startCameraDlgTask2 extends TimerTask
	{
		@Override
		public void run( )
		{
			endCheckingAddress();
		}
	}
	/**
	 * One timer per check, replaced by each checkConnection call.
	 */
	public Timer startCameraDlgTimer;
	
	
	/**
	 * Indeterminate and not cancelable, so only stopWaitingDialog closes it.
	 */
	public void startWaitingDialog()
	{
		waitingDialog = ProgressDialog.show
		(this, null, this.getText(R.string.connecting), true, false);
	}
			
	public void stopWaitingDialog()
	{			    
	            
	    try
	        {
	        if (waitingDialog != null) 
	            {        						   
	            waitingDialog.cancel();		           							            
	            }
	        }
	    catch (NullPointerException npe)
	        {
	        }
	}
	
    /**
     * Both request codes are accepted by onActivityResult.
     */
    private static final int ZBAR_SCANNER_REQUEST = 0;

    private static final int ZBAR_QR_SCANNER_REQUEST = 1;
	
    /**
     * Opens the scanner without a SCAN_MODES extra; the result is handled in onActivityResult.
     */
    public void launchScanner(View v) {
        if (isCameraAvailable()) {
            Intent intent = new Intent(this, ZBarScannerActivity.class);
            startActivityForResult(intent, ZBAR_SCANNER_REQUEST);
        } else {
            Toast.makeText(this, "Rear Facing Camera Unavailable", Toast.LENGTH_SHORT).show();
        }
    }
    
   public void launchQRScanner(View v) {
        try
        {
        if (isCameraAvailable()) {
            Intent intent = new Intent(this, ZBarScannerActivity.class);
            // 64: QR code symbol type
            intent.putExtra("SCAN_MODES", new int[]{64});
            startActivityForResult(intent, ZBAR_SCANNER_REQUEST);
        } else {
            Toast.makeText(this, "Rear Facing Camera Unavailable", Toast.LENGTH_SHORT).show();
        }        	
        } catch (Exception e) {
            
        	e.getLocalizedMessage();
        	Log.w("com.belnotro.cms com.belnotro.cms Exception e1", "");
            e.printStackTrace();
        }
    }
    /**
     * Shows the progress bar and does the cipher work on a worker thread; fillControls runs on the
     * UI thread and hides the bar.
     */
    public void launchButton(View v) throws Exception {
    	
        progressBar1.setVisibility(View.VISIBLE);   
        
        new Thread() {
        	public void run() {
                try
                {
                	
            		
                	
            		newEncrypt("my address ","1111");
 
        		
        	 		final String decrypted = newDecrypt("",  "1111");
                	
        	 		runOnUiThread(new Runnable() {
                        public void run() {
                        	fillControls(decrypted);
                        }
                      });	
                }
                catch (Exception e) {e.getLocalizedMessage();                
                 Log.w("com.belnotro.cms com.belnotro.cms Exception e1", "");
                  e.printStackTrace();}	
                }
        	}.start();
    }
    
    /**
     * Splits the text on "&" and fills a field for each "a=", "l=", "p=", "o=" or "n=" prefix
     * (address, login, password, port, name); other pairs are ignored and a later duplicate
     * overwrites an earlier one. "a=host&o=9000&n=Home" sets three fields and leaves login and
     * password as they were. A value containing "&" is cut at that character, and the progress bar
     * is hidden whatever happens.
     */
    public void fillControls(String data)
    {
    	try {
			String fields[] = data.split("&");
			
			int fieldCount = fields.length;
			int j = 0;
			 while (fieldCount>j) {
				 if(fields[j].startsWith("a=")){
					 m_newAddress.editNewAddress.setText(fields[j].substring(2));					 
				 }
				 else if(fields[j].startsWith("l=")){
				 editNewLogin.setText(fields[j].substring(2));	
				 }
				 else if(fields[j].startsWith("p=")){
				 editNewPass.setText(fields[j].substring(2));				 
				 }
				 else if(fields[j].startsWith("o=")){
				 editNewPort.setText(fields[j].substring(2));							 
				 }
				 else if(fields[j].startsWith("n=")){
					 editNewName.setText(fields[j].substring(2));
				 }

				 j++;
			}
           
    	}
    	catch (Throwable e) {e.getLocalizedMessage();                
            Log.w("com.belnotro.cms com.belnotro.cms Exception ehj1", "");
             e.printStackTrace();
             
    	}
        progressBar1.setVisibility(View.GONE);             
    }
    
	/**
	 * code holds the plain pair string built by qrActivityClick; encrypted holds the latest output
	 * of launchQRView.
	 */
	static String encrypted;
	static String code;
	
    /**
     * Derives an AES key from the password and a fixed salt, encrypts with a cipher-chosen random
     * IV, and returns Base64 IV, the IV marker and Base64 ciphertext joined in that order.
     */
    public static  String  newEncrypt(String code, String password)  throws Exception
    {
 		byte[] salt = new byte[] {5, 19, 71, 23, 97, 41, 13, 67};

 		final SecretKeySpec key = generateKey(password.toCharArray(), salt);
   	 		
        Map res = encrypt(code, null, key);

   	 		final byte[] cipherText = (byte[]) res.get(CIPHERTEXT);
   	 		final byte[] iv = (byte[]) res.get(IV);
   		return 
   	 			  new String(Base64.encode(iv,  Base64.DEFAULT)) + IV + 
   	 			  new String(Base64.encode(cipherText,  Base64.DEFAULT)); 
    }
    
    /**
     * Splits at the first IV marker and skips its 5 characters, then rebuilds the key from the
     * same password and salt. A missing marker, bad Base64 or a wrong password that fails the
     * padding check all end in the empty string, as every Throwable is swallowed.
     */
    public static String newDecrypt (String encrypted, String password) throws Exception{
        String decrypted = "";
        byte[] salt = new byte[] {5, 19, 71, 23, 97, 41, 13, 67};
        try {
            String st_iv = "";
            String st_cipher = "";
            int ivPos = encrypted.indexOf(IV);
            if(ivPos >= 0) {
                st_iv = encrypted.substring(0, ivPos);
                st_cipher = encrypted.substring(ivPos + 5);
            }

                if (st_iv != "" && st_cipher  != ""){
                byte[] iv = Base64.decode(st_iv, Base64.DEFAULT);
                final SecretKeySpec key = generateKey(password.toCharArray(), salt);

                 decrypted = decrypt(Base64.decode(st_cipher, Base64.DEFAULT), iv, key);
            }
        } catch (Throwable t) {
        }
        return decrypted;
    }
    
    /**
     * Keeps key derivation and decryption off the UI thread; newDecrypt catches its own failures,
     * so fillControls is still reached and hides the progress bar.
     */
    public void newDecryptThread(final String encrypted, final String password){
    	progressBar1.setVisibility(View.VISIBLE);
    	      	
        new Thread() {
        public void run() {
        try {
        	final String decrypted = newDecrypt(encrypted, password) ;
        	runOnUiThread(new Runnable() {
        		public void run() {
        			fillControls(decrypted);
        		}
        	});	
        }catch (Exception e) {e.getLocalizedMessage();                
        Log.w("com.belnotro.cms com.belnotro.cms Exception e1", "");
        e.printStackTrace();}
        }
        }.start();
        }
    
    /**
     * PBKDF2 with HMAC-SHA1, 1024 iterations and a 128-bit (16 * 8) output used as an AES key; the
     * same password and salt always give the same key, which is what lets newDecrypt match
     * newEncrypt.
     */
    public static SecretKeySpec generateKey(final char[] password, final byte[] salt) throws Exception {
        final SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
        final KeySpec spec = new PBEKeySpec(password, salt, 1024, 16 * 8);
        final SecretKey secretKey = factory.generateSecret(spec);
        final byte[] encoded = secretKey.getEncoded();
        final SecretKeySpec key = new SecretKeySpec(encoded, "AES");
        return key;
    }
    
	static final String CIPHERTEXT = "CIPHERTEXT";
	/**
	 * Used both as a map key in encrypt and as the separator inside the encrypted text; its length
	 * of 5 is the offset newDecrypt skips.
	 */
	static final String IV = "]IV[:";

	
    /**
     * With a null iv the cipher generates a random IV, which is read back from its parameters so
     * the caller can store it beside the ciphertext. The text is encoded as UTF-8 before
     * encrypting.
     */
    public static Map encrypt(final String stringToEncrypt, final byte[] iv, final SecretKeySpec key) throws Exception {
        final Cipher c = Cipher.getInstance("AES/CBC/PKCS7Padding");
    	final IvParameterSpec requestedIvSpec = iv == null ? null : new IvParameterSpec(iv);
        c.init(Cipher.ENCRYPT_MODE, key, requestedIvSpec );
        final AlgorithmParameters params = c.getParameters();
        final IvParameterSpec ivSpec = params.getParameterSpec(IvParameterSpec.class);
        final byte[] finalIv = ivSpec.getIV();
        byte[] encrypted = c.doFinal(stringToEncrypt.getBytes("UTF-8"));
        Map ret = new HashMap();
        ret.put(IV, finalIv);
        ret.put(CIPHERTEXT, encrypted);
        return ret;
    }
    
    /**
     * Needs the exact IV used for encryption; the wrong key or IV usually fails the padding check
     * and throws.
     */
    public static String decrypt(final byte[] encrypted, final byte[] iv, final SecretKeySpec key) throws Exception {
        final Cipher c = Cipher.getInstance("AES/CBC/PKCS7Padding");
        c.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(iv));
        byte[] decrypted = c.doFinal(encrypted);
        return new String(decrypted, "UTF-8");
    }
    
 
    /**
     * FEATURE_CAMERA reports a rear-facing camera, which is what the toasts mention.
     */
    public boolean isCameraAvailable() {
        PackageManager pm = getPackageManager();
        return pm.hasSystemFeature(PackageManager.FEATURE_CAMERA);
    	
    }
    /**
     * Results from other requests are ignored. A scanned text is decrypted with the password typed
     * before scanning; a cancel carrying ERROR_INFO shows that text.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != ZBAR_SCANNER_REQUEST && requestCode != ZBAR_QR_SCANNER_REQUEST)
            return;

        if (resultCode == RESULT_OK) {
            String scanResult  = data.getStringExtra("SCAN_RESULT");
            try {
            		newDecryptThread(scanResult,  passwd);		
				
			} 
            catch (Exception e) {
				e.printStackTrace();
			}

        } else if (resultCode == RESULT_CANCELED && data != null) {
            String error = data.getStringExtra("ERROR_INFO");
            if(!TextUtils.isEmpty(error)) {
                Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
            }
        }
    }
 /**
  * Set by the password dialogs and shared by export and import; being static, it keeps its value
  * between uses.
  */
 public static String passwd = "";  
 /**
  * Asks for the password before opening the QR scanner; Cancel just closes the dialog, and the
  * dialog is widened to the full screen width.
  */
 public void getPassword(final View v)
 {
	try{
        LayoutInflater factory = LayoutInflater.from(this);                                      
        final View textEntryView = factory.inflate(R.layout.text_entry, null);
 
        final EditText passwordInput = (EditText) textEntryView.findViewById(R.id.editText1); 
 
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setIcon(R.drawable.icon).setTitle(R.string.QRCode).setView(textEntryView)
        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    passwd = passwordInput.getText().toString();
                    launchQRScanner(v);
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                    }
                }); 
 
        AlertDialog alert=dialog.show();
        alert.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }
    catch(Throwable t) {Log.w("throwable : ", t.toString());}	   
 }
 
 /**
  * Builds the pair string in the format fillControls parses, then asks for the password that
  * launchQRView encrypts it with. Edits made while the dialog is open are not in the string.
  */
 public void qrActivityClick(View v){
	 
	 code = "a="  +  editNewAddress.getText() + "&l="+editNewLogin.getText() + "&p=" +
	         editNewPass.getText() + "&o=" 	+    editNewPort.getText() + "&n=" +    editNewName.getText();
     try{
         LayoutInflater factory = LayoutInflater.from(this);                                      
         final View textEntryView = factory.inflate(R.layout.text_entry, null);
  
         final EditText passwordInput = (EditText) textEntryView.findViewById(R.id.editText1); 
  
         AlertDialog.Builder dialog = new AlertDialog.Builder(this);
         dialog.setIcon(R.drawable.icon).setTitle(R.string.QRCode).setView(textEntryView)
         .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                     public void onClick(DialogInterface dialog, int whichButton) {
                     passwd = passwordInput.getText().toString();
                     launchQRView();
                     }
                 })
                 .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                         public void onClick(DialogInterface dialog, int whichButton) {
                     }
                 }); 
  
         AlertDialog alert=dialog.show();
         alert.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
     }
     catch(Throwable t) {Log.w("throwable : ", t.toString());}	    
	         
 }
 
 /**
  * Stores the encrypted code in the static field before starting QRActivity.
  */
 public void launchQRView(){
     try {
		 encrypted = newEncrypt(code ,passwd);		
		} catch (Exception e) {
			e.printStackTrace();
			return;	// no code to show: QRActivity would show the last one made
		}
 	 Intent intent = new Intent();
       intent.setClass(this, QRActivity.class);

               this.startActivity(intent);	     
 }

}

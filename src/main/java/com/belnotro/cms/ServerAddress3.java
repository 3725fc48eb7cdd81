/*
 * Holds one address-book record as public fields with defaults. It converts a camera access mask
 * given as 32-bit words into a BitSet, and round-trips the record through JSON. toJSON writes
 * fifteen fields, leaving out id, cameraSelected and cameraAccEx, so fromJson gives those three
 * their defaults. fromJson requires name, address and port and treats every other key as optional.
 */
package com.belnotro.cms;

import java.util.BitSet;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One row of the address book: a server (recType 2), a named connection (recType 1) or a
 * server's camera access within a connection (recType 3).
 */
public class ServerAddress3
{
	public long   id              = -1;
	public String name            = "";
	public String address         = "";
	public int    port            = 0;
	public String login           = "";
	public String password        = "";
	public int    index           = -1;
	public long   inputWithSound  = 0;
	public long   cameraWithInput = 0;
	public String layout          = "";
	public String inputStr        = "";
	public String cameraAspectStr = "";
	public long   cameraAcc       = 0;
	/**
	 * -1L has all 64 bits set.
	 */
	public long   cameraSelected  = -1L;    // every camera
	public BitSet cameraAccEx     = new BitSet();
	public int    recType         = 2;      // a server
	public int    idConnect       = 0;
	public int    active          = 0;

	/** The camera bits of an access mask given as 32-bit words, for the first count cameras. */
	public static BitSet convert(int[] mask, int count)
	{
		BitSet bits = new BitSet(count);
		// Bit i is read from word i/32 at position i%32. The loop stops at count or when the words
		// run out, so missing words read as clear. For example, count 41 with mask {1, 0x100} sets
		// bits 0 and 40.
		for (int i = 0; i < count && i / 32 < mask.length; i++)
		{
			if ((mask[i / 32] & (1 << (i % 32))) != 0)
				bits.set(i);
		}
		return bits;
	}

	public JSONObject toJSON()
	{
		JSONObject o = new JSONObject();
		try
		{
			o.put("name", name);
			o.put("address", address);
			o.put("port", port);
			o.put("login", login);
			o.put("password", password);
			o.put("index", index);
			o.put("inputWithSound", inputWithSound);
			o.put("cameraWithInput", cameraWithInput);
			o.put("layout", layout);
			o.put("inputStr", inputStr);
			o.put("cameraAspectStr", cameraAspectStr);
			o.put("cameraAcc", cameraAcc);
			o.put("recType", recType);
			o.put("idConnect", idConnect);
			o.put("active", active);
		}
		catch (JSONException e)
		{
			// If a put fails, the object is still returned with the keys written before the
			// failure.
			e.printStackTrace();
		}
		return o;
	}

	public static ServerAddress3 fromJson(JSONObject o) throws JSONException
	{
		ServerAddress3 a = new ServerAddress3();
		// getString and getInt throw JSONException when the key is absent, so a record without
		// name, address or port is rejected rather than defaulted.
		a.name = o.getString("name");
		a.address = o.getString("address");
		a.port = o.getInt("port");
		// Each opt call falls back to the new object's current value, so absent keys keep the
		// field defaults declared above.
		a.login = o.optString("login", a.login);
		a.password = o.optString("password", a.password);
		a.index = o.optInt("index", a.index);
		a.inputWithSound = o.optLong("inputWithSound", a.inputWithSound);
		a.cameraWithInput = o.optLong("cameraWithInput", a.cameraWithInput);
		a.layout = o.optString("layout", a.layout);
		a.inputStr = o.optString("inputStr", a.inputStr);
		a.cameraAspectStr = o.optString("cameraAspectStr", a.cameraAspectStr);
		a.cameraAcc = o.optLong("cameraAcc", a.cameraAcc);
		a.recType = o.optInt("recType", a.recType);
		a.idConnect = o.optInt("idConnect", a.idConnect);
		a.active = o.optInt("active", a.active);
		return a;
	}
}

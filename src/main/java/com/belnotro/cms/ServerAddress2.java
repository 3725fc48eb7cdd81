/*
 * Holds one server's connection details (name, address, port, login, password), an index and
 * camera/input/sound mappings, identified by _guid. The default constructor sets empty or -1
 * values, the guid constructor builds on it, and the copy constructor duplicates another instance.
 */
package com.belnotro.cms;

public class ServerAddress2
{
	public int	 _guid	        = 0;               // unique id number

	public String name;
	public String address;
	public int	 port;			   
	public String login;
	public String password;

	public int 	index;
	public int[] 	inputWithCamera;
	public int	inputWithSound;
	public int	cameraWithSound;

	// Default constructor:
	public ServerAddress2()
	{
		name        = "";
		address     = "";
		port        = 0;
		login       = "";
		password    = "";
		index       = -1;

		// Sized by Settings.MAX_CAM_COUNT (32), with every slot starting at -1.
		inputWithCamera = new int[Settings.MAX_CAM_COUNT];
		for(int i=0; i<Settings.MAX_CAM_COUNT; i++)
			inputWithCamera[i] = -1;

		inputWithSound  = 0;
		cameraWithSound = 0;
	}

	// Copy constructor:
	public ServerAddress2(ServerAddress2 _oldAdres)
	{
		this.name           = _oldAdres.name;
		this.address        = _oldAdres.address;
		this.port           = _oldAdres.port;
		this.login          = _oldAdres.login;
		this.password       = _oldAdres.password;

		this.index          = _oldAdres.index;

		this._guid          = _oldAdres._guid;

		// A fresh array keeps the copy's camera mapping independent of the source's. The source
		// array needs at least MAX_CAM_COUNT entries, or the loop throws
		// ArrayIndexOutOfBoundsException.
		this.inputWithCamera = new int[Settings.MAX_CAM_COUNT];
		for(int i=0; i<Settings.MAX_CAM_COUNT; i++)
			this.inputWithCamera[i] = _oldAdres.inputWithCamera[i];

		this.inputWithSound = _oldAdres.inputWithSound;
		this.cameraWithSound= _oldAdres.cameraWithSound;
	}

	ServerAddress2(int guid)
	{
		// Runs the default constructor first, so the camera array and defaults exist before the id
		// is set.
		this();
		this._guid = guid;
	}

	// Method which returns unique identification number:
	int getGUID()
	{ 
		return _guid; 
	}

	/**
	 * Public counterpart of the package-private getGUID, returning the same value.
	 */
	public int getUID()
	{  											 			  
		return _guid; 
	}
			       

	// Method which sets the unique identification number:
	void setGUID(int guid)
	{
		this._guid = guid;
	}
} // Class ServerAddress2

/*
 * Holds one camera's server number, camera number, name and three flags.
 */
package com.belnotro.cms;

class CameraInfo
{
	public int serverNr;
	public int nrCam;
	public String name;
	public boolean isMove;
	public boolean bDome;
	public boolean bRec;
}

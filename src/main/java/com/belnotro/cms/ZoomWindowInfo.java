package com.belnotro.cms;

//holding info of active zoom window  player
public class ZoomWindowInfo {
	/**
	 * Plain mutable holder. Fields stay false and 0 until assigned.
	 */
	public boolean active;
	
	public int x_zoom;
	public int y_zoom;
	public int dx_zoom;
	public int dy_zoom;
}

/*
 * A plain holder of a name, nr, serverNr and boolean state; serverNr has no setter and is assigned
 * directly.
 */
package com.belnotro.cms;

class OutputData
{
	public String name;
	public int nr;
	public int serverNr;
	public boolean state;

	public void setName(String name)
	{
		this.name = name;
	}

	public void setNr(int nr)
	{
		this.nr = nr;
	}

	public void setState(boolean state)
	{
		this.state = state;
	}

	public boolean getState()
	{
		return state;
	}
}

/*
 * A plain record for one input: its name, boolean state, input number, server index and an
 * activate flag that starts false.
 */
package com.belnotro.cms;

class InputData
{
    public String name;
    public boolean bState;
    public int nrInput;
    public int server;
    public boolean activate=false;
}

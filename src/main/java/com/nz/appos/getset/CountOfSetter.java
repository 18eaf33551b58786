/*
 * Holds a mutable name and an integer size, which start as an empty string and zero; each getter
 * or setter reads or replaces one field with no checks.
 */
package com.nz.appos.getset;

public class CountOfSetter
{
    private String countofname = "";
    private int    size        = 0;
    private static final long serialVersionUID   = 1l;
    
    public String getCountofname ()
    {
        return countofname;
    }
    
    public void setCountofname ( String countofname )
    {
        this.countofname = countofname;
    }
    
    public int getSize ()
    {
        return size;
    }
    
    public void setSize ( int size )
    {
        this.size = size;
    }
}

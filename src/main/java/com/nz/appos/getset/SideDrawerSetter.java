/*
 * Holds terminal and company settings as mutable fields: network address, email, company details,
 * account data, GST number, country code, logo path, and flags for refund mode, emailing all
 * receipts and debug. Each accessor reads or overwrites one field with no validation. The class is
 * serializable but not cloneable, and it exposes three static country codes.
 */
package com.nz.appos.getset;

import java.io.Serializable;

public class SideDrawerSetter implements Serializable
{
    /**
     * Public here, unlike the private ids in the sibling classes; it is fixed at 1 so stored
     * instances keep deserializing.
     */
    public final static long serialVersionUID = 1l;
    /**
     * Country codes 1, 2 and 3, shared by all instances, against which a value set through
     * setCountryCode can be compared.
     */
    public static       int  NZ               = 1;
    public static       int  AUS              = 2;
    public static       int  INR              = 3;
    /**
     * Stored as plain text; no format check is made on the address.
     */
    private             String   terminalIp          = "";
    private             String   emailAddress        = "";
    private             String   companyName         = "";
    private             String   companyAddress      = "";
    private             String   accountNo           = "";
    private             String   accountName         = "";
    private             String   paystationId        = "";
    private             String   gatewayId           = "";
    private             String   gstNo               = "";
    /**
     * Starts at 0, which equals none of NZ, AUS or INR, so a fresh instance matches no country
     * until setCountryCode runs.
     */
    private             int      countryCode         = 0;
    /**
     * Only the path text is kept; the file it names is not opened or checked here.
     */
    private             String   companyLogoPath     = "";
    /**
     * Refund mode starts off, while emailAllReceipts and debug both start on.
     */
    private             boolean  refundMode          = false;
    private             boolean  emailAllReceipts    = true;
    private             boolean  debug               = true;
    
    public boolean isRefundMode ()
    {
        return refundMode;
    }
    
    public void setRefundMode ( boolean refundMode )
    {
        this.refundMode = refundMode;
    }
    
    public String getCompanyLogoPath ()
    {
        return companyLogoPath;
    }
    
    public void setCompanyLogoPath ( String companyLogoPath )
    {
        this.companyLogoPath = companyLogoPath;
    }
    
    public String getEmailAddress ()
    {
        return emailAddress;
    }
    
    public void setEmailAddress ( String emailAddress )
    {
        this.emailAddress = emailAddress;
    }
    
    public boolean isEmailAllReceipts ()
    {
        return emailAllReceipts;
    }
    
    public void setEmailAllReceipts ( boolean emailAllReceipts )
    {
        this.emailAllReceipts = emailAllReceipts;
    }
    
    public boolean isDebug ()
    {
        return debug;
    }
    
    public void setDebug ( boolean debug )
    {
        this.debug = debug;
    }
    
    public String getTerminalIp ()
    {
        return terminalIp;
    }
    
    public void setTerminalIp ( String terminalIp )
    {
        this.terminalIp = terminalIp;
    }
    
    public String getCompanyName ()
    {
        return companyName;
    }
    
    public void setCompanyName ( String companyName )
    {
        this.companyName = companyName;
    }
    
    public String getCompanyAddress ()
    {
        return companyAddress;
    }
    
    public void setCompanyAddress ( String companyAddress )
    {
        this.companyAddress = companyAddress;
    }
    
    public String getAccountNo ()
    {
        return accountNo;
    }
    
    public void setAccountNo ( String accountNo )
    {
        this.accountNo = accountNo;
    }
    
    public String getAccountName ()
    {
        return accountName;
    }
    
    public void setAccountName ( String accountName )
    {
        this.accountName = accountName;
    }
    
    public String getGstNo ()
    {
        return gstNo;
    }
    
    public void setGstNo ( String gstNo )
    {
        this.gstNo = gstNo;
    }
    
    public int getCountryCode ()
    {
        return countryCode;
    }
    
    /**
     * Accepts any int, not just the three defined codes.
     */
    public void setCountryCode ( int countryCode )
    {
        this.countryCode = countryCode;
    }
}

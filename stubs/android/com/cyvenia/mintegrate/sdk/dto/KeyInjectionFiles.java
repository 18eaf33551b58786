// Stand-in for a type the vendored payment SDK (com.cyvenia.mintegrate) names but does not ship; only the members its files use.
package com.cyvenia.mintegrate.sdk.dto;

/** The seven key files the key-injection server returns for a reader, in hex. */
public class KeyInjectionFiles {
    private String firstFile;
    private String secondFile;
    private String thirdFile;
    private String fourthFile;
    private String fifthFile;
    private String sixthFile;
    private String seventhFile;

    public String getFirstFile() { return firstFile; }
    public String getSecondFile() { return secondFile; }
    public String getThirdFile() { return thirdFile; }
    public String getFourthFile() { return fourthFile; }
    public String getFifthFile() { return fifthFile; }
    public String getSixthFile() { return sixthFile; }
    public String getSeventhFile() { return seventhFile; }
}

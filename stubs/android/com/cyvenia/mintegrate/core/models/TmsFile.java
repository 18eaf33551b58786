// Stand-in for a type the vendored payment SDK (com.cyvenia.mintegrate) names but does not ship; only the members its files use.
package com.cyvenia.mintegrate.core.models;

/** One reader file the TMS server hands out; Gson fills it from the server's JSON. */
public class TmsFile {
    private String fileType;
    private String mac;
    private String version;
    private String fileName;
    private String downloadPath;
    private String localPath;

    public String getFileType() { return fileType; }
    public void setFileType(String fileType) { this.fileType = fileType; }
    public String getMac() { return mac; }
    public void setMac(String mac) { this.mac = mac; }
    public String getVersion() { return version; }
    public void setVersion(String version) { this.version = version; }
    public String getFileName() { return fileName; }
    public void setFileName(String fileName) { this.fileName = fileName; }
    public String getDownloadPath() { return downloadPath; }
    public void setDownloadPath(String downloadPath) { this.downloadPath = downloadPath; }
    public String getLocalPath() { return localPath; }
    public void setLocalPath(String localPath) { this.localPath = localPath; }
}

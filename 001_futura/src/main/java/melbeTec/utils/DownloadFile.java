package melbeTec.utils;

/**
 * A file to download: where it comes from and the name to save it under.
 */
public class DownloadFile {
    /**
     * FileName is resolved inside the app's files folder, and an existing file there is
     * overwritten.
     */
    public String URL;
    public String FileName;
}

/*
 * Stand-in for ftp4j (not served): one entry of a folder listing.
 */
package it.sauronsoftware.ftp4j;

import java.util.Date;

/**
 * Fixed once built, unlike ftp4j's FTPFile, which has public setters.
 */
public class FTPFile {
    public static final int TYPE_FILE = 0;
    public static final int TYPE_DIRECTORY = 1;
    public static final int TYPE_LINK = 2;

    private final String name;
    private final int type;
    private final long size;
    private final Date modifiedDate;
    private final String link;

    FTPFile(String name, int type, long size, Date modifiedDate, String link) {
        this.name = name;
        this.type = type;
        this.size = size;
        this.modifiedDate = modifiedDate;
        this.link = link;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    public long getSize() {
        return size;
    }

    public Date getModifiedDate() {
        return modifiedDate;
    }

    public String getLink() {
        return link;
    }
}

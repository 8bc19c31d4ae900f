// Stand-in for the camera vendor's SDK: an in-process simulated camera; see README.
package com.icatchtek.reliant.customer.type;

/** A file on the camera's card. Type 1 is a photo, 2 a video. */
public class ICatchFile {
    public static final int TYPE_IMAGE = 1;
    public static final int TYPE_VIDEO = 2;

    private final int type;
    private final String path;
    private final String name;
    private final long size;
    private final int width;
    private final int height;

    public ICatchFile(int type, String path, String name, long size, int width, int height) {
        this.type = type;
        this.path = path;
        this.name = name;
        this.size = size;
        this.width = width;
        this.height = height;
    }

    public int getFileType() {
        return type;
    }

    public String getFilePath() {
        return path;
    }

    public String getFileName() {
        return name;
    }

    public long getFileSize() {
        return size;
    }

    public int getFileWidth() {
        return width;
    }

    public int getFileHeight() {
        return height;
    }
}

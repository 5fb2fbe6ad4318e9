package com.talrator.gege.util.photopicker.beans;

/**
 * 相册中的一张照片
 */
public class Photo {

    private String path;

    public Photo(String path) {
        this.path = path;
    }

    /**
     * 照片文件的绝对路径
     */
    public String getPath() {
        return path;
    }
}

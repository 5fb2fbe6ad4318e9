package com.talrator.gege.util.photopicker.beans;

import java.util.ArrayList;
import java.util.List;

/**
 * 照片所在的文件夹（相册），按 MediaStore 的 bucket 划分
 */
public class PhotoFolder {

    private String name;
    private List<Photo> photoList = new ArrayList<>();
    private boolean selected;

    public PhotoFolder(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public List<Photo> getPhotoList() {
        return photoList;
    }

    /**
     * 是否为当前显示的文件夹
     */
    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}

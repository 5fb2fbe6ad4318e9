package com.talrator.gege.network.model.rsp;

import android.widget.ImageView;

/**
 * One cell of a picture grid: the image URL and the view that shows it.
 */
public class PicItemModel {

    private String imageUrl;
    private ImageView imageView;

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public ImageView getImageView() {
        return imageView;
    }

    public void setImageView(ImageView imageView) {
        this.imageView = imageView;
    }
}

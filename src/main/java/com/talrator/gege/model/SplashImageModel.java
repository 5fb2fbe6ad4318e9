/*
 * Plain holder pairing a link url with an image url, both public fields.
 */
package com.talrator.gege.model;

public class SplashImageModel {

    public String url;
    public String imageUrl;

}

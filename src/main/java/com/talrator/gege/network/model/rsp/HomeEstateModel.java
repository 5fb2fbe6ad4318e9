package com.talrator.gege.network.model.rsp;

/**
 * 首页物业入口: name, icon and the page it opens.
 */
public class HomeEstateModel {

    private String name;
    private String image;
    private String url;

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }

    public String getUrl() {
        return url;
    }
}

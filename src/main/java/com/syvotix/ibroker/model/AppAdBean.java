/*
 * Holds one advertisement's title, image URL and separate Android and iOS link URLs as plain
 * get/set properties on top of IEntity.
 */
package com.syvotix.ibroker.model;

import com.syvotix.cfph.library.model.IEntity;

public class AppAdBean extends IEntity {
    private String Title;

    public String getTitle() {
        return Title;
    }

    public void setTitle(String _title) {
        this.Title = _title;
    }

    private String ImgUrl;

    public String getImgUrl() {
        return ImgUrl;
    }

    public void setImgUrl(String image_url) {
        this.ImgUrl = image_url;
    }

    /**
     * The Android and iOS links are stored separately; nothing here picks one by platform.
     */
    private String AndroidUrl;

    public String getAndroidUrl() {
        return AndroidUrl;
    }

    public void setAndroidUrl(String androidUrl) {
        AndroidUrl = androidUrl;
    }

    private String IosUrl;

    public String getIosUrl() {
        return IosUrl;
    }

    public void setIosUrl(String iosUrl) {
        IosUrl = iosUrl;
    }
}

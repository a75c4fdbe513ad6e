package com.syvotix.cfph.library.model;

/**
 * A news item, banner or message category from the server. A page opens in the web view only
 * when IsRedirect is set: at Url, or at the detail page of Id when Url is empty. CreatedAt and
 * LastNewsDt are times in milliseconds, 0 when missing. Category is a numeric id in text form.
 * KeyType 1 marks an order notice whose order number is KeyId.
 */
public class NewsPageBean extends IEntity {
    /**
     * Set on the client only: the category has no news newer than the last read.
     */
    public boolean IsRead;
    /**
     * Set on the client only: the item is a page's banner.
     */
    public boolean IsBanner;
    private String Id;
    private String Title;
    private String Content;
    private String ImgUrl;
    private String Url;
    private boolean IsRedirect;
    private String Category;
    private long CreatedAt;
    private long LastNewsDt;
    private String LastNewsTitle;
    private int KeyType;
    private String KeyId;
    private String Phone;

    public String getId() {
        return Id;
    }

    public void setId(String id) {
        Id = id;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public String getContent() {
        return Content;
    }

    public void setContent(String content) {
        Content = content;
    }

    public String getImgUrl() {
        return ImgUrl;
    }

    public void setImgUrl(String imgUrl) {
        ImgUrl = imgUrl;
    }

    public String getUrl() {
        return Url;
    }

    public void setUrl(String url) {
        Url = url;
    }

    public boolean isIsRedirect() {
        return IsRedirect;
    }

    public void setIsRedirect(boolean isRedirect) {
        IsRedirect = isRedirect;
    }

    public String getCategory() {
        return Category;
    }

    public void setCategory(String category) {
        Category = category;
    }

    public long getCreatedAt() {
        return CreatedAt;
    }

    public void setCreatedAt(long createdAt) {
        CreatedAt = createdAt;
    }

    public long getLastNewsDt() {
        return LastNewsDt;
    }

    public void setLastNewsDt(long lastNewsDt) {
        LastNewsDt = lastNewsDt;
    }

    public String getLastNewsTitle() {
        return LastNewsTitle;
    }

    public void setLastNewsTitle(String lastNewsTitle) {
        LastNewsTitle = lastNewsTitle;
    }

    public int getKeyType() {
        return KeyType;
    }

    public void setKeyType(int keyType) {
        KeyType = keyType;
    }

    public String getKeyId() {
        return KeyId;
    }

    public void setKeyId(String keyId) {
        KeyId = keyId;
    }

    public String getPhone() {
        return Phone;
    }

    public void setPhone(String phone) {
        Phone = phone;
    }
}

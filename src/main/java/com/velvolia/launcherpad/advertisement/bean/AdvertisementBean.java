/*
 * Holds one lucky-draw ad as plain fields with getters and setters; toString prints every field
 * for logs.
 */
package com.velvolia.launcherpad.advertisement.bean;

/**
 * The lucky-draw ad. errorCode 1: an activity is running and the other fields are set.
 */
public class AdvertisementBean {
    private int errorCode;
    /**
     * errorMessage, activityKey and recommend have setters but no getters, so they are read only
     * through toString.
     */
    private String errorMessage;
    private String activityKey;
    /**
     * Compared with the "id" extra to decide whether the ad page opens, and used in the picture's
     * file name.
     */
    private int id;
    private int recommend;
    private String title;
    /**
     * picUrl is the picture the ad page shows; picBoxUrl and keyPic are only stored and returned
     * here.
     */
    private String picUrl;
    private String picBoxUrl;
    private String summary;
    private String detail;
    private String keyPic;

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public void setActivityKey(String activityKey) {
        this.activityKey = activityKey;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setRecommend(int recommend) {
        this.recommend = recommend;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public String getPicBoxUrl() {
        return picBoxUrl;
    }

    public void setPicBoxUrl(String picBoxUrl) {
        this.picBoxUrl = picBoxUrl;
    }

    /**
     * Summary and detail fill separate text views on the ad page.
     */
    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public String getKeyPic() {
        return keyPic;
    }

    public void setKeyPic(String keyPic) {
        this.keyPic = keyPic;
    }

    @Override
    public String toString() {
        // Fields print as name=value pairs in declaration order; a null string prints as null.
        return "AdvertisementBean{errorCode=" + errorCode + ", errorMessage=" + errorMessage
                + ", activityKey=" + activityKey + ", id=" + id + ", recommend=" + recommend
                + ", title=" + title + ", picUrl=" + picUrl + ", picBoxUrl=" + picBoxUrl
                + ", summary=" + summary + ", detail=" + detail + ", keyPic=" + keyPic + "}";
    }
}

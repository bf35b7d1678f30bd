/*
 * Holds one wallpaper entry as a mutable bean: a local path or resource identifier, the server
 * picture name and its small and big URLs, a group, download count text and a download state, with
 * no logic beyond getters and setters.
 */
package com.velvolia.launcherpad.wallpaper.bean;

public class WallpaperBean {

    private int type;

    /**
     * Starts at -1 until a caller sets a state; no state values are defined here.
     */
    private int downloadState = -1;

    /**
     * Stays -1 until it is set by setIdentify or by the two-argument constructor.
     */
    private int identify = -1;

    private String wallpaperPath;// Absolute path of the wallpaper
    private String imageName;// name of the server's picture
    private String group;
    private String smallWallpaperUrl;// url of small server's picture
    private String bigWallpaperUrl;// url of big server's picture
    /**
     * Kept as a String, not a number, so any parsing is left to the caller.
     */
    private String downloadNum;
    private int total;

    /**
     * Set through the two-argument constructor or setIsDrawableRes; WallpaperDbManager sets it to
     * false for every row it loads.
     */
    private boolean isDrawableRes = false;

    /**
     * Defaults to -1 like identify, but neither constructor sets it.
     */
    private int smallIdentify = -1;

    /**
     * Leaves every int at its initializer (type 0, total 0, download state and both identifiers
     * -1) and every String null.
     */
    public WallpaperBean() {

    }

    public WallpaperBean(int identify, boolean isDrawableRes) {

        this.identify = identify;
        this.isDrawableRes = isDrawableRes;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getDownloadState() {
        return downloadState;
    }

    public void setDownloadState(int downloadState) {
        this.downloadState = downloadState;
    }

    public int getIdentify() {
        return identify;
    }

    public void setIdentify(int identify) {
        this.identify = identify;
    }

    public int getSmallIdentify() {
        return smallIdentify;
    }

    public void setSmallIdentify(int smallIdentify) {
        this.smallIdentify = smallIdentify;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public boolean isDrawableRes() {
        return isDrawableRes;
    }

    public void setIsDrawableRes(boolean isDrawableRes) {
        this.isDrawableRes = isDrawableRes;
    }

    public String getImageName() {
        return imageName;
    }

    public void setImageName(String imageName) {
        this.imageName = imageName;
    }

    public String getWallpaperPath() {
        return wallpaperPath;
    }

    public void setWallpaperPath(String wallpaperPath) {
        this.wallpaperPath = wallpaperPath;
    }

    public String getSmallWallpaperUrl() {
        return smallWallpaperUrl;
    }

    public void setSmallWallpaperUrl(String smallWallpaperUrl) {
        this.smallWallpaperUrl = smallWallpaperUrl;
    }

    public String getBigWallpaperUrl() {
        return bigWallpaperUrl;
    }

    public void setBigWallpaperUrl(String bigWallpaperUrl) {
        this.bigWallpaperUrl = bigWallpaperUrl;
    }

    public String getGroup() {
        return group;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public String getDownloadNum() {
        return downloadNum;
    }

    public void setDownloadNum(String downloadNum) {
        this.downloadNum = downloadNum;
    }

}

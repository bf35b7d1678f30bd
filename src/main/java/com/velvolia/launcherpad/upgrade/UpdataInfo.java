/*
 * Holds the three text fields of the upgrade server's answer. UpdataInfoParser fills them through
 * the setters, and any field the answer lacks stays null.
 */
package com.velvolia.launcherpad.upgrade;

/**
 * The newest version on the upgrade server.
 */
public class UpdataInfo {
    /**
     * Kept as text, exactly as read; nothing here turns it into a number.
     */
    private String versionCode;
    private String description;
    private String apkurl;

    public String getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(String versionCode) {
        this.versionCode = versionCode;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getApkurl() {
        return apkurl;
    }

    public void setApkurl(String apkurl) {
        this.apkurl = apkurl;
    }
}

/*
 * Holds one campaign as LtpAdHelp parses it from six string fields. The adapter shows name,
 * description and iconUrl, the banner uses imageUrl, and AdApkLoader downloads apkUrl into a file
 * named after packageName.
 */
package com.velvolia.ad.sdk.entity;

/**
 * 广告活动: one campaign of the ad network.
 */
public class CampaignEntity {

	/**
	 * Also names the downloaded apk file, so two campaigns with the same package share that file.
	 */
	private String packageName;
	private String name;
	private String description;
	private String iconUrl;
	private String imageUrl;
	private String apkUrl;

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getApkUrl() {
		return apkUrl;
	}

	public void setApkUrl(String apkUrl) {
		this.apkUrl = apkUrl;
	}
}

/*
 * Fetches ad campaigns over HTTP, parses them into CampaignEntity lists and hands copies to
 * listeners. The app wall, a one-campaign banner and an apk download with a progress dialog are
 * built on top of this. getAdResourceData keeps the last parsed list per request code in mCache
 * and a serial number per code in mLatest. Because of those serials, a late answer to a request
 * that has since been replaced is reported as canceled instead of delivered.
 */
package com.velvolia.ad.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.theme.util.ImageDownloader;
import com.velvolia.ad.sdk.activity.SearchAdActivity;
import com.velvolia.ad.sdk.entity.CampaignEntity;
import com.velvolia.ad.sdk.httputil.HttpUtil;
import com.velvolia.ad.sdk.impl.AdApkLoader;
import com.velvolia.ad.sdk.widget.ProgressDialogUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 广告SDK入口: campaigns from the ad network, the app wall, the banner and the apk download.
 * Requests are made and answered on the main thread.
 */
public class LtpAdHelp {

	private static final String CAMPAIGN_URL = "http://adnetwork.example/campaigns";

	private static LtpAdHelp sInstance;

	private Context mContext;
	/** the last answer of each request code */
	private Map<Integer, List<CampaignEntity>> mCache = new HashMap<Integer, List<CampaignEntity>>();
	/** the newest request of each request code; an older one that answers later is canceled */
	private Map<Integer, Integer> mLatest = new HashMap<Integer, Integer>();
	private int mRequestCount;

	public static synchronized LtpAdHelp getInstances(Context context) {
		if (sInstance == null) {
			sInstance = new LtpAdHelp();
		}
		// Every call replaces the context with the application context of the one given, so the
		// singleton does not hold an Activity.
		sInstance.mContext = context.getApplicationContext();
		return sInstance;
	}

	public void getAdResourceData(final int reqCode, int count, int type, boolean useCache,
			final OnAdRequestListener listener) {
		// onRequestAdStart fires before the cache check, so it comes even when the answer is
		// served from the cache on this same call.
		listener.onRequestAdStart(reqCode);
		if (useCache && mCache.containsKey(reqCode)) {
			// A cache hit answers at once with a copy and leaves mLatest untouched, so a listener
			// that edits its list does not change the cache.
			listener.onRequestAdSuccess(new ArrayList<CampaignEntity>(mCache.get(reqCode)));
			return;
		}
		// Serials grow across all request codes. For example, two calls with code 1 get serials 1
		// and 2; if serial 1 answers last, mLatest holds 2 and that answer goes to
		// OnRequestAdCanceled.
		final int request = ++mRequestCount;
		mLatest.put(reqCode, request);
		Map<String, String> args = new LinkedHashMap<String, String>();
		args.put("count", String.valueOf(count));
		args.put("type", String.valueOf(type));
		HttpUtil.getInstance().request(mContext, CAMPAIGN_URL, null, args, HttpUtil.METHOD_GET,
				new HttpUtil.ResultCallback() {
					@Override
					public void onSuccess(String result, String url) {
						if (mLatest.get(reqCode) != request) {
							listener.OnRequestAdCanceled(reqCode);
							return;
						}
						try {
							// An exception from parsing, or from the listener's own
							// onRequestAdSuccess, ends in onRequestAdError with the raw answer and
							// leaves the cache as it was. An empty campaigns array is cached as an
							// empty list.
							List<CampaignEntity> list = parseCampaigns(result);
							mCache.put(reqCode, list);
							listener.onRequestAdSuccess(new ArrayList<CampaignEntity>(list));
						} catch (Exception e) {
							listener.onRequestAdError(reqCode, "bad answer: " + result);
						}
					}

					@Override
					public void onFailure(int code) {
						if (mLatest.get(reqCode) != request) {
							listener.OnRequestAdCanceled(reqCode);
						} else {
							listener.onRequestAdError(reqCode, "request failed: " + code);
						}
					}
				});
	}

	private List<CampaignEntity> parseCampaigns(String result) throws JSONException {
		// Expects an object whose campaigns array holds objects with all six string fields.
		// getString throws on any missing key, which fails the whole answer.
		JSONArray array = new JSONObject(result).getJSONArray("campaigns");
		List<CampaignEntity> list = new ArrayList<CampaignEntity>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject obj = array.getJSONObject(i);
			CampaignEntity entity = new CampaignEntity();
			entity.setPackageName(obj.getString("packageName"));
			entity.setName(obj.getString("name"));
			entity.setDescription(obj.getString("description"));
			entity.setIconUrl(obj.getString("iconUrl"));
			entity.setImageUrl(obj.getString("imageUrl"));
			entity.setApkUrl(obj.getString("apkUrl"));
			list.add(entity);
		}
		return list;
	}

	/**
	 * 应用墙
	 */
	public void showWall(Context context) {
		context.startActivity(new Intent(context, SearchAdActivity.class));
	}

	/**
	 * Puts one campaign's picture and name into the container.
	 */
	public void showBannerAd(final Context context, final RelativeLayout container) {
		// Uses request code 1, one campaign, type -1 and no cache, so each banner call goes to the
		// network and replaces any pending code-1 request.
		getAdResourceData(1, 1, -1, false, new OnAdRequestListener() {
			@Override
			public void onRequestAdStart(int reqCode) {
			}

			@Override
			public void onRequestAdSuccess(List<CampaignEntity> entities) {
				// An empty answer, like an error or a cancel, leaves the container as it was.
				if (entities.isEmpty()) {
					return;
				}
				final CampaignEntity campaign = entities.get(0);
				View banner = LayoutInflater.from(context).inflate(R.layout.ad_banner, container, false);
				// The picture is cached in the app cache's ad folder under the URL's hash code,
				// which may be negative.
				ImageDownloader.getInstance(context).loadBitmap(campaign.getImageUrl(),
						context.getCacheDir() + "/ad/" + campaign.getImageUrl().hashCode(), -1, -1,
						(ImageView) banner.findViewById(R.id.ad_banner_image));
				((TextView) banner.findViewById(R.id.ad_banner_name)).setText(campaign.getName());
				// The banner was inflated unattached but with the container's layout params, so
				// clearing the container first leaves exactly one banner in it.
				container.removeAllViews();
				container.addView(banner);
			}

			@Override
			public void onRequestAdError(int reqCode, String msg) {
			}

			@Override
			public void OnRequestAdCanceled(int reqCode) {
			}
		});
	}

	public void downloadAdApk(CampaignEntity entity, Activity activity) {
		// The dialog stays up until AdApkLoader reports completion, which it does whether or not
		// the download succeeded.
		ProgressDialogUtils.getInstance().showProgressDialog(activity,
				activity.getString(R.string.ad_downloading, entity.getName()));
		new AdApkLoader(activity, entity, new AdApkLoader.AdLoadingComplete() {
			@Override
			public void onAdLoadingComplete() {
				ProgressDialogUtils.getInstance().dismissProgressDialog();
			}
		}).execute();
	}

	public interface OnAdRequestListener {
		void onRequestAdStart(int reqCode);

		void onRequestAdSuccess(List<CampaignEntity> entities);

		void onRequestAdError(int reqCode, String msg);

		void OnRequestAdCanceled(int reqCode);
	}
}

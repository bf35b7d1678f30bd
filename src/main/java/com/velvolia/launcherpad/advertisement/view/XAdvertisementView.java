/*
 * Shows a lottery ad box as a window overlay. The three-argument constructor inflates the layout
 * into this frame, keeps the bean and the WindowManager, and wires up the click handler.
 * setAdvertisementStatus then fills in the title and both images and starts the box animation. A
 * tap opens the ad list for the bean's id and removes this view from the window.
 */
package com.velvolia.launcherpad.advertisement.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewManager;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.theme.util.ImageDownloader;
import com.velvolia.launcherpad.advertisement.AdListActivity;
import com.velvolia.launcherpad.advertisement.bean.AdvertisementBean;
import com.velvolia.launcherpad.advertisement.http.HttpUtils;
import com.velvolia.launcherpad3.R;

public class XAdvertisementView extends FrameLayout {
    private boolean DEBUG = true;
    private String TAG = "AdvertisementView";

    /**
     * The XML constructors skip the inflation and leave the context, bean and window manager
     * unset. The methods below rely on the three-argument constructor.
     */
    public XAdvertisementView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public XAdvertisementView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private Context mContext;
    private AdvertisementBean mAdvertisementStatus;

    public XAdvertisementView(Context context, AdvertisementBean status, WindowManager wm) {
        super(context);
        mContext = context;
        mAdvertisementStatus = status;
        mViewManager = wm;
        // Because a root is passed in, inflate attaches the layout to this frame and returns the
        // frame itself.
        mAdvertisementView = LayoutInflater.from(context).inflate(
                R.layout.advertisement_box, this);
        // This must run after inflation, because it looks up the inflated child views.
        initLayout();
    }

    private Animation adBoxAnim;
    private ImageView mImgBox;
    private ImageView mImgFlower;
    private TextView mTitleText;

    private void initLayout() {
        adBoxAnim = AnimationUtils.loadAnimation(mContext, R.anim.advertisement_box);
        mImgBox = (ImageView) mAdvertisementView.findViewById(R.id.ad_img_box);
        mImgFlower = (ImageView) mAdvertisementView.findViewById(R.id.ad_img_flower);
        mTitleText = (TextView) mAdvertisementView.findViewById(R.id.ad_title_text);

        mAdvertisementView.findViewById(R.id.ad_frameLayout)
                .setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openAdList();
                    }
                });
    }

    private View mAdvertisementView;
    private ViewManager mViewManager;

    /**
     * Passes the bean's id under the extra key "id".
     */
    private void openAdList() {
        Intent intent = new Intent(mContext, AdListActivity.class);
        intent.putExtra("id", mAdvertisementStatus.getId());
        mContext.startActivity(intent);
        // The animation is cleared before the view is removed from the window, so no animation is
        // left attached to a detached view.
        findViewById(R.id.ad_img_box).clearAnimation();
        mViewManager.removeView(this);
    }

    public void setAdvertisementStatus(AdvertisementBean bean) {
        mAdvertisementStatus = bean;
        setViewImg();
    }

    /**
     * Uses mAdvertisementStatus, which must be set first. Both images are loaded from the bean's
     * URLs into fixed file names under HttpUtils.getDir().
     */
    public void setViewImg() {
        mTitleText.setText(mAdvertisementStatus.getTitle());
        ImageDownloader.getInstance(mContext).setDefaultDrawable(
                getResources().getDrawable(R.drawable.activity_box));
        ImageDownloader.getInstance(mContext).loadBitmap(mAdvertisementStatus.getPicBoxUrl(),
                HttpUtils.getDir() + "activity_box.png", -1, -1, mImgBox);
        ImageDownloader.getInstance(mContext).loadBitmap(mAdvertisementStatus.getKeyPic(),
                HttpUtils.getDir() + "activity_flower.png", -1, -1, mImgFlower);
        // setAnimation only attaches the animation. It plays when the box is next drawn.
        mImgBox.setAnimation(adBoxAnim);
    }
}

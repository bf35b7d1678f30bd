/*
 * Adapts a list of wallpaper entries to grid cells, each showing one thumbnail whose source
 * depends on the entry's type. The list is held by reference, so a caller that appends to it and
 * calls notifyDataSetChanged sees the new items. Images from URLs or file paths load through the
 * given BitmapUtils with the given display settings.
 */
package com.velvolia.launcherpad.wallpaper;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.velvolia.launcherpad.wallpaper.bean.WallpaperBean;
import com.velvolia.launcherpad3.R;

import java.util.ArrayList;
import java.util.List;

public class WallpaperAdapter extends BaseAdapter {

    private List<WallpaperBean> mList;
    private Context mContext;
    private BitmapUtils mBitmapUtils;
    private BitmapDisplayConfig mDisplayConfig;

    public WallpaperAdapter(Context context, ArrayList<WallpaperBean> list, BitmapUtils bitmapUtils,
            BitmapDisplayConfig displayConfig) {
        mContext = context;
        // Keeps the caller's list itself, which the online fragment relies on when it appends
        // pages.
        mList = list;
        mBitmapUtils = bitmapUtils;
        mDisplayConfig = displayConfig;
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList == null ? null : mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so an id stays tied to its item only while items are
        // appended and never reordered.
        return position;
    }

    /**
     * Holder of the cell most recently bound; every getView call reassigns it.
     */
    MyHolder mHolder = null;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new cell is inflated and tagged with its holder once; recycled cells take the holder
        // back from their tag.
        if (null == convertView) {
            mHolder = new MyHolder();
            convertView = View.inflate(mContext, R.layout.wallpaper_smallitem, null);
            mHolder.mImageView = (WallpaperImageView) convertView.findViewById(R.id.iv_smwallpaper);
            convertView.setTag(mHolder);
        } else {
            mHolder = (MyHolder) convertView.getTag();
        }

        WallpaperBean wallpaper = mList.get(position);

        // The type decides where the image comes from: 0 is a resource id, 1 is a thumbnail URL,
        // and 2 is a local file path. Any other value, or no id or path, leaves the cell empty.
        int type = wallpaper.getType();
        // Clearing first stops a recycled cell from showing the previous item's image while the
        // new one loads, or when this entry has none.
        mHolder.mImageView.setImageDrawable(null);

        switch (type) {
        case 0: // resource id
            int identify = wallpaper.getIdentify();
            // -1 marks an entry with no resource id.
            if (identify != -1) {
                mHolder.mImageView.setImageResource(identify);
            }
            break;

        case 1: // online thumbnail url
            String smallUrl = wallpaper.getSmallWallpaperUrl();
            if (!TextUtils.isEmpty(smallUrl)) {
                mBitmapUtils.display(mHolder.mImageView, smallUrl, mDisplayConfig);
            }
            break;
            
        case 2: // local file path
            String localPath = wallpaper.getWallpaperPath();
            if (!TextUtils.isEmpty(localPath)) {
                mBitmapUtils.display(mHolder.mImageView, localPath, mDisplayConfig);
            }
            break;

        default:
            break;
        }

        return convertView;
    }

    class MyHolder {
        public WallpaperImageView mImageView;
    }
}

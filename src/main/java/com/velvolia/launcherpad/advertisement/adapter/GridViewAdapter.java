/*
 * Backs a GridView with the sites of one HotData. The constructor makes the adapter the grid's
 * click listener, and setData swaps in the zone's site list and refreshes. getView shows each
 * site's name and downloaded image, and a click opens the site's URL with an ACTION_VIEW intent.
 */
package com.velvolia.launcherpad.advertisement.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.theme.util.ImageDownloader;
import com.velvolia.launcherpad.search.bean.Data;
import com.velvolia.launcherpad.search.bean.HotData;
import com.velvolia.launcherpad.util.FileUtil;
import com.velvolia.launcherpad3.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The expansion grid of the search page: the sites of one hot zone; a tap opens the site in the
 * browser.
 */
public class GridViewAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

    private Context mContext;
    /**
     * Starts empty, so the grid shows nothing until setData is called.
     */
    private List<Data> mSites = new ArrayList<Data>();

    public GridViewAdapter(Context context, GridView gridView) {
        mContext = context;
        gridView.setOnItemClickListener(this);
    }

    public void setData(HotData hotData) {
        mSites = hotData.getSites();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mSites.size();
    }

    @Override
    public Data getItem(int position) {
        return mSites.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled cell when the grid offers one and only inflates when there is none.
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.search_apprecommet_item, null);
        }
        Data site = getItem(position);
        ((TextView) convertView.findViewById(R.id.search_hotSizes_text)).setText(site.getName());
        // The image's cache file is named by the img value itself under the search folder, so
        // sites with the same img share one file.
        ImageDownloader.getInstance(mContext).loadBitmap(site.getImg(),
                FileUtil.CACHE_DIR + "/search/" + site.getImg(), -1, -1,
                (ImageView) convertView.findViewById(R.id.search_app_icon));
        return convertView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes the current site list, so it matches the cell that was tapped.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getItem(position).getUrl()));
        mContext.startActivity(intent);
    }
}

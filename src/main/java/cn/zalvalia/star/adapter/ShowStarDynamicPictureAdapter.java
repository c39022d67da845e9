/*
 * Feeds a list or grid with the pictures of one RoomShareInfo. Each row reuses the gift item
 * layout and loads the picture at imgDomain plus the entry's path into the head view. It also
 * hides the name and coin texts. Calling setdata or setDataResource replaces the held record and
 * calls notifyDataSetChanged, so the attached view asks getCount and getView again.
 */
package cn.zalvalia.star.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zalvalia.star.R;
import cn.zalvalia.star.bean.RoomShareInfo;
import cn.zalvalia.star.util.ImageLoaderFactory;
import cn.zalvalia.star.util.MetricsUtil;

public class ShowStarDynamicPictureAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * The whole share record: its list supplies the rows and its imgDomain prefixes every picture
     * path; null means there are no rows.
     */
    private RoomShareInfo mShareList;

    public ShowStarDynamicPictureAdapter(Context context, RoomShareInfo shareInfo) {
        mContext = context;
        mShareList = shareInfo;
    }


    public void setdata(RoomShareInfo shareInfo) {
        mShareList = shareInfo;
        notifyDataSetChanged();
    }


    @Override
    public int getCount() {
        // A null record counts as zero rows, so the view has no row to request through getItem or
        // getView before data arrives; an empty list likewise gives zero.
        return mShareList != null ? mShareList.list.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mShareList.list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflating happens only when there is no recycled view; the holder caches the three
            // child lookups so recycled rows skip findViewById.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_show_star_gift, null);
            holder.mIvHead = (ImageView) convertView.findViewById(R.id.anchor_gift_head);
            holder.mTvTitle = (TextView) convertView.findViewById(R.id.anchor_gift_name);
            holder.mCost = (TextView) convertView.findViewById(R.id.anchor_gift_coin);
            // The 230 by 230 size is applied only on inflate; recycled views keep what they were
            // given then.
            MetricsUtil.setLayoutParams(holder.mIvHead, 230, 230);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        RoomShareInfo.PahtUrl mBean = mShareList.list.get(position);

        // The address is plain concatenation with no separator added, e.g. domain "img/" and path
        // "a.jpg" give "img/a.jpg".
        ImageLoaderFactory.display(mShareList.imgDomain + mBean.path, holder.mIvHead);
        Log.i("headurl", mShareList.imgDomain + (mBean.path));
        // The name and coin views belong to the shared gift layout and are hidden on every bind,
        // because this row shows only the picture.
        holder.mTvTitle.setVisibility(View.GONE);
        holder.mCost.setVisibility(View.GONE);
        return convertView;
    }

    static class ViewHolder {
        ImageView mIvHead;
        TextView mTvTitle;
        TextView mCost;
    }

    /**
     * Has the same effect as setdata: it replaces the record and refreshes the view.
     */
    public void setDataResource(RoomShareInfo mShareList) {
        this.mShareList = mShareList;
        notifyDataSetChanged();
    }
}

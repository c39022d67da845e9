/*
 * Shows the gifts in one AnchorGift record as rows of the gift item layout. Each row loads the
 * picture at imgDomain plus the gift path through the shared ImageLoader instance, then fills in
 * the gift's name and count. setdata replaces the record and calls notifyDataSetChanged, which
 * makes the view ask getCount and getView again.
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
import cn.zalvalia.star.bean.AnchorGift;
import cn.zalvalia.star.bean.AnchorGiftListBean;

import com.nostra13.universalimageloader.core.ImageLoader;

public class ShowStarGiftlistAdapter extends BaseAdapter {

    private Context mContext;
    private AnchorGift mGiftList;

    public ShowStarGiftlistAdapter(Context context, AnchorGift mGiftList) {
        mContext = context;
        this.mGiftList = mGiftList;
    }


    public void setdata(AnchorGift mGiftList) {
        this.mGiftList = mGiftList;
        notifyDataSetChanged();
    }


    @Override
    public int getCount() {
        // Gives zero rows while no record is set, so getItem and getView are not reached without
        // data.
        return mGiftList != null ? mGiftList.list.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mGiftList.list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        // A holder is built only for a newly inflated row and stored as its tag, so recycled rows
        // reuse the cached child views.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_show_star_gift, null);
            holder.mIvHead = (ImageView) convertView.findViewById(R.id.anchor_gift_head);
            holder.mTvTitle = (TextView) convertView.findViewById(R.id.anchor_gift_name);
            holder.mCost = (TextView) convertView.findViewById(R.id.anchor_gift_coin);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        AnchorGiftListBean mBean = mGiftList.list.get(position);
        // Domain and path are joined with no separator, e.g. "img/" and "g1.png" load
        // "img/g1.png".
        ImageLoader.getInstance().displayImage(mGiftList.imgDomain + mBean.getPath(), holder.mIvHead);
        Log.i("headurl", mGiftList.imgDomain + (mBean.getPath()));
        // Concatenating with "" turns whatever getName returns into a String; a null name shows as
        // the text "null".
        holder.mTvTitle.setText(mBean.getName() + "");
        holder.mCost.setText(mBean.count);
        return convertView;
    }

    static class ViewHolder {
        ImageView mIvHead;
        TextView mTvTitle;
        TextView mCost;
    }

    public void setDataResource() {

    }
}

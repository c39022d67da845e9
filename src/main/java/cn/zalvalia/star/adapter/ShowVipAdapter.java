/*
 * Shows a room's VIP viewers as round head images. setDataSource replaces the backing list and
 * notifies the view. getView reuses a holder for the RoundImageView, and bindView loads either a
 * fixed VIP drawable or the viewer's head URL, colouring the ring by gender. checkIsInVip scans
 * the same list so callers can ask whether a user id is among the shown entries.
 */
package cn.zalvalia.star.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.zalvalia.star.R;
import cn.zalvalia.star.bean.RoomOnlineBean;
import cn.zalvalia.star.util.MetricsUtil;
import cn.zalvalia.star.widget.RoundImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class ShowVipAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    /**
     * Starts empty in the constructor so getCount and checkIsInVip work before any data arrives.
     */
    private ArrayList<RoomOnlineBean.OnlineBean> mLists;
    private Context context;

    public ShowVipAdapter(Context context) {
        this.mInflater = LayoutInflater.from(context);
        this.context = context;
        this.mLists = new ArrayList<>();
    }

    /**
     * 用于标记是否是VIP观众
     */
    public boolean checkIsInVip(int userid) {
        boolean flag = false;
        // This is a linear scan that stops at the first matching userId, so duplicate entries do
        // not change the result; an empty list gives false.
        for (RoomOnlineBean.OnlineBean b : mLists) {
            if (b.userId == userid) {
                flag = true;
                break;
            }
        }
        return flag;
    }

    @Override
    public int getCount() {
        return mLists.size();
    }

    @Override
    public RoomOnlineBean.OnlineBean getItem(int position) {
        return mLists.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void setDataSource(ArrayList<RoomOnlineBean.OnlineBean> lists) {
        // Keeps the caller's list object itself, so later changes to that list reach the view only
        // after another notifyDataSetChanged.
        this.mLists = lists;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_show_vip, null);
            holder.head = (RoundImageView) convertView.findViewById(R.id.item_vip_icon);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The size is applied on every bind, not only on inflate, so recycled views get it too.
        MetricsUtil.setLayoutParams(holder.head, 120, 120);
        this.bindView(holder, position);
        return convertView;
    }

    class ViewHolder {
        public RoundImageView head;
    }

    @SuppressLint("NewApi")
    public void bindView(ViewHolder holder, int position) {
        RoomOnlineBean.OnlineBean bean = getItem(position);
        if (bean.headUrl.equals("vip")) {
            ImageLoader.getInstance().displayImage("drawable://" + R.drawable.show_vip_nomal, holder.head);
            holder.head.setOutSideColor(context.getResources().getColor(R.color.none_color));
        } else {
            ImageLoader.getInstance().displayImage(bean.headUrl, holder.head);
            // Gender 0 gets the boy ring colour; every other value, not only 1, gets the girl
            // colour.
            if (bean.gender == 0) {
                holder.head.setOutSideColor(context.getResources().getColor(R.color.color_boy_icon_outside));
            } else {
                holder.head.setOutSideColor(context.getResources().getColor(R.color.color_gril_icon_outside));
            }
        }
    }

}

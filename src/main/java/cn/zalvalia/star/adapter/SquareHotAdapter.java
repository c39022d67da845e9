/*
 * Fills a grid of hot chat rooms. setDataSource stores the room list together with the address
 * prefix for cover images. getView inflates or recycles a cell, giving new cells a square size of
 * half the screen width minus 8 dp. bindView then writes the room's online state, name, viewer
 * count, star details and cover. The display options are built once in the constructor, so every
 * cover gets the same placeholder, caching and fade-in.
 */
package cn.zalvalia.star.adapter;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zalvalia.star.R;
import cn.zalvalia.star.bean.HotChatRoomInfo;
import cn.zalvalia.star.util.ImageLoaderFactory;
import cn.zalvalia.star.util.MetricsUtil;
import cn.zalvalia.star.util.UIUtil;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.ArrayList;

public class SquareHotAdapter extends BaseAdapter {

    public Context context;
    private LayoutInflater layoutInflater;
    /**
     * Public, and replaced wholesale by setDataSource; it starts empty so getCount is 0 before any
     * data is set.
     */
    public ArrayList<HotChatRoomInfo> hotRoomList;
    /**
     * Prefix joined to each room's headPath when loading its cover; it stays null until
     * setDataSource runs.
     */
    private String parentUrl;
    private DisplayImageOptions options;

    public SquareHotAdapter(Context mContext) {
        this.context = mContext;
        this.layoutInflater = LayoutInflater.from(mContext);
        this.hotRoomList = new ArrayList<HotChatRoomInfo>();
        // One options object is shared by all cells: empty_photo shows while loading, on failure
        // and for an empty URI, and images are cached in memory and on disc, stretched exactly to
        // the view and faded in over 300 ms.
        options = new DisplayImageOptions.Builder() //
                .showImageOnFail(R.drawable.empty_photo) //
                .showImageForEmptyUri(R.drawable.empty_photo) //
                .cacheInMemory(true) //
                .cacheOnDisc(true) //
                .showImageOnLoading(R.drawable.empty_photo) //
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED).displayer(new FadeInBitmapDisplayer(300)).build();

    }

    public int getCount() {
        return hotRoomList.size();
    }

    public HotChatRoomInfo getItem(int position) {
        return hotRoomList.get(position);
    }

    public long getItemId(int position) {
        // Every item reports id 0, so these ids do not distinguish rows.
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.item_square_hot_grid, null);
            holder = new Holder();
            holder.vContainerLayout = (RelativeLayout) convertView.findViewById(R.id.square_item_layout);

            holder.vShowAreaName = (TextView) convertView.findViewById(R.id.square_show_area_name);
            holder.vOnlineCounts = (TextView) convertView.findViewById(R.id.square_onlines_people_count);
            holder.vStarName = (TextView) convertView.findViewById(R.id.square_star_name);
            holder.vBeautyPower = (TextView) convertView.findViewById(R.id.square_beauty_power_count);
            holder.vStarOlds = (TextView) convertView.findViewById(R.id.square_star_year);
            holder.vFansCounts = (TextView) convertView.findViewById(R.id.square_fans_count);
            holder.vOnline = (ImageView) convertView.findViewById(R.id.isOnline);
            holder.vStarIcon = (ImageView) convertView.findViewById(R.id.square_star_icon);
            // Layout params are set only on inflate; recycled cells keep the size from their first
            // inflate.
            setContainerParams(holder.vContainerLayout);

            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        bindView(holder, position);
        return convertView;
    }

    /**
     * 设置内容区域布局参数
     */
    public void setContainerParams(View view) {
        // Screen width minus 8 dp, then halved with integer division: if CURRENT_SCREEN_WIDTH is
        // 1080 and dip2px returns 24, containWidth is (1080 - 24) / 2 = 528, so each cell becomes
        // 528 by 528.
        int containWidth = (int) (MetricsUtil.CURRENT_SCREEN_WIDTH - UIUtil.dip2px(context, 8));
        containWidth = containWidth / 2;
        // AbsListView.LayoutParams is the params type that list and grid parents use for their
        // item views; width and height are equal, so the cell is square.
        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(containWidth, containWidth);
        view.setLayoutParams(layoutParams);
    }

    public void bindView(Holder holder, int position) {
        HotChatRoomInfo hotChatInfo = getItem(position);
        // Only online == 1 counts as live; any other value shows the offline icon.
        if (hotChatInfo.online == 1) {
            holder.vOnline.setImageResource(R.drawable.anim_online);
            // The cast relies on anim_online being an AnimationDrawable, and start is needed
            // because its frames do not run on their own.
            AnimationDrawable animDrawable = (AnimationDrawable) holder.vOnline.getDrawable();
            animDrawable.start();
        } else {
            // Setting a static image replaces any animating drawable, so a recycled cell that was
            // online no longer shows the animation.
            holder.vOnline.setImageResource(R.drawable.buzaixianbiaoshi);
        }
        holder.vShowAreaName.setText(hotChatInfo.roomName);
        // online_nums is a format string filled with onlineCount.
        holder.vOnlineCounts.setText(String.format(context.getResources().getString(R.string.online_nums), hotChatInfo.onlineCount));
        holder.vStarName.setText(hotChatInfo.nickName);
        holder.vBeautyPower.setText(hotChatInfo.charm);
        holder.vStarOlds.setText(hotChatInfo.age);
        // fansCount is held as a string and must parse as a decimal int; otherwise parseInt throws
        // NumberFormatException and the bind fails.
        int fansCount = Integer.parseInt(hotChatInfo.fansCount);
        // Counts above 999 are capped in the text, e.g. "1500" shows as "999+", while "999" shows
        // unchanged.
        holder.vFansCounts.setText(fansCount > 999 ? "999+" : hotChatInfo.fansCount);
        // The cover address is parentUrl followed directly by headPath, loaded with the shared
        // options.
        ImageLoaderFactory.display(parentUrl + hotChatInfo.headPath, holder.vStarIcon,options);
        // The background is set on every bind, so it sits behind whatever the loader shows in the
        // cover view.
        holder.vStarIcon.setBackgroundResource(R.drawable.shape_hot_room_grid_bg);
    }

    /**
     * 设置加载数据
     *
     * @param datas     加载的数据
     * @param parentUrl 加载头像等网络地址头部
     */
    public void setDataSource(ArrayList<HotChatRoomInfo> datas, String parentUrl) {
        this.hotRoomList = datas;
        this.parentUrl = parentUrl;
        notifyDataSetChanged();
    }

    class Holder {
        public ImageView vStarIcon;// 秀场封面
        public RelativeLayout vContainerLayout;// 内容区域布局
        public TextView vPresentCounts;// 贡献星币数量
        public TextView vShowAreaName;// 秀场名称(房间名称)
        public TextView vOnlineCounts;// 在线人数
        public TextView vStarName;// 明星名称
        public TextView vBeautyPower;// 魅力值
        public TextView vStarLevel;// 明星等级
        public TextView vStarStar;// 明星X星级
        public TextView vStarOlds;// 明星年龄
        public TextView vFansCounts;// 粉丝数量
        /**
         * Online state icon: animated while the room is live, a static image otherwise.
         */
        public ImageView vOnline;
    }
}

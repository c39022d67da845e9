/*
 * Feeds a list view with comment rows. setDataResource swaps in a new list and image base path and
 * asks for a refresh. getView inflates or reuses a row and hands its holder to bindView, which
 * fills the avatar, level icon, nickname, time and content from the CommentBean at that position.
 * Image URLs are the stored base path followed by each bean's relative path, so setDataResource
 * should run before rows with images are bound.
 */
package cn.zalvalia.star.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zalvalia.star.R;
import cn.zalvalia.star.app.Constants;
import cn.zalvalia.star.bean.CommentBean;
import cn.zalvalia.star.util.AndroidUtils;
import cn.zalvalia.star.widget.RoundImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class CommentListAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<CommentBean> commentBeanlist;
	private String imagePath;

	public CommentListAdapter(Context context) {
		this.context = context;
		// Starts empty so getCount returns 0 until setDataResource supplies data.
		commentBeanlist = new ArrayList<CommentBean>();
	}

	@Override
	public int getCount() {
		return commentBeanlist.size();
	}

	@Override
	public Object getItem(int position) {
		return commentBeanlist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// Child views are looked up only for a freshly inflated row; a recycled row already
		// carries its holder as the tag set below.
		if(convertView==null){
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.listview_details, null);
			
			holder.avator = (RoundImageView) convertView
					.findViewById(R.id.list_avator);
			
			holder.icon = (ImageView) convertView
					.findViewById(R.id.ImageView_dengji);
			
			holder.nickName = (TextView) convertView
					.findViewById(R.id.nickName);
			
			holder.time = (TextView) convertView.findViewById(R.id.time);
			
			holder.content = (TextView) convertView.findViewById(R.id.content);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		bindView( position, holder);
		return convertView;
	}

	static class ViewHolder {
		RoundImageView avator;
		ImageView icon;
		TextView nickName;
		TextView time;
		TextView content;
	}
	/**
	 * Reassigned on every getView call; bindView works on the holder it is passed, not on this
	 * field.
	 */
	private ViewHolder holder = null;
	public void bindView(int position,ViewHolder holder) {
		CommentBean comments = commentBeanlist.get(position);
		ImageLoader.getInstance().displayImage(imagePath+comments.headUrl, holder.avator);
		ImageLoader.getInstance().displayImage(imagePath+comments.icon, holder.icon);
		holder.nickName.setText(comments.nickName);
		holder.time.setText(comments.createTime);
		// The raw content is turned into a SpannableString by AndroidUtils.getExpressionString,
		// using the expression pattern constant.
		SpannableString spannableString = AndroidUtils.getExpressionString(context, comments.content,
				Constants.EXPRESSION_ZHENGZE);
		holder.content.setText(spannableString);
		// A gender of 0 picks the boy outline colour; any other value, not only 1, picks the girl
		// colour.
		if (comments.gender == 0) {
			holder.avator.setOutSideColor(context.getResources().getColor(R.color.color_boy_icon_outside));
		} else {
			holder.avator.setOutSideColor(context.getResources().getColor(R.color.color_gril_icon_outside));
		}
	}
	public void setDataResource(ArrayList<CommentBean> datas, String imagePath) {
		this.imagePath = imagePath;
		// The list is stored by reference with no copy, so the caller's later edits show after the
		// next refresh.
		this.commentBeanlist = datas;
		notifyDataSetChanged();
	}

}

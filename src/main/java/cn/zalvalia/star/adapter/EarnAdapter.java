/*
 * Shows earn tasks in a list view. The constructor keeps the caller's list, and getView inflates
 * or reuses an item_earn row, then sets the name, the description and a status label. Rows are
 * recycled through a ViewHolder kept as the view's tag, so views are looked up only once per row.
 */
package cn.zalvalia.star.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.zalvalia.star.R;
import cn.zalvalia.star.bean.EarnBean;

import java.util.ArrayList;

public class EarnAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	/**
	 * 赚取厘米列表
	 */
	private ArrayList<EarnBean.Earn> mList;

	public EarnAdapter(Context context, ArrayList<EarnBean.Earn> list) {
		mInflater = LayoutInflater.from(context);
		// Stored by reference and must not be null, since getCount calls size on it directly.
		this.mList = list;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	class ViewHolder {
		public TextView name;
		public TextView desc;
		public TextView isDone;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;

		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_earn, null);
			holder.name = (TextView) convertView.findViewById(R.id.earn_name);
			holder.desc = (TextView) convertView.findViewById(R.id.earn_des);
			holder.isDone = (TextView) convertView
					.findViewById(R.id.earn_isdone);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// getItem returns Object, so the row's bean is cast back to EarnBean.Earn here.
		EarnBean.Earn earn = (EarnBean.Earn) getItem(position);

		holder.name.setText(earn.name);
		holder.desc.setText(earn.desc);
        // An isDone of 0 shows a blue "not claimed" label; any other value shows a gray "claimed"
        // label, so every recycled row gets both its text and its background reset.
        if(earn.isDone==0){
        	holder.isDone.setBackgroundResource(R.drawable.shape_public_blue_bg); 
        	holder.isDone.setText("未领取");
        }else{
        	holder.isDone.setBackgroundResource(R.drawable.shape_public_gray_bg);
        	holder.isDone.setText("已领取");
        }
		return convertView;
	}

}

/*
 * Renders room chat messages as styled one-line entries in a list. Each row combines the sender's
 * profile from the Gotye API with an optional JSON payload in the message's extra data, parsed
 * into a RoomBean. When present, payload values override the sender's nickname, head image and
 * gender colors, and can add a gift image plus colored gift and receiver name ranges. History
 * pages are put at the front with addItems, and live messages go at the end with addItem. Tapping
 * the head opens StarInfoActivity for the sender.
 */
package cn.zalvalia.star.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.zalvalia.star.R;
import cn.zalvalia.star.actvity.StarInfoActivity;
import cn.zalvalia.star.app.Constants;
import cn.zalvalia.star.app.XWApplication;
import cn.zalvalia.star.bean.RoomBean;
import cn.zalvalia.star.util.AndroidUtils;
import cn.zalvalia.star.util.ImageLoaderFactory;
import cn.zalvalia.star.util.TimeUtils;

import com.google.gson.Gson;
import com.gotye.api.GotyeMessage;
import com.gotye.api.GotyeUser;
import com.gotye.api.GotyeUserGender;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ShowNormalMessageAdapter extends BaseAdapter {
	/**
	 * Kept oldest first: new live messages go to the end and older history is inserted at the
	 * front.
	 */
	private List<GotyeMessage> lists;
	private LayoutInflater mInfater;
	private Context mContext;
	private EditText mContentEt;
	public boolean isTarget = false;

	public ShowNormalMessageAdapter(Context context, EditText contentEt) {
		this.mContentEt = contentEt;
		lists = new ArrayList<GotyeMessage>();
		mContext = context;
		mInfater = LayoutInflater.from(context);
	}

	public void addItem(GotyeMessage item) {
		lists.add(item);
		notifyDataSetChanged();
	}

	/**
	 * Reverses the passed list in place, then inserts it at the front, so for items [a, b, c] the
	 * list begins c, b, a. The caller's list stays reversed.
	 */
	public void addItems(List<GotyeMessage> items) {
		Collections.reverse(items);
		lists.addAll(0, items);
		notifyDataSetChanged();
	}

	public void setDatas(List<GotyeMessage> items) {
		lists = items;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return lists.size();
	}

	@Override
	public GotyeMessage getItem(int position) {
		return lists.get(position - 1);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Views are looked up only for a freshly inflated row; recycled rows reuse the holder from
		// the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInfater.inflate(R.layout.show_message_item, null);
			holder.content = (TextView) convertView.findViewById(R.id.content);

			holder.head = (ImageView) convertView.findViewById(R.id.head);
			holder.nickName = (TextView) convertView.findViewById(R.id.nickName);
			holder.icon = (ImageView) convertView.findViewById(R.id.icon);
			holder.age = (TextView) convertView.findViewById(R.id.age);
			holder.constellation = (TextView) convertView
					.findViewById(R.id.constellation);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.star_age = (LinearLayout) convertView
					.findViewById(R.id.star_age);
			holder.gift = (ImageView) convertView.findViewById(R.id.gift);
			holder.cover = (ImageView) convertView.findViewById(R.id.cover);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		GotyeMessage bean = lists.get(position);

		// Looks up the sender's profile, passing false as the second argument. Its info field
		// supplies the head image shown unless a payload headUrl replaces it further down.
		GotyeUser deatailUser = XWApplication.mGotyeApi.getUserDetail(
				bean.getSender(), false);

		ImageLoaderFactory.display(mContext, deatailUser.getInfo(), holder.head,
				R.drawable.default_head);

		// The extra data is raw bytes decoded with the platform default charset; null means a
		// plain message with no payload.
		String extraStr = bean.getExtraData() == null ? null : new String(
				bean.getExtraData());
		RoomBean dataBean = null;

		// The gift image shows only for a non-empty path starting with "http"; otherwise the gift
		// view stays INVISIBLE. If parsing fails or yields nothing, dataBean stays null and the
		// row falls back to the sender profile.
		if (extraStr != null) {
			try {
				Gson gson = new Gson();
				dataBean = gson.fromJson(extraStr, RoomBean.class);

				String imgPath = dataBean.imgPath;

				if (!TextUtils.isEmpty(imgPath) && imgPath.startsWith("http")) {
					ImageLoaderFactory.display(imgPath, holder.gift);
					holder.gift.setVisibility(View.VISIBLE);
				} else {
					holder.gift.setVisibility(View.INVISIBLE);
				}

			} catch (Exception e) {
				e.printStackTrace();
				holder.gift.setVisibility(View.INVISIBLE);
			}
		} else {
			holder.gift.setVisibility(View.INVISIBLE);
		}

		// The payload nickname wins when it is non-empty; otherwise the profile nickname is used.
		String nameStr = (dataBean != null && !TextUtils
				.isEmpty(dataBean.nickName)) ? dataBean.nickName : deatailUser
				.getNickname();
		// The line is the name, one space, then the message text. The range offsets below count
		// from just after that space.
		String preStr = nameStr + " " + bean.getText();

		// Messages whose payload has an image path stay plain text. All others go through
		// AndroidUtils.getExpressionString with the expression pattern from Constants.
		SpannableString outSpanner = (dataBean != null && !TextUtils
				.isEmpty(dataBean.imgPath)) ? new SpannableString(preStr)
				: AndroidUtils.getExpressionString(mContext, preStr,
						Constants.EXPRESSION_ZHENGZE);

		ForegroundColorSpan giftColorSpan = new ForegroundColorSpan(
				Color.rgb(139, 10, 208));
		ForegroundColorSpan receiverColorSpan = new ForegroundColorSpan(
				Color.rgb(139, 196, 208));

		// Ranges arrive as "offset,length" strings relative to the message text, so both are
		// shifted by start. With nameStr "Amy", start is 4, and a giftNameRange of "6,4" colors
		// characters 10 to 14, end excluded. Both ranges must be present for either to apply, and
		// an exception here is swallowed, keeping any span already set.
		if (dataBean != null) {
			String giftRange;
			int beginIndex;
			int endIndex;

			try {
				if (!TextUtils.isEmpty(dataBean.giftNameRange)
						&& !TextUtils.isEmpty(dataBean.receiverNameRange)) {
					giftRange = dataBean.giftNameRange;
					String[] giftNumbers = giftRange.split(",");
					int start = nameStr.length() + 1;

					outSpanner.setSpan(giftColorSpan, start
							+ Integer.parseInt(giftNumbers[0]), start
							+ Integer.parseInt(giftNumbers[0])
							+ Integer.parseInt(giftNumbers[1]),
							Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

					String nickNameRangeStr = dataBean.receiverNameRange;
					String[] nickNameNumbers = nickNameRangeStr.split(",");

					beginIndex = start + Integer.parseInt(nickNameNumbers[0]);
					endIndex = beginIndex + Integer.parseInt(nickNameNumbers[1]);

					outSpanner.setSpan(receiverColorSpan, beginIndex, endIndex,
							Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}

			} catch (Exception e) {

			}
		}

		// The name color and head frame first follow the profile gender; anything other than Male
		// gets the girl style.
		if (deatailUser.getGender() == GotyeUserGender.Male) {
			ForegroundColorSpan colorSpan = new ForegroundColorSpan(mContext
					.getResources().getColor(R.color.color_boy_icon_outside));
			outSpanner.setSpan(colorSpan, 0, nameStr.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			holder.cover.setBackgroundResource(R.drawable.stroke_boy);
		} else {
			ForegroundColorSpan colorSpan = new ForegroundColorSpan(mContext
					.getResources().getColor(R.color.color_gril_icon_outside));
			outSpanner.setSpan(colorSpan, 0, nameStr.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			holder.cover.setBackgroundResource(R.drawable.stoke_girl);
		}

		// A payload gender of 0 or 1 is then applied over the same name range and resets the
		// frame; other values keep the profile-based choice.
		if (dataBean != null && dataBean.gender == 0) {
			ForegroundColorSpan colorSpan = new ForegroundColorSpan(mContext
					.getResources().getColor(R.color.color_boy_icon_outside));
			outSpanner.setSpan(colorSpan, 0, nameStr.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			holder.cover.setBackgroundResource(R.drawable.stroke_boy);
		} else if (dataBean != null && dataBean.gender == 1) {
			ForegroundColorSpan colorSpan = new ForegroundColorSpan(mContext
					.getResources().getColor(R.color.color_gril_icon_outside));
			outSpanner.setSpan(colorSpan, 0, nameStr.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			holder.cover.setBackgroundResource(R.drawable.stoke_girl);
		}

		// A payload head URL replaces the profile image loaded earlier.
		if (dataBean != null && !TextUtils.isEmpty(dataBean.headUrl)) {
			ImageLoaderFactory.display(mContext, dataBean.headUrl, holder.head,
					R.drawable.default_head);
		}

		holder.nickName.setText(outSpanner);

		// The detail fields are all hidden, leaving the head, frame, optional gift and styled name
		// line; the time text is still filled in below.
		holder.content.setVisibility(View.GONE);
		holder.age.setVisibility(View.GONE);
		holder.constellation.setVisibility(View.GONE);
		holder.icon.setVisibility(View.GONE);
		holder.star_age.setVisibility(View.GONE);
		holder.time.setVisibility(View.GONE);

		// The message date is in seconds, so it is multiplied by 1000 to get milliseconds; the
		// 1000L literal makes the multiplication use long arithmetic.
		holder.time.setText(TimeUtils.formatDate(bean.getDate() * 1000L,
				"MM-dd HH:mm"));
		// The sender's name is stored on the head view and parsed as an int user id when clicked,
		// then sent as "arch_id"; a non-numeric name makes parseInt throw.
		holder.head.setTag(bean.getSender().getName());

		holder.head.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("arch_id",
						Integer.parseInt((String) v.getTag()));
				intent.setClass(mContext, StarInfoActivity.class);
				mContext.startActivity(intent);
			}
		});

		return convertView;
	}

	class ViewHolder {
		public TextView age;
		public TextView constellation;
		public TextView content;
		public TextView nickName;
		public TextView time;
		public ImageView head;
		public ImageView icon;
		public LinearLayout star_age;
		public ImageView gift;
		public ImageView cover;
	}
}

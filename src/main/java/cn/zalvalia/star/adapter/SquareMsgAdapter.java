/*
 * Renders a chat room's message list as rows of five kinds: plain text, voice, image posts, video
 * posts and larenqi cards. getView asks getItemViewType for the row's kind, which parses the
 * message's extra data with Gson as a SquarInfoBean. getView parses it again to fill the sender's
 * age, star, icon, nickname and avatar ring, then binds the kind-specific part. Messages live in
 * one list that addItem appends to, addItems prepends to and setDatas replaces, and each change
 * notifies the list. Taps append an @mention to the shared EditText or open image, video, room or
 * profile screens.
 */
package cn.zalvalia.star.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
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
import cn.zalvalia.star.actvity.ImagePagerActivity;
import cn.zalvalia.star.actvity.ShowStarActivity;
import cn.zalvalia.star.actvity.StarInfoActivity;
import cn.zalvalia.star.actvity.VideoViewActivity;
import cn.zalvalia.star.actvity.message.ChatRoomActivity;
import cn.zalvalia.star.app.Constants;
import cn.zalvalia.star.bean.SquarInfoBean;
import cn.zalvalia.star.util.AndroidUtils;
import cn.zalvalia.star.util.GotyeVoicePlayClickPlayListener;
import cn.zalvalia.star.util.ImageLoaderFactory;
import cn.zalvalia.star.util.TimeUtil;
import cn.zalvalia.star.util.TimeUtils;
import cn.zalvalia.star.util.UIUtil;
import cn.zalvalia.star.widget.RoundImageView;

import com.google.gson.Gson;
import com.gotye.api.GotyeMessage;
import com.gotye.api.GotyeMessageType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SquareMsgAdapter extends BaseAdapter {
    // 文字
    public static final int TYPE_TEXT = 0;
    // 语音
    public static final int TYPE_VOICE = 1;
    // 图片
    public static final int TYPE_ATTENTION_IMG = 2;
    // 视频
    public static final int TYPE_ATTENTION_VIDEO = 3;
    // 拉人气
    public static final int TYPE_LARENQI = 4;
    /**
     * Rows in display order, index 0 at the top of the list.
     */
    private List<GotyeMessage> lists;
    private Context mContext;
    private EditText mContentEt;
    /**
     * Cast from the constructor's Context, so the adapter must be built with a ChatRoomActivity;
     * it is handed to each voice play listener.
     */
    private ChatRoomActivity mActivity;
    /**
     * Set to true whenever a nickname is tapped; nothing in this class resets it.
     */
    public boolean isTarget = false;
    private LayoutInflater mInfater;

    public SquareMsgAdapter(Context context, EditText contentEt) {
        mContentEt = contentEt;
        mActivity = (ChatRoomActivity) context;
        lists = new ArrayList<GotyeMessage>();
        mContext = context;
        mInfater = LayoutInflater.from(context);
    }

    /**
     * Adds at the bottom of the list.
     */
    public void addItem(GotyeMessage item) {
        lists.add(item);
        this.notifyDataSetChanged();
    }

    /**
     * Reverses the caller's list in place, then inserts it before the existing rows: with rows [c]
     * and items [b, a], the list becomes [a, b, c].
     */
    public void addItems(List<GotyeMessage> items) {
        Collections.reverse(items);
        lists.addAll(0, items);
        this.notifyDataSetChanged();
    }

    /**
     * Keeps the given list itself rather than a copy, so the caller's later changes to it show
     * after the next notify.
     */
    public void setDatas(List<GotyeMessage> items) {
        lists = items;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return lists.size();
    }

    @Override
    public Object getItem(int position) {
        return lists.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Text messages are split by bean.type: 3 image, 4 video, 5 larenqi, anything else plain text;
     * a text message with no extra data makes bean null and is plain text. Audio gives TYPE_VOICE.
     * Any other message type gives -1, which lies outside getViewTypeCount's range.
     */
    @Override
    public int getItemViewType(int position) {
        int type = -1;
        GotyeMessage message = (GotyeMessage) getItem(position);
        switch (message.getType()) {
            case GotyeMessageTypeText:
                // Extra data is raw bytes decoded with the platform charset; with no extra data
                // the string is null and fromJson returns null.
                String edtraData = message.getExtraData() == null ? null : new String(message.getExtraData());
                Gson gs = new Gson();
                SquarInfoBean bean = gs.fromJson(edtraData, SquarInfoBean.class);
                if (bean == null) {
                    type = TYPE_TEXT;
                } else if (bean.type == 3) {
                    type = TYPE_ATTENTION_IMG;
                } else if (bean.type == 4) {
                    type = TYPE_ATTENTION_VIDEO;
                } else if (bean.type == 5) {
                    type = TYPE_LARENQI;
                } else {
                    type = TYPE_TEXT;
                }
                break;
            case GotyeMessageTypeAudio:
                type = TYPE_VOICE;
                break;
        }
        return type;
    }

    @Override
    public int getViewTypeCount() {
        // Matches the five TYPE_ constants 0 to 4; ListView hands back a convertView only for rows
        // of the same type.
        return 5;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GotyeMessage message = (GotyeMessage) getItem(position);
        int type = getItemViewType(position);
        ViewHolder holder;
        // A recycled view is reused only if it carries a holder; otherwise a fresh view is built.
        if (convertView == null || convertView.getTag() == null) {
            holder = new ViewHolder();
            // Default layout, kept only when type matches none of the branches below.
            convertView = mInfater.inflate(R.layout.square_message_item, null);
            if (TYPE_ATTENTION_IMG == type) {
                convertView = mInfater.inflate(R.layout.attention_message_item, null);
            } else if (TYPE_ATTENTION_VIDEO == type) {
                convertView = mInfater.inflate(R.layout.attention_video_message_item, null);
            } else if (TYPE_LARENQI == type) {
                convertView = mInfater.inflate(R.layout.larenqi_message_item, null);
                holder.content = (TextView) convertView.findViewById(R.id.content);
                holder.la = (LinearLayout) convertView.findViewById(R.id.la);
                holder.showhead = (ImageView) convertView.findViewById(R.id.showhead);
            } else if (type == TYPE_TEXT) {
                convertView = mInfater.inflate(R.layout.message_item, null);
                holder.content = (TextView) convertView.findViewById(R.id.content);
            } else if (TYPE_VOICE == type) {
                convertView = mInfater.inflate(R.layout.voice_message_item, null);
                holder.contentBg = (LinearLayout) convertView.findViewById(R.id.content_bg);
                holder.iv = (ImageView) convertView.findViewById(R.id.iv_voice);
                holder.length = (TextView) convertView.findViewById(R.id.tv_length);
            }
            // These shared fields are looked up in whichever layout was inflated; findViewById
            // gives null for any id that layout lacks.
            holder.imgs = (LinearLayout) convertView.findViewById(R.id.imgs);
            holder.img = (ImageView) convertView.findViewById(R.id.img);
            holder.head = (RoundImageView) convertView.findViewById(R.id.head);
            holder.nickName = (TextView) convertView.findViewById(R.id.nickName);
            holder.icon = (ImageView) convertView.findViewById(R.id.icon);
            holder.age = (TextView) convertView.findViewById(R.id.age);
            holder.constellation = (TextView) convertView.findViewById(R.id.constellation);
            holder.time = (TextView) convertView.findViewById(R.id.time);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Decoded again here because the bean parsed in getItemViewType is not kept.
        final String edtraData = message.getExtraData() == null ? null : new String(message.getExtraData());
        //点击人名，进行@功能
        holder.nickName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isTarget = true;
                TextView t = (TextView) v;
                mContentEt.append("@" + t.getText().toString());
            }
        });
        // Rows without extra data are bound too: Gson then gives a null bean, and the sender's
        // name, age, avatar and ring colour are cleared, so a recycled view does not show the old
        // ones.
        {
            final Gson gs = new Gson();
            final SquarInfoBean gotyeMsg = gs.fromJson(edtraData, SquarInfoBean.class);
            List<String> nicks = null;
            // Reading nicks from a null bean throws; the catch leaves nicks null, which selects
            // the uncoloured text branch below.
            try {
                nicks = gotyeMsg.nicks;
            } catch (Exception e) {
            }
            if (gotyeMsg != null) {
                holder.age.setText(gotyeMsg.age + "岁");
                holder.constellation.setText(gotyeMsg.star);
                ImageLoaderFactory.display(gotyeMsg.icon, holder.icon);
                holder.nickName.setText(gotyeMsg.nickName);
                ImageLoaderFactory.display(gotyeMsg.headUrl, holder.head, ImageLoaderFactory.getImageOptions(R.drawable.default_head, R.drawable.default_head));
                // Gender 0 gets the boy colours; any other value gets the girl colours.
                if (gotyeMsg.gender == 0) {
                    holder.nickName.setTextColor(Color.rgb(139, 196, 208));
                    holder.head.setOutSideColor(mContext.getResources().getColor(R.color.color_boy_icon_outside));
                } else {
                    holder.nickName.setTextColor(Color.rgb(170, 92, 131));
                    holder.head.setOutSideColor(mContext.getResources().getColor(R.color.color_gril_icon_outside));
                }
            } else {
                holder.age.setText("");
                holder.constellation.setText("");
                ImageLoaderFactory.display(null, holder.icon);
                holder.nickName.setText("");
                ImageLoaderFactory.display(null, holder.head, ImageLoaderFactory.getImageOptions(R.drawable.default_head, R.drawable.default_head));
                holder.head.setOutSideColor(mContext.getResources().getColor(R.color.none_color));
            }

            if (type == TYPE_TEXT) {
                // Each nicks entry is a "start,count" string marking a stretch of the text
                // returned by getExpressionString to colour.
                if (nicks != null && nicks.size() > 0) {
                    SpannableString text = AndroidUtils.getExpressionString(mContext, message.getText(), Constants.EXPRESSION_ZHENGZE);
                    SpannableStringBuilder builder = new SpannableStringBuilder(text);
                    for (String str : nicks) {
                        // Bad or out-of-range entries are skipped rather than fatal: with a
                        // 10-character text, "2,3" colours 2 to 5, while "8,5" is dropped.
                        int[] range = parseSpanRange(str, builder.length());
                        if (range == null) {
                            continue;
                        }
                        ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.argb(255, 167, 105, 245));
                        builder.setSpan(redSpan, range[0], range[1], Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    holder.content.setText(builder);
                } else {
                    SpannableString text = AndroidUtils.getExpressionString(mContext, message.getText(), Constants.EXPRESSION_ZHENGZE);
                    holder.content.setText(text);
                }
            } else if (TYPE_VOICE == type) {
                holder.length.setText(TimeUtil.getVoiceTime(message.getMedia().getDuration()));
                // A new play listener on each bind ties the tap to this row's message and voice
                // icon.
                holder.contentBg.setOnClickListener(new GotyeVoicePlayClickPlayListener(message, holder.iv, this, mActivity));
            } else if (TYPE_ATTENTION_IMG == type) {
                // Every thumbnail's listener captures this array, so the pager opens on the full
                // set of the message's images.
                final String[] urls = new String[gotyeMsg.imgs == null ? 0 : gotyeMsg.imgs.size()];
                // Clears thumbnails left by a recycled row before adding this message's.
                holder.imgs.removeAllViews();
                for (int i = 0; gotyeMsg.imgs != null && i < gotyeMsg.imgs.size(); i++) {
                    ImageView img = new ImageView(mContext);
                    int size = UIUtil.dip2px(mContext, 30);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size, 17);
                    params.setMargins(10, 0, 10, 0);
                    img.setLayoutParams(params);
                    img.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    holder.imgs.addView(img);
                    // The pager gets the full-size URL, made by replacing "thumbnail" with
                    // "share_image"; the row itself loads the thumbnail URL.
                    urls[i] = (gotyeMsg.doMain + gotyeMsg.imgs.get(i).path).replace("thumbnail", "share_image");
                    ImageLoaderFactory.display(gotyeMsg.doMain + gotyeMsg.imgs.get(i).path, img);
                    // The index in the tag tells the shared listener code which image was tapped.
                    img.setTag(i);
                    img.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            int position = (Integer) v.getTag();
                            Intent intent = new Intent(mContext, ImagePagerActivity.class);
                            intent.putExtra("image_urls", urls);
                            intent.putExtra("image_index", position);
                            mContext.startActivity(intent);
                        }
                    });
                }
            } else if (TYPE_ATTENTION_VIDEO == type) {
                ImageLoaderFactory.display(gotyeMsg.coverImg, holder.img);
                // The URL rides on the view's tag, so a tap reads the one bound last.
                holder.img.setTag(gotyeMsg.playUrl);
                holder.img.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String playUrl = (String) v.getTag();
                        Intent intent = new Intent();
                        intent.putExtra("videopath", playUrl);
                        intent.setClass(mContext, VideoViewActivity.class);
                        mContext.startActivity(intent);
                    }
                });
            } else if (TYPE_LARENQI == type) {
                holder.content.setText(message.getText());
                ImageLoaderFactory.display(gotyeMsg.anchorUrl, holder.showhead, ImageLoaderFactory.getImageOptions(R.drawable.default_head, R.drawable.default_head));
                holder.la.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // If either id is empty, the tap does nothing.
                        if (TextUtils.isEmpty(gotyeMsg.mRoomHostId) || TextUtils.isEmpty(gotyeMsg.roomId)) {
                        } else {
                            Intent intentRoom = new Intent();
                            intentRoom.setClass(mContext, ShowStarActivity.class);
                            intentRoom.putExtra("room_host_id", gotyeMsg.mRoomHostId);
                            intentRoom.putExtra("room_id", gotyeMsg.roomId);
                            mContext.startActivity(intentRoom);
                        }
                    }
                });
            }
        }
        // getDate is in seconds; multiplying by 1000 gives the milliseconds the formatter takes.
        holder.time.setText(TimeUtils.formatDate(message.getDate() * 1000L, "MM-dd HH:mm"));
        // The sender name serves as the profile id; the tap parses it with Integer.parseInt, so it
        // must be a decimal integer string.
        holder.head.setTag(message.getSender().getName());
        holder.head.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("arch_id", Integer.parseInt((String) v.getTag()));
                intent.setClass(mContext, StarInfoActivity.class);
                mContext.startActivity(intent);
            }
        });
        return convertView;
    }

    /**
     * Turns "start,count" into a half-open range [start, start + count); returns null for null
     * input, fewer than two comma parts, non-numbers, negatives or a range past length. Parts
     * after the second are ignored.
     */
    private static int[] parseSpanRange(String str, int length) {
        if (str == null) {
            return null;
        }
        String[] ids = str.split(",");
        if (ids.length < 2) {
            return null;
        }
        try {
            int start = Integer.parseInt(ids[0]);
            int count = Integer.parseInt(ids[1]);
            // count is checked against length - start rather than summing, so start + count cannot
            // overflow: with length 10, start 4 and count 6 pass and give [4, 10].
            if (start < 0 || count < 0 || start > length || count > length - start) {
                return null;
            }
            return new int[]{start, start + count};
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * Only the fields that the inflated layout provides are filled; the rest stay null.
     */
    class ViewHolder {
        public TextView time;
        public TextView content;
        public TextView constellation;
        public RoundImageView head;
        public TextView age;
        public TextView nickName;
        public ImageView icon;
        private LinearLayout imgs;
        private ImageView img;
        private LinearLayout contentBg;
        private ImageView iv;
        private TextView length;
        private LinearLayout la;
        private ImageView showhead;
    }
}

package cn.zalvalia.star.adapter;

import android.content.Context;

import cn.zalvalia.star.bean.HotInfo;
import cn.zalvalia.star.bean.HotLists;

import java.util.ArrayList;
import java.util.List;

/**
 * 动态列表: the same rows as a user's profile (StarInfoListVideoAdapter), for the square's feed and
 * a user's list of posts
 */
public class ListVideoAdapter extends StarInfoListVideoAdapter {

	public ListVideoAdapter(Context context, HotLists hotLists, int i) {
		super(context, hotLists, i);
	}

	public void setDataSource(List<HotInfo> hotListnew, HotLists hotobj) {
		// The copy calls the ArrayList overload, not this method again. Later changes to the
		// caller's list then do not reach the rows.
		setDataSource(new ArrayList<HotInfo>(hotListnew), hotobj);
	}
}

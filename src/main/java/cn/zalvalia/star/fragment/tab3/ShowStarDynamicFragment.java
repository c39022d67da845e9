/*
 * Shows a host's shared pictures and videos in one pull-to-refresh grid with two tabs. Both lists
 * are loaded once at start: type 2 fills pictureRoom and type 1 fills videoRoom. The single
 * adapter is pointed at whichever reply belongs to the selected tab. No field stores the selected
 * tab. It is read from whether vPictureImage, the picture tab's indicator, is visible, so the tab
 * handlers, the reply handler and the item click handler all rely on the two indicators staying
 * opposite.
 */
package cn.zalvalia.star.fragment.tab3;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.zalvalia.star.R;
import cn.zalvalia.star.actvity.ImagePagerActivity;
import cn.zalvalia.star.actvity.VideoViewActivity;
import cn.zalvalia.star.actvity.personal.PublishPopUpActivity;
import cn.zalvalia.star.adapter.ShowStarDynamicPictureAdapter;
import cn.zalvalia.star.base.BaseFragment;
import cn.zalvalia.star.bean.BaseRequestBean;
import cn.zalvalia.star.bean.RoomShareInfo;
import cn.zalvalia.star.util.RequsetBackListener;
import cn.zalvalia.star.util.XWHttpClient;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

public class ShowStarDynamicFragment extends BaseFragment {

	private PullToRefreshGridView vGridViews;

	private LinearLayout vPictureLayout, vVideoLayout;

	private ImageView vPictureImage, vVideoImage, vPublish;

	private ShowStarDynamicPictureAdapter mShareAdapter;

	private String roomHostId;

	boolean shanghua = true;
	/**
	 * Holds the last reply for each tab. Each stays null until its request succeeds, so a tab
	 * tapped before then shows the prompt instead of items.
	 */
	private RoomShareInfo videoRoom, pictureRoom;
	private TextView vPrompt;
	private int type;
	
	public ArrayList<RoomShareInfo.PahtUrl> hotLists;

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_star_show_dynamic, container, false);
		vGridViews = (PullToRefreshGridView) view.findViewById(R.id.fragment_show_star_video_gridview);
		vPictureLayout = (LinearLayout) view.findViewById(R.id.show_share_picture);
		vVideoLayout = (LinearLayout) view.findViewById(R.id.show_share_video);
		vPictureImage = (ImageView) view.findViewById(R.id.show_share_picture_bottom);
		vVideoImage = (ImageView) view.findViewById(R.id.show_share_video_bottom);
		vPrompt = (TextView) findView(view,R.id.promp);
		vPublish = (ImageView) findView(view, R.id.publish);
		return view;
	}

	/**
	 * Puts the host id in the arguments Bundle under "mRoomHostId". The framework keeps this
	 * Bundle when it re-creates the fragment, and onAttach reads the id back from it.
	 */
	public static ShowStarDynamicFragment getIntance(String roomHostId) {
		Bundle bundle = new Bundle();
		bundle.putString("mRoomHostId", roomHostId);
		ShowStarDynamicFragment intance = new ShowStarDynamicFragment();
		intance.setArguments(bundle);
		return intance;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// onAttach runs before onActivityCreated, so the id is set before either request is sent.
		// If the fragment was not made through getIntance, getArguments() returns null here.
		roomHostId = getArguments().getString("mRoomHostId");

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		hotLists = new ArrayList<>();
		// Starts with no data; the first matching reply supplies it.
		mShareAdapter = new ShowStarDynamicPictureAdapter(getActivity(), null);
		vGridViews.setAdapter(mShareAdapter);
		initListView();
		type = 2;
		// The picture tab starts out selected: its indicator is visible and the video one is
		// hidden.
		vPictureImage.setVisibility(View.VISIBLE);
		vVideoImage.setVisibility(View.INVISIBLE);
		// Both lists are requested up front so a tab switch needs no new request; the adapter
		// shows the reply of the selected tab.
		getShareInfoFromNet(roomHostId, 1);
		getShareInfoFromNet(roomHostId, 2);
		vPictureLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Switching tabs only swaps the adapter's data source and sends no request, so a
				// tab whose reply has not arrived yet shows the prompt.
				mShareAdapter.setDataResource(pictureRoom);
				vPictureImage.setVisibility(View.VISIBLE);
				vVideoImage.setVisibility(View.INVISIBLE);
				if(pictureRoom!=null&&pictureRoom.list!=null&&pictureRoom.list.size()>0){
					vPrompt.setVisibility(View.GONE);
				}else{
					vPrompt.setVisibility(View.VISIBLE);
					vPrompt.setText("暂无相册");
				}
			}
		});
		vVideoLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				vPictureImage.setVisibility(View.INVISIBLE);
				vVideoImage.setVisibility(View.VISIBLE);
				mShareAdapter.setDataResource(videoRoom);
				if(videoRoom!=null&&videoRoom.list!=null&&videoRoom.list.size()>0){
					vPrompt.setVisibility(View.GONE);
				}else{
					vPrompt.setVisibility(View.VISIBLE);
					vPrompt.setText("暂无视频");
				}
			}
		});
		vPublish.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View arg0) {
				startActivity(new Intent(activity,PublishPopUpActivity.class));
			}
		});
	}

	/**
	 * 点击网格项：相册打开大图浏览，视频打开播放页
	 */
	private void initListView() {
		vGridViews.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				Intent intent = new Intent();
				// The picture indicator's visibility decides which list the tapped position is
				// looked up in.
				if(vPictureImage.getVisibility()==View.VISIBLE){
					intent.setClass(activity, ImagePagerActivity.class);
					
					// Builds the URL of every picture so the pager can swipe through all of them,
					// starting at the tapped one. For example, three items with domain D give
					// {D+path0, D+path1, D+path2}, and tapping the second cell sends image_index
					// 1.
					String[] urls = new String[pictureRoom.list.size()];
					int count=pictureRoom.list.size();
					for (int i = 0; i < count; i++) {
						urls[i] = pictureRoom.imgDomain + pictureRoom.list.get(i).path;
					}
					intent.putExtra("image_index", position);
					intent.putExtra("image_urls", urls);
				}else{

					intent.setClass(activity, VideoViewActivity.class);
					// The video screen gets a single URL: videoDomain followed by the tapped
					// item's playUrl.
					intent.putExtra("videopath", videoRoom.videoDomain+videoRoom.list.get(position).playUrl);
				}
				startActivity(intent);
			}
		});
	}
	
	/**
	 * The type parameter selects the list on the server and decides which field receives the
	 * reply: 2 goes to pictureRoom and any other value goes to videoRoom. Only page 1 with up to
	 * 100 entries is requested.
	 */
	private void getShareInfoFromNet(String play_user_id,final int type) {
        RequestParams params = new RequestParams();
        params.put("play_user_id", play_user_id);
        params.put("page", 1);
        params.put("page_size", 100);
        params.put("type", type);
        XWHttpClient.newIntance().postResponseInfo(getActivity(), 1, "GetRoomShareList", false, params, RoomShareInfo.class, new RequsetBackListener() {
            @Override
            public void onSuccess(BaseRequestBean data) {
                RoomShareInfo lists = (RoomShareInfo) data;
                if (type == 2) {
                	pictureRoom = lists;
                	// Only picture replies update the prompt here, because the picture tab is the
                	// one selected at start. The video prompt is set when its tab is tapped.
                	if(pictureRoom!=null&&pictureRoom.list!=null&&pictureRoom.list.size()>0){
    					vPrompt.setVisibility(View.GONE);
    				}else{
    					vPrompt.setVisibility(View.VISIBLE);
    					vPrompt.setText("暂无相册");
    				}
				}else{
					videoRoom = lists;
				}
                // A reply fills the grid only while its tab is selected.
                if (lists != null && lists.list != null
                		&& (type == 2) == (vPictureImage.getVisibility() == View.VISIBLE)){
                	mShareAdapter.setDataResource(lists);
                }

            }

            @Override
            public void onError(String error) {
            }

            @Override
            public void finish() {
                super.finish();
            }
        });
    }

}

/*
 * Shows incoming chat messages over the lock screen, one row per sender with the latest text, time
 * and a running count. Each launch or new intent carries "msg", "time" (seconds) and "userid"
 * extras. processExtraData either updates that sender's row or appends a new one. It then requests
 * the sender's details, and the listener fills in the nickname and rebuilds the list adapter.
 * Tapping a row opens a private chat with that sender and closes this screen.
 */
package cn.zalvalia.star.actvity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import cn.zalvalia.star.R;
import cn.zalvalia.star.actvity.message.PrivateChatActivity;
import cn.zalvalia.star.app.XWApplication;
import cn.zalvalia.star.base.BaseActivity;
import cn.zalvalia.star.util.ChatManager;
import cn.zalvalia.star.util.IChatCallBack;
import cn.zalvalia.star.util.TimeUtils;

import com.gotye.api.GotyeUser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LockedMsgActivity extends BaseActivity{
	
	private ListView msgList;
	private SimpleAdapter adapter;
	private String usrid;
	/**
	 * Parallel lists: ids.get(i) is the sender of row datas.get(i). The list positions follow
	 * datas, so a position indexes both.
	 */
	private  List<Map<String,Object>> datas = new ArrayList<Map<String,Object>>();
	private List<String> ids = new ArrayList<String>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Flags are set before the window is created so the screen turns on and shows above the
		// keyguard.
		getWindow().addFlags(  WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED    | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lock_msg);
		msgList = findView(R.id.msgList); 
		processExtraData(getIntent());
		ChatManager.newIntance(mContext).setListener(new IChatCallBack() {
			@Override
			public void onGetUserDetail(int code, com.gotye.api.GotyeUser user) {
				// Only a sender already in ids gets its nickname replaced. The adapter is rebuilt
				// on every callback so the list shows the current rows.
				if (ids.indexOf(user.getName()) >= 0)
					datas.get(ids.indexOf(user.getName())).put("nickName", user.getNickname());
				adapter = new SimpleAdapter(mContext, datas,
				          R.layout.item_lock_msg, new String[]{"nickName", "content", "time", "count"},
		                  new int[]{R.id.nickname, R.id.content, R.id.time, R.id.count});
				msgList.setAdapter(adapter);
				super.onGetUserDetail(code, user);
			}
		});
		// Requests details for the sender of the latest message; usrid was just set by
		// processExtraData.
		XWApplication.mGotyeApi.getUserDetail(new GotyeUser(usrid), true);
		

		  
		msgList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				Intent chat = new Intent(mContext,
						PrivateChatActivity.class);
				// ids and datas share indexes, so the clicked position selects both the chat id
				// and the display name.
				chat.putExtra("id", ids.get(position)+"");
				chat.putExtra("name",
						datas.get(position).get("nickName").toString());
				startActivity(chat);
				finish();			}
			
		});
	}
	@Override
	protected void onNewIntent( Intent intent) {
		super.onNewIntent(intent);
		  // 1 接受消息
		setIntent(intent);
		processExtraData( intent);
		ChatManager.newIntance(mContext).setListener(new IChatCallBack() {
			@Override
			public void onGetUserDetail(int code, com.gotye.api.GotyeUser user) {
				if (ids.indexOf(user.getName()) >= 0)
					datas.get(ids.indexOf(user.getName())).put("nickName", user.getNickname());
				adapter = new SimpleAdapter(mContext, datas,
				          R.layout.item_lock_msg, new String[]{"nickName", "content", "time", "count"},
		                  new int[]{R.id.nickname, R.id.content, R.id.time, R.id.count});
				msgList.setAdapter(adapter);
				super.onGetUserDetail(code, user);
			}
		});
		XWApplication.mGotyeApi.getUserDetail(new GotyeUser(usrid), true);
	}
	private void processExtraData(Intent intent) {
	
		String msg =  intent.getExtras().getString("msg");
		// The time extra is in seconds and is multiplied by 1000 before formatting.
		long time  =   intent.getExtras().getLong("time");		
		usrid = intent.getExtras().getString("userid");
		// If the sender already has a row, that row is updated in place. For example, a second
		// message from the same user replaces content and time and raises count from 1 to 2.
		for(int i = 0 ; i < ids.size() ;i++){
			if(ids.get(i).equals(usrid)){
				int  count = Integer.parseInt( datas.get(i).get("count").toString());
				datas.get(i).put("time", TimeUtils.formatDate( time*1000, "MM-dd HH:mm"));
				datas.get(i).put("content", msg);
				datas.get(i).put("count", count+1);
				return;
			}
		} 
    	ids.add(usrid);
    	Map<String, Object> data = new HashMap<String, Object>();
    	// Placeholder nickname until onGetUserDetail supplies the real one.
    	data.put("nickName", "json");   
    	data.put("time", TimeUtils.formatDate(time*1000, "MM-dd HH:mm"));  
    	data.put("count", 1); 
    	data.put("content", msg); 
    	datas.add(data); 
	 
	}
}

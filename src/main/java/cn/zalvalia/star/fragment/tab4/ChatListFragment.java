/*
 * Shows a chat list whose first row is always a chat room, built from the app's square id,
 * followed by the private chat sessions reported by the Gotye API. On each resume it registers a
 * message callback with ChatManager, rebuilds the session list and asks for the room's message
 * list. The callback then writes the newest room message into row 0's preview. Tapping row 0 opens
 * the room screen, and any other row opens a private chat with that user. The parent
 * TabMessageFragment's edit and cancel actions show or hide delete icons on visible session rows,
 * so the parent fragment must be a TabMessageFragment for the casts to work.
 */
package cn.zalvalia.star.fragment.tab4;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.zalvalia.star.R;
import cn.zalvalia.star.actvity.message.ChatRoomActivity;
import cn.zalvalia.star.actvity.message.PrivateChatActivity;
import cn.zalvalia.star.adapter.ChatListAdapter;
import cn.zalvalia.star.app.Constants;
import cn.zalvalia.star.app.XWApplication;
import cn.zalvalia.star.base.BaseFragment;
import cn.zalvalia.star.fragment.TabMessageFragment;
import cn.zalvalia.star.util.AndroidUtils;
import cn.zalvalia.star.util.ChatManager;
import cn.zalvalia.star.util.IChatCallBack;
import cn.zalvalia.star.util.TimeUtils;

import com.gotye.api.GotyeChatTarget;
import com.gotye.api.GotyeMessage;
import com.gotye.api.GotyeRoom;
import com.gotye.api.GotyeUser;

import java.util.ArrayList;
import java.util.List;

public class ChatListFragment extends BaseFragment
{
    private ListView mChatListView;
    /**
     * The room shown at position 0. It is set in onViewCreated before any resume, and it is reused
     * by getSessionList and by the message-list callback.
     */
    private GotyeRoom target;
    private ChatListAdapter mAdapter;
    /**
     * Handed to the adapter in initView. It is a separate object from the listener given to the
     * parent in addListener.
     */
    private TabMessageFragment.IClickListener listener = new TabMessageFragment.IClickListener() {
        
        @Override
        public void onEdit(View v)
        {
            // The loop skips the room row (position 0) while it is on screen. It only reaches rows
            // that currently have child views, so rows scrolled off screen are not updated.
            for(int i=(mChatListView.getFirstVisiblePosition()==0?1:0);i<mChatListView.getChildCount();i++)
            {
                mChatListView.getChildAt(i).findViewById(R.id.del).setVisibility(View.VISIBLE);
            }
        }
        
        @Override
        public void onCancel(View v)
        {
            for(int i=(mChatListView.getFirstVisiblePosition()==0?1:0);i<mChatListView.getChildCount();i++)
            {
                View view= mChatListView.getChildAt(i);
                ImageView del= (((ImageView)view.findViewById(R.id.del)));
                TextView delTxt=(((TextView)view.findViewById(R.id.delTxt)));
                // The parent's right-side text is hidden once per visible row. With no rows on
                // screen, neither this nor the icon hiding runs.
                TabMessageFragment fragment = (TabMessageFragment) getParentFragment();
                fragment.setRightTextGone();
                del.setVisibility(View.GONE);
                delTxt.setVisibility(View.GONE);
            }
            // A count of 1 means only the room row is left, so the parent's right-side control has
            // nothing to act on.
            if(mAdapter.getCount() == 1)
            {
                TabMessageFragment fragment = (TabMessageFragment) getParentFragment();
                fragment.setRightGone();
            }
        }
    }; 
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_chat_list, null);
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // The room must exist before onResume, which reads it in getSessionList and
        // getMessageList.
        target = new GotyeRoom(XWApplication.mAppInfor.squareId);
        initView(view);
        addListener();
    }
    
    private void initView(View view)
    {
        mChatListView = (ListView) findView(view, R.id.chatList);
        mAdapter      = new ChatListAdapter(activity,listener);
        mChatListView.setAdapter(mAdapter);
    }
    
    @Override
    public void onResume()
    {
        super.onResume();
        // The callback is set before the room's messages are requested on the following lines, so
        // the reply can reach onGetMessageList below.
        addChatListener();
        getSessionList();
        XWApplication.mGotyeApi.getMessageList(target, true);
    }

    private void addListener()
    {
        TabMessageFragment fragment = (TabMessageFragment) getParentFragment();
        // On cancel this listener only hides each row's delete icon and text. It leaves the
        // parent's controls alone, unlike the adapter's listener.
        fragment.setRightTextOnClickListener(new TabMessageFragment.IClickListener() {
            
            @Override
            public void onEdit(View v)
            {
                for(int i=(mChatListView.getFirstVisiblePosition()==0?1:0);i<mChatListView.getChildCount();i++)
                {
                    mChatListView.getChildAt(i).findViewById(R.id.del).setVisibility(View.VISIBLE);
                }
            }
            
            @Override
            public void onCancel(View v)
            {
                for(int i=(mChatListView.getFirstVisiblePosition()==0?1:0);i<mChatListView.getChildCount();i++)
                {
                    View view= mChatListView.getChildAt(i);
                    ImageView del= (((ImageView)view.findViewById(R.id.del)));
                    View delTxt=view.findViewById(R.id.delTxt);
                    delTxt.setVisibility(View.GONE);
                    del.setVisibility(View.GONE);
                }
            }
        });
        
        mChatListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,int position, long id)
            {
                // Position 0 is always the room, because getSessionList inserts it first.
                if(position == 0)
                {
                    Intent intent = new Intent(activity, ChatRoomActivity.class);
                    // The room's numeric id is passed as a string under the same "id" key that
                    // private chats use for a user name.
                    intent.putExtra("id", String.valueOf(mAdapter.getItem(position).getId()));
                    startActivity(intent);
                }
                else
                {
                    GotyeChatTarget target = mAdapter.getItem(position);
                    // For a private session the target is looked up as a user, so that its name
                    // and nickname can be sent to the chat screen.
                    GotyeUser user = XWApplication.mGotyeApi.getUserDetail(target,true);
                    Intent intent = new Intent(activity, PrivateChatActivity.class);
                    intent.putExtra("id", String.valueOf(user.getName()));
                    intent.putExtra("name", user.getNickname());
                    startActivity(intent);
                }
            }
        });
    }
    
    private void getSessionList()
    {
        // May be null. That case is handled on the next lines.
        List<GotyeChatTarget> list = XWApplication.mGotyeApi.getSessionList();
        // Strips rooms and placeholder entries so that the room appears only once, at the front.
        removeList(list);
        if(list == null || list.size() == 0)
            list = new ArrayList<GotyeChatTarget>();
        // Whatever the API returned, the list now holds at least one row.
        list.add(0, target);
        mAdapter.setDataSource(list);
        // Size 1 means there are no private sessions, so the parent's right-side control is
        // hidden.
        if(list.size() == 1)
        {
            TabMessageFragment fragment = (TabMessageFragment) getParentFragment();
            fragment.setRightGone();
        }
    }
    
    private void removeList(List<GotyeChatTarget> list)
    {
    	// The null check inside the loop condition makes a null list a no-op.
    	for(int i = 0; list != null && i < list.size(); i++)
    	{
    		// && binds tighter than ||, so an entry goes if it is a room, or if it has both id 0
    		// and name "0".
    		if(list.get(i) instanceof GotyeRoom || list.get(i).getId() == 0 && list.get(i).getName().equals("0"))
    		{
    			// After each removal the whole list is scanned again from the start. Trace: [room,
    			// userA, room] loses index 0, then the rescan of [userA, room] loses index 1,
    			// leaving [userA].
    			list.remove(i);
    			removeList(list);
    		}
    	}
    }
    
    /**
     * 添加消息监听
     */
    private void addChatListener()
    {
        ChatManager.newIntance(activity).setListener(new IChatCallBack()
        {
            @Override
            public void onReceiveMessage(GotyeMessage message)
            {
                // A message addressed to a user belongs to a private session. Its sender is added
                // to the list if not already present.
                if (message.getReceiver() instanceof GotyeUser)
                {
                    // contains() compares the sender with the adapter's current targets using
                    // GotyeChatTarget equality.
                    List<GotyeChatTarget> users = mAdapter.getAllUsers();
                    for (int i = 0; i < users.size(); i++)
                    {
                        if(users.contains(message.getSender()))
                        {
                            mAdapter.notifyDataSetChanged();
                            return;
                        }
                    }
                    // A first message from a new user adds that user as a new session row.
                    mAdapter.addItem(message.getSender());
                }
                else
                {
                    // Messages addressed to anything other than a user, such as the room, only
                    // redraw the list.
                    mAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onGetMessageList(int code, int totalCount)
            {
                super.onGetMessageList(code, totalCount);
                List<GotyeMessage> list = XWApplication.mGotyeApi.getMessageList(target, false);
                // Position 0 sits at child index minus firstVisiblePosition. With first visible 0
                // this is child 0. With first visible 2 it is child -2, for which getChildAt
                // returns null.
                View view = mChatListView.getChildAt(0 - mChatListView.getFirstVisiblePosition());
                // Row 0 has no view until the list has laid it out, or once it is scrolled off, so
                // the update is skipped in that case.
                if(view != null)
                {
                    TextView msg = (TextView) view.findViewById(R.id.msg);
                    TextView time = (TextView) view.findViewById(R.id.time);
                    TextView from = (TextView) view.findViewById(R.id.from);
                    if(list != null && list.size() > 0)
                    {
                        // The last element of the list is the one shown as the preview.
                        GotyeMessage message = list.get(list.size() - 1);
                        if(message != null)
                        {
                            GotyeUser user       = XWApplication.mGotyeApi.getUserDetail(message.getSender(), true);
                            // A null text is shown as empty. The text is passed through
                            // AndroidUtils.getExpressionString with the expression pattern from
                            // Constants before it is displayed.
                            msg.setText(AndroidUtils.getExpressionString(activity,(message.getText()==null?"":message.getText()), Constants.EXPRESSION_ZHENGZE));
                            // The message date is multiplied by 1000L to turn seconds into
                            // milliseconds. The long literal keeps this from overflowing int,
                            // since 1,500,000,000 × 1000 is beyond int range.
                            time.setText(TimeUtils.formatDate(message.getDate()*1000L, "MM-dd HH:mm"));
                            from.setText(user.getNickname());
                        }
                    }
                }
            }
        });
    }
}

/*
 * Shows the records of one day, named by the "day" intent extra, as an expandable list with a
 * pinned group header inside a sticky layout. initData sends a GET for that day, and on success
 * stores the body and posts a message to mHandler. mHandler parses five arrays into groupList and
 * childList, builds the adapter, expands the groups and only then registers the click, header and
 * touch listeners. groupList and childList are parallel: each non-empty array adds one DayGroup
 * title and one Event list at the same index, and the adapter relies on that.
 */
package com.solnotro.daily;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.utils.Paths;
import com.solnotro.daily.models.DayGroup;
import com.solnotro.daily.models.Event;
import com.solnotro.daily.views.PinnedHeaderExpandableListView;
import com.solnotro.daily.views.StickyLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

@SuppressLint({ "InflateParams", "HandlerLeak" })
public class DayDescActivity extends BaseActivity implements ExpandableListView.OnChildClickListener, 
        ExpandableListView.OnGroupClickListener, PinnedHeaderExpandableListView.OnHeaderUpdateListener,
        StickyLayout.OnGiveUpTouchEventListener
{

  private PinnedHeaderExpandableListView expandableListView;
  private MyexpandableListAdapter adapter;
  private StickyLayout stickyLayout;
  
  private String responseRes;
  private TextView titleText; 
  private String eventGroupURL; 
  
  // Group titles; entry i is the header for childList entry i.
  private ArrayList<DayGroup> groupList;
  // Events for each group, filled in step with groupList.
  private ArrayList<List<Event>> childList;

public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    this.requestWindowFeature(Window.FEATURE_NO_TITLE) ;
    setContentView(R.layout.day_desc);
    this.expandableListView = (PinnedHeaderExpandableListView)findViewById(R.id.expandablelist);
    this.stickyLayout = ((StickyLayout)findViewById(R.id.sticky_layout));

    // The request is asynchronous, so the title below is set before any list data arrives.
    initData();
    titleText = (TextView) findViewById(R.id.titleText);
    titleText.setText(getIntent().getStringExtra("day")+"详情");
  }

  class DayGroupHolder
  {
    ImageView imageView;
    TextView textView;
  }


  
  void initData(){
	    String day = getIntent().getStringExtra("day");
	    // The day value is added as a day parameter to the query string of Paths.eventGroup.
	    eventGroupURL = Paths.eventGroup + "&day=" + day;
	    HttpUtils http = new HttpUtils();
	    http.send(HttpRequest.HttpMethod.GET, eventGroupURL,
	            new RequestCallBack<String>() {

	                @Override
	                public void onStart() {
	                }

	                @Override
	                public void onLoading(long total, long current,
	                        boolean isUploading) {
	                    // Only upload progress is logged; download progress is ignored.
	                    if (isUploading) {
	                        Log.d("HTTP","loading " + eventGroupURL);
	                    }
	                }

	                @Override
	                public void onSuccess(ResponseInfo<String> responseInfo) {
	                    // Parsing and list setup happen in mHandler's handleMessage, not in this
	                    // callback.
	                    responseRes = responseInfo.result;
	                    Message message = new Message();
	                    Bundle data = new Bundle();
	                    data.putString("json", responseRes);
	                    message.setData(data);
	                    mHandler.sendMessage(message);
	                }

	                @Override
	                public void onFailure(HttpException error, String msg) {
	                    // After a failure nothing is parsed, so no adapter is set and the list
	                    // stays empty.
	                    Toast.makeText(DayDescActivity.this,"HTTP失败!"+ msg,Toast.LENGTH_SHORT).show();
	                }
	            });    
	}
	
    private Handler mHandler = new Handler(){
        public void handleMessage(Message msg) {
            Bundle b = msg.getData();
            String json = b.getString("json");
            // groupList is reset here and filled by getGroupList as a side effect, so each call
            // appends a title and its child list together.
            groupList = new ArrayList<DayGroup>();
            JSONTokener jsonParser = new JSONTokener(responseRes);  
			try {
				// All five keys must be present; a missing one throws, the exception is caught
				// below, and no adapter is set.
				JSONObject o = (JSONObject) jsonParser.nextValue();
				JSONArray events = o.getJSONArray("Event");
				JSONArray firsts = o.getJSONArray("First");
				JSONArray outs = o.getJSONArray("Out");
				JSONArray interviews = o.getJSONArray("Interview");
				JSONArray workinfos = o.getJSONArray("Workinfo");
				childList = new ArrayList<List<Event>>();
				// Empty arrays are skipped, so group positions are not fixed: if only "First" and
				// "Out" have rows, group 0 is 第一次 and group 1 is 当天支出.
				if(events.length()>0){
					childList.add(getGroupList("当天日记", events));
				}
				if(firsts.length()>0){
					childList.add(getGroupList("第一次", firsts));
				}
				if(outs.length()>0){
					childList.add(getGroupList("当天支出", outs));
				}
				if(interviews.length()>0){
					childList.add(getGroupList("面试信息", interviews));
				}
				if(workinfos.length()>0){
					childList.add(getGroupList("工作信息", workinfos));
				}
				adapter = new MyexpandableListAdapter(DayDescActivity.this);
				expandableListView.setAdapter(adapter);
				// Before any group is expanded, getCount equals the number of group rows; count is
				// read once, so each group is expanded once.
				int count = expandableListView.getCount();
		         for (int i = 0; i < count; i++) {
		        	 expandableListView.expandGroup(i);
		         }		

		         // Listeners are attached only after the adapter exists, because
		         // updatePinnedHeader reads groups through adapter.
		         expandableListView.setOnHeaderUpdateListener(DayDescActivity.this);
		         expandableListView.setOnChildClickListener(DayDescActivity.this);
		         expandableListView.setOnGroupClickListener(DayDescActivity.this);
		         stickyLayout.setOnGiveUpTouchEventListener(DayDescActivity.this);
			} catch (Exception e) {
				e.printStackTrace();
			}      
        }
		// Adds the group title to groupList and returns that group's events; the caller adds the
		// list to childList right after, which keeps the two lists aligned.
		public ArrayList<Event> getGroupList(String gName,JSONArray objs) {
    		DayGroup group = new DayGroup();
    		group.setTitle(gName);
    		groupList.add(group);
    		ArrayList<Event> list = new ArrayList<Event>();
    		for(int j = 0; j < objs.length(); j++){
    			JSONObject estr = (JSONObject)objs.opt(j);
    			Event e = new Event();
				// If a field is missing, the rest of that Event stays unset but the Event is still
				// added, so the group size matches the array length.
				try {
					e.setType(estr.getString("event_category"));
					e.setDesc(estr.getString("title"));
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
    			list.add(e);
    		}
    		return list;
		}
	};    
  
  class ChildHolder
  {
    TextView textDesc;
    TextView textType;
  }

  @Override
  public boolean onGroupClick(ExpandableListView parent, View v,
		  int groupPosition, long id) {
	 // Returning false lets the list expand or collapse the group as usual.
	 return false;
  }

  // Reads groupList and childList directly, so it must be created only after both are filled.
  class MyexpandableListAdapter extends BaseExpandableListAdapter
  {
    private LayoutInflater inflater;

    public MyexpandableListAdapter(Context context)
    {
      this.inflater = LayoutInflater.from(context);
    }

    public int getGroupCount() {
      return groupList.size();
    }

    public int getChildrenCount(int groupPosition){
      return childList.get(groupPosition).size();
    }

    public Object getGroup(int groupPosition){
     return groupList.get(groupPosition);
    }

    public Object getChild(int groupPosition, int childPosition) {
      return childList.get(groupPosition).get(childPosition);
    }

    /**
     * Ids are positions, which hold because handleMessage builds new lists and a new adapter
     * together instead of editing a list already shown.
     */
    public long getGroupId(int groupPosition) {
      return groupPosition;
    }

    public long getChildId(int groupPosition, int childPosition) {
      return childPosition;
    }

    public boolean hasStableIds() {
      return true;
    }

    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
    {
      // A recycled row carries its holder in the tag, so findViewById runs only when a row is
      // first inflated.
      DayGroupHolder groupHolder = null;
      if (convertView == null)
      {
        groupHolder = new DayGroupHolder();
        convertView = this.inflater.inflate(R.layout.group, null);
        groupHolder.textView = ((TextView)convertView.findViewById(R.id.group));
        convertView.setTag(groupHolder);
      }
      else
      {
        groupHolder = (DayGroupHolder)convertView.getTag();
      }

      groupHolder.textView.setText(((DayGroup)getGroup(groupPosition)).getTitle());

      return convertView;
    }

    public boolean isChildSelectable(int groupPosition, int childPosition) {
      return true;
    }

    public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                             View convertView, ViewGroup parent)
    {
      // Same holder pattern as getGroupView; the event type goes in one text view and its
      // description in the other.
      ChildHolder childHolder = null;

      if (convertView == null)
      {
        childHolder = new ChildHolder();
        convertView = this.inflater.inflate(R.layout.child, null);
        childHolder.textType = ((TextView)convertView.findViewById(R.id.type));
        childHolder.textDesc = ((TextView)convertView.findViewById(R.id.desc));
        convertView.setTag(childHolder);
      }
      else
      {
        childHolder = (ChildHolder)convertView.getTag();
      }

      childHolder.textType.setText(((Event)getChild(groupPosition, childPosition)).getType());
      childHolder.textDesc.setText(((Event)getChild(groupPosition, childPosition)).getDesc());

      return convertView;
    }
  }

  @SuppressLint("ShowToast")
  @Override
  public boolean onChildClick(ExpandableListView parent, View v,
		  int groupPosition, int childPosition, long id) {
    // Shows the tapped event's type; returning false leaves the default click handling in place.
    Toast.makeText(this,childList.get(groupPosition).get(childPosition).getType(),Toast.LENGTH_LONG).show();
    return false;
  }
  public View getPinnedHeader()
  {
    View headerView = getLayoutInflater().inflate(R.layout.group, null);
    // Set by hand because inflating with a null parent gives no params.
    headerView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
        AbsListView.LayoutParams.WRAP_CONTENT));
    return headerView;
  }

  public void updatePinnedHeader(View headerView, int firstVisibleDayGroupPos)
  {
    // The list passes the position of the top visible group, so the pinned copy shows that group's
    // title.
    DayGroup firstVisibleDayGroup = (DayGroup)this.adapter.getGroup(firstVisibleDayGroupPos);

    TextView textView = (TextView)headerView.findViewById(R.id.group);
    textView.setText(firstVisibleDayGroup.getTitle());
  }


  public void selectType(View view) {
  }

// The list counts as at its top when the first item is position 0 and its view starts at or below
// the list's top edge; the null check covers a list with no rows.
public boolean giveUpTouchEvent(MotionEvent event)
  {
    // 列表滚动到顶部时才交出触摸事件
    if ((this.expandableListView.getFirstVisiblePosition() == 0) && 
      (this.expandableListView.getChildAt(0) != null) && (this.expandableListView.getChildAt(0).getTop() >= 0))
      return true;
    return false;


  }
  
}

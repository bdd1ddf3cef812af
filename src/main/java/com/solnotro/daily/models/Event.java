/*
 * Stored event record in the events table, indexed on ctype, adding an end time and an in-memory
 * content array to the Common fields. Date helpers slice the time string, which they expect in a
 * form like 2015-10-05 12:00, to get the year, month, day, weekday and truncated times. toString
 * serializes the record as a JSON object. The two static factories build records with id 0 and
 * times from MyDate.
 */
package com.solnotro.daily.models;

import android.content.Context;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Table;
import com.utils.MyDate;
import com.utils.Paths;
import com.solnotro.daily.R;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.json.JSONObject;

@Table(name = "events", execAfterTableCreated = "CREATE INDEX index_cname ON events(ctype)")
public class Event extends Common {
	private static final long serialVersionUID = -8617812203888928861L;
	
	@Column(column="endTime")
	public String endTime;
	
	public String getEndTime() {
		return this.endTime;
	}
	
	public void setEndTime(String time) {
		this.endTime = time;
	}
	
	/**
	 * content has no Column annotation, so it is not one of the mapped columns.
	 */
	String[] content;
	
	public String[] getContent() {
		return content;
	}
	
	public void setContent(String[] content) {
		this.content = content;
	}	
	
	public Integer getContentnum() {
		if(this.content == null) {
			return 0;
		} else {
			return this.content.length;
		}
	}
	
	public String getShortTime() {
		String time = "";
		// Keeps the first 16 characters, the length of the sample string. For example, 2015-10-05
		// 12:00:30 becomes 2015-10-05 12:00, and shorter values pass through unchanged.
		if(this.time.length() >= "2015-10-05 12:00".length()) {
			time = this.time.substring(0, "2015-10-05 12:00".length()) ;
		} else {
			time = this.time ;
		}
		return time;
	}
	
	public String getShortEndTime() {
		String time = "";
		if(this.endTime.length() >= "2015-10-05 12:00".length()) {
			time = this.endTime.substring(0, "2015-10-05 12:00".length()) ;
		} else {
			time = this.endTime ;
		}
		return time;
	}
	
	public String week(Context ctx) {
	    String[] dayOfWeek = ctx.getResources().getStringArray(R.array.weeks);
	    // The month is decremented because GregorianCalendar months are zero-based; the
	    // DAY_OF_WEEK value, from 1 for Sunday to 7, indexes the weeks array directly.
	    GregorianCalendar day = new GregorianCalendar(Integer.parseInt(this.year()),Integer.parseInt(this.month())-1,Integer.parseInt(this.day()));
	    String s = dayOfWeek[day.get(Calendar.DAY_OF_WEEK)];
	    
	    return s;
	}
	public String year() {
		return this.getTime().split("-")[0];
	}
	
	public String month() {
		return this.getTime().split("-")[1];
	}
	
	public String day() {
		// Cuts at the first space before splitting on dashes, so 2015-10-05 12:00 gives 05.
		return this.getTime().split(" ")[0].split("-")[2];
	}
	
	public Event() { }

	public Event(int origin_id, String actype) {
		this.setOriginId(origin_id);
		this.setCtype(actype);
	}
	
	@Override
	public String toString() {
		String title = (this.getTitle() == null ? "" : this.getTitle());
		String desc = (this.getDesc() == null ? "" : this.getDesc());

		JSONObject json = new JSONObject();
		String s;
		// If building the JSONObject throws, a hand-assembled string is returned instead, with
		// every value quoted as a string and backslashes and quotes escaped in title and
		// description.
		try {
			json.put("id", this.getOriginId());
			json.put("lid", this.getId());
			json.put("start_time", this.getTime());
			json.put("end_time", this.getEndTime());
			json.put("category", this.getType());
			json.put("ctype", this.getCtype());
			json.put("title", title);
			json.put("description", desc);
			json.put("images", this.getImgUrls());
			json.put("is_deleted", this.getDeleted());
		    s = json.toString();
		} catch (Exception e) {
			s = "{"
					+ "\"id\": \""+this.getOriginId()+"\", "
					+ "\"lid\": \""+this.getId()+"\", "
					+ "\"start_time\": \""+this.getTime()+"\", "
					+ "\"end_time\": \""+this.getEndTime()+"\", "
					+ "\"category\": \""+this.getType()+"\", "
					+ "\"ctype\": \""+this.getCtype()+"\", "
					+ "\"title\": \""+title.replaceAll("\\\\", "\\\\\\\\").replaceAll("\"", "\\\\\"")+"\", "
					+ "\"images\": \""+this.getImgUrls()+"\", "
					+ "\"description\": \""+desc.replaceAll("\\\\", "\\\\\\\\").replaceAll("\"", "\\\\\"")+"\", "
					+ "\"is_deleted\": \""+this.getDeleted()+"\""
	                + "}";
		}		

	    return s;
	}
	
	public static Event defualtEvent(Context ctx) {
		Event e = new Event();
		MyDate md = new MyDate();
		e.setId(0);
		e.setTime(md.getDateWithDatetime(10, 0));
		e.setEndTime(md.getDateWithDatetime(19, 0));
		e.setType(new Paths(ctx).eventCategoryNames()[0]);
		e.setDesc("");
		return e;
	}
	
	public static Event defualtFirst(Context ctx) {
		Event e = new Event();
		MyDate md = new MyDate();
		e.setId(0);
		e.setTime(md.getDate());
		e.setDesc("");
		e.setType(new Paths(ctx).firstTypeNames()[0]);
		e.setCtype("First");
		e.setTitle("First");
		return e;
	}	
}

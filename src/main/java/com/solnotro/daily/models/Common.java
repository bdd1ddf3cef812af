/*
 * Base for the app's stored records, holding the shared columns mapped by xUtils Column
 * annotations plus helpers over them. Images live as one comma-joined string in img_urls.
 * addImageUrl and the two remove methods edit that string, while getImagesList splits it back into
 * a list, prefixing /sync paths and falling back to a default asset. The search helpers build
 * display text from title, desc and time.
 */
package com.solnotro.daily.models;

import android.content.Context;

import com.lidroid.xutils.db.annotation.Column;
import com.utils.Paths;
import com.solnotro.daily.R;

import java.io.Serializable;
import java.util.ArrayList;

import org.apache.commons.lang.StringUtils;

public abstract class Common implements Serializable {
	private static final long serialVersionUID = 5947642433174077619L;
	
	@Column(column="user_id")
	public int user_id;
	
	public int id;
	
	@Column(column="is_sync")
    public boolean is_sync;
	
	@Column(column="is_deleted")
	public boolean is_deleted;
	
	@Column(column="origin_id")
	public int origin_id;
	
	@Column(column="time")
	public String time;

	@Column(column="title")
	public String title;
	
	@Column(column="desc")
	public String desc;
	
	@Column(column="type")
	public String type;
	
	@Column(column="img_urls")
	public String img_urls;
	
	@Column(column="ctype")
	public String ctype;
	
	public Common() { }
	
	public int getId() {
		return this.id;
	}
	
	public void setId(int id) {
		this.id = id;
	}
	
	public int getUserId() {
		return this.user_id;
	}
	
	public void setUserId(int id) {
		this.user_id = id;
	}
	
	public boolean getSync() {
		return this.is_sync;
	}
	
	public void setSync(boolean sync) {
		this.is_sync = sync;
	}
	
	public boolean getDeleted() {
		return this.is_deleted;
	}
	
	public void setDeleted(boolean is_deleted) {
		this.is_deleted = is_deleted;
	}
	
	public int getOriginId() {
		return this.origin_id;
	}
	
	public void setOriginId(int id) {
		this.origin_id = id;
	}
	
	public String getTime() {
		return this.time;
	}
	
	public void setTime(String time) {
		this.time = time;
	}
	
	public String getTitle() {
		return this.title;
	}
	
	/**
	 * Drops a leading part of title whose length comes from a numeric string resource picked by
	 * type: the where count, the what count, or the thing count for any other type. If the picked
	 * resource reads 3, "abcTitle" gives "Title". type and title must be non-null.
	 */
	public String getFirstTailTitle(Context ctx) {
		int i = 0;
		if(this.getType().equals(ctx.getString(R.string.first_where))) {
			i = Integer.parseInt(ctx.getString(R.string.where_begin_nums));
		} else if(this.getType().equals(ctx.getString(R.string.first_what))) {
			i = Integer.parseInt(ctx.getString(R.string.what_begin_nums));
		} else {
			i = Integer.parseInt(ctx.getString(R.string.thing_begin_nums));
		}
		return this.title.substring(i);
	}
	
	public void setTitle(String name) {
		this.title = name;
	}
	
	public String getDesc() {
		return this.desc;
	}
	
	public void setDesc(String desc) {
		this.desc = desc;
	}
	
	public void setType(String klass) {
		this.type = klass;
	}
	
	public String getType() {
		return this.type;
	}
	
	public void setImgUrls(String imgUrls) {
		this.img_urls = imgUrls;
	}
	
	public String getImgUrls() {
		return this.img_urls;
	}
	
	/**
	 * Appends after a comma only when hasImage sees an existing value; otherwise url replaces any
	 * shorter value.
	 */
	public void addImageUrl(String url) {
		String urls = this.getImgUrls();
		if(this.hasImage()) {
			this.setImgUrls(urls+","+url);
		} else {
			this.setImgUrls(url);
		}
	}
	
	/**
	 * Rebuilds img_urls from getImagesList output, so entries are written back as that method
	 * returns them, prefixes included; remove(Object) drops only the first equal entry.
	 */
	public void removeImageUrl(String url) {
		ArrayList<String> us = this.getImagesList();
		us.remove(url);
		this.setImgUrls(StringUtils.join(us.toArray(), ","));
	}
	
	public void removeImageUrlAtIndex(int position) {
		ArrayList<String> us = this.getImagesList();
		us.remove(position);
		this.setImgUrls(StringUtils.join(us.toArray(), ","));
	}
    
    public ArrayList<String> getImagesList() {
    	ArrayList<String> cs = new ArrayList<String>();
    	String img = this.getImgUrls();
        if(hasImage()) {
	        String[] urls = img.split(",");
	        for(int i = 0;i < urls.length;i++) {
	        	String s = urls[i];
	        	String po = "";
				// For example, /sync/a.png becomes Paths.staticFile followed by /sync/a.png; other
				// entries pass through unchanged.
				if(s.startsWith("/sync")) {
					po = Paths.staticFile;
				}
	        	cs.add(po+s);
	        }
        } else {
        	// With no image the list holds the default asset, so headImg returns that path.
        	cs.add("assets/default_bg.png");
        }
        return cs;
    }
    
    public boolean hasImage() {
    	String img = this.getImgUrls();
    	// A null value, or one shorter than five characters, counts as no image.
    	return (img != null && img.length() >= 5);
    }
    
    public String headImg() {
    	return this.getImagesList().get(0);
    }
    
    public void setCtype(String klass) {
		this.ctype = klass;
	}
	
	public String getCtype() {
		return this.ctype;
	}
	
	public boolean needUpload() {
		return this.getImagesList().toString().contains("Every");
	}
	
	/**
	 * 下面的方法和搜索有关
	 */
	public String titleForSearch() {
		// Falls back to desc when title is null or empty.
		return ((this.title != null && ! this.title.equals("")) ? this.title : this.desc);
	}
	
	public String contentForSearch() {
		String s = this.desc;
		s = this.title == null || this.title.equals("") ? s : this.title + ":" + s;
		s = this.time +" \n "+ s;
		return s;
	}
}

/*
 * Checks the model classes without screens. The tests cover Setting rows read back from the
 * database, the Event title, weekday and time helpers, and the comma-joined image list of an
 * Event. They also cover the JSON that toString builds for Event and Position, together with the
 * search text helpers. ev builds an unsaved Event with only type, title and time set.
 */
package com.solnotro.daily.models;

import static org.junit.Assert.*;

import android.content.Context;

import com.lidroid.xutils.DbUtils;
import com.solnotro.daily.R;
import com.utils.FromDb;
import com.utils.Paths;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ModelsTest {
	private final Context ctx = RuntimeEnvironment.getApplication();

	private Event ev(String type, String title, String time) {
		Event e = new Event();
		e.setType(type);
		e.setTitle(title);
		e.setTime(time);
		return e;
	}

	@Test
	public void settingDefaultsToUnsavedFalseAndReadsBackSavedValues() throws Exception {
		DbUtils db = FromDb.db(ctx);
		// A key with no stored row yields a fresh Setting with id 0, that key and false, and
		// nothing is written to the database.
		Setting s = Setting.getSettingFromDB(db, "guesture");
		assertEquals(0, s.getId());
		assertEquals("guesture", s.getKey());
		assertFalse(s.getBValue());
		assertEquals(0, db.count(Setting.class));

		db.saveOrUpdate(new Setting("guesture", true));
		db.saveOrUpdate(new Setting("background", false));
		assertTrue(Setting.guestureOn(db));
		assertFalse(Setting.backgroundOff(db));
		assertFalse(Setting.debugOn(db));
		assertTrue(Setting.getSettingFromDB(db, "guesture").getId() > 0);
		// booVal accepts "1" as true but not "true".
		assertTrue(Setting.booVal("1"));
		assertFalse(Setting.booVal("true"));
	}

	@Test
	public void firstTailTitleWeekAndShortTime() {
		String where = ctx.getString(R.string.first_where), what = ctx.getString(R.string.first_what);
		// Each type strips its own lead-in from the title: the where title keeps Rome, the what
		// title keeps green tea, and an unrecognised type gives the same result as first_thing.
		assertEquals("Rome", ev(where, "My 2nd visit to Rome", null).getFirstTailTitle(ctx));
		assertEquals("green tea", ev(what, "My 1st taste of green tea", null).getFirstTailTitle(ctx));
		assertEquals("swim", ev(ctx.getString(R.string.first_thing), "My 3rd time to swim", null).getFirstTailTitle(ctx));
		assertEquals("swim", ev("Other", "My 3rd time to swim", null).getFirstTailTitle(ctx));

		// week reads the day part whether or not a time follows it. getShortTime drops the seconds
		// and leaves a date-only value unchanged.
		assertEquals("Wednesday", ev(null, null, "2026-12-16 08:00").week(ctx));
		assertEquals("Sunday", ev(null, null, "2026-12-13").week(ctx));
		assertEquals("Saturday", ev(null, null, "2026-12-19 23:59:59").week(ctx));
		assertEquals("2015-10-05 12:00", ev(null, null, "2015-10-05 12:00:30").getShortTime());
		assertEquals("2015-10-05", ev(null, null, "2015-10-05").getShortTime());
	}

	@Test
	public void imageListsPlaceholderSyncPrefixAddRemoveAndUpload() {
		Event e = new Event();
		// With no images, the list holds the default asset.
		assertEquals(Arrays.asList("assets/default_bg.png"), e.getImagesList());
		e.setImgUrls("b.png");
		assertTrue(e.hasImage());
		// hasImage depends on the file ending: b.png counts and a.jp does not.
		e.setImgUrls("a.jp");
		assertFalse(e.hasImage());
		// After this add, the earlier a.jp value is gone and only the added local path remains,
		// which makes needUpload true.
		e.addImageUrl("/sdcard/Every/1.jpg");
		assertEquals("/sdcard/Every/1.jpg", e.getImgUrls());
		assertTrue(e.needUpload());
		// addImageUrl prefixes paths starting with /sync with Paths.staticFile, while http links
		// and local paths stay as written.
		e.addImageUrl("/sync/2.jpg");
		e.addImageUrl("http://h/3.jpg");
		assertEquals(Arrays.asList("/sdcard/Every/1.jpg", Paths.staticFile + "/sync/2.jpg", "http://h/3.jpg"),
				e.getImagesList());

		// Removing the one local path makes needUpload false. removeImageUrlAtIndex counts
		// positions in the comma-separated list; emptying the list leaves an empty string, and
		// headImg falls back to the default asset.
		e.removeImageUrl("/sdcard/Every/1.jpg");
		assertEquals(Paths.staticFile + "/sync/2.jpg,http://h/3.jpg", e.getImgUrls());
		assertFalse(e.needUpload());
		e.removeImageUrlAtIndex(1);
		assertEquals(Paths.staticFile + "/sync/2.jpg", e.getImgUrls());
		e.removeImageUrlAtIndex(0);
		assertEquals("", e.getImgUrls());
		assertEquals("assets/default_bg.png", e.headImg());
	}

	@Test
	public void jsonFieldsAndSearchText() throws Exception {
		Event e = ev("Work", null, "2015-10-05 09:00");
		e.setId(3);
		e.setOriginId(12);
		e.setEndTime("2015-10-05 18:00");
		e.setCtype("Event");
		e.setDesc("say \"hi\"");
		e.setDeleted(true);
		// toString yields JSON where id carries originId and lid carries the local id. A null
		// title becomes an empty string, quotes survive escaping, and the deleted flag appears as
		// is_deleted.
		JSONObject j = new JSONObject(e.toString());
		assertEquals(12, j.getInt("id"));
		assertEquals(3, j.getInt("lid"));
		assertEquals("2015-10-05 09:00", j.getString("start_time"));
		assertEquals("2015-10-05 18:00", j.getString("end_time"));
		assertEquals("Work", j.getString("category"));
		assertEquals("", j.getString("title"));
		assertEquals("say \"hi\"", j.getString("description"));
		assertTrue(j.getBoolean("is_deleted"));

		Position p = new Position(4, "39.9", "116.4", "39.91", "116.41");
		p.setTime("2015-10-06 10:00");
		p.setCtype("Event");
		// Position JSON uses there_time and reports ctype Position whatever setCtype was given.
		// The constructor's first pair fills lat and lon, and its second pair fills gd_lat and
		// gd_lon.
		j = new JSONObject(p.toString());
		assertEquals(4, j.getInt("id"));
		assertEquals("2015-10-06 10:00", j.getString("there_time"));
		assertEquals("Position", j.getString("ctype"));
		assertEquals("116.4", j.getString("lon"));
		assertEquals("39.91", j.getString("gd_lat"));
		assertFalse(j.has("start_time") || j.has("category"));

		// Without a title, the search title falls back to desc and the content is time, newline,
		// desc. With a title, the content becomes title:desc.
		assertEquals("say \"hi\"", e.titleForSearch());
		assertEquals("2015-10-05 09:00 \n say \"hi\"", e.contentForSearch());
		e.setTitle("T");
		assertEquals("T", e.titleForSearch());
		assertEquals("2015-10-05 09:00 \n T:say \"hi\"", e.contentForSearch());
	}
}

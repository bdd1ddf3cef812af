/*
 * Checks FromDb's local queries on the Robolectric app database. setUp logs user 7 in through the
 * LOGIN preferences and BaseActivity's static fields, then opens the shared DbUtils that ev and
 * del write through. The tests expect reads to keep only rows of the current user and of user 0
 * that are not flagged deleted, newest first and capped by the limit. They also expect getAllSyncs
 * to list what is left to upload, with Events ahead of Positions.
 */
package com.utils;

import static org.junit.Assert.*;

import android.content.Context;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.solnotro.daily.BaseActivity;
import com.solnotro.daily.R;
import com.solnotro.daily.models.Event;
import com.solnotro.daily.models.Position;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DataTest {
	private Context ctx;
	private DbUtils db;

	@Before
	public void setUp() {
		ctx = RuntimeEnvironment.getApplication();
		// The token goes under HAHAHAHA and the id under UUUUUUID; the static fields are set too,
		// and the user switch in the first test changes only currentUserId.
		ctx.getSharedPreferences("LOGIN", Context.MODE_PRIVATE).edit().putString("HAHAHAHA", "demo-token-7")
				.putInt("UUUUUUID", 7).commit();
		BaseActivity.currentUserId = 7;
		BaseActivity.currentUserToken = "demo-token-7";
		db = FromDb.db(ctx);
	}

	private Event ev(String ctype, int user, String time, String desc) throws Exception {
		// A Position instance is built for that ctype so the row is saved through the Position
		// class; the second test counts Event and Position rows separately.
		Event e = "Position".equals(ctype) ? new Position() : new Event();
		e.setCtype(ctype);
		e.setUserId(user);
		e.setTime(time);
		e.setDesc(desc);
		db.saveOrUpdate(e);
		return e;
	}

	/**
	 * Deletion only sets the flag and saves, so the row stays in the database for the queries to
	 * filter out.
	 */
	private Event del(Event e) throws Exception {
		e.setDeleted(true);
		db.saveOrUpdate(e);
		return e;
	}

	/**
	 * Joins descriptions with single spaces; an empty list gives an empty string, and a null
	 * description shows as null.
	 */
	private static String descs(List<? extends Event> es) {
		String s = "";
		for (Event e : es)
			s += e.getDesc() + " ";
		return s.trim();
	}

	@Test
	public void queriesFilterUsersAndDeletedNewestFirstWithinLimits() throws Exception {
		// A fresh database gives five zero counts.
		assertEquals(Arrays.asList("0", "0", "0", "0", "0"), new FromDb(ctx).getDbNums());
		ev("SystemLog", 7, "2024-01-02 10:00", "a");
		ev("SystemLog", 0, "2024-01-03 10:00", "b");
		ev("SystemLog", 8, "2024-01-04 10:00", "c");
		del(ev("SystemLog", 7, "2024-01-05 10:00", "d"));
		ev("Event", 7, "2024-01-01 10:00", "e");
		ev("Position", 7, "2024-01-01 10:00", "北京市朝阳区");
		ev("Position", 7, "2024-01-02 10:00", "上海市浦东");
		ev("Position", 0, "2024-01-03 10:00", "北京市海淀区");
		ev("Position", 8, "2024-01-04 10:00", "北京市东城区");

		FromDb f = new FromDb(ctx);
		// c belongs to user 8 and d is flagged deleted, so only b (user 0, newer) and a (user 7)
		// remain, newest first.
		assertEquals("b a", descs(f.getDatas("SystemLog", 30)));
		assertEquals("b", descs(f.getDatas("SystemLog", 1)));
		// An empty ctype gives four rows even with a limit of 1.
		assertEquals(4, f.getDatas("", 1).size());
		// With a WhereBuilder, a non-empty first argument such as x leaves the choice of rows to
		// the where clause and the limit, while an empty one again gives four.
		assertEquals("b", descs(f.getDatas("x", WhereBuilder.b("ctype", "=", "SystemLog"), 1)));
		assertEquals(4, f.getDatas("", WhereBuilder.b("ctype", "=", "SystemLog"), 1).size());
		assertEquals("b a", descs(f.getDatasFromConditions("events", "ctype = 'SystemLog'")));
		assertEquals("b", descs(f.getDatasFromConditions("events", "ctype = 'SystemLog'", "limit 1")));
		// The user-8 row is dropped and the newer user-0 row leads; a bare 北 matches nothing even
		// though every description contains it.
		assertEquals("北京市海淀区 北京市朝阳区", descs(f.getPositions("北京", 30)));
		assertEquals("北京市海淀区", descs(f.getPositions("北京", 1)));
		assertEquals(0, f.getPositions("北", 30).size());
		// The 1, 3 and 2 match the Event, Position and SystemLog rows that user 7 can see.
		assertEquals(Arrays.asList("1", "0", "3", "2", "0"), f.getDbNums());

		// Only the static id changes: the existing f still returns user 7's view, a new FromDb
		// picks up user 8 and sees c, and getDatasFromConditions on f follows the change at call
		// time.
		BaseActivity.currentUserId = 8;
		assertEquals("b a", descs(f.getDatas("SystemLog", 30)));
		assertEquals("c b", descs(new FromDb(ctx).getDatas("SystemLog", 30)));
		assertEquals("c b", descs(f.getDatasFromConditions("events", "ctype = 'SystemLog'")));
	}

	@Test
	public void syncsPurgeThenListEventsBeforePositionsAndClearAllEmpties() throws Exception {
		// Rows that getAllSyncs must skip or keep: a synced row, one with a null description, one
		// with no ctype, deleted rows with and without an origin id, and a row of another user.
		Event synced = ev("Event", 7, "2024-01-01 10:00", "synced");
		synced.setSync(true);
		db.saveOrUpdate(synced);
		ev("Event", 7, "2024-01-02 10:00", null);
		ev(null, 0, "2024-01-02 10:00", "no ctype");
		del(ev("Event", 7, "2024-01-03 10:00", "gone"));
		// The first constructor argument is the origin id, 5, so this deleted row is one the
		// server already knows.
		Event kept = new Event(5, "Event");
		kept.setDesc("kept");
		kept.setUserId(7);
		del(kept);
		del(ev("Event", 8, "2024-01-03 10:00", "other"));
		ev("Position", 7, "2024-01-01 10:00", "pos");
		ev("State", 0, "2024-01-04 10:00", "state");

		// Only the deleted row with origin 5, the user-0 State row and the Position come back,
		// Events first; four of the seven Event-table rows remain, so the call also removes rows.
		List<Event> es = new FromDb(ctx).getAllSyncs();
		assertEquals("kept state pos", descs(es));
		assertTrue(es.get(2) instanceof Position);
		assertEquals(4, db.count(Event.class));

		JSONArray js = new JSONArray(FromDb.toJson(es));
		assertEquals(3, js.length());
		// toJson writes the origin id under id, giving 5 for the kept row.
		assertEquals(5, js.getJSONObject(0).getInt("id"));
		assertEquals("Position", js.getJSONObject(2).getString("ctype"));
		assertEquals("[]", FromDb.toJson(new ArrayList<Event>()));

		// clearAll empties both tables and shows the cleared toast.
		new FromDb(ctx).clearAll();
		assertEquals(0, db.count(Event.class) + db.count(Position.class));
		assertEquals(ctx.getString(R.string.cleared), ShadowToast.getTextOfLatestToast());
	}
}

/*
 * Robolectric tests for the event list (EventsActivity) and its editor (EventActivity) against the
 * app database. The screens talk through intents: the list starts the editor, and the editor's
 * result is fed back by hand with receiveResult. Assertions read the list's datas, its ListView
 * rows and the stored rows. One test walks add, edit and delete, one checks paging from the top
 * and the bottom, and one drives onActivityResult directly.
 */
package com.solnotro.daily;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.TimePicker;

import com.lidroid.xutils.DbUtils;
import com.solnotro.daily.models.Event;
import com.solnotro.daily.models.Setting;
import com.utils.FromDb;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class EventsTest {
	DbUtils db;

	@Before
	public void setUp() {
		// The current user fields are static, so they are reset to keep one test's login from
		// leaking into the next.
		BaseActivity.currentUserId = 0;
		BaseActivity.currentUserToken = "";
		db = FromDb.db(RuntimeEnvironment.getApplication());
	}

	Event ev(String ctype, String time, boolean deleted) throws Exception {
		Event e = new Event();
		e.setCtype(ctype);
		e.setTime(time);
		// The description copies the time so that each row can be told apart.
		e.setDesc(time);
		e.setType("Rest");
		e.setDeleted(deleted);
		db.saveOrUpdate(e);
		return e;
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** Saves the editor and hands its result to the list, as returning to it does. */
	static void back(EventsActivity list, Intent request, EventActivity ea, int menu) {
		// A delete first asks for confirmation; its positive button is clicked and the main looper
		// idled so the posted work runs before the checks.
		shadowOf(ea).clickMenuItem(menu);
		if (menu == R.id.delete) {
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(ea.isFinishing());
		// The result is delivered against the original request intent, which is how the list
		// learns what changed.
		shadowOf(list).receiveResult(request, shadowOf(ea).getResultCode(), shadowOf(ea).getResultIntent());
	}

	@Test
	public void eventsAddEditDelete() throws Exception {
		db.saveOrUpdate(new Setting("update_time", true));
		// Storing a user id of 7 under these keys is what the later check for userId 7 depends on.
		RuntimeEnvironment.getApplication().getSharedPreferences("LOGIN", 0).edit().putString("HAHAHAHA", "demo-token-7")
				.putInt("UUUUUUID", 7).commit();
		EventsActivity list = Robolectric.setupActivity(EventsActivity.class);
		// With no events the list reports empty and has no contents view at all.
		assertTrue(list.isNoDatas);
		assertNull(list.findViewById(R.id.contents));
		shadowOf(list).clickMenuItem(R.id.pluse);
		Intent add = shadowOf(list).getNextStartedActivity();
		assertEquals("new", add.getStringExtra("action"));
		EventActivity ea = Robolectric.buildActivity(EventActivity.class, add).setup().get();
		// Saving with no description starts an alert screen and leaves the editor open.
		shadowOf(ea).clickMenuItem(R.id.save);
		assertEquals(ea.getString(R.string.eventDesc) + ea.getString(R.string.notBlank),
				shadowOf(ea).getNextStartedActivity().getStringExtra("alert"));
		assertFalse(ea.isFinishing());

		ea.findViewById(R.id.type).performClick();
		Intent pick = shadowOf(ea).getNextStartedActivity();
		CategoryActivity cat = Robolectric.buildActivity(CategoryActivity.class, pick).setup().get();
		assertEquals(ea.getString(R.string.eventType), cat.getActionBar().getTitle());
		((ListView) cat.findViewById(R.id.contents)).performItemClick(null, 2, 2);
		assertTrue(cat.isFinishing());
		shadowOf(ea).receiveResult(pick, shadowOf(cat).getResultCode(), shadowOf(cat).getResultIntent());
		String type = pick.getStringArrayExtra("cs")[2];
		assertEquals(type, text(ea.findViewById(R.id.root), R.id.type));

		TextView start = (TextView) ea.findViewById(R.id.startTime);
		start.performClick();
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(pop.isShowing());
		View pv = pop.getContentView();
		((DatePicker) pv.findViewById(R.id.datePicker)).updateDate(2020, 0, 2);
		TimePicker tp = (TimePicker) pv.findViewById(R.id.timePicker);
		tp.setHour(7);
		tp.setMinute(5);
		pv.findViewById(R.id.okButton).performClick();
		assertEquals("2020-01-02 07:05", start.getText().toString());
		((EditText) ea.findViewById(R.id.eventDesc)).setText("music and guitar");
		back(list, add, ea, R.id.save);

		ListView lv = (ListView) list.findViewById(R.id.contents);
		assertEquals(1, lv.getCount());
		View row = lv.getAdapter().getView(0, null, lv);
		// The row title begins with the weekday of that date: Thursday for 2 January 2020.
		assertEquals("Thursday 2020-01-02 07:05 " + type + " music and guitar", text(row, R.id.title) + " "
				+ text(row, R.id.bottom) + " " + text(row, R.id.type) + " " + text(row, R.id.desc));
		assertEquals(2, ((ViewGroup) row.findViewById(R.id.event_contents)).getChildCount());
		assertEquals(7, db.findById(Event.class, list.datas.get(0).getId()).getUserId());

		lv.performItemClick(row, 0, 0);
		Intent edit = shadowOf(list).getNextStartedActivity();
		assertEquals("edit", edit.getStringExtra("action"));
		ea = Robolectric.buildActivity(EventActivity.class, edit).setup().get();
		((EditText) ea.findViewById(R.id.eventDesc)).setText("edited");
		// After the edit the description changes while the time stays as entered.
		back(list, edit, ea, R.id.save);
		assertEquals("edited", text(lv.getAdapter().getView(0, null, lv), R.id.desc));
		assertEquals("2020-01-02 07:05", list.datas.get(0).getTime());

		// Only the position matters for this click; the earlier row view is simply passed along.
		lv.performItemClick(row, 0, 0);
		edit = shadowOf(list).getNextStartedActivity();
		back(list, edit, Robolectric.buildActivity(EventActivity.class, edit).setup().get(), R.id.delete);
		assertTrue(list.isNoDatas);
		assertNull(list.findViewById(R.id.contents));
	}

	@Test
	public void topAndBottomLoading() throws Exception {
		// One deleted event and one SystemLog row are saved first. Neither may be shown, which the
		// final count of 65 proves.
		ev("Event", "2001-01-01 00:00", true);
		ev("SystemLog", "2001-01-01 00:01", false);
		// Minutes run from 100 to 164 so that all times have the same length and sort as text in
		// numeric order.
		for (int i = 0; i < 65; i++)
			ev("Event", "2001-02-01 10:" + (100 + i), false);
		EventsActivity list = Robolectric.setupActivity(EventsActivity.class);
		// Pages hold 30 rows, newest first: the first page runs from 10:164 down to 10:135, and
		// the second from 10:134 down to 10:105.
		assertEquals(30, list.datas.size());
		list.addEvents("bottom");
		assertEquals(60, list.datas.size());
		assertEquals("2001-02-01 10:134", list.datas.get(30).getTime());
		assertEquals("2001-02-01 10:105", list.datas.get(59).getTime());
		list.addEvents("bottom");
		// The last bottom page holds only the remaining five rows, 10:104 down to 10:100.
		assertEquals(65, list.datas.size());
		assertEquals("2001-02-01 10:100", list.datas.get(64).getTime());
		for (int i = 0; i < 31; i++)
			ev("Event", "2001-03-01 10:" + (100 + i), false);
		// A top load takes all 31 newer rows, more than one page, giving 96. The ListView count
		// matching datas shows the adapter was told of the change.
		list.addEvents("top");
		assertEquals(96, list.datas.size());
		assertEquals(96, list.lv.getCount());
		// Oldest first from the query, each put at 0: the list stays newest first.
		assertEquals("2001-03-01 10:130", list.datas.get(0).getTime());
		assertEquals("2001-03-01 10:100", list.datas.get(30).getTime());
		assertEquals("2001-02-01 10:164", list.datas.get(31).getTime());
	}

	static Intent result(Event e, String type) {
		return new Intent().putExtra("eid", e.getId()).putExtra("type", type);
	}

	@Test
	public void resultHandling() throws Exception {
		// The events are saved newest first in time, so the list opens as a, b, c.
		Event a = ev("Event", "2001-01-03", false), b = ev("Event", "2001-01-02", false),
				c = ev("Event", "2001-01-01", false);
		EventsActivity list = Robolectric.setupActivity(EventsActivity.class);
		Event old = ev("Event", "2000-01-01", false);
		// An event saved after the list opened is added at the top despite its older time.
		list.onActivityResult(0, Activity.RESULT_OK, result(old, "ADD"));
		b.setDesc("edited");
		db.saveOrUpdate(b);
		list.onActivityResult(0, Activity.RESULT_OK, result(b, "EDIT"));
		list.onActivityResult(0, Activity.RESULT_OK, result(a, "DELETE"));
		// An ADD for an id with no row changes nothing.
		list.onActivityResult(0, Activity.RESULT_OK, new Intent().putExtra("eid", 999).putExtra("type", "ADD"));
		// A cancelled result is ignored even with a DELETE type, so c stays.
		list.onActivityResult(0, Activity.RESULT_CANCELED, result(c, "DELETE"));
		// Trace: the list opens as a, b, c. ADD old gives old, a, b, c; EDIT reloads b; DELETE
		// drops a. That leaves old, b edited, c.
		assertEquals(3, list.lv.getCount());
		assertEquals(old.getId() + " edited " + c.getId(), list.datas.get(0).getId() + " "
				+ list.datas.get(1).getDesc() + " " + list.datas.get(2).getId());
		assertFalse(list.isNoDatas);
	}
}

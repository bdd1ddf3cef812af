/*
 * Drives the app's screens under Robolectric against the real local database. Each test seeds rows
 * through one shared DbUtils, builds an activity, and acts on it with menu clicks, list taps,
 * touch swipes or dialog buttons. It then checks the database, the list contents and the next
 * started intent. setUp clears the static user id and token on BaseActivity before each test, so
 * login state from one test cannot leak into the next. The helpers texts and byText walk the decor
 * view to find shown text. ok confirms the latest alert dialog and drains the main looper, so work
 * posted by the click runs before the next assertion.
 */
package com.solnotro.daily;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.view.PagerTitleStrip;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.DbUtils;
import com.solnotro.daily.map.MyMap;
import com.solnotro.daily.modals.Alert;
import com.solnotro.daily.modals.TopSelectWindow;
import com.solnotro.daily.models.Event;
import com.solnotro.daily.models.Position;
import com.solnotro.daily.models.Setting;
import com.solnotro.daily.models.SortModel;
import com.utils.FromDb;
import com.utils.Paths;
import com.zbq.widget.DelSlideListView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
	Context app;
	DbUtils db;

	@Before
	public void setUp() {
		// Static fields outlive a single test in the same process, so they are reset here;
		// settings later asserts that logout brings currentUserId back to 0.
		BaseActivity.currentUserId = 0;
		BaseActivity.currentUserToken = "";
		app = RuntimeEnvironment.getApplication();
		// The tests and the screens read the same database through FromDb.db, so rows saved here
		// are what the activities load.
		db = FromDb.db(app);
	}

	/**
	 * Sets the fields the screens filter and display on, then stores the row. The fixed time gives
	 * every seeded row the same timestamp, so a test that needs an order sets a later time itself,
	 * as cardsImportantsWorkinfos does.
	 */
	Event save(Event e, String ctype, String desc) throws Exception {
		e.setCtype(ctype);
		e.setDesc(desc);
		e.setTime("2001-01-01 10:00");
		// Tests read getId() right after this call, so they depend on the save filling in the row
		// id.
		db.saveOrUpdate(e);
		return e;
	}

	/**
	 * Collects every shown TextView under v into out, depth first in child order; subclasses such
	 * as EditText count too. isShown also checks ancestors, so nothing inside a hidden group is
	 * collected even though its children are still visited.
	 */
	static List<TextView> texts(View v, List<TextView> out) {
		if (v instanceof TextView && v.isShown())
			out.add((TextView) v);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				texts(((ViewGroup) v).getChildAt(i), out);
		return out;
	}

	/**
	 * Returns the first shown TextView whose text equals the string resource res, in depth-first
	 * order, or null when none matches. Callers click the result directly, so a missing label
	 * fails with a NullPointerException.
	 */
	static View byText(Activity a, int res) {
		for (TextView t : texts(a.getWindow().getDecorView(), new ArrayList<TextView>()))
			if (t.getText().toString().equals(a.getString(res)))
				return t;
		return null;
	}

	static void ok() {
		// Presses the positive button of the most recently shown alert dialog; idling afterwards
		// runs whatever the click posted, so callers can assert on the database right away.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void systemLogs() throws Exception {
		// The controller is kept so that the list screen can be reloaded later with
		// pause().resume().
		ActivityController<SystemLogsActivity> c = Robolectric.buildActivity(SystemLogsActivity.class).setup();
		SystemLogsActivity logs = c.get();
		assertTrue(logs.isNoDatas);
		// The plus item starts the editor, and its intent is the one the first loop pass opens.
		shadowOf(logs).clickMenuItem(R.id.pluse);
		String[] descs = { "note one", "note two" };
		// The first pass saves a new log. The item click at the end of the pass opens that same
		// log for the second pass, which overwrites its text. The count therefore stays at 1 while
		// the shown text changes, proving an edit rather than a second insert.
		for (String d : descs) {
			SystemLogActivity one = Robolectric
					.buildActivity(SystemLogActivity.class, shadowOf(logs).getNextStartedActivity()).setup().get();
			one.descEdit.setText(d);
			shadowOf(one).clickMenuItem(R.id.save);
			assertTrue(one.isFinishing());
			// The count checks below depend on this pause and resume reloading the list from the
			// database.
			c.pause().resume();
			assertEquals(1, logs.lv.getCount());
			assertEquals(d, ((TextView) logs.lv.getAdapter().getView(0, null, logs.lv)
					.findViewById(R.id.tv_chatcontent)).getText().toString());
			logs.lv.performItemClick(null, 0, 0);
		}
		// The click from the final loop pass left one more pending intent, which opens the last
		// log. Its delete waits for the confirm dialog that ok() accepts.
		SystemLogActivity one = Robolectric
				.buildActivity(SystemLogActivity.class, shadowOf(logs).getNextStartedActivity()).setup().get();
		shadowOf(one).clickMenuItem(R.id.delete);
		ok();
		c.pause().resume();
		assertTrue(logs.isNoDatas);
	}

	@Test
	public void cardsImportantsWorkinfos() throws Exception {
		// The array is typed as BankCardsActivity and each result is assigned to that type, so all
		// three screens must be that class or extend it to share mDelSlideListView, datas and
		// addEvents.
		@SuppressWarnings("unchecked")
		Class<BankCardsActivity>[] screens = new Class[] { BankCardsActivity.class, ImportantsActivity.class, WorkinfosActivity.class };
		String[] ctypes = { "Card", "Important", "Workinfo" };
		// An empty list is opened once and sent an idle scroll state, to check that the scroll
		// handler copes with no rows.
		BankCardsActivity empty = Robolectric.setupActivity(BankCardsActivity.class);
		empty.onScrollStateChanged(empty.mDelSlideListView, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		for (int i = 0; i < 3; i++) {
			// Rows from earlier passes stay in the database, so the count of 1 below shows each
			// screen lists only its own ctype and leaves out the rows marked deleted.
			save(new Event(), ctypes[i], "pin " + i);
			BankCardsActivity a = Robolectric.setupActivity(screens[i]);
			DelSlideListView lv = a.mDelSlideListView;
			assertEquals(1, lv.getChildCount());
			View row = lv.getChildAt(0);
			assertEquals("pin " + i, ((TextView) row.findViewById(R.id.title)).getText().toString());
			lv.performItemClick(row, 0, 0);
			assertEquals("pin " + i, shadowOf(a).getNextStartedActivity().getStringExtra("alert"));
			// The second row is dated a day later and is pulled into the open screen with
			// addEvents, so the count becomes 2 without rebuilding the activity.
			Event newer = save(new Event(), ctypes[i], "new " + i);
			newer.setTime("2001-01-02 10:00");
			db.saveOrUpdate(newer);
			a.addEvents("top");
			assertEquals(2, lv.getCount());
			// The swipe runs along the vertical middle of the first row, from x 10 to x 200 over
			// 60 ms. The list answers it with a sheet dialog whose delete button removes the row.
			float y = row.getTop() + row.getHeight() / 2f;
			lv.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, y, 0));
			lv.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, 200, y, 0));
			lv.dispatchTouchEvent(MotionEvent.obtain(0, 60, MotionEvent.ACTION_UP, 200, y, 0));
			Dialog sheet = ShadowDialog.getLatestDialog();
			assertTrue(sheet.isShowing());
			sheet.findViewById(R.id.delete).performClick();
			// The old row is the one left, and the newer row is marked deleted rather than
			// removed, so the swipe landed on the newer row at the top.
			assertEquals(1, lv.getCount());
			assertEquals("pin " + i, a.datas.get(0).getDesc());
			assertTrue(db.findById(Event.class, newer.getId()).getDeleted());
		}
	}

	@Test
	public void citiesPopupHandsTheTappedRowToItsCaller() {
		// AboutMe serves as the host activity whose decor view anchors the popup.
		AboutMe a = Robolectric.setupActivity(AboutMe.class);
		final List<View> tapped = new ArrayList<View>();
		TopSelectWindow w = new TopSelectWindow(a, v -> tapped.add(v));
		w.showAtLocation(a.getWindow().getDecorView(), Gravity.TOP, 0, 0);
		ListView lv = (ListView) w.getContentView().findViewById(R.id.contents);
		// populateItems lays out the rows so getChildAt returns a real row view for the click.
		shadowOf(lv).populateItems();
		lv.performItemClick(lv.getChildAt(1), 1, 1);
		// The callback receives the tapped row view itself, and its text equals the adapter item
		// at that position.
		assertEquals(1, tapped.size());
		assertEquals(lv.getItemAtPosition(1), ((TextView) tapped.get(0)).getText().toString());
	}

	@Test
	public void search() throws Exception {
		// Six rows of five ctypes contain tea, and the coffee row does not.
		save(new Event(), "First", "green tea");
		save(new Event(), "Event", "tea time");
		save(new Event(), "Event", "more tea");
		save(new Event(), "SystemLog", "tea at 5 o'clock");
		save(new Event(), "Card", "tea card");
		save(new Event(), "Event", "coffee");
		Position p = (Position) save(new Position(), "Position", "tea house");
		Search s = Robolectric.setupActivity(Search.class);
		EditText filter = (EditText) s.findViewById(R.id.filter_edit);
		ListView lv = (ListView) s.findViewById(R.id.events_list);
		// The apostrophe in the query is matched literally, leaving only the o'clock row.
		filter.setText("o'c");
		assertEquals(1, lv.getCount());
		filter.setText("tea");
		assertEquals(6, lv.getCount());
		Set<String> kinds = new HashSet<String>();
		for (int i = 0; i < lv.getCount(); i++) {
			SortModel m = (SortModel) lv.getItemAtPosition(i);
			// kinds.add returns false for a section already seen, and then the row must follow one
			// of the same section, so each section's rows are contiguous. Only the first row of
			// each section shows its catalog header.
			boolean newKind = kinds.add(m.getSortLetters());
			assertTrue(newKind || m.getSortLetters().equals(((SortModel) lv.getItemAtPosition(i - 1)).getSortLetters()));
			View catalog = lv.getAdapter().getView(i, null, lv).findViewById(R.id.catalog);
			assertEquals(newKind ? View.VISIBLE : View.GONE, catalog.getVisibility());
			// The row's ctype picks the target. Position opens the map with the row id as pid, and
			// First and Event open their editors with the whole event. Every other ctype opens
			// Alert with text containing the desc.
			lv.performItemClick(null, i, i);
			Intent in = shadowOf(s).getNextStartedActivity();
			String k = m.getCtype(), cls = in.getComponent().getClassName();
			if (k.equals("Position")) {
				assertEquals(MyMap.class.getName(), cls);
				assertEquals(p.getId(), in.getIntExtra("pid", 0));
			} else if (k.equals("First") || k.equals("Event")) {
				assertEquals((k.equals("First") ? SingleFirstActivity.class : EventActivity.class).getName(), cls);
				assertEquals(m.getObject().getId(), ((Event) in.getSerializableExtra("event")).getId());
			} else {
				assertEquals(Alert.class.getName(), cls);
				assertTrue(in.getStringExtra("alert").contains(m.getObject().getDesc()));
			}
		}
		// Five ctypes give five section headers, two of which use the footprint and home_firsts
		// strings.
		assertEquals(5, kinds.size());
		assertTrue(kinds.contains(app.getString(R.string.footprint)) && kinds.contains(app.getString(R.string.home_firsts)));
		// An empty filter shows nothing rather than every row.
		filter.setText("");
		assertEquals(0, lv.getCount());
	}

	@Test
	public void settings() throws Exception {
		int[] ids = { R.id.auto_save_position, R.id.backup_remote, R.id.update_time, R.id.debug };
		Settings s = Robolectric.setupActivity(Settings.class);
		// The update_time row starts hidden, yet performClick still fires its listener.
		assertEquals(View.GONE, s.findViewById(R.id.update_time).getVisibility());
		for (int id : ids)
			s.findViewById(id).performClick();
		// A second instance reads the stored values, which shows each click was written to the
		// database.
		s = Robolectric.setupActivity(Settings.class);
		assertTrue(s.autoPositionSettting.getBValue() && s.backupRemoteSetting.getBValue()
				&& s.updateTimeSetting.getBValue() && s.debugSetting.getBValue());
		// Each button starts on, so a flip turns it off.
		for (int id : ids)
			s.findViewById(id).performClick();
		assertFalse(Setting.autoPositionOn(db) || Setting.backupRemoteOn(db) || Setting.updateTimeOn(db)
				|| Setting.debugOn(db));
		// Four Setting rows after two flips each show that a flip updates the existing row instead
		// of adding another.
		assertEquals(4, db.count(Setting.class));

		save(new Event(), "Event", "x");
		save(new Position(), "Position", "y");
		// Clear asks first: the event is still there until the dialog is confirmed, and then both
		// events and positions are gone.
		byText(s, R.string.clear).performClick();
		assertEquals(1, db.count(Event.class));
		ok();
		assertEquals(0, db.count(Event.class) + db.count(Position.class));

		byText(s, R.string.about_me).performClick();
		AboutMe about = Robolectric.buildActivity(AboutMe.class, shadowOf(s).getNextStartedActivity()).setup().get();
		// The three labels show Paths.email, Paths.qq and Paths.version in that order.
		assertEquals(Paths.email + Paths.qq + Paths.version, ((TextView) about.findViewById(R.id.emailVal)).getText()
				+ "" + ((TextView) about.findViewById(R.id.qqVal)).getText()
				+ ((TextView) about.findViewById(R.id.versionVal)).getText());

		// While logged out, the login row opens Login.
		byText(s, R.string.login_in).performClick();
		assertEquals(Login.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());
		// Writing a token and an id under these LOGIN keys before building a new Settings makes
		// that instance report isLogin as true.
		app.getSharedPreferences("LOGIN", 0).edit().putString("HAHAHAHA", "demo-token-7").putInt("UUUUUUID", 7).commit();
		s = Robolectric.setupActivity(Settings.class);
		// Exit asks for confirmation first, so nothing starts yet. Confirming logs out, resets
		// currentUserId to 0 and opens Login.
		byText(s, R.string.exit).performClick();
		assertNull(shadowOf(s).getNextStartedActivity());
		assertTrue(s.isLogin());
		ok();
		assertEquals(Login.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());
		assertFalse(s.isLogin());
		assertEquals(0, BaseActivity.currentUserId);
	}

	@SuppressWarnings("unchecked")
	@Test
	public void everyScreenOpens() throws Exception {
		Host.server();
		// One event and one unsaved position are passed to every activity, along with day, city,
		// alert and action extras, so each screen finds whatever extra it reads.
		Event f = save(Event.defualtFirst(app), "First", "green tea");
		f.setTitle("My 1st" + app.getString(R.string.first_where_word) + "tea");
		db.saveOrUpdate(f);
		Position p = new Position();
		p.setDesc("Beijing市");
		p.setTime(f.getTime());
		p.setGdLat("39.9");
		p.setGdLon("116.4");
		// Every activity declared for the package is built, so a newly declared activity is
		// covered automatically and must open with these extras.
		for (ActivityInfo ai : app.getPackageManager().getPackageInfo(app.getPackageName(),
				PackageManager.GET_ACTIVITIES).activities) {
			Intent in = new Intent().setClassName(app, ai.name).putExtra("event", f).putExtra("action", "new")
					.putExtra("position", p).putExtra("alert", "Hi").putExtra("day", "2001-01-01")
					.putExtra("city", "Beijing");
			// CategoryActivity also needs a category array and a title.
			if (ai.name.endsWith(".CategoryActivity"))
				in.putExtra("cs", new String[] { "A" }).putExtra("title", "Pick");
			Activity a = Robolectric.buildActivity((Class<Activity>) Class.forName(ai.name), in).setup().get();
			// The activity name serves as the assertion message, so a failure names the screen.
			assertFalse(ai.name, a.isFinishing());
			List<TextView> ts = texts(a.getWindow().getDecorView(), new ArrayList<TextView>());
			assertFalse(ai.name, ts.isEmpty());
			// Every shown text must be non-empty and must not contain the word null, which appears
			// when a null value is joined into a string. EditText fields may be empty.
			for (TextView t : ts) {
				String x = t.getText().toString();
				// The tab strip leaves the title before the first page empty.
				assertTrue(ai.name + " [" + x + "]", t instanceof EditText || t.getParent() instanceof PagerTitleStrip
						|| x.length() > 0 && !x.contains("null"));
			}
		}
	}
}

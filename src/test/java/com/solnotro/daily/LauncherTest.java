/*
 * Robolectric tests for MainActivity: its pager shows one tab per First type, and its grid
 * launches every other screen in a fixed order. Adding a First, from the plus menu or from an
 * empty tab, shows up on that tab. addAndReturn plays the round trip to FirstActivity with main
 * stopped and restarted, reusing the FirstsTest helpers.
 */
package com.solnotro.daily;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.solnotro.daily.map.MyMap;
import com.solnotro.daily.models.Event;
import com.solnotro.daily.views.Bimp;
import com.utils.FromDb;
import com.utils.MyDate;
import com.utils.Paths;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {
	@Before
	public void setUp() {
		// The static image list and login are reset so state from other tests cannot leak in.
		Bimp.bmp.clear();
		BaseActivity.currentUserId = 0;
		BaseActivity.currentUserToken = "";
	}

	@Test
	public void showsTypeTabsAndOpensEveryEntry() {
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		String[] types = new Paths(main).firstTypeNames();
		ViewPager pager = (ViewPager) main.findViewById(R.id.viewPager);
		assertEquals(3, pager.getAdapter().getCount());
		for (int i = 0; i < 3; i++)
			assertEquals(types[i], pager.getAdapter().getPageTitle(i));
		// screens and labels are parallel arrays: entry i must show labels[i] and start
		// screens[i].
		Class<?>[] screens = { EventsActivity.class, SystemLogsActivity.class, BankCardsActivity.class,
				ImportantsActivity.class, WorkinfosActivity.class, MyMap.class, Search.class, Settings.class,
				FeedBack.class, DayDescActivity.class };
		int[] labels = { R.string.home_events, R.string.home_system_logs, R.string.home_bank_cards,
				R.string.home_importants, R.string.home_work_infos, R.string.home_positions, R.string.search,
				R.string.settings, R.string.feed_back, R.string.action_today };
		GridView entries = (GridView) main.findViewById(R.id.list);
		assertEquals(screens.length, entries.getAdapter().getCount());
		Intent it = null;
		for (int i = 0; i < screens.length; i++) {
			assertEquals(main.getString(labels[i]), entries.getAdapter().getItem(i));
			entries.performItemClick(null, i, i);
			it = shadowOf(main).getNextStartedActivity();
			assertEquals(screens[i].getName(), it.getComponent().getClassName());
		}
		// it is the intent of the last entry, today's screen, which carries today's date as day.
		assertEquals(new MyDate().getDate(), it.getStringExtra("day"));
	}

	/** Opens FirstActivity from the launcher's intent, saves a First and comes back. */
	private void addAndReturn(ActivityController<MainActivity> c, String type) throws Exception {
		Intent add = shadowOf(c.get()).getNextStartedActivity();
		assertEquals(FirstActivity.class.getName(), add.getComponent().getClassName());
		assertEquals("new", add.getStringExtra("action"));
		assertEquals(type, ((Event) add.getSerializableExtra("event")).getType());
		// Main is paused and stopped while FirstActivity runs, as when another screen covers it.
		c.pause().stop();
		FirstActivity a = FirstsTest.open(add);
		FirstsTest.fill(a, "tea", "green");
		FirstsTest.crop(a);
		shadowOf(a).clickMenuItem(R.id.save);
		shadowOf(Looper.getMainLooper()).idle();
		// The saved image stays in Bimp.bmp until main comes back, and resuming main empties the
		// list.
		assertEquals(1, Bimp.bmp.size());
		c.restart().start().resume();
		assertTrue(Bimp.bmp.isEmpty());
	}

	@Test
	public void addFromPlusAndFromEmptyTabShowsOnItsTab() throws Exception {
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = c.get();
		String[] types = new Paths(main).firstTypeNames();
		shadowOf(main).clickMenuItem(R.id.pluse);
		addAndReturn(c, types[0]);
		// Once tab 0 has a First, no view with id 0 remains. An empty tab shows a view whose id is
		// its index, as the ImageView with id 1 below shows.
		assertNull(main.findViewById(0));
		ListView list = (ListView) main.findViewById(R.id.first_contents);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals(types[0], ((Event) list.getAdapter().getItem(0)).getType());
		// Newer Firsts come in above on a pull, the newest on top.
		for (String day : new String[] { "2099-01-01", "2099-01-02" }) {
			Event e = Event.defualtFirst(main);
			e.setTime(day);
			e.setDesc(day);
			// These are stored after the list was built, so only the pull can bring them in.
			FromDb.db(main).saveOrUpdate(e);
		}
		View swip = (View) list.getParent();
		// A drag from y 10 to y 600 on the list's parent triggers the pull.
		swip.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		swip.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, 10, 600, 0));
		swip.dispatchTouchEvent(MotionEvent.obtain(0, 60, MotionEvent.ACTION_UP, 10, 600, 0));
		assertEquals("2099-01-02 2099-01-01", ((Event) list.getAdapter().getItem(0)).getTime() + " "
				+ ((Event) list.getAdapter().getItem(1)).getTime());
		assertTrue(main.findViewById(1) instanceof ImageView);
		// Tapping the empty tab's image starts an add for that tab's type.
		main.findViewById(1).performClick();
		addAndReturn(c, types[1]);
		assertNull(main.findViewById(1));
	}
}

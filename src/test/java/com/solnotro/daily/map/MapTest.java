/*
 * Exercises the map screen MyMap and the screens it starts, using simulated location fixes, direct
 * map taps, marker drags and geocoder callbacks. The tests check the address line, the current
 * city, the markers, the started intents and the stored Position rows. Any action that posts work
 * is followed by idle(), so the main looper runs the posted lookup before assertions. Positions
 * are seeded through stored, which writes to the same database the screens read via FromDb.db.
 * markers counts the markers MapView reports on screen.
 */
package com.solnotro.daily.map;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.solnotro.daily.Host;
import com.solnotro.daily.R;
import com.solnotro.daily.modals.Alert;
import com.solnotro.daily.models.Position;
import com.utils.FromDb;
import com.utils.ParsePosition;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MapTest {
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static List<Marker> markers(MyMap map) {
		return ((MapView) map.findViewById(R.id.map)).getMap().getMapScreenMarkers();
	}

	private static String address(Activity a) {
		// In these tests the address line reads as a city name followed by latitude and longitude
		// to four decimals; for example, 39.91 appears as 39.9100.
		return ((TextView) a.findViewById(R.id.position_address)).getText().toString();
	}

	private static Position stored(String title, double lat, double lon, String desc) throws Exception {
		// The constructor takes an id of 0 and coordinates as strings, so lat + "" turns 39.9101
		// into "39.9101". desc may be null and is saved as given.
		Position p = new Position(0, lat + "", lon + "");
		p.setTitle(title);
		p.setDesc(desc);
		p.setTime("2015-10-05 12:00:30");
		FromDb.db(RuntimeEnvironment.getApplication()).saveOrUpdate(p);
		return p;
	}

	private static void fix(Activity a, double lat, double lon) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lon);
		l.setTime(System.currentTimeMillis());
		// The shadow LocationManager hands the fix to every registered listener, and the idle that
		// follows lets the lookup it triggers finish.
		shadowOf((LocationManager) a.getSystemService(Activity.LOCATION_SERVICE)).simulateLocation(l);
		idle();
	}

	@Test
	public void locateShowsAddressAndCity() {
		// Keeping the controller lets the test run pause, stop and destroy, and then check that no
		// location listener is left registered.
		ActivityController<MyMap> c = Robolectric.buildActivity(MyMap.class).setup();
		MyMap map = c.get();
		fix(map, 39.91, 116.41);
		assertEquals("北京市(39.9100,116.4100)", address(map));
		// curCity holds the city name without the trailing 市 that the address line shows.
		assertEquals("北京", map.curCity);
		c.pause().stop().destroy();
		assertTrue(shadowOf((LocationManager) map.getSystemService(Activity.LOCATION_SERVICE)).getLocationUpdateListeners().isEmpty());
	}

	@Test
	public void tapShowsAddressAndPlusOpensPosition() {
		MyMap map = Robolectric.setupActivity(MyMap.class);
		// Before any point is picked, the plus item opens Alert with pick_position instead of the
		// position editor.
		shadowOf(map).clickMenuItem(R.id.pluse);
		Intent alert = shadowOf(map).getNextStartedActivity();
		assertEquals(Alert.class.getName(), alert.getComponent().getClassName());
		assertEquals(map.getString(R.string.pick_position), alert.getStringExtra("alert"));

		// Calling onMapClick stands for a tap. After idle the address line holds the looked-up
		// city and the tapped point, and plus now starts PositionActivity in new mode with a
		// Position carrying that desc and latitude string.
		map.onMapClick(new LatLng(31.24, 121.48));
		idle();
		assertEquals("上海市(31.2400,121.4800)", address(map));
		shadowOf(map).clickMenuItem(R.id.pluse);
		Intent i = shadowOf(map).getNextStartedActivity();
		assertEquals(PositionActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("new", i.getStringExtra("action"));
		Position p = (Position) i.getSerializableExtra("position");
		assertEquals("上海市(31.2400,121.4800)", p.getDesc());
		assertEquals("31.24", p.getGdLat());
	}

	@Test
	public void geocoderErrorsToastAndKeepPlusBlocked() {
		MyMap map = Robolectric.setupActivity(MyMap.class);
		// Each error code gives its own toast. A code the screen does not single out falls into
		// error_other with the code appended, so 5 gives error_other followed by 5. None of these
		// sets an address, so plus still opens Alert.
		map.onRegeocodeSearched(null, 0);
		assertEquals(map.getString(R.string.no_result), ShadowToast.getTextOfLatestToast());
		map.onRegeocodeSearched(null, 27);
		assertEquals(map.getString(R.string.error_network), ShadowToast.getTextOfLatestToast());
		map.onRegeocodeSearched(null, 32);
		assertEquals(map.getString(R.string.error_key), ShadowToast.getTextOfLatestToast());
		map.onRegeocodeSearched(null, 5);
		assertEquals(map.getString(R.string.error_other) + 5, ShadowToast.getTextOfLatestToast());
		shadowOf(map).clickMenuItem(R.id.pluse);
		assertEquals(Alert.class.getName(), shadowOf(map).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void positionSaveAddsMarkerDeleteAddsNone() throws Exception {
		// getMapScreenMarkers counts only markers in view, so both points lie next to each other.
		stored("Old", 39.9101, 116.4101, "北京市(39.9101,116.4101)");
		final MyMap map = Robolectric.setupActivity(MyMap.class);
		// Host.await waits for the condition, here the marker of the one stored position.
		Host.await(() -> markers(map).size() == 1);
		map.onMapClick(new LatLng(39.91, 116.41));
		idle();
		shadowOf(map).clickMenuItem(R.id.pluse);
		Intent i = shadowOf(map).getNextStartedActivity();

		PositionActivity pa = Robolectric.buildActivity(PositionActivity.class, i).setup().get();
		// A new position's menu has no delete item.
		RoboMenu menu = new RoboMenu(pa);
		pa.onCreateOptionsMenu(menu);
		assertNull(menu.findItem(R.id.delete));
		// Saving before a title is set opens Alert with not_finished and keeps the editor open.
		shadowOf(pa).clickMenuItem(R.id.save);
		assertEquals(pa.getString(R.string.not_finished), shadowOf(pa).getNextStartedActivity().getStringExtra("alert"));
		((EditText) pa.findViewById(R.id.titleEdit)).setText("Home");
		((TextView) pa.findViewById(R.id.eventDesc)).setText("");
		shadowOf(pa).clickMenuItem(R.id.save);
		assertEquals(pa.getString(R.string.not_finished), shadowOf(pa).getNextStartedActivity().getStringExtra("alert"));
		assertFalse(pa.isFinishing());
		((TextView) pa.findViewById(R.id.eventDesc)).setText("北京市(39.9100,116.4100)");
		// With both title and desc set, saving finishes with RESULT_OK and returns the new row id
		// as pid.
		shadowOf(pa).clickMenuItem(R.id.save);
		assertTrue(pa.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(pa).getResultCode());
		Intent result = shadowOf(pa).getResultIntent();
		int pid = result.getIntExtra("pid", 0);
		Position saved = FromDb.db(pa).findById(Position.class, pid);
		assertEquals("Home", saved.getTitle());

		// Feeding the result back to the map adds a second marker for the saved row, listed after
		// the older one.
		shadowOf(map).receiveResult(i, Activity.RESULT_OK, result);
		assertEquals(2, markers(map).size());
		assertEquals(pid, ((Position) markers(map).get(1).getObject()).getId());

		// Opening the saved row in edit mode offers delete, which waits for the confirm dialog
		// before finishing.
		Intent edit = new Intent(map, PositionActivity.class).putExtra("position", saved).putExtra("action", "edit");
		PositionActivity del = Robolectric.buildActivity(PositionActivity.class, edit).setup().get();
		shadowOf(del).clickMenuItem(R.id.delete);
		assertFalse(del.isFinishing());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(del.isFinishing());
		// Delete marks the row deleted instead of removing it, and handing that result to the map
		// adds no marker.
		assertTrue(FromDb.db(del).findById(Position.class, pid).getDeleted());
		shadowOf(map).receiveResult(edit, Activity.RESULT_OK, shadowOf(del).getResultIntent());
		assertEquals(2, markers(map).size());
	}

	@Test
	public void dragSavesNewPointAndKeepsItsDesc() throws Exception {
		Position p = stored("Cafe", 31.2, 121.4, null);
		// With a pid extra the map opens on that one position.
		final MyMap map = Robolectric.buildActivity(MyMap.class,
				new Intent().putExtra("pid", p.getId())).setup().get();
		Host.await(() -> markers(map).size() == 1);
		// A position without address still gets its marker, after an alert with its title.
		assertEquals("Cafe", shadowOf(map).getNextStartedActivity().getStringExtra("alert"));

		map.onMapClick(new LatLng(39.91, 116.41));
		idle();
		Marker m = markers(map).get(0);
		// A drag is simulated by moving the marker and calling onMarkerDragEnd. This writes the
		// new coordinates to the same row id and leaves getSync false.
		m.setPosition(new LatLng(30.27, 120.16));
		map.onMarkerDragEnd(m);
		Position moved = FromDb.db(map).findById(Position.class, p.getId());
		assertEquals(30.27, moved.getDoubleGdLat(), 1e-9);
		assertEquals(120.16, moved.getDoubleGdLon(), 1e-9);
		// The last tapped address belongs to another point: the stored desc stays.
		assertNull(moved.getDesc());
		assertFalse(moved.getSync());
	}

	@Test
	public void listOfCurrentCityOpensMapOnPosition() throws Exception {
		// Two stored positions lie in different cities. A fix near the first makes the list carry
		// that city's short name and show only its row.
		Position sh = stored("Bund", 31.24, 121.49, "上海市(31.2400,121.4900)");
		stored("Gate", 39.9, 116.4, "北京市(39.9000,116.4000)");
		MyMap map = Robolectric.setupActivity(MyMap.class);
		fix(map, 31.2, 121.5);
		shadowOf(map).clickMenuItem(R.id.list);
		Intent li = shadowOf(map).getNextStartedActivity();
		assertEquals(PositionList.class.getName(), li.getComponent().getClassName());
		assertEquals("上海", li.getStringExtra("city"));

		PositionList list = Robolectric.buildActivity(PositionList.class, li).setup().get();
		ListView rows = (ListView) list.findViewById(R.id.contents);
		assertEquals(1, rows.getCount());
		assertEquals("上海", list.getActionBar().getTitle());
		rows.performItemClick(null, 0, 0);
		Intent mi = shadowOf(list).getNextStartedActivity();
		assertEquals(sh.getId(), mi.getIntExtra("pid", 0));

		MyMap one = Robolectric.buildActivity(MyMap.class, mi).setup().get();
		// The single-position map takes its title from the position, shows the stored desc and
		// zooms to 17.
		assertEquals("Bund", one.getActionBar().getTitle());
		assertEquals("上海市(31.2400,121.4900)", address(one));
		assertEquals(17f, ((MapView) one.findViewById(R.id.map)).getMap().getCameraPosition().zoom, 0.01);
		// A single position does not start locating, so a fix leaves the line alone.
		fix(one, 39.9, 116.4);
		assertEquals("上海市(31.2400,121.4900)", address(one));
	}

	@Test
	public void simpleAddPositionSetsTitleAndReturnsPid() throws Exception {
		Position p = new Position(0, "30.59", "114.31");
		p.setDesc("武汉市(30.5900,114.3100)");
		p.setTime("2015-10-05 12:00:30");
		SimpleAddPosition s = Robolectric.buildActivity(SimpleAddPosition.class,
				new Intent().putExtra("position", p)).setup().get();
		// The content view shows the passed desc unchanged.
		assertEquals("武汉市(30.5900,114.3100)", ((TextView) s.findViewById(R.id.content)).getText().toString());
		EditText title = (EditText) s.findViewById(R.id.titleEdit);
		title.setText("Bridge");
		// The button group is found by layout position: it is the third child of the title field's
		// parent, and its first child saves the position with the typed title and returns its id
		// as pid.
		ViewGroup buttons = (ViewGroup) ((ViewGroup) title.getParent()).getChildAt(2);
		buttons.getChildAt(0).performClick();
		assertTrue(s.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(s).getResultCode());
		int pid = shadowOf(s).getResultIntent().getIntExtra("pid", 0);
		Position saved = FromDb.db(s).findById(Position.class, pid);
		assertEquals("Bridge", saved.getTitle());
		assertEquals("武汉市(30.5900,114.3100)", saved.getDesc());
	}

	@Test
	public void parsePositionAnswersWithoutErrorToast() {
		// Building ParsePosition posts work to the main looper instead of answering at once. After
		// that work runs no toast has appeared, so the lookup raised no error.
		new ParsePosition(RuntimeEnvironment.getApplication(), "31.23", "121.47");
		assertFalse(shadowOf(Looper.getMainLooper()).isIdle());
		idle();
		assertNull(ShadowToast.getLatestToast());
	}
}

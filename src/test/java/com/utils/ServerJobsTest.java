/*
 * Drives activities and the com.utils sync classes end to end against the server that
 * Host.server() brings up before each test. Each test then checks the outcome by reading the same
 * server over plain HTTP through get and all. Background work is waited for with Host.await, and
 * replies posted to the main looper are delivered by idling it. setUp resets BaseActivity's static
 * login and Bimp.bmp because statics survive from one test to the next. Tests that need a user
 * call logIn, which seeds user 7 in the LOGIN preferences and in the statics.
 */
package com.utils;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.TextView;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.solnotro.daily.BankCardsActivity;
import com.solnotro.daily.BaseActivity;
import com.solnotro.daily.DataNumbersActivity;
import com.solnotro.daily.DayDescActivity;
import com.solnotro.daily.EventActivity;
import com.solnotro.daily.FeedBack;
import com.solnotro.daily.FirstActivity;
import com.solnotro.daily.Host;
import com.solnotro.daily.ImportantsActivity;
import com.solnotro.daily.Login;
import com.solnotro.daily.R;
import com.solnotro.daily.Settings;
import com.solnotro.daily.WorkinfosActivity;
import com.solnotro.daily.modals.Alert;
import com.solnotro.daily.models.DayGroup;
import com.solnotro.daily.models.Event;
import com.solnotro.daily.models.Position;
import com.solnotro.daily.models.Setting;
import com.solnotro.daily.views.Bimp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ServerJobsTest {
	/**
	 * Application context used to open the database and read strings outside an activity.
	 */
	private Context app;

	@Before
	public void setUp() throws Exception {
		Host.server();
		app = RuntimeEnvironment.getApplication();
		// Static fields keep their values across tests in the same JVM, so each test starts logged
		// out with no picked images.
		BaseActivity.currentUserId = 0;
		BaseActivity.currentUserToken = "";
		Bimp.bmp.clear();
	}

	private void logIn() {
		// Same seeding as DataTest: the token under HAHAHAHA and the id under UUUUUUID, mirrored
		// in the static fields.
		app.getSharedPreferences("LOGIN", Context.MODE_PRIVATE).edit().putString("HAHAHAHA", "demo-token-7")
				.putInt("UUUUUUID", 7).commit();
		BaseActivity.currentUserId = 7;
		BaseActivity.currentUserToken = "demo-token-7";
	}

	/**
	 * Reads the whole response body as UTF-8; used to compare what the app shows or sent with what
	 * the server holds.
	 */
	private static String get(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), "UTF-8");
		}
	}

	/**
	 * Collects views whose text contains the string resource, as FIND_VIEWS_WITH_TEXT matches, and
	 * clicks the first Button among them, so plain text views with the same label are skipped;
	 * fails when no button carries the label.
	 */
	private static void click(Activity a, int text) {
		ArrayList<View> vs = new ArrayList<View>();
		a.getWindow().getDecorView().findViewsWithText(vs, a.getString(text), View.FIND_VIEWS_WITH_TEXT);
		for (View v : vs)
			if (v instanceof Button) {
				v.performClick();
				return;
			}
		fail("no button " + a.getString(text));
	}

	private static String alert(Activity a) {
		// Takes the next started activity off the shadow's queue, so each call consumes exactly
		// one intent and must follow the click that started it.
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(Alert.class.getName(), i.getComponent().getClassName());
		return i.getStringExtra("alert");
	}

	/**
	 * Builds an unsaved Event with fixed one-hour times; it counts as synced only when it has a
	 * positive origin id, that is, a server-side record.
	 */
	private static Event event(String ctype, int origin, String title, String desc, int user) {
		Event e = new Event(origin, ctype);
		e.setTitle(title);
		e.setDesc(desc);
		e.setTime("2026-11-20 10:00");
		e.setEndTime("2026-11-20 11:00");
		e.setUserId(user);
		e.setSync(origin > 0);
		return e;
	}

	/**
	 * The one-element array lets the anonymous handler pass the last message's Bundle back to the
	 * test; the handler runs on the main looper, so the test must wait or idle the looper before
	 * reading got[0].
	 */
	private static Handler handler(final Bundle[] got) {
		return new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message m) {
				got[0] = m.getData();
			}
		};
	}

	@Test
	public void loginStoresTokenAndRefusesWrongPassword() throws Exception {
		final Login a = Robolectric.buildActivity(Login.class).setup().get();
		((EditText) a.findViewById(R.id.email)).setText("demo@example.com");
		((EditText) a.findViewById(R.id.password)).setText("wrong");
		a.findViewById(R.id.login).performClick();
		// A wrong password shows the server's message as a toast, keeps the activity open and
		// stores no token.
		Host.await(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("wrong email or password", ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
		assertEquals("", a.getSharedPreferences("LOGIN", Context.MODE_PRIVATE).getString("HAHAHAHA", ""));
		((EditText) a.findViewById(R.id.password)).setText("secret123");
		// The right password then stores the token and the id in the preferences and finishes the
		// activity.
		a.findViewById(R.id.login).performClick();
		Host.await(() -> a.isFinishing());
		SharedPreferences p = a.getSharedPreferences("LOGIN", Context.MODE_PRIVATE);
		assertEquals("demo-token-7", p.getString("HAHAHAHA", ""));
		assertEquals(7, p.getInt("UUUUUUID", 0));
		assertTrue(a.isLogin());
	}

	@Test
	public void feedbackAlertsThenSendsAndCloses() throws Exception {
		final FeedBack a = Robolectric.buildActivity(FeedBack.class).setup().get();
		EditText email = (EditText) a.findViewById(R.id.email), content = (EditText) a.findViewById(R.id.content);
		content.setText("Nice app");
		// Each refused send starts Alert with its reason, in this order: no email, malformed
		// email, empty content; only the last send goes out and closes the screen.
		click(a, R.string.send);
		assertEquals(a.getString(R.string.leave_email), alert(a));
		email.setText("not-an-email");
		click(a, R.string.send);
		assertEquals(a.getString(R.string.bad_email), alert(a));
		email.setText("me@example.com");
		content.setText("");
		click(a, R.string.send);
		assertEquals(a.getString(R.string.leave_content), alert(a));
		content.setText("Nice app");
		click(a, R.string.send);
		Host.await(() -> a.isFinishing());
		assertEquals(a.getString(R.string.thx_for_feed), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void dataNumbersShowLocalSlashRemote() throws Exception {
		DbUtils db = FromDb.db(app);
		// Two Event rows and one First row of user 0, and no SystemLog rows, make the local half
		// of each local/remote figure.
		db.saveOrUpdate(event("Event", 0, "a", "one", 0));
		db.saveOrUpdate(event("Event", 0, "b", "two", 0));
		db.saveOrUpdate(event("First", 0, "c", "three", 0));
		final DataNumbersActivity a = Robolectric.buildActivity(DataNumbersActivity.class).setup().get();
		final TextView events = (TextView) a.findViewById(R.id.eventsNum);
		// The counts are filled in after the server replies; waiting for the slash avoids reading
		// the text before that.
		Host.await(() -> events.getText().toString().contains("/"));
		// The remote half is read straight from the first element of data in the server's allNums
		// reply.
		JSONObject n = new JSONObject(get(Paths.allNums)).getJSONArray("data").getJSONObject(0);
		assertEquals("2/" + n.getInt("events"), events.getText().toString());
		assertEquals("1/" + n.getInt("firsts"), ((TextView) a.findViewById(R.id.firstsNum)).getText().toString());
		assertEquals("0/" + n.getInt("system_logs"),
				((TextView) a.findViewById(R.id.systemLogsNum)).getText().toString());
	}

	@Test
	public void backupWritesLocalFileUploadsOrSendsToLogin() throws Exception {
		DbUtils db = FromDb.db(app);
		// nanoTime makes the description unique, so a match in the file or on the server cannot
		// come from an earlier run.
		db.saveOrUpdate(event("Event", 0, "", "Backed up " + System.nanoTime(), 0));
		String desc = db.findAll(Event.class).get(0).getDesc();
		Settings a = Robolectric.buildActivity(Settings.class).setup().get();
		click(a, R.string.backup);
		assertEquals(a.getString(R.string.backup_success), ShadowToast.getTextOfLatestToast());
		// The local backup lies in the app-name folder on external storage, named from MyDate's
		// current date plus _EM.txt.
		File f = new File(Environment.getExternalStorageDirectory(),
				a.getString(R.string.app_name) + "/" + new MyDate().getDate() + "_EM.txt");
		assertTrue(new String(Files.readAllBytes(f.toPath()), "UTF-8").contains(desc));

		// With backup_remote on and nobody logged in, the backup sends the user to Login instead
		// of uploading.
		db.saveOrUpdate(new Setting("backup_remote", true));
		a = Robolectric.buildActivity(Settings.class).setup().get();
		click(a, R.string.backup);
		assertEquals(Login.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

		logIn();
		// Resetting toasts makes the wait below see only the toast of the remote backup.
		ShadowToast.reset();
		a = Robolectric.buildActivity(Settings.class).setup().get();
		click(a, R.string.backup);
		Host.await(() -> ShadowToast.shownToastCount() > 0);
		assertEquals(a.getString(R.string.backup_success), ShadowToast.getTextOfLatestToast());
		// The uploaded copy is fetched from getSyncFile with the same token the user logged in
		// with.
		assertTrue(get(Paths.getSyncFile + "?token=demo-token-7").contains(desc));
	}

	@Test
	public void resetDataReplacesLocalRecordsWithServerOnes() throws Exception {
		logIn();
		DbUtils db = FromDb.db(app);
		// A local Card row that the server lacks must vanish when data is reset.
		db.saveOrUpdate(event("Card", 0, "Old local card", "gone", 7));
		Settings s = Robolectric.buildActivity(Settings.class).setup().get();
		click(s, R.string.resetData);
		Host.await(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(s.getString(R.string.reset_ok), ShadowToast.getTextOfLatestToast());
		assertNull(db.findFirst(Selector.from(Event.class).where("title", "=", "Old local card")));
		// Each list screen is a BankCardsActivity subclass and must show a title that only the
		// server supplied.
		Map<Class<? extends BankCardsActivity>, String> seen = new HashMap<>();
		seen.put(BankCardsActivity.class, "Travel card");
		seen.put(ImportantsActivity.class, "Passport");
		seen.put(WorkinfosActivity.class, "Release 1.2");
		for (Map.Entry<Class<? extends BankCardsActivity>, String> c : seen.entrySet()) {
			BankCardsActivity a = Robolectric.buildActivity(c.getKey()).setup().get();
			List<String> titles = new ArrayList<String>();
			for (int i = 0; i < a.mMyAdapter.getCount(); i++)
				titles.add(a.mMyAdapter.getItem(i).getTitle());
			assertTrue(c.getKey() + " " + titles, titles.contains(c.getValue()));
		}
	}

	@Test
	public void firstWithPickedImageIsUploadedAndSynced() throws Exception {
		logIn();
		Event e = event("First", 900, "First time at a lake", "Calm water", 7);
		e.setTime("2026-11-21");
		e.setType(app.getString(R.string.first_where));
		FromDb.db(app).saveOrUpdate(e);
		Intent in = new Intent(app, FirstActivity.class).putExtra("event", e).putExtra("action", "edit");
		FirstActivity a = Robolectric.buildActivity(FirstActivity.class, in).setup().get();
		GridView grid = (GridView) a.findViewById(R.id.noScrollgridview);
		// Clicking the first grid cell starts an image pick for result whose EXTRA_OUTPUT names a
		// file under an Every folder; the test writes bytes there and returns RESULT_OK as the
		// picker would.
		grid.performItemClick(null, 0, 0);
		Intent crop = shadowOf(a).getNextStartedActivityForResult().intent;
		Uri out = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		assertTrue(out.getPath().contains("Every"));
		try (FileOutputStream o = new FileOutputStream(out.getPath())) {
			o.write("jpeg-bytes".getBytes());
		}
		shadowOf(a).receiveResult(crop, Activity.RESULT_OK, new Intent());
		EditText desc = (EditText) a.findViewById(R.id.eventDesc);
		desc.setText("");
		shadowOf(a).clickMenuItem(R.id.save);
		// Idling the main looper runs whatever the refused save posted before the dialog is
		// checked.
		shadowOf(Looper.getMainLooper()).idle();
		// A save refused for the missing description uploads nothing.
		assertNull(ShadowDialog.getLatestDialog());
		desc.setText("Calm water");
		shadowOf(a).clickMenuItem(R.id.save);
		final DbUtils db = FromDb.db(app);
		final Selector sel = Selector.from(Event.class).where("origin_id", "=", 900);
		// The valid save uploads the image; the row with origin 900 turns synced when done, its
		// imgUrls holds a /sync/ path, and the server returns the written bytes from staticFile
		// plus that path.
		Host.await(() -> db.<Event>findFirst(sel).getSync());
		String img = db.<Event>findFirst(sel).getImgUrls();
		assertTrue(img, img.startsWith("/sync/"));
		assertEquals("jpeg-bytes", get(Paths.staticFile + img));
	}

	@Test
	public void dayDescListsTheDaysGroupsFromServer() throws Exception {
		// The day passed as the day extra also forms the screen title.
		Intent in = new Intent(app, DayDescActivity.class).putExtra("day", "2026-12-01");
		DayDescActivity a = Robolectric.buildActivity(DayDescActivity.class, in).setup().get();
		final ExpandableListView lv = (ExpandableListView) a.findViewById(R.id.expandablelist);
		Host.await(() -> lv.getExpandableListAdapter() != null);
		assertEquals("2026-12-01详情", ((TextView) a.findViewById(R.id.titleText)).getText().toString());
		ExpandableListAdapter ad = lv.getExpandableListAdapter();
		// The server's data for that day fills five groups; children are collected as type:desc
		// pairs, and the bus entry must be absent.
		assertEquals(5, ad.getGroupCount());
		assertEquals("当天日记", ((DayGroup) ad.getGroup(0)).getTitle());
		assertEquals("工作信息", ((DayGroup) ad.getGroup(4)).getTitle());
		Set<String> items = new HashSet<String>();
		for (int g = 0; g < ad.getGroupCount(); g++)
			for (int c = 0; c < ad.getChildrenCount(g); c++) {
				Event e = (Event) ad.getChild(g, c);
				items.add(e.getType() + ":" + e.getDesc());
			}
		assertTrue(items.toString(), items.contains("working:Morning standup"));
		assertTrue(items.contains("food:Lunch 35.00"));
		assertFalse(items.toString().contains("Bus to the office"));
	}

	/**
	 * Collects every page from 1 on until the server returns an empty array; the path must already
	 * carry a query string since &page= is appended, and a server that never sends an empty page
	 * would keep this looping.
	 */
	private static JSONArray all(String path) throws Exception {
		JSONArray out = new JSONArray();
		for (int p = 1;; p++) {
			JSONArray page = new JSONArray(get(path + "&page=" + p));
			if (page.length() == 0)
				return out;
			for (int i = 0; i < page.length(); i++)
				out.put(page.get(i));
		}
	}

	@Test
	public void downloadDatasFetchesEveryPageIntoTheDb() throws Exception {
		// A ToDb built on an activity that is then destroyed; the dialog check below expects later
		// ToDb objects to attach their dialog to the live activity a, not to this one.
		ActivityController<Activity> gone = Robolectric.buildActivity(Activity.class).setup();
		new ToDb(gone.get(), "Event", "Download").hideDownloadDialog();
		gone.pause().stop().destroy();
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		DbUtils db = FromDb.db(a);
		Paths paths = new Paths(a);
		// namesMap keys must be exactly models(), and its values exactly modelNames().
		assertEquals(paths.namesMap().keySet(), new HashSet<String>(Arrays.asList(paths.models())));
		assertEquals(new HashSet<String>(paths.namesMap().values()), new HashSet<String>(Arrays.asList(paths.modelNames())));
		String[][] models = { { "Event", Paths.events }, { "SystemLog", Paths.systemLogs }, { "First", Paths.firsts },
				{ "Position", Paths.positions }, { "Workinfo", Paths.workinfos }, { "Card", Paths.cards },
				{ "Important", Paths.importants } };
		for (String[] m : models) {
			// A model name built at run time, as from an extra.
			new ToDb(a, new String(m[0]), "Download").downloadDatas();
			assertSame(a, ((ContextWrapper) ShadowDialog.getLatestDialog().getContext()).getBaseContext());
			// A download is done once its dialog is dismissed.
			Host.await(() -> !ShadowDialog.getLatestDialog().isShowing());
			JSONArray remote = all(m[1]);
			Map<Integer, JSONObject> byId = new HashMap<Integer, JSONObject>();
			for (int i = 0; i < remote.length(); i++)
				byId.put(remote.getJSONObject(i).getInt("id"), remote.getJSONObject(i));
			// Positions are read through their own class; the other models are Event rows told
			// apart by ctype.
			List<? extends Event> local = m[0].equals("Position") ? db.findAll(Position.class)
					: db.<Event>findAll(Selector.from(Event.class).where("ctype", "=", m[0]));
			Set<Integer> ids = new HashSet<Integer>();
			for (Event e : local) {
				ids.add(e.getOriginId());
				assertTrue(e.getSync());
				// type_id counts from 1, so type_id 1 maps to firstTypeNames()[0].
				if (m[0].equals("First"))
					assertEquals(new Paths(a).firstTypeNames()[byId.get(e.getOriginId()).getInt("type_id") - 1],
							e.getType());
			}
			// The local origin ids must equal the server ids exactly, with none missing and none
			// extra.
			assertEquals(m[0], byId.keySet(), ids);
		}
		assertTrue(db.count(Selector.from(Event.class).where("ctype", "=", "Event")) > 10);
	}

	@Test
	public void uploaderSendsUnsyncedRecordsAndHandlerGetsThem() throws Exception {
		logIn();
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		DbUtils db = FromDb.db(a);
		// An unsynced Event and an unsynced Position go through getAllSyncs into the uploader.
		db.saveOrUpdate(event("Event", 0, "", "Unsynced walk", 7));
		Position p = new Position(0, "39.1", "115.5", "39.2", "115.6");
		p.setTitle("Unsynced spot");
		p.setDesc("Baoding");
		p.setTime("2026-11-20 12:00");
		db.saveOrUpdate(p);
		final Bundle[] got = new Bundle[1];
		new Uploader(a).startUpload(new FromDb(a).getAllSyncs(), handler(got));
		Host.await(() -> got[0] != null);
		// On success the handler gets code 0, jtype JSON_TYPE_UPLOAD_IMAGES and the records back
		// in the same order, each with a positive origin id from the server.
		assertEquals(0, got[0].getInt("code"));
		assertEquals(Paths.JSON_TYPE_UPLOAD_IMAGES, got[0].getString("jtype"));
		@SuppressWarnings("unchecked")
		List<Event> back = (List<Event>) got[0].getSerializable("data");
		assertEquals(2, back.size());
		assertEquals("Unsynced walk", back.get(0).getDesc());
		assertEquals("Position", back.get(1).getCtype());
		assertEquals("2026-11-20 12:00", back.get(1).getTime());
		assertTrue(back.get(0).getOriginId() > 0 && back.get(1).getOriginId() > 0);
	}

	@Test
	public void jsonHandlerFillsBundlePerJtype() throws Exception {
		Bundle[] got = new Bundle[1];
		// Keys differ by ctype: a Position takes its time from there_time and an Event from
		// start_time, while end_time, category and images fill endTime, type and imgUrls, and id
		// becomes originId.
		String data = "[{\"id\":3,\"ctype\":\"Position\",\"title\":\"P\",\"description\":\"d\",\"there_time\":\"t1\"},"
				+ "{\"id\":4,\"ctype\":\"Event\",\"title\":\"E\",\"description\":\"d\",\"start_time\":\"s\","
				+ "\"end_time\":\"e\",\"category\":\"c\",\"images\":\"/sync/x.jpg\"}]";
		new JSONHandler(app, "{\"status\":{\"code\":0,\"msg\":\"ok\"},\"data\":" + data + "}", handler(got),
				Paths.JSON_TYPE_SYNC_DATA).parseJSON();
		// The message is posted to the main looper, so the looper is idled before got[0] is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Paths.JSON_TYPE_SYNC_DATA, got[0].getString("jtype"));
		assertFalse(got[0].containsKey("user_id"));
		@SuppressWarnings("unchecked")
		List<Event> es = (List<Event>) got[0].getSerializable("data");
		assertEquals(3, es.get(0).getOriginId());
		assertEquals("t1", es.get(0).getTime());
		// Fields a record lacks come out as empty strings.
		assertEquals("", es.get(0).getType());
		assertEquals("", es.get(0).getEndTime());
		assertEquals("s", es.get(1).getTime());
		assertEquals("e", es.get(1).getEndTime());
		assertEquals("c", es.get(1).getType());
		assertEquals("/sync/x.jpg", es.get(1).getImgUrls());
	}

	@Test
	public void getHttpDatasDispatchesOnlyGoodRepliesToDataNumbers() throws Exception {
		final DataNumbersActivity a = Robolectric.buildActivity(DataNumbersActivity.class).setup().get();
		final TextView events = (TextView) a.findViewById(R.id.eventsNum);
		Host.await(() -> events.getText().toString().contains("/"));
		String shown = events.getText().toString();
		ShadowToast.reset();
		// The constructor already sends the request; an unknown path ends in the 连接失败 toast.
		GetHttpDatas g = new GetHttpDatas(a, Paths.website + "/no_such_path");
		Host.await(() -> ShadowToast.shownToastCount() > 0);
		assertEquals("连接失败", ShadowToast.getTextOfLatestToast());
		String nums = "[{\"events\":\"99\",\"firsts\":\"98\",\"positions\":\"1\",\"system_logs\":\"97\"}]";
		// bundleMsg is then fed replies by hand: a msg other than ok is shown as a toast, and the
		// numbers stay as they were.
		g.bundleMsg("{\"msg\":\"Failed\",\"data\":" + nums + "}");
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ShadowToast.getTextOfLatestToast().contains("Failed"));
		assertEquals(shown, events.getText().toString());
		g.bundleMsg("{\"msg\":\"ok\",\"data\":" + nums + "}");
		shadowOf(Looper.getMainLooper()).idle();
		// With ok the remote halves update; the local halves are 0 because this test saved
		// nothing.
		assertEquals("0/99", events.getText().toString());
		assertEquals("0/98", ((TextView) a.findViewById(R.id.firstsNum)).getText().toString());
		assertEquals("0/97", ((TextView) a.findViewById(R.id.systemLogsNum)).getText().toString());
		// A reply that is not JSON gives the server_exception toast.
		g.bundleMsg("<html>Bad gateway</html>");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(app.getString(R.string.server_exception), ShadowToast.getTextOfLatestToast());
		EventActivity ea = Robolectric.buildActivity(EventActivity.class,
				new Intent().putExtra("event", Event.defualtEvent(app))).setup().get();
		// Sent to an EventActivity, an ok reply with empty data gives the no_result toast.
		new GetHttpDatas(ea, Paths.website + "/no_such_path").bundleMsg("{\"msg\":\"ok\",\"data\":[]}");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(app.getString(R.string.no_result), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void toDbStopsAfterMoreThanTenKnownRowsAndMapsFirstTypes() throws Exception {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		ToDb t = new ToDb(a, "Event", "Download");
		t.db = FromDb.db(a);
		JSONArray page = new JSONArray();
		// Thirteen rows with ids 1 to 13, of which ids 1 to 10 are saved locally first; the day is
		// i % 9 + 1, so i = 9 gives day 1 and i = 13 gives day 5, keeping it a single digit.
		for (int i = 1; i <= 13; i++) {
			page.put(new JSONObject().put("id", i).put("endtime", "e").put("event_category", "c")
					.put("time", "2026-11-0" + (i % 9 + 1)).put("description", "d" + i));
			if (i <= 10)
				t.db.saveOrUpdate(event("Event", i, "", "old", 0));
		}
		// The call returns 10, the number of rows already known, and still stores all 13 because
		// the known count never passes ten.
		assertEquals(10, t.toDb(page, "Event"));
		assertEquals(13, t.db.count(Selector.from(Event.class).where("ctype", "=", "Event")));
		t.db.saveOrUpdate(event("Event", 20, "", "old", 0));
		// The page now reads 20, 2 to 13, then 14, and all but 14 are known: 20 and 2 to 10 make
		// ten known rows and 11 makes eleven, so ToDb returns 11 and stops before 12, 13 and 14,
		// leaving 14 unsaved.
		page.put(0, new JSONObject(page.getJSONObject(0).toString()).put("id", 20));
		page.put(new JSONObject(page.getJSONObject(1).toString()).put("id", 14));
		assertEquals(11, t.toDb(page, "Event"));
		assertNull(t.db.findFirst(Selector.from(Event.class).where("origin_id", "=", 14)));
		JSONArray firsts = new JSONArray();
		for (int i = 1; i <= 3; i++)
			firsts.put(new JSONObject().put("id", 50 + i).put("type_id", "" + i).put("img_urls", "")
					.put("title", "T").put("time", "2026-11-01").put("description", "d"));
		// Three new First rows give 0 known rows; type_id i, sent as a string, maps to
		// firstTypeNames()[i - 1].
		assertEquals(0, t.toDb(firsts, "First"));
		for (int i = 1; i <= 3; i++)
			assertEquals(new Paths(a).firstTypeNames()[i - 1],
					t.db.<Event>findFirst(Selector.from(Event.class).where("origin_id", "=", 50 + i)).getType());
	}
}

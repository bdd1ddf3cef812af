/*
 * Robolectric tests for First events, whose titles read as a numbered series. They run across
 * FirstActivity (the editor), SingleFirstActivity (one series) and MainActivity's list. Helpers
 * open the editor, fill its fields and answer its image crop with a real PNG, while the static
 * Bimp.bmp list holds the picked bitmaps between screens. The tests cover type choice, field and
 * image checks and their order, numbered titles, edit and delete rules, and how a save or delete
 * shows up in the other open screens.
 */
package com.solnotro.daily;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.solnotro.daily.models.Event;
import com.solnotro.daily.views.Bimp;
import com.solnotro.daily.views.MyGridView;
import com.utils.FromDb;
import com.utils.Paths;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class FirstsTest {
	private Context ctx;
	private String[] types;
	private String head;

	@Before
	public void setUp() {
		ctx = RuntimeEnvironment.getApplication();
		types = new Paths(ctx).firstTypeNames();
		head = ctx.getString(R.string.first_head_first);
		// Bimp.bmp is static and outlives each activity, so it is emptied before every test.
		Bimp.bmp.clear();
		BaseActivity.currentUserId = 0;
		BaseActivity.currentUserToken = "";
	}

	static FirstActivity open(Intent i) {
		// The class is set on the intent, so both intents started by other screens and bare ones
		// open FirstActivity.
		return Robolectric.buildActivity(FirstActivity.class, i.setClass(RuntimeEnvironment.getApplication(), FirstActivity.class)).setup().get();
	}

	static Intent intent(Event e, String action) {
		return new Intent().putExtra("event", e).putExtra("action", action);
	}

	/** Taps the add cell and answers the gallery crop with a 37x23 PNG; gives its path. */
	static String crop(Activity a) throws Exception {
		// Keeps successive calls at least 2 ms apart.
		Thread.sleep(2);
		((MyGridView) a.findViewById(R.id.noScrollgridview)).performItemClick(null, Bimp.bmp.size(), 0);
		ShadowActivity.IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(127, r.requestCode);
		Uri out = r.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The PNG is written to the output path the activity chose, and the result carries no
		// data, so the activity must read the image from that path.
		ImageIO.write(new BufferedImage(37, 23, BufferedImage.TYPE_INT_RGB), "png", new File(out.getPath()));
		shadowOf(a).receiveResult(r.intent, Activity.RESULT_OK, null);
		return out.getPath();
	}

	static void fill(Activity a, String abs, String desc) {
		((EditText) a.findViewById(R.id.abstractEdit)).setText(abs);
		((EditText) a.findViewById(R.id.eventDesc)).setText(desc);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private Event saved(String type, String title, String time) throws Exception {
		// No file exists at this image path; the tests that use it show that a non-empty path
		// alone is enough to pass the save.
		Event e = Event.defualtFirst(ctx);
		e.setType(type);
		e.setTitle(title);
		e.setTime(time);
		e.setDesc("d");
		e.setImgUrls("/nowhere/a.png");
		FromDb.db(ctx).saveOrUpdate(e);
		return e;
	}

	private void assertAlert(Activity a, int res) {
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(ctx.getString(res), i.getStringExtra("alert"));
	}

	@Test
	public void addFirstWithTypeAbstractDescAndCroppedImage() throws Exception {
		FirstActivity a = open(intent(Event.defualtFirst(ctx), "new"));
		a.findViewById(R.id.type).performClick();
		AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// Choosing index 2 and then confirming must show the third type name.
		d.getListView().performItemClick(null, 2, 2);
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(types[2], text(a, R.id.type));
		fill(a, "swim", "in the sea");
		String first = crop(a);
		crop(a);
		String third = crop(a);
		((MyGridView) a.findViewById(R.id.noScrollgridview)).performItemClick(null, 1, 0);
		assertEquals(2, Bimp.bmp.size());
		assertEquals(37, Bimp.bmp.get(0).getWidth());
		shadowOf(a).clickMenuItem(R.id.save);
		assertTrue(a.isFinishing());
		List<Event> all = FromDb.db(ctx).findAll(Event.class);
		assertEquals(1, all.size());
		Event e = all.get(0);
		// The title joins the header, the ordinal 1st, the type's word and the abstract.
		assertEquals(head + "1st" + ctx.getString(R.string.first_thing_word) + "swim", e.getTitle());
		assertEquals(types[2], e.getType());
		assertEquals("in the sea", e.getDesc());
		// Saved image paths are joined with commas in the order they were picked.
		assertEquals(first + "," + third, e.getImgUrls());
		assertTrue(new File(third).isFile());
		// Saving also broadcasts monit.first.update, carrying the action it performed.
		Intent b = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
		assertEquals("monit.first.update", b.getAction());
		assertEquals("new", b.getStringExtra("action"));
	}

	@Test
	public void missingFieldsAlertBeforeMissingImage() throws Exception {
		FirstActivity a = open(intent(Event.defualtFirst(ctx), "new"));
		shadowOf(a).clickMenuItem(R.id.save);
		// Each missing field is reported as not_finished, and need_image appears only once both
		// fields are filled, so the field checks run before the image check.
		assertAlert(a, R.string.not_finished);
		fill(a, "swim", "");
		shadowOf(a).clickMenuItem(R.id.save);
		assertAlert(a, R.string.not_finished);
		fill(a, "", "in the sea");
		shadowOf(a).clickMenuItem(R.id.save);
		assertAlert(a, R.string.not_finished);
		fill(a, "swim", "in the sea");
		shadowOf(a).clickMenuItem(R.id.save);
		assertAlert(a, R.string.need_image);
		assertFalse(a.isFinishing());
		assertEquals(0, FromDb.db(ctx).count(Event.class));
	}

	@Test
	public void numberedTitlesAndTheirTails() throws Exception {
		String[] words = new Paths(ctx).jiecis();
		// Ordinals past the third use the digit plus first_jieci instead of an English suffix.
		String[] nth = { "1st", "2nd", "3rd", "4" + ctx.getString(R.string.first_jieci) };
		Event rome = Event.defualtFirst(ctx);
		rome.setTitle(head + "1st" + words[0] + "Rome");
		for (int n = 0; n < 4; n++) {
			// A num extra of n gives the (n+1)th ordinal. From the second on, the abstract field
			// is hidden, since the tail comes from the series title, here Rome.
			FirstActivity a = open(intent(n == 0 ? Event.defualtFirst(ctx) : rome, "new").putExtra("num", n));
			assertEquals(head + nth[n] + words[0], text(a, R.id.words));
			assertEquals(n > 0 ? View.GONE : View.VISIBLE, a.findViewById(R.id.abstractEdit).getVisibility());
		}
		for (int t = 0; t < 3; t++) {
			Event e = Event.defualtFirst(ctx);
			e.setType(types[t]);
			e.setImgUrls("/nowhere/a.png");
			FirstActivity a = open(intent(e, "new"));
			fill(a, "Oslo", "d");
			shadowOf(a).clickMenuItem(R.id.save);
			Event s = FromDb.db(ctx).findById(Event.class, e.getId());
			// The word after the ordinal is chosen by type index, and getFirstTailTitle returns
			// what follows it.
			assertEquals(head + "1st" + words[t] + "Oslo", s.getTitle());
			assertEquals("Oslo", s.getFirstTailTitle(ctx));
		}
	}

	@Test
	public void editKeepsTitleAndDeleteOnlyForTheNewest() throws Exception {
		String title = head + "1st" + new Paths(ctx).jiecis()[1] + "tea";
		// Two members of one series, 1st and 2nd, with different dates.
		Event old = saved(types[1], title, "2020-01-01");
		Event newer = saved(types[1], title.replace("1st", "2nd"), "2020-02-01");
		for (Event e : new Event[] { old, newer }) {
			SingleFirstActivity s = Robolectric.buildActivity(SingleFirstActivity.class,
					new Intent(ctx, SingleFirstActivity.class).putExtra("event", e)).setup().get();
			// Each series screen lists both members.
			assertEquals(2, ((LinearLayout) s.findViewById(R.id.others)).getChildCount());
			shadowOf(s).clickMenuItem(R.id.edit);
			FirstActivity a = open(shadowOf(s).getNextStartedActivity());
			// The type choice is hidden when editing.
			assertEquals(View.GONE, a.findViewById(R.id.typeTable).getVisibility());
			RoboMenu m = new RoboMenu(a);
			a.onCreateOptionsMenu(m);
			// Only the newest member of a series offers delete.
			assertEquals(e == newer, m.findItem(R.id.delete) != null);
			fill(a, "", "");
			shadowOf(a).clickMenuItem(R.id.save);
			assertAlert(a, R.string.not_finished);
			// An empty abstract is accepted on edit: the title keeps its old text and only the
			// description changes.
			fill(a, "", "changed");
			shadowOf(a).clickMenuItem(R.id.save);
			Event db = FromDb.db(ctx).findById(Event.class, e.getId());
			assertEquals(e.getTitle(), db.getTitle());
			assertEquals("changed", db.getDesc());
		}
	}

	@Test
	public void seriesShowsAddsSecondEditsDeletesAndStartListFollows() throws Exception {
		Event rome = saved(types[0], head + "1st" + new Paths(ctx).jiecis()[0] + "Rome", "2020-01-01");
		// A real 37x23 image lets the wait below test the width of the loaded bitmap.
		ImageIO.write(new BufferedImage(37, 23, BufferedImage.TYPE_INT_RGB), "png", new File(ctx.getFilesDir(), "r.png"));
		rome.setImgUrls(new File(ctx.getFilesDir(), "r.png").getPath());
		FromDb.db(ctx).saveOrUpdate(rome);
		ActivityController<MainActivity> mc = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = mc.get();
		ListView list = (ListView) main.findViewById(R.id.first_contents);
		assertEquals(1, list.getAdapter().getCount());
		list.performItemClick(null, 0, 0);
		ActivityController<SingleFirstActivity> sc = Robolectric.buildActivity(SingleFirstActivity.class,
				shadowOf(main).getNextStartedActivity()).setup();
		final SingleFirstActivity s = sc.get();
		assertEquals(rome.getTitle(), text(s, R.id.title));
		// The header image does not appear synchronously, so the looper is run until a bitmap 37
		// wide shows up.
		Host.await(() -> {
			ImageView h = (ImageView) s.findViewById(R.id.background_img);
			return h.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) h.getDrawable()).getBitmap().getWidth() == 37;
		});
		// Leaving both screens and coming back must not register their receivers twice.
		mc.pause().stop().restart().start().resume();
		sc.pause().stop().restart().start().resume();
		list = (ListView) main.findViewById(R.id.first_contents);
		shadowOf(s).clickMenuItem(R.id.pluse);
		Intent add = shadowOf(s).getNextStartedActivity();
		// Adding from the series screen passes num 1, which selects the second ordinal.
		assertEquals(1, add.getIntExtra("num", 0));
		FirstActivity a = open(add);
		((EditText) a.findViewById(R.id.eventDesc)).setText("again");
		// The abstract is left empty; the new title checked below takes its tail, Rome, from the
		// series.
		crop(a);
		shadowOf(a).clickMenuItem(R.id.save);
		shadowOf(Looper.getMainLooper()).idle();
		String second = head + "2nd" + new Paths(ctx).jiecis()[0] + "Rome";
		// Both open screens update without reopening: the series title moves to 2nd, and the main
		// list gains the new First on top.
		assertEquals(second, text(s, R.id.title));
		assertEquals(2, ((LinearLayout) s.findViewById(R.id.others)).getChildCount());
		assertEquals(2, list.getAdapter().getCount());
		assertEquals(second, ((Event) list.getAdapter().getItem(0)).getTitle());
		SingleFirstActivity s2 = Robolectric.buildActivity(SingleFirstActivity.class,
				new Intent(ctx, SingleFirstActivity.class).putExtra("event", rome)).setup().get();
		// A second series screen opened from the older member still shows both members.
		assertEquals(2, ((LinearLayout) s2.findViewById(R.id.others)).getChildCount());
		shadowOf(s).clickMenuItem(R.id.edit);
		a = open(shadowOf(s).getNextStartedActivity());
		fill(a, "", "edited");
		shadowOf(a).clickMenuItem(R.id.save);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("edited", text(s, R.id.desc));
		shadowOf(s).clickMenuItem(R.id.edit);
		a = open(shadowOf(s).getNextStartedActivity());
		// The newest member can be deleted. Afterwards the series is back to one entry with the
		// first title, in the screen, in the list and in the database.
		shadowOf(a).clickMenuItem(R.id.delete);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, ((LinearLayout) s.findViewById(R.id.others)).getChildCount());
		assertEquals(rome.getTitle(), text(s, R.id.title));
		assertEquals(1, list.getAdapter().getCount());
		assertEquals(1, new FromDb(ctx).getDatasFromConditions("events", "type = '" + types[0] + "'").size());
		sc.pause().stop().destroy();
		mc.pause().stop().destroy();
	}
}

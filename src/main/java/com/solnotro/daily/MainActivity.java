package com.solnotro.daily;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;

import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.utils.FromDb;
import com.utils.MyDate;
import com.utils.Paths;
import com.solnotro.daily.fragments.TitleFragment;
import com.solnotro.daily.map.MyMap;
import com.solnotro.daily.models.Event;
import com.solnotro.daily.views.Bimp;

import java.util.ArrayList;
import java.util.List;

/**
 * The launcher: one TitleFragment page per first type, and an entry to every other screen.
 */
public class MainActivity extends BaseFragmentActivity {
	private static final Class<?>[] SCREENS = { EventsActivity.class, SystemLogsActivity.class,
			BankCardsActivity.class, ImportantsActivity.class, WorkinfosActivity.class, MyMap.class,
			Search.class, Settings.class, FeedBack.class, DayDescActivity.class };
	private static final int[] LABELS = { R.string.home_events, R.string.home_system_logs,
			R.string.home_bank_cards, R.string.home_importants, R.string.home_work_infos,
			R.string.home_positions, R.string.search, R.string.settings, R.string.feed_back,
			R.string.action_today };
	private Paths paths;
	private ViewPager pager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		paths = new Paths(this);
		pager = (ViewPager) findViewById(R.id.viewPager);
		String[] labels = new String[LABELS.length];
		for (int i = 0; i < LABELS.length; i++) {
			labels[i] = getString(LABELS[i]);
		}
		GridView entries = (GridView) findViewById(R.id.list);
		entries.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, labels));
		entries.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// "day" is read by DayDescActivity only.
				startActivity(new Intent(MainActivity.this, SCREENS[position]).putExtra("day",
						new MyDate().getDate()));
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		Bimp.bmp.clear();
		// Pages are rebuilt from the database, so a First added from an empty page shows.
		pager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				Bundle args = new Bundle();
				args.putInt("position", position);
				args.putSerializable("datas", firsts(paths.firstTypeNames()[position]));
				Fragment f = new TitleFragment();
				f.setArguments(args);
				return f;
			}

			@Override
			public int getCount() {
				return paths.firstTypeNames().length;
			}

			@Override
			public CharSequence getPageTitle(int position) {
				return paths.firstTypeNames()[position];
			}

			@Override
			public int getItemPosition(Object object) {
				return PagerAdapter.POSITION_NONE;
			}
		});
	}

	/** The newest Firsts of one type, as TitleFragment.loadDataFrom loads them on an empty page. */
	private ArrayList<Event> firsts(String type) {
		ArrayList<Event> es = new ArrayList<Event>();
		try {
			List<Event> found = FromDb.db(this).findAll(Selector.from(Event.class)
					.where("ctype", "=", "First").and("type", "=", type)
					.and("is_deleted", "=", false).and("time", "<", new MyDate().now())
					.orderBy("time", true).limit(30));
			if (found != null)
				es.addAll(found);
		} catch (DbException e) {
			e.printStackTrace();
		}
		return es;
	}

	/** The empty page's image carries its type index as its id. */
	public void addObj(View v) {
		Event e = Event.defualtFirst(this);
		e.setType(paths.firstTypeNames()[v.getId()]);
		newFirst(e);
	}

	private void newFirst(Event e) {
		startActivity(new Intent(this, FirstActivity.class).putExtra("event", e).putExtra("action",
				Paths.ACTION_NEW));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.firsts, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.pluse) {
			newFirst(Event.defualtFirst(this));
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}

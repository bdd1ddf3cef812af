/*
 * Edits one event passed in the launching intent: date, type, title word, description and a grid
 * of cropped images. It saves the event to the local database and broadcasts the change. A
 * positive "num" extra marks a numbered child entry, which hides the abstract and type rows and
 * builds an ordinal title. Images live in the static list Bimp.bmp, which is kept index-aligned
 * with the event's image urls as grid taps add or remove them. After a successful save,
 * onOptionsItemSelected may start an upload; its handler writes the returned image urls and sync
 * flag back to the database.
 */
package com.solnotro.daily;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.utils.FromDb;
import com.utils.MyDate;
import com.utils.ToastUtil;
import com.utils.Uploader;
import com.solnotro.daily.adapters.GrideViewAdapter;
import com.solnotro.daily.cropimage.BasePhotoCropActivity;
import com.solnotro.daily.cropimage.CropHelper;
import com.solnotro.daily.cropimage.CropParams;
import com.solnotro.daily.models.Event;
import com.solnotro.daily.views.Bimp;
import com.solnotro.daily.views.MyGridView;

import java.io.File;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class FirstActivity extends BasePhotoCropActivity {
	
	/**
	 * Filled only by parseTypes; if an entry fails to parse it stays null.
	 */
	private String[] mItems = {};

	@ViewInject(R.id.abstractEdit)
	private EditText abstractEdit;

	@ViewInject(R.id.eventDesc)
	private EditText descEdit;

	private Event e;
	private String actionName;
	private DbUtils db;
	private String time;

	private TextView startTime, typeTv, wordTv;

	private MyGridView noScrollgridview;
	GrideViewAdapter adapter;

	boolean isEdit = false;
	boolean canDelete = false;
	boolean isFromParent = false;
	/**
	 * Count from the "num" extra. It picks the ordinal suffix in getNumedTitle, and any value
	 * above 0 marks a child entry.
	 */
	int firstSize;
	private final static int WORDBACK = 1;

	CropParams mCropParams = new CropParams();
	/**
	 * Built-in suffixes, replaced in onCreate by the comma-split first_nums resource.
	 */
	String Nums[] = { "st", "nd", "rd" };

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int code = msg.getData().getInt("code");
			String message = msg.getData().getString("msg");
			List<Event> backedEvents = (List<Event>) msg.getData().getSerializable("data");
			if (code == 0) {
				if (backedEvents.size() == 1) {
					e.setImgUrls(backedEvents.get(0).getImgUrls());
					e.setSync(true);
				} else {
					e.setSync(false);
				}
				try {
					db.saveOrUpdate(e);
				} catch (DbException e) {
					e.printStackTrace();
				}
			} else {
				ToastUtil.show(FirstActivity.this, message);
			}
		}
	};

	private int selectedIndex = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.first_detail);
		ViewUtils.inject(this);
		db = FromDb.db(this);
		Nums = getString(R.string.first_nums).split(",");
		typeTv = (TextView) findViewById(R.id.type);
		wordTv = (TextView) findViewById(R.id.words);
		startTime = (TextView) findViewById(R.id.startTime);
		startTime.requestFocus();
		Intent intent = getIntent();
		e = (Event) intent.getSerializableExtra("event");
		// time keeps the date the screen opened with; selectDate parses it as three "-"-separated
		// numbers, even after a new date is picked.
		time = e.getTime();
		this.actionName = intent.getStringExtra("action");
		this.canDelete = intent.getBooleanExtra("canDelete", false);
		this.firstSize = intent.getIntExtra("num", 0);
		this.isFromParent = firstSize > 0;
		if (this.actionName.equals("new")) {
			this.menuId = R.menu.save;
			this.menuTitleStr = e.getTitle();
			if (this.isFromParent) {
				this.abstractEdit.setVisibility(View.GONE);
				RelativeLayout abs = (RelativeLayout) findViewById(R.id.absTable);
				abs.setVisibility(View.GONE);
				hideTypeRow();
				// Child-entry title: the numbered prefix from the type's word, followed by the
				// event's tail title, which also goes into the hidden abstract field so saveObj
				// appends it.
				this.menuTitleStr = getNumedTitle("new", paths.firstTypeWords().get(e.getType())) + e.getFirstTailTitle(this);
				this.abstractEdit.setText(e.getFirstTailTitle(this));
			}
		} else {
			this.isEdit = true;
			hideTypeRow();
			this.abstractEdit.setVisibility(View.GONE);
			this.menuTitleStr = e.getTitle();
			// The delete action is offered only when the caller passed canDelete.
			this.menuId = canDelete ? R.menu.delete_save : R.menu.save;
		}
		typeTv.setText(e.getType());
		startTime.setText(time);
		wordTv.setText(getNumedTitle(this.actionName, paths.firstTypeWords().get(e.getType())));
		this.descEdit.setText(e.getDesc());
		initGridView();
	}

	public void hideTypeRow() {
		RelativeLayout abs = (RelativeLayout) findViewById(R.id.typeTable);
		abs.setVisibility(View.GONE);
	}

	public void initGridView() {
		// A head image containing "default_bg" means the event has no own images. Otherwise each
		// url cached on disk is decoded into Bimp.bmp, while an uncached url is handed to display
		// with no view and does not enter Bimp.bmp here.
		if (!e.headImg().contains("default_bg")) {
			for (String imageString : e.getImagesList()) {
				File file = new BitmapUtils(FirstActivity.this).getBitmapFileFromDiskCache(imageString);
				if (null == file) {
					new BitmapUtils(FirstActivity.this).display(null, imageString);
				} else {
					Bimp.bmp.add(BitmapFactory.decodeFile(file.getAbsolutePath()));
				}
			}
		}
		noScrollgridview = (MyGridView) findViewById(R.id.noScrollgridview);
		noScrollgridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
		adapter = new GrideViewAdapter(this);
		noScrollgridview.setAdapter(adapter);
		noScrollgridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A tap on the cell one past the last bitmap opens the gallery crop.
				// Any other cell removes that bitmap.
				if (position == Bimp.bmp.size()) {
					mCropParams.setUri();
					startActivityForResult(CropHelper.buildCropFromGalleryIntent(mCropParams), CropHelper.REQUEST_CROP);
				} else {
					// The bitmap and the url at the same index are removed together so the two
					// lists stay aligned.
					Bimp.bmp.remove(position);
					e.removeImageUrlAtIndex(position);
					adapter.notifyDataSetChanged();
				}
			}
		});
	}

	/**
	 * In edit mode the stored title is kept. Otherwise the position is firstSize + 1 with a suffix
	 * from Nums: for example firstSize 1 gives first_head_first + "2" + Nums[1] + word. Once
	 * firstSize reaches Nums.length, the first_jieci string is used instead.
	 */
	public String getNumedTitle(String action, String word) {
		String title;
		if (this.isEdit) {
			title = e.getTitle();
		} else {
			String s = (this.firstSize < Nums.length) ? Nums[this.firstSize] : getString(R.string.first_jieci);
			title = getString(R.string.first_head_first) + (this.firstSize + 1) + s + word;
		}
		return title;
	}

	/**
	 * An empty array only shows a toast and leaves any earlier mItems in place.
	 */
	public void parseTypes(JSONArray data) {
		if (data.length() > 0) {
			mItems = new String[data.length()];
			for (int i = 0; i < data.length(); i++) {
				try {
					mItems[i] = data.getString(i);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} else {
			ToastUtil.show(this, getString(R.string.no_result));
		}
	}

	public void saveEventToDb(final String action) {
		try {
			// If the save throws, nothing is broadcast and the screen stays open, which
			// onOptionsItemSelected relies on through isFinishing.
			db.saveOrUpdate(this.e);
			Intent intent = new Intent();
			intent.setAction("monit.first.update");
			intent.putExtra("event", this.e);
			intent.putExtra("action", action);
			sendBroadcast(intent);
			finish();
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	public void uploadImage() {
		new Uploader(this).startUpload(this.e, handler);
	}

	@Override
	public void saveObj() {
		this.e.setTime(startTime.getText().toString());
		this.e.setType(typeTv.getText().toString());
		String preTitle = wordTv.getText().toString();
		String abs = abstractEdit.getText().toString();
		// A blank is put between prefix and abstract only when the current title contains the
		// first_head string.
		String gap = e.getTitle().indexOf(getString(R.string.first_head)) > -1 ? getString(R.string.blank) : "";
		e.setTitle(preTitle + gap + abs);
		e.setSync(false);
		e.setDesc(descEdit.getText().toString());
		if (isLogin()) {
			e.setUserId(currentUserId);
		}
		// Order of checks: description always required, abstract required only for a new event,
		// then at least one image url. Any failure returns without saving, but the fields set
		// above remain on e.
		if ((e.getDesc().isEmpty()) || (abs.isEmpty() && !isEdit)) {
			ToastUtil.startAlert(this, getString(R.string.not_finished));
		} else if (e.getImgUrls() == null || e.getImgUrls().isEmpty()) {
			ToastUtil.startAlert(this, getString(R.string.need_image));
		} else {
			saveEventToDb(this.isEdit ? "edit" : "new");
		}
	}

	@Override
	public void deleteObj() {
		// Deletion is a soft delete: the row is saved with the deleted flag and marked unsynced,
		// then broadcast as "delete".
		this.e.setDeleted(true);
		this.e.setSync(false);
		saveEventToDb("delete");
	}

	public void selectDate(View view) {
		int year = Integer.parseInt(this.time.split("-")[0]);
		// DatePickerDialog months count from 0, so a stored month of 05 is passed as 4.
		int month = Integer.parseInt(this.time.split("-")[1]) - 1;
		int day = Integer.parseInt(this.time.split("-")[2]);
		DatePickerDialog dpd = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
			public void onDateSet(DatePicker view, int myyear, int monthOfYear, int dayOfMonth) {
				MyDate d = new MyDate();
				// The listener's 0-based month gets 1 added back, and month and day each go
				// through MyDate.format before display.
				String date = myyear + "-" + d.format(monthOfYear + 1) + "-" + d.format(dayOfMonth);
				startTime.setText(date);
			}
		}, year, month, day);
		dpd.show();
	}

	// 选择类型
	public void selectType(View view) {
		// selectedIndex survives between openings, so the dialog opens on the last choice. OK
		// writes the type name and a title built from jiecis at the same index; Cancel changes
		// nothing.
		Dialog alertDialog = new AlertDialog.Builder(this).setTitle(getString(R.string.selectAddTypes))
				.setSingleChoiceItems(paths.firstTypeNames(), selectedIndex, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						selectedIndex = which;
					}
				}).setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						typeTv.setText(paths.firstTypeNames()[selectedIndex]);
						wordTv.setText(getNumedTitle(actionName, paths.jiecis()[selectedIndex]));
					}
				}).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				}).create();
		alertDialog.show();
	}

	// 选择动词
	public void selectWord(View view) {
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case WORDBACK:
			switch (resultCode) {
			case RESULT_OK:
				// On RESULT_OK for WORDBACK, the returned "type" extra replaces the title word.
				wordTv.setText(data.getStringExtra("type"));
				break;
			}

			break;

		default:
			break;
		}
	}

	@SuppressLint("SimpleDateFormat")
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.save:
			saveObj();
			// The upload runs only once the save went through (it finishes the screen), for a
			// logged-in user, an event that needs upload, and an originId above 0.
			if (isFinishing() && isLogin() && e.needUpload() && e.getOriginId() > 0) {
				uploadImage();
			}
			return true;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public CropParams getCropParams() {
		// The base crop activity reads these params; initGridView calls setUri on them before each
		// gallery crop.
		return mCropParams;
	}

	@Override
	public void onPhotoCropped(Uri uri) {
		// The stored crop uri is used, not the argument.
		Bitmap bmp = CropHelper.decodeUriAsBitmap(this, mCropParams.uri);
		// The bitmap and its file path are appended together, keeping the indexes that the grid's
		// remove branch depends on.
		Bimp.bmp.add(bmp);
		e.addImageUrl(mCropParams.uri.getPath());
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onCropCancel() {
	}

	@Override
	public void onCropFailed(String message) {
	}
}

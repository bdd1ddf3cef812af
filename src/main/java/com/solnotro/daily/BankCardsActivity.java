/*
 * Lists the stored "Card" records in a swipe-to-delete list: initViews loads them into datas, and
 * initDatas binds them to a LeftSlideAdapter and registers this activity for delete, tap and item
 * callbacks. A swipe records its row in deletePosition and opens an ActionSheet. Button 0 of that
 * sheet soft-deletes the row and removes it from the list, and tapping a row opens Alert with its
 * description.
 */
package com.solnotro.daily;

import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;

import com.lidroid.xutils.exception.DbException;
import com.utils.FromDb;
import com.utils.ToastUtil;
import com.zbq.widget.ActionSheet;
import com.zbq.widget.DelSlideListView;
import com.zbq.widget.ListViewonSingleTapUpListenner;
import com.zbq.widget.OnDeleteListioner;
import com.solnotro.daily.adapters.LeftSlideAdapter;
import com.solnotro.daily.models.Event;

/**  
 * 所有银行卡 <br/>
 */
public class BankCardsActivity extends BaseFreshActivity implements AdapterView.OnItemClickListener,
	OnDeleteListioner,ListViewonSingleTapUpListenner,ActionSheet.OnActionSheetSelected,DialogInterface.OnCancelListener{
	public DelSlideListView mDelSlideListView;
	public LeftSlideAdapter mMyAdapter;
	public int deletePosition;

	@Override
	public void initLayout() {
		setContentView(R.layout.left_slide_layout);
		mDelSlideListView = (DelSlideListView) findViewById(R.id.contents);
		mDelSlideListView.setOnScrollListener(this);
	}

	@Override
	public void initViews() {
		// Up to 1000 "Card" rows.
		ctype = "Card";
		menuTitle = R.string.bank_cards;
		datas = new FromDb(this).getDatas("Card", 1000);
	}
	@Override
	public void sendToAdatater(){
		mMyAdapter.notifyDataSetChanged();
	}

	/**
	 * Needs mDelSlideListView from initLayout and datas from initViews, so both must have run
	 * before this.
	 */
	@Override
	public void initDatas() {
		mMyAdapter = new LeftSlideAdapter(this, datas);
		mDelSlideListView.setAdapter(mMyAdapter);
		mDelSlideListView.setDeleteListioner(this);
		mDelSlideListView.setSingleTapUpListenner(this);
		mMyAdapter.setOnDeleteListioner(this);
		mDelSlideListView.setOnItemClickListener(this);
		mDelSlideListView.setOnScrollListener(this);
	}
	@Override
	public boolean isCandelete(int position) {
		return true;
	}

	@Override
	public void onDelete(int position) {
		// Keeps the swiped row and asks with the action sheet; its Delete removes the row.
		deletePosition = position;
		ActionSheet.showSheet(this, this, this);
	}

	@Override
	public void onClick(int whichButton) {
		if (whichButton != 0) {
			return;
		}
		// The row stays in the table, flagged deleted and unsynced; it leaves datas only after
		// saveOrUpdate succeeds, so on a DbException the list is unchanged and the error message
		// is shown as a toast.
		Event e = datas.get(deletePosition);
		e.setDeleted(true);
		e.setSync(false);
		try {
			db.saveOrUpdate(e);
			datas.remove(deletePosition);
			sendToAdatater();
		} catch (DbException err) {
			err.printStackTrace();
			ToastUtil.show(this, err.getMessage());
		}
	}

	@Override
	public void onSingleTapUp() {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The list position indexes datas directly.
		ToastUtil.startAlert(this, datas.get(position).getDesc());
	}

	@Override
	public void onCancel(DialogInterface arg0) {
	}
	@Override
	public void onBack() {
	}

	
	
}

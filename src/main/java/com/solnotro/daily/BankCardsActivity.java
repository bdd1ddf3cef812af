package com.solnotro.daily;

import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;

import com.utils.FromDb;
import com.utils.ToastUtil;
import com.zbq.widget.ActionSheet;
import com.zbq.widget.DelSlideListView;
import com.zbq.widget.ListViewonSingleTapUpListenner;
import com.zbq.widget.OnDeleteListioner;
import com.solnotro.daily.adapters.LeftSlideAdapter;

/**  
 * 所有银行卡 <br/>
 */
public class BankCardsActivity extends BaseFreshActivity implements AdapterView.OnItemClickListener,
	OnDeleteListioner,ListViewonSingleTapUpListenner,ActionSheet.OnActionSheetSelected,DialogInterface.OnCancelListener{
	public DelSlideListView mDelSlideListView;
	public LeftSlideAdapter mMyAdapter;

	@Override
	public void initLayout() {
		setContentView(R.layout.left_slide_layout);
		mDelSlideListView = (DelSlideListView) findViewById(R.id.contents);
		mDelSlideListView.setOnScrollListener(this);
	}

	@Override
	public void initViews() {
		// ctype is "BankCard", but the rows are loaded from the "Card" model, up to 1000 of them.
		ctype = "BankCard";
		menuTitle = R.string.bank_cards;
		datas = new FromDb(this).getDatas("Card", 1000);
	}
	@Override
	public void sendToAdatater(){
		mMyAdapter.notifyDataSetChanged();
	}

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
	public void onDelete(int ID) {
		// Deleting does not remove a row directly. It only opens the action sheet.
		ActionSheet.showSheet(this, this, this);
	}

	@Override
	public void onClick(int whichButton) {
	}

	@Override
	public void onSingleTapUp() {
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
			long arg3) {
		// arg2 is the list position and indexes datas directly.
		ToastUtil.startAlert(this, datas.get(arg2).getDesc());
	}

	@Override
	public void onCancel(DialogInterface arg0) {
	}
	@Override
	public void onBack() {
	}

	
	
}

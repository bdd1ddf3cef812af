/*
 * Reuses the bank-card screen for "Workinfo" records, loading up to 1000 of them.
 */
package com.solnotro.daily;

import com.utils.FromDb;

public class WorkinfosActivity extends BankCardsActivity {

	@Override
	public void initViews() {
		ctype = "Workinfo";
		menuTitle = R.string.workinfos;

		datas = new FromDb(this).getDatas("Workinfo", 1000);
	}
}

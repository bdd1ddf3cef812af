/*
 * Reuses the BankCardsActivity screen for "Important" records, loading up to 1000, without calling
 * the parent initViews.
 */
package com.solnotro.daily;

import com.utils.FromDb;

public class ImportantsActivity extends BankCardsActivity {
	@Override
	public void initViews() {
		this.ctype = "Important";
		this.menuTitle = R.string.importants;
		this.datas = new FromDb(ImportantsActivity.this).getDatas("Important", 1000);
	}
}

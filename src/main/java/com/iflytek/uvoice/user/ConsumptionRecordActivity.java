/*
 * Hosts the payment order list: the page delegate is built from the intent's
 * show_unfinished_orders flag, which is false when the extra is absent.
 */
package com.iflytek.uvoice.user;

import com.iflytek.commonactivity.ActivityDelegate;
import com.iflytek.commonactivity.BaseTitleActivity;

/**
 * 消费记录界面
 */
public class ConsumptionRecordActivity extends BaseTitleActivity
{
	@Override
	protected int getLayoutId()
	{
		return 0;
	}
	
	@Override
	protected void onRightNavClick()
	{
	}

	@Override
	protected ActivityDelegate createPageDelegate()
	{
		boolean showUnfinishedOrders = getIntent().getBooleanExtra("show_unfinished_orders", false);
		return new PayOrderListFragment(this, showUnfinishedOrders);
	}
}

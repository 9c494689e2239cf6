package com.iflytek.uvoice.user;

/**
 * 未完成记录
 */
public class UncompletedRecoredActivity extends ConsumptionRecordActivity {
}

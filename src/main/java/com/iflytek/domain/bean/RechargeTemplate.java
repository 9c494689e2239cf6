/*
 * One recharge tier whose getters format coins and real_amount as text through PayOrder.getYuan
 * instead of returning the raw fields.
 */
package com.iflytek.domain.bean;

import java.io.Serializable;

/**
 * 充值档位：声币数和价格（单位：分）
 */
public class RechargeTemplate implements Serializable {
	public String id;
	public String coins;
	public int real_amount;

	/** coins以百分之一声币为单位 */
	public String getCoins() {
		return PayOrder.getYuan(coins);
	}

	public String getReal_amount() {
		return PayOrder.getYuan(real_amount);
	}
}

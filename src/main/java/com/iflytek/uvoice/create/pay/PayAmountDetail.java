/*
 * Serializable holder pairing an order's number, name and integer source type with a single
 * PayDiscount; the constructor stores all four values in public fields that callers can reassign.
 */
package com.iflytek.uvoice.create.pay;

import com.iflytek.domain.bean.PayDiscount;

import java.io.Serializable;

/**
 * 支付金额明细
 */
public class PayAmountDetail implements Serializable {

	/**
	 * 订单号
	 */
	public String orderNo;

	/**
	 * 订单名
	 */
	public String orderName;

	/**
	 * 来源类型
	 */
	public int sourceType;

	/**
	 * 折扣详情
	 */
	public PayDiscount discount;

	public PayAmountDetail(String orderNo, String orderName, int sourceType, PayDiscount discount) {
		this.orderNo = orderNo;
		this.orderName = orderName;
		this.sourceType = sourceType;
		this.discount = discount;

	}

}

/*
 * Serializable membership record; only end_at has a getter, which returns the raw text.
 */
package com.iflytek.domain.bean;

import java.io.Serializable;

/**
 * 会员信息
 */
public class VipUser implements Serializable {
	public String user_id;
	public int is_vip;
	public String start_at;
	public String end_at;

	public String getEnd_at() {
		return end_at;
	}
}

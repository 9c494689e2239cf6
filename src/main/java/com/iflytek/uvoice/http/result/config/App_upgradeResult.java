/*
 * Holds an upgrade check reply; upgrade_desc and download_url come alongside the version fields.
 */
package com.iflytek.uvoice.http.result.config;

import com.iflytek.domain.network.BaseResponse;

/**
 * 升级检查：is_need_upgrade非0时有新版本target_version_no
 */
public class App_upgradeResult extends BaseResponse {
	public int is_need_upgrade;
	public String target_version_no;
	public String upgrade_desc;
	public String download_url;
}

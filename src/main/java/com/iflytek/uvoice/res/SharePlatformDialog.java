/*
 * A dialog with shop, weixin and qq contact options plus cancel. onCreate inflates the layout and
 * wires the four views, and onClick routes each view to its handler. Each handler prefers a value
 * from the cached app base config and falls back to a string resource; the shop first uses the
 * address given to the constructor. App launches go through openUri, which ignores failures.
 */
package com.iflytek.uvoice.res;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.iflytek.addubbing.R;
import com.iflytek.common.system.AppUtil;
import com.iflytek.common.system.BrowserLauncher;
import com.iflytek.common.system.ClipboardUtil;
import com.iflytek.common.util.StringUtil;
import com.iflytek.controlview.dialog.BaseDialog;
import com.iflytek.controlview.dialog.ConfirmDialog;
import com.iflytek.uvoice.helper.CacheManager;
import com.iflytek.uvoice.http.result.config.AppBaseConfigResult;

public class SharePlatformDialog extends BaseDialog implements View.OnClickListener{

	private View taobaoView;
	private View wxView;	
	private View qqView;
	private View cancelView;
	private Context context;
    /**
     * Optional shop address; blank means the config or resource value is used.
     */
    private String shopUrl;
	
	public SharePlatformDialog(Context context, String shopUrl) {
		super(context);
        this.context = context;
        this.shopUrl = shopUrl;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.realanchor_platform_dialog);		

		taobaoView = findViewById(R.id.taobaoview);
		wxView = findViewById(R.id.wxview);
		qqView = findViewById(R.id.qqview);
		cancelView = findViewById(R.id.cancel);
		
		taobaoView.setOnClickListener(this);
		wxView.setOnClickListener(this);
		qqView.setOnClickListener(this);
		cancelView.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if(v == taobaoView){
			openShop();
		}else if(v == wxView){
			openWeixin();
		}else if(v == qqView){
			openQq();
		}else if(v == cancelView){
			dismiss();
		}
		
	}

	/**
	 * Picks the address in order: constructor value, then shops_url from the cached config, then
	 * R.string.shopurl. If the result is blank, nothing opens.
	 */
	private void openShop() {
        String shopUrl = this.shopUrl;
        if(StringUtil.isBlank((CharSequence) shopUrl)) {
            AppBaseConfigResult baseConfig = CacheManager.getAppBaseConfig();
            if(baseConfig != null && StringUtil.isNotBlank(baseConfig.shops_url)) {
                shopUrl = baseConfig.shops_url;
            } else {
                shopUrl = getContext().getString(R.string.shopurl);
            }
        }

		if(StringUtil.isNotBlank(shopUrl)){
			BrowserLauncher.openUrl(getContext(), shopUrl);
		}
	} 

	private void openWeixin() {
		if(!AppUtil.isWeixinInstalled(context)){
			Toast.makeText(context.getApplicationContext(), "您尚未安装微信", Toast.LENGTH_SHORT).show();
		}else{
            String wxAccount = getContext().getString(R.string.wx_account);
            AppBaseConfigResult baseConfig = CacheManager.getAppBaseConfig();
            if(baseConfig != null && StringUtil.isNotBlank(baseConfig.weixin_account))
                wxAccount = baseConfig.weixin_account;

			ConfirmDialog dialog = new ConfirmDialog(getContext(),
                    getContext().getString(R.string.add_wxaccount_tips), null, false);  
			
		
			dialog.setListener(new ConfirmDialog.ConfirmListener(){
	
				@Override
				public void onConfirmed() {
					openUri("weixin://");
				}
	
				@Override
				public void onCancelled() {
					
				} 
			});
			dialog.show();
			
			ClipboardUtil.copyText(context, wxAccount);
		}		
	}

	
	/**
	 * The account comes from config qq, else R.string.peiyinge_QQ, and fills the uin of the chat
	 * URI; account 12345 gives uin=12345.
	 */
	private void openQq() {
		if(!AppUtil.isQqInstalled(context)){
			Toast.makeText(context.getApplicationContext(), "您尚未安装QQ", Toast.LENGTH_SHORT).show();
		}else{
			String qqStr = getContext().getString(R.string.peiyinge_QQ);
            AppBaseConfigResult baseConfig = CacheManager.getAppBaseConfig();
            if(baseConfig != null && StringUtil.isNotBlank(baseConfig.qq))
                qqStr = baseConfig.qq;

			String url = String.format("mqqwpa://im/chat?chat_type=wpa&uin=%s", qqStr);
			openUri(url);
		}
	}
		

	/**
	 * Builds an intent with no action, only the URI as data. FLAG_ACTIVITY_NEW_TASK is needed when
	 * the dialog's context is not an activity. Any exception, such as no matching app, is
	 * swallowed.
	 */
	private void openUri(String url) {
        try {
            Intent intent = new Intent();
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(Uri.parse(url));
            this.getContext().startActivity(intent);
        }catch (Exception ex){}
	}


}

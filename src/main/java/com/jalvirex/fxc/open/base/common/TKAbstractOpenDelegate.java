/*
 * Turns the action-type string of a plugin notification into calls on overridable hooks;
 * onStartAction is final, so subclasses change behaviour only by overriding the hooks, and each
 * hook does nothing by default.
 */
package com.jalvirex.fxc.open.base.common;

import android.content.Context;

import org.json.JSONObject;

public class TKAbstractOpenDelegate implements TKOpenDelegate{

	/**
	 * 1，拉起登录界面<br>
	 * 2 退出登录<br>
	 * 3 开户成功<br>
	 * 5 业务办理完成<br>
	 * 其他交给onExtAction处理<br>
	 */
	@Override
	public final void onStartAction(Context context, String actionType, JSONObject params) {
		if("1".equals(actionType)){
			onStartLogin(context,params);
		}else if("2".equals(actionType)){
			onLogout(context,params);
		}else if("3".equals(actionType)){
			onOpenAccountFinish(context,params);
		}else if("5".equals(actionType)){
			onBizFinish(context,params);
		}else{
			// Any other code, including "4" and a null actionType, reaches onExtAction together
			// with the raw type.
			onExtAction(context,actionType,params);
		}
	}


	public void onStartLogin(Context context,JSONObject params){
		
	}
	
	public void onLogout(Context context,JSONObject params){
		
	}
	
	public void onOpenAccountFinish(Context context,JSONObject params){
		
	}
	
	public void onBizFinish(Context context,JSONObject params){
		
	}
	
	protected void onExtAction(Context context,String actionType,JSONObject params){
		
	}
	
}

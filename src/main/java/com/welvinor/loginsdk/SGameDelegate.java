/*
 * Callbacks through which the SDK reports login, registration, logout and initialisation results
 * to the game.
 */
package com.welvinor.loginsdk;

public interface SGameDelegate {
	//登录状态监听
	public void onLoginFinish(String account, String token, String uid);
	//注册成功监听
	public void onRegister(String account);
	//注销登录监听
	public void onLogout();	
	//初始化监听
	public void onInitFinish(boolean isSuccess);
}

package com.welvinor.loginsdk;

/**
 * Result of the exit prompt: oncancel keeps the game running, onsuccessful confirms the exit.
 */
public interface SGameExit {
//继续 游戏
	public void oncancel(); 
	
//确定 退出	
	public void onsuccessful(); 
}

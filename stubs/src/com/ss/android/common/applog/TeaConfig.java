package com.ss.android.common.applog;

/**
 * Stand-in for Toutiao's ad tracking config (not part of this project), as TeaConfigBuilder
 * builds it.
 */
public class TeaConfig {
	final String appName;
	final String channel;
	final int aid;

	TeaConfig(String appName, String channel, int aid) {
		this.appName = appName;
		this.channel = channel;
		this.aid = aid;
	}

	@Override
	public String toString() {
		return "appName=" + appName + " channel=" + channel + " aid=" + aid;
	}
}

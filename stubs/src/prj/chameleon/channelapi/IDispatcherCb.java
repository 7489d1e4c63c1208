package prj.chameleon.channelapi;

import org.json.JSONObject;

/**
 * Stand-in for the chameleon host's result callback (the host program loads the channel adapter).
 */
public interface IDispatcherCb {
	void onFinished(int retCode, JSONObject data);
}

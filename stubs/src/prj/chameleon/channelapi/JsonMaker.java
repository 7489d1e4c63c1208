package prj.chameleon.channelapi;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the chameleon host's JSON helper (the host program loads the channel adapter).
 */
public class JsonMaker {
	/** The login result the host hands to the game, built from the arguments. */
	public static JSONObject makeLoginResponse(String uid, String name, String session, String channel,
			boolean guest, String others) {
		JSONObject json = new JSONObject();
		try {
			json.put("uid", uid);
			json.put("name", name);
			json.put("session", session);
			json.put("channel", channel);
			json.put("guest", guest);
			json.put("others", others);
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
		return json;
	}
}

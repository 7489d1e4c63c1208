package prj.chameleon.channelapi;

/**
 * Stand-in for the chameleon host's logged-in user (the host program loads the channel adapter).
 */
public class UserInfo {
	public String uid;
	public String name;
	public String sessionID;

	@Override
	public String toString() {
		return "uid=" + uid + " name=" + name + " sessionID=" + sessionID;
	}
}

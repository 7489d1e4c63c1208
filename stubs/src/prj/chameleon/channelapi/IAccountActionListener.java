package prj.chameleon.channelapi;

/**
 * Stand-in for the chameleon host's account listener (the host program loads the channel adapter).
 */
public interface IAccountActionListener {
	void onAccountLogout();
}

package com.ixderex.hkvideo.callback;

/**
 * Receives the answers of the video platform requests (ResourceControl): msgType says what was
 * asked, msg carries the result (a List of control units or cameras).
 */
public interface MsgCallback {
	void onMsg(int msgType, Object msg);
}

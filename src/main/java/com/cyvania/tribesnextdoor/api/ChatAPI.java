/*
 * Static entry points that forward a tribe chat message to the given tribe, with or without a
 * sender name.
 */
package com.cyvania.tribesnextdoor.api;

import com.cyvania.tribesnextdoor.tribe.Tribe;

public class ChatAPI {

	private ChatAPI() {
	}

	public static void sendTribeMessage(String senderName, String msg, Tribe tribe) {
		tribe.sendTribeChatMsg(senderName, msg);
	}

	public static void sendTribeMessage(String msg, Tribe tribe) {
		tribe.sendTribeChatMsg(msg);
	}

}

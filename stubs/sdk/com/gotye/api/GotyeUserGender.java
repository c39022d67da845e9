// Stand-in for the Gotye IM SDK: a client written from this app's calls; the server stand-in relays its messages.
package com.gotye.api;

/**
 * A user's gender; "Femal" is spelled as the app spells it.
 */
public enum GotyeUserGender {
	Male,
	Femal
}

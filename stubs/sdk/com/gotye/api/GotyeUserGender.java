// Stand-in for the Gotye IM SDK: an in-process replacement written from this app's calls.
package com.gotye.api;

/**
 * A user's gender; "Femal" is spelled as the app spells it.
 */
public enum GotyeUserGender {
	Male,
	Femal
}

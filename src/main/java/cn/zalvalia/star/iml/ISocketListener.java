/*
 * Callback type with a single method that gets each message as a String.
 */
package cn.zalvalia.star.iml;

public interface ISocketListener {

	public void onReceiveMessage(String message);
}

/*
 * Defines two public constant strings, one for each pick mode, for use as actions.
 */
package cn.zalvalia.star.imagepick;

public class Action {

	public static final String ACTION_MULTIPLE_PICK = "luminous.ACTION_MULTIPLE_PICK";
	public static final String ACTION_PICK =          "luminous.ACTION_PICK";

}

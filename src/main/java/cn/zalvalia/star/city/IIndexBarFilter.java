/*
 * Declares one callback that receives a vertical coordinate, a position and a letter string.
 */
package cn.zalvalia.star.city;

public interface IIndexBarFilter {

	void filterList(final float y, final int position, final String letter);
}

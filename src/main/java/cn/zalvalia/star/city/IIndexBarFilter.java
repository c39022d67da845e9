package cn.zalvalia.star.city;

/**
 * Callback through which an index bar reports a selection so the implementer can filter its list.
 */
public interface IIndexBarFilter {

	void filterList(final float values, final int total, final String indexBar);
}

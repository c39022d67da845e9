package cn.zalvalia.star.city;

import android.view.View;

/**
 * State codes returned by getPinnedHeaderState: the header is hidden, shown in place, or shifted
 * up by the next section's header.
 */
public interface IPinnedHeader {
	static final int PINNED_HEADER_GONE = 0;
	static final int PINNED_HEADER_VISIBLE = 1;
	static final int PINNED_HEADER_PUSHED_UP = 2;

	/**
	 * Configures the pinned header view to match the first visible list item.
	 *
	 * @param header
	 *            pinned header view.
	 * @param position
	 *            position of the first visible list item.
	 */
	void configurePinnedHeader(View header, int position);

	/**
	 * Computes the desired state of the pinned header for the given position of
	 * the first visible list item. Allowed return values are
	 * {@link #PINNED_HEADER_GONE}, {@link #PINNED_HEADER_VISIBLE} or
	 * {@link #PINNED_HEADER_PUSHED_UP}.
	 */
	int getPinnedHeaderState(int position);
}

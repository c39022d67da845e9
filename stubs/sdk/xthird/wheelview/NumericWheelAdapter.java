// Stand-in for the android-wheel number wheel (xthird.wheelview): the numbers from min to max.
package xthird.wheelview;

/**
 * The whole numbers min..max, each written with the format (plain when none is given).
 */
public class NumericWheelAdapter {

	private final int mMin;
	private final int mMax;
	private final String mFormat;

	public NumericWheelAdapter(int min, int max) {
		this(min, max, null);
	}

	public NumericWheelAdapter(int min, int max, String format) {
		mMin = min;
		mMax = max;
		mFormat = format;
	}

	public int getItemsCount() {
		return mMax - mMin + 1;
	}

	/**
	 * Any index gives a number here, while android-wheel's adapter gives null for an index outside
	 * min..max.
	 */
	public String getItem(int index) {
		int value = mMin + index;
		return mFormat == null ? Integer.toString(value) : String.format(mFormat, value);
	}
}

// Stand-in for the android-wheel number wheel (xthird.wheelview): it hands the work on to the framework's NumberPicker.
package xthird.wheelview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

import java.util.ArrayList;
import java.util.List;

/**
 * A wheel of the adapter's numbers, each shown with the label after it. The current item is the
 * index in the adapter; setting it, or turning the wheel, tells the changing listeners.
 */
public class WheelView extends NumberPicker {

	private NumericWheelAdapter mAdapter;
	private String mLabel = "";
	private final List<OnWheelChangedListener> mListeners = new ArrayList<OnWheelChangedListener>();

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
		setOnValueChangedListener(new OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				notifyChanged(oldVal, newVal);
			}
		});
	}

	/** Shows the adapter's items, keeping the current index where the new items still have it. */
	public void setAdapter(NumericWheelAdapter adapter) {
		mAdapter = adapter;
		// the shown texts must never be fewer than the range, so they go before the range changes
		setDisplayedValues(null);
		setMinValue(0);
		setMaxValue(adapter.getItemsCount() - 1);
		showItems();
	}

	public void setCyclic(boolean cyclic) {
		setWrapSelectorWheel(cyclic);
	}

	public void setLabel(String label) {
		mLabel = label;
		showItems();
	}

	public int getCurrentItem() {
		return getValue();
	}

	/**
	 * An index out of range is clamped by NumberPicker, or wrapped when cyclic; android-wheel
	 * ignores it unless cyclic.
	 */
	public void setCurrentItem(int index) {
		int old = getValue();
		setValue(index);
		if (getValue() != old) {
			notifyChanged(old, getValue());
		}
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		mListeners.add(listener);
	}

	private void showItems() {
		if (mAdapter == null) {
			return;
		}
		String[] items = new String[mAdapter.getItemsCount()];
		for (int i = 0; i < items.length; i++) {
			items[i] = mAdapter.getItem(i) + mLabel;
		}
		setDisplayedValues(items);
	}

	private void notifyChanged(int oldValue, int newValue) {
		for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(mListeners)) {
			listener.onChanged(this, oldValue, newValue);
		}
	}
}

// Stand-in for the android-wheel number wheel (xthird.wheelview): told when a wheel's current item changes.
package xthird.wheelview;

public interface OnWheelChangedListener {

	void onChanged(WheelView wheel, int oldValue, int newValue);
}

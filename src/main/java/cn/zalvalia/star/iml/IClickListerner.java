/*
 * Callback type with one method that takes the clicked View.
 */
package cn.zalvalia.star.iml;

import android.view.View;

public interface IClickListerner {
	public void onClick(View v);
}

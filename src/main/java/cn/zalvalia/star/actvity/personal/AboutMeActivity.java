/*
 * Shows the about screen, whose version label is the app name followed by "V" and the installed
 * package's version name.
 */
package cn.zalvalia.star.actvity.personal;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import cn.zalvalia.star.R;
import cn.zalvalia.star.base.BaseActivity;

public class AboutMeActivity extends BaseActivity {

	private TextView version;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_about_me);
		super.onCreate(savedInstanceState);
		this.setMTitle("关于我们");
		this.setDefaultLeftBtn();
		version = this.findView(R.id.version);
		version.setText(this.getVersion());
	}

	/**
	 * 获得当前版本号
	 */
	public String getVersion() {
		String result;
		// If the package lookup throws, the label falls back to the app name with no version
		// suffix.
		try {
			PackageManager manager = this.getPackageManager();
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
			String version = info.versionName;
			result = this.getString(R.string.app_name) + "V" + version;
		} catch (Exception e) {
			e.printStackTrace();
			result = this.getString(R.string.app_name);
		}
		return result;
	}

}

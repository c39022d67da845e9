/*
 * Static helpers: a mobile-number check, replacing matched emoticon names in text with bitmaps
 * from assets, hiding the soft keyboard, age in whole years, and reading and applying a photo's
 * EXIF rotation. readPictureDegree returns 0, 90, 180 or 270, which rotaingImageView takes as its
 * angle.
 */
package cn.zalvalia.star.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 常用工具
 */
public class AndroidUtils {

	/** 手机号码: 11 digits starting with 1 */
	public static boolean isMobileNO(String mobile) {
		// matches() needs the whole string to match, so a 1 followed by exactly ten digits passes,
		// while a padded or 12-digit string fails. A null argument throws.
		return mobile.matches("1[0-9]{10}");
	}

	/**
	 * 把文字中的表情名换成表情图片. A name "faceN_xx.png" is drawn from the assets folder
	 * "expressionN".
	 */
	public static SpannableString getExpressionString(Context context, String text, String zhengze) {
		SpannableString spannable = new SpannableString(text == null ? "" : text);
		Matcher matcher = Pattern.compile(zhengze, Pattern.CASE_INSENSITIVE).matcher(spannable);
		while (matcher.find()) {
			String name = matcher.group();
			// Character 4 of the match picks the folder, so "face2_05.png" is read from
			// "expression2". A match shorter than five characters throws.
			String folder = "expression" + name.charAt(4);
			try {
				Bitmap bitmap = BitmapFactory.decodeStream(context.getAssets().open(
						folder + File.separator + name));
				spannable.setSpan(new ImageSpan(context, bitmap), matcher.start(), matcher.end(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			} catch (IOException e) {
				// A missing asset leaves that name as plain text, and the loop goes on to the next
				// match.
				e.printStackTrace();
			}
		}
		return spannable;
	}

	public static void hideSoftKeyboard(Context context) {
		// The context must be an Activity, or the cast throws. Nothing happens when no view has
		// focus.
		View focus = ((Activity) context).getCurrentFocus();
		if (focus != null) {
			InputMethodManager imm = (InputMethodManager) context
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
		}
	}

	/** 周岁; throws when the birthday is after today */
	public static int getAge(Date birthday) throws Exception {
		Calendar now = Calendar.getInstance();
		Calendar birth = Calendar.getInstance();
		birth.setTime(birthday);
		if (birth.after(now)) {
			throw new IllegalArgumentException("birthday after today");
		}
		int age = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
		// Because && binds tighter than ||, one year is taken off when the birthday month is still
		// ahead, or it is the same month and the day is still ahead. Someone born on the 20th,
		// checked on the 19th of that month ten calendar years later, gets 9.
		if (now.get(Calendar.MONTH) < birth.get(Calendar.MONTH) || now.get(Calendar.MONTH) == birth.get(Calendar.MONTH)
				&& now.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.DAY_OF_MONTH)) {
			age--;
		}
		return age;
	}

	/** 照片的拍摄角度 */
	public static int readPictureDegree(String path) {
		try {
			int orientation = new ExifInterface(path).getAttributeInt(
					ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			// Flipped and transposed orientations, and a missing tag, also give 0.
			default:
				return 0;
			}
		} catch (IOException e) {
			return 0;
		}
	}

	/** 旋转图片 */
	public static Bitmap rotaingImageView(int degree, Bitmap bitmap) {
		Matrix matrix = new Matrix();
		matrix.postRotate(degree);
		// filter true smooths the rotated pixels. createBitmap sizes the result to the rotated
		// bounds, so 90 or 270 degrees swaps the width and height.
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}
}

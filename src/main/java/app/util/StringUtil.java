/*
 * Static helpers that build text with StringBuilder or plain concatenation, set it on a TextView,
 * or show it as a toast. Each call stands alone and keeps no state between calls.
 */
package app.util;

import android.content.Context;
import android.widget.TextView;
import android.widget.Toast;

// Text joining shared by the screens and stores.
public class StringUtil {

	public static StringBuilder newBuilder(String text) {
		return new StringBuilder(text);
	}

	public static StringBuilder joinBuilder(String first, String second) {
		return new StringBuilder(first).append(second);
	}

	public static StringBuilder countBuilder(String first, int count, String second) {
		return new StringBuilder(first).append(count).append(second);
	}

	public static String concat(String first, String second) {
		return first + second;
	}

	public static String concat(StringBuilder builder, String first, String second) {
		return builder.append(first).append(second).toString();
	}

	public static String appendInt(String text, int number) {
		return text + number;
	}

	/**
	 * The count and text are appended to the caller's builder, so a reused builder keeps its
	 * earlier text. For example, newBuilder("Total ") followed by setCountText(b, 3, " items",
	 * view) shows "Total 3 items", and the builder keeps that text afterwards.
	 */
	public static void setCountText(StringBuilder builder, int count, String text, TextView view) {
		view.setText(builder.append(count).append(text));
	}

	public static void appendAndSetText(StringBuilder builder, Object value, String text, TextView view) {
		view.setText(builder.append(value).append(text));
	}

	public static void showToast(Context context, String text, int duration) {
		Toast.makeText(context, text, duration).show();
	}
}

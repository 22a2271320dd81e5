package app.util;

import android.content.Context;
import android.widget.TextView;
import android.widget.Toast;

// Text joining shared by the screens and stores.
public class StringUtil {

	public static StringBuilder newBuilder(String text) {
		return new StringBuilder(text);
	}

	public static StringBuilder builderOf(String text) {
		return newBuilder(text);
	}

	public static StringBuilder startBuilder(String text) {
		return newBuilder(text);
	}

	public static StringBuilder joinBuilder(String first, String second) {
		return new StringBuilder(first).append(second);
	}

	public static StringBuilder withSuffix(String first, String second) {
		return joinBuilder(first, second);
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

	public static String prepend(String first, String second) {
		return first + second;
	}

	public static String ensureSuffix(String first, String second) {
		return first + second;
	}

	public static String ensurePrefix(String first, String second) {
		return first + second;
	}

	public static String appendInt(String text, int number) {
		return text + number;
	}

	public static String concatInt(String text, int number) {
		return text + number;
	}

	public static String joinPath(StringBuilder builder, String first, String second) {
		return concat(builder, first, second);
	}

	public static void setCountText(StringBuilder builder, int count, String text, TextView view) {
		view.setText(builder.append(count).append(text));
	}

	public static void setJoinedText(StringBuilder builder, int count, String text, TextView view) {
		setCountText(builder, count, text, view);
	}

	public static void appendAndSetText(StringBuilder builder, Object value, String text, TextView view) {
		view.setText(builder.append(value).append(text));
	}

	public static void showToast(Context context, String text, int duration) {
		Toast.makeText(context, text, duration).show();
	}
}

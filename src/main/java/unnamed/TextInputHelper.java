/*
 * The text settings live in static fields shared by every instance and read through static
 * getters. They start as empty black text in the default typeface at size 40, and nothing here
 * changes them. Each instance holds only its activity and an optional change listener.
 */
package unnamed;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;

/**
 * The text settings that the compose screen applies to a text view when its text changes.
 */
public class TextInputHelper {

    public interface OnTextChangedListener {
        void onTextChanged(View inputView, String inputText);
    }

    private static String text = "";
    private static int textColor = Color.BLACK;
    private static Typeface typeface = Typeface.DEFAULT;
    private static float textSize = 40f;

    private final Activity activity;
    private OnTextChangedListener listener;

    public TextInputHelper(Activity activity) {
        this.activity = activity;
    }

    public void setOnTextChangedListener(OnTextChangedListener listener) {
        this.listener = listener;
    }

    public static String getText() {
        return text;
    }

    public static int getTextColor() {
        return textColor;
    }

    public static Typeface getTypeface() {
        return typeface;
    }

    public static float getTextSize() {
        return textSize;
    }
}

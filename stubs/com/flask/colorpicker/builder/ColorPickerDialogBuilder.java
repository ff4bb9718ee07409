// Stand-in for the colour picker dialog builder (a small colour picker stand-in).
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.flask.colorpicker.ColorPickerView;

public class hd {
    private AlertDialog.Builder builder;
    private ColorPickerView pickerView;
    private Integer buttonColor;

    private hd(Context context) {
        builder = new AlertDialog.Builder(context);
        pickerView = new ColorPickerView(context);
    }

    public static hd a(Context context) {
        return new hd(context);
    }

    public hd a(int initialColor) {
        pickerView.setInitialColor(initialColor);
        return this;
    }

    public hd a(ColorPickerView.WHEEL_TYPE wheelType) {
        pickerView.setWheelType(wheelType);
        return this;
    }

    // How many rings the wheel shows
    public hd b(int density) {
        pickerView.setDensity(density);
        return this;
    }

    public hd a(gz listener) {
        pickerView.setOnColorTouchedListener(listener);
        return this;
    }

    // Positive button: hands over the colour picked on the wheel
    public hd a(String text, final hc listener) {
        builder.setPositiveButton(text, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                int selected = pickerView.getSelectedColor();
                listener.a(dialog, selected, new Integer[]{selected});
            }
        });
        return this;
    }

    // Negative button
    public hd a(String text, DialogInterface.OnClickListener listener) {
        builder.setNegativeButton(text, listener);
        return this;
    }

    public hd a(boolean cancelable) {
        builder.setCancelable(cancelable);
        return this;
    }

    // Text colour of the dialog's buttons
    public hd c(int color) {
        buttonColor = color;
        return this;
    }

    public AlertDialog d() {
        builder.setView(pickerView);
        final AlertDialog dialog = builder.create();
        if (buttonColor != null) {
            // The buttons exist only once the dialog is shown
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface d) {
                    dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(buttonColor);
                    dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(buttonColor);
                }
            });
        }
        return dialog;
    }
}

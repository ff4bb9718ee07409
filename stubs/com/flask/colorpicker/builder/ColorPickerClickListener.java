// Stand-in for the colour picker dialog's positive-button listener (a small colour picker stand-in).
package unnamed;

import android.content.DialogInterface;

public interface hc {
    // allColors holds just the selected colour
    void a(DialogInterface dialog, int selectedColor, Integer[] allColors);
}

// Stand-in for a colour-picker library's dialog builder: a grid of colour swatches and an OK button.
package c.b.a.k;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.widget.GridLayout;

import java.util.ArrayList;
import java.util.List;

import c.b.a.c_2;

public class b_2 {
    private final Context context;
    private int initialColor = Color.WHITE;
    private int density = 10;
    private OnColorSelectedListener selectedListener;
    private String okText = "OK";
    private OnOkListener okListener;
    private int selectedColor;

    private b_2(Context context) {
        this.context = context;
    }

    /** Builder for a context. */
    public static b_2 l(Context context) {
        return new b_2(context);
    }

    /** Initial colour. */
    public b_2 g(int color) {
        initialColor = color;
        return this;
    }

    /** Wheel type (only FLOWER exists; it does not change the swatches). */
    public b_2 k(c_2.c_3 type) {
        return this;
    }

    /** Density: how many hues are offered. */
    public b_2 c(int density) {
        this.density = density;
        return this;
    }

    /** Called when a swatch is tapped. */
    public b_2 i(OnColorSelectedListener listener) {
        selectedListener = listener;
        return this;
    }

    /** OK button. */
    public b_2 j(String text, OnOkListener listener) {
        okText = text;
        okListener = listener;
        return this;
    }

    /** Builds the dialog. */
    public AlertDialog b() {
        List<Integer> colors = new ArrayList<>();
        for (int n = 0; n < density; n++) {
            colors.add(Color.HSVToColor(new float[] {360f * n / density, 1f, 1f}));
        }
        for (int color : new int[] {Color.BLACK, Color.WHITE, initialColor}) {
            if (!colors.contains(color)) {
                colors.add(color);
            }
        }
        final Integer[] allColors = colors.toArray(new Integer[0]);
        selectedColor = initialColor;

        GridLayout grid = new GridLayout(context);
        grid.setColumnCount(5);
        int size = (int) (40 * context.getResources().getDisplayMetrics().density);
        List<View> swatches = new ArrayList<>();
        for (final int color : allColors) {
            View swatch = new View(context);
            swatch.setBackgroundColor(color);
            swatch.setContentDescription(String.format("#%08X", color));
            swatch.setClickable(true);
            swatch.setSelected(color == selectedColor);
            GridLayout.LayoutParams params = new GridLayout.LayoutParams();
            params.width = size;
            params.height = size;
            params.setMargins(size / 8, size / 8, size / 8, size / 8);
            grid.addView(swatch, params);
            swatches.add(swatch);
            swatch.setOnClickListener(v -> {
                selectedColor = color;
                for (View other : swatches) {
                    other.setSelected(other == v);
                }
                if (selectedListener != null) {
                    selectedListener.onColorSelected(color);
                }
            });
        }

        return new AlertDialog.Builder(context)
                .setView(grid)
                .setPositiveButton(okText, (dialog, which) -> {
                    if (okListener != null) {
                        okListener.onOk(dialog, selectedColor, allColors);
                    }
                })
                .create();
    }

    public interface OnColorSelectedListener {
        void onColorSelected(int color);
    }

    public interface OnOkListener {
        void onOk(DialogInterface dialog, int selectedColor, Integer[] allColors);
    }
}

// Stand-in for a styled-toast library (d.a.a.d): makes a plain Toast, the icon flag is ignored.
package d.a.a;

import android.content.Context;
import android.widget.Toast;

public class d {
    public static Toast b(Context context, CharSequence text, int duration, boolean withIcon) {
        return Toast.makeText(context, text, duration);
    }
}

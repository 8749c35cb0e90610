// Stand-in for an obfuscated SDK dialog class that NewsCore keeps and dismisses: a plain Android dialog.
package g.j.a.a;

import android.app.Dialog;
import android.content.Context;

public class a extends Dialog {
    public a(Context context) {
        super(context);
    }
}

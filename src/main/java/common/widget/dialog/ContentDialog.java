package common.widget.dialog;

import android.content.Context;
import android.view.View;

/**
 * A MessageDialog whose body is a view of the caller's.
 */
public class ContentDialog extends MessageDialog {

    public ContentDialog(Context context) {
        super(context);
    }

    /**
     * Returns this so calls can chain; the int overload inherited from MessageDialog returns
     * nothing.
     */
    public ContentDialog setTitle(String title) {
        dialog.setTitle(title);
        return this;
    }

    public void setContentView(View view) {
        dialog.setView(view);
    }
}

/*
 * Wraps one AlertDialog created in the constructor: the setters configure it before show(), and
 * setButton adapts each caller's View.OnClickListener so that on a tap it receives the tapped
 * Button view rather than the dialog and a button index.
 */
package common.widget.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;

/**
 * A dialog with a title, a message and up to two buttons whose listeners receive the tapped button.
 */
public class MessageDialog {

    /**
     * Protected so that subclasses such as ContentDialog set their title and view on this same
     * dialog.
     */
    protected final AlertDialog dialog;

    public MessageDialog(Context context) {
        dialog = new AlertDialog.Builder(context).create();
    }

    public void setTitle(int titleId) {
        dialog.setTitle(titleId);
    }

    public void setMessage(String message) {
        dialog.setMessage(message);
    }

    public void setMessage(int messageId) {
        // Resolves the resource through the dialog's own context, then goes through the String
        // overload.
        setMessage(dialog.getContext().getString(messageId));
    }

    public void setPositiveButton(String text, View.OnClickListener listener) {
        setButton(DialogInterface.BUTTON_POSITIVE, text, listener);
    }

    public void setNegativeButton(String text, View.OnClickListener listener) {
        setButton(DialogInterface.BUTTON_NEGATIVE, text, listener);
    }

    private void setButton(int whichButton, String text, final View.OnClickListener listener) {
        dialog.setButton(whichButton, text, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                // which equals the BUTTON_POSITIVE or BUTTON_NEGATIVE constant given to setButton,
                // so getButton returns the button that was tapped.
                listener.onClick(dialog.getButton(which));
            }
        });
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}

/*
 * Gives the message dialogs one shared way to set their title, text and two buttons. Each button's
 * click goes through Click, which closes the dialog and then runs the action given for that
 * button. Callers pass null to hide the cancel button, or to make a button only close the dialog.
 */
package com.xf.ble_library.libs.widget.dialog;

import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.xf.ble_library.R;

/**
 * Fills R.layout.dialog_ble_tip, the layout of the library's message dialogs.
 */
final class TipViews {

    /**
     * Static helper only; the private constructor blocks instances.
     */
    private TipViews() {
    }

    /**
     * Each button closes the dialog, then runs its action (null runs nothing); a null cancel word
     * hides the cancel button.
     */
    static void bind(Dialog dialog, String title, String msg, String cancel, Runnable onCancel, String confirm, Runnable onConfirm) {
        ((TextView) dialog.findViewById(R.id.tv_dialog_title)).setText(title);
        ((TextView) dialog.findViewById(R.id.tv_dialog_msg)).setText(msg);
        Button cancelButton = dialog.findViewById(R.id.bt_cancel);
        if (cancel == null) {
            // The hidden button still gets its text and click handler below; GONE also frees its
            // space in the layout.
            cancelButton.setVisibility(View.GONE);
        }
        cancelButton.setText(cancel);
        cancelButton.setOnClickListener(new Click(dialog, onCancel));
        Button confirmButton = dialog.findViewById(R.id.bt_confirm);
        confirmButton.setText(confirm);
        confirmButton.setOnClickListener(new Click(dialog, onConfirm));
    }

    private static class Click implements View.OnClickListener {
        private final Dialog dialog;
        private final Runnable action;

        Click(Dialog dialog, Runnable action) {
            this.dialog = dialog;
            this.action = action;
        }

        @Override
        public void onClick(View v) {
            // The dialog closes first, so an action that shows another dialog does not stack it
            // over this one.
            dialog.dismiss();
            if (action != null) {
                action.run();
            }
        }
    }
}

/*
 * Builds a rename dialog from R.layout.dialog_edit_name in initView, wiring cancel to close the
 * dialog and confirm to close it and pass on the text. setFileName fills the field with the cursor
 * at the end. The listener receives the trimmed text, which may be empty or unchanged, and must
 * validate it.
 */
package com.xf.ble_library.libs.widget.dialog;

import android.content.Context;
import android.view.View;
import android.widget.EditText;

import com.xf.ble_library.R;

/**
 * Edits a recording's name. "Confirm" hands the trimmed text to the listener, which decides
 * whether the name is taken.
 */
public class EditNameDialog extends CommonDialog {

    private EditText etName;
    private DeleteListener listener;

    public EditNameDialog(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.dialog_edit_name;
    }

    @Override
    protected void initView() {
        etName = getViewById(R.id.et_name);
        getViewById(R.id.bt_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        getViewById(R.id.bt_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes before the listener runs, so a rejected name needs a new
                // dialog or another show.
                dismiss();
                if (listener != null) {
                    // trim() removes surrounding spaces, so input made only of spaces arrives as
                    // an empty string.
                    listener.del(etName.getText().toString().trim());
                }
            }
        });
    }

    /**
     * etName is set only in initView, so this must be called after initView has run.
     */
    public void setFileName(String fileName) {
        etName.setText(fileName);
        // Puts the cursor after the last character so that typing appends to the name.
        etName.setSelection(etName.getText().length());
    }

    public void setListener(DeleteListener listener) {
        this.listener = listener;
    }

    public interface DeleteListener {
        void del(String fileName);
    }
}

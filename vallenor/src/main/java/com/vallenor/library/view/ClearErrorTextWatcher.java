/*
 * Removes the error shown on a TextInputLayout at the first text change after the error was set.
 * It is added as the TextWatcher of the layout's text field.
 */
package com.vallenor.library.view;

import android.text.Editable;
import android.text.TextWatcher;

import com.google.android.material.textfield.TextInputLayout;

/** Clears the layout's error as soon as the user edits its text. */
public class ClearErrorTextWatcher implements TextWatcher {

    private final TextInputLayout inputLayout;

    public ClearErrorTextWatcher(TextInputLayout inputLayout) {
        this.inputLayout = inputLayout;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Checking first avoids a setError call on every keystroke while no error is shown.
        if (inputLayout.getError() != null) {
            inputLayout.setError(null);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}

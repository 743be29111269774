/*
 * Adapts Android's TextWatcher to a Kotlin one-argument function. The before and during callbacks
 * do nothing, and after each edit the callback receives the full current text as a String.
 */
package app.portal;

import android.text.Editable;
import android.text.TextWatcher;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class TextChangeListener implements TextWatcher {
    public final Function1<String, Unit> callback;

    public TextChangeListener(Function1<String, Unit> callback) {
        this.callback = callback;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    // The whole text is handed on once each change is done.
    @Override
    public void afterTextChanged(Editable s) {
        callback.invoke(s.toString());
    }
}

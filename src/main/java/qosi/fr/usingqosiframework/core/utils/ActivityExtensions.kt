/*
 * Hides the soft keyboard for an activity, but only when the input method is currently accepting
 * text.
 */
package qosi.fr.usingqosiframework.core.utils

import android.app.Activity
import android.view.View
import android.view.inputmethod.InputMethodManager

fun Activity.closeKeyboard() {
    val inputMethodManager = getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
    if (inputMethodManager.isAcceptingText) {
        // Falls back to a new View when nothing has focus, so a null currentFocus is never
        // dereferenced.
        inputMethodManager.hideSoftInputFromWindow(
            (currentFocus ?: View(this)).windowToken, 0)
    }
}

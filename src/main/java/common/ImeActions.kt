package common

import android.widget.EditText

/** Runs [action] when the keyboard's [imeAction] key is pressed in [editText]. */
fun onImeAction(editText: EditText, imeAction: Int, action: () -> Unit) {
    editText.setOnEditorActionListener { _, actionId, _ ->
        if (actionId == imeAction) {
            action()
            true
        } else false
    }
}

/*
 * Blocks long-press and both the selection and insertion action menus, so no copy, cut or paste
 * toolbar appears; typing still works.
 */
package com.solrotra.hjtworker.util

import android.view.ActionMode
import android.view.Menu
import android.view.MenuItem
import android.widget.EditText

/**
 * 禁止输入框的复制、粘贴
 */
object EditTextUtil {
    @JvmStatic
    fun disableCopyAndPaste(editText: EditText?) {
        editText ?: return
        editText.isLongClickable = false
        // Consuming the long click stops the default start of text selection.
        editText.setOnLongClickListener { true }
        val blocker = object : ActionMode.Callback {
            // Returning false from create cancels the action mode, so its menu is never shown.
            override fun onCreateActionMode(mode: ActionMode?, menu: Menu?) = false
            override fun onPrepareActionMode(mode: ActionMode?, menu: Menu?) = false
            override fun onActionItemClicked(mode: ActionMode?, item: MenuItem?) = false
            override fun onDestroyActionMode(mode: ActionMode?) {}
        }
        editText.customSelectionActionModeCallback = blocker
        editText.customInsertionActionModeCallback = blocker
    }
}

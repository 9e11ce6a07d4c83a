/*
 * Host callbacks that show and hide a fragment's loading dialog.
 */
package com.solrotra.hjtworker.base

interface OnLoadingDialogListener {
    fun showLoadingDialog()
    fun dismissLoadingDialog()
}

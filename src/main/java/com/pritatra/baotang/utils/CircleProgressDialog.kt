/*
 * A dialog whose content is a bare ProgressBar, which is indeterminate by default.
 */
package com.pritatra.baotang.utils

import android.app.Dialog
import android.content.Context
import android.widget.ProgressBar

/**
 * The loading dialog: a circular progress indicator shown while a request runs.
 */
class CircleProgressDialog(context: Context) : Dialog(context) {
    init {
        setContentView(ProgressBar(context))
    }
}

/*
 * Gives subclasses one progress dialog, created in onCreate, shown or hidden on request and
 * cancelled whenever the activity pauses.
 */
package com.pritatra.baotang.ui.base

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.pritatra.baotang.utils.CircleProgressDialog

open class BaseActivity : AppCompatActivity() {

    /**
     * The field is lateinit, so calling showOrHideProgressDialog before onCreate throws.
     */
    private lateinit var progressDialog: CircleProgressDialog

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        progressDialog = CircleProgressDialog(this)
    }

    fun showOrHideProgressDialog(isShow: Boolean) {
        if (isShow) {
            // Showing is skipped once the activity is finishing.
            if (!isFinishing) {
                progressDialog.show()
            }
        } else {
            progressDialog.hide()
        }
    }

    override fun onPause() {
        super.onPause()
        progressDialog.cancel()
    }
}

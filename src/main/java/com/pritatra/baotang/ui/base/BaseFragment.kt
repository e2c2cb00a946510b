/*
 * Gives subclass fragments a progress dialog tied to the host activity, created in onCreate,
 * toggled on request and cancelled on pause.
 */
package com.pritatra.baotang.ui.base

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.pritatra.baotang.utils.CircleProgressDialog

open class BaseFragment : Fragment() {

    private lateinit var progressDialog: CircleProgressDialog

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // onCreate runs after the fragment is attached, so requireActivity has a host to return
        // here.
        progressDialog = CircleProgressDialog(requireActivity())
    }

    override fun onPause() {
        super.onPause()
        progressDialog.cancel()
    }

    fun showOrHideProgressDialog(isShow: Boolean) {
        if (isShow) {
            progressDialog.show()
        } else {
            progressDialog.hide()
        }
    }
}

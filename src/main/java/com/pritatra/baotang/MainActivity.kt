/*
 * Hosts the app's screens in one frame: it opens on the language fragment, can swap in the tab
 * fragment, and walks back through the fragment back stack before closing.
 */
package com.pritatra.baotang

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import com.pritatra.baotang.extensions.replaceFragment
import com.pritatra.baotang.select.SelectTabFragment
import com.pritatra.baotang.ui.base.BaseActivity
import com.pritatra.baotang.ui.language.LanguageFragment

class MainActivity : BaseActivity() {
    private var languageFragment: LanguageFragment? = null
    private var selectTabFragment: SelectTabFragment? = null
    private var isSelect = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        languageFragment = LanguageFragment()
        replaceFragment(languageFragment!!, R.id.frameContent, false)

        // The menu icon acts as a back button.
        findViewById<ImageView>(R.id.ivMenu).setOnClickListener {
            onBackPressed()
        }
    }

    /**
     * GONE rather than INVISIBLE, so the hidden icon frees its layout space.
     */
    fun showButtonMenu(isShow: Boolean) {
        if (isShow) {
            findViewById<ImageView>(R.id.ivMenu).visibility = View.VISIBLE
        } else {
            findViewById<ImageView>(R.id.ivMenu).visibility = View.GONE
        }
    }

    /**
     * Pops one fragment if any are stacked, and leaves the activity only when the stack is empty.
     */
    override fun onBackPressed() {
        if (supportFragmentManager.backStackEntryCount > 0) {
            supportFragmentManager.popBackStack()
        } else {
            super.onBackPressed()
        }
    }

    fun showSelectTabFragment() {
        replaceFragment(SelectTabFragment(), R.id.frameContent)
        isSelect = false
    }
}

/*
 * Lists languages from LanguageViewModel and handles a pick. The chosen language's thuyetMinh text
 * is decoded and saved to preferences under Const.SAVE_NAME. Its id is posted as a sticky
 * LanguageEvent, and MainActivity is then asked to show the tab screen. onViewCreated wires
 * LiveData to the progress dialog and adapter, sets up the RecyclerView and hides the menu button.
 */
package com.pritatra.baotang.ui.language

import android.os.Bundle
import android.util.Base64
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pritatra.baotang.Const
import com.pritatra.baotang.MainActivity
import com.pritatra.baotang.R
import com.pritatra.baotang.eventbus.LanguageEvent
import com.pritatra.baotang.network.response.Language
import com.pritatra.baotang.ui.base.BaseFragment
import com.pritatra.baotang.utils.PrefUtil
import java.io.UnsupportedEncodingException
import org.greenrobot.eventbus.EventBus

class LanguageFragment : BaseFragment(),LanguageAdapter.OnItemClickListener {

    private lateinit var viewModel:LanguageViewModel
    private lateinit var languageAdapter:LanguageAdapter
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_language, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The languages observer reads languageAdapter before initAdapters runs below. It still
        // works because LiveData delivers only once the view lifecycle is started, after
        // onViewCreated returns.
        viewModel = ViewModelProvider(this).get(LanguageViewModel::class.java).apply {
            loadingStatus.observe(viewLifecycleOwner, Observer { isShowProgress->
                showOrHideProgressDialog(isShowProgress)
            })
            languages.observe(viewLifecycleOwner, Observer { languages->
                languageAdapter.setData(languages)
            })
        }
        initAdapters()
        requireView().apply {
            val recyclerView = requireView().findViewById<RecyclerView>(R.id.rvLanguage)
            recyclerView.setHasFixedSize(true)
            recyclerView.layoutManager = LinearLayoutManager(recyclerView.context, RecyclerView.VERTICAL, false)
            recyclerView.adapter = languageAdapter
        }
        (activity as MainActivity).showButtonMenu(false)
    }


    /**
     * Turns the text into UTF-8 bytes, Base64-decodes them and builds a String in the platform
     * default charset; for example "SGk=" gives "Hi". An UnsupportedEncodingException yields an
     * empty string.
     */
    private fun decodeBase64(coded: String): String {
        var valueDecoded: ByteArray
        try {
            valueDecoded = Base64.decode(coded.toByteArray(charset("UTF-8")), Base64.DEFAULT)
        } catch (throwable: UnsupportedEncodingException) {

            valueDecoded = byteArrayOf()
        }
        return String(valueDecoded)
    }
    private fun initAdapters() {
        // The adapter starts empty, and the languages observer fills it later.
        languageAdapter = LanguageAdapter(mutableListOf())
        languageAdapter.setListener(this@LanguageFragment)
    }

    override fun onClick(language: Language) {
        // A null thuyetMinh becomes the text "null" through toString before it is decoded.
        PrefUtil.saveString(requireActivity(),Const.SAVE_NAME,decodeBase64(language.thuyetMinh.toString()))
        // A sticky post keeps the last LanguageEvent, so subscribers that register later still
        // receive the chosen id.
        EventBus.getDefault().postSticky(LanguageEvent(language.id))
        (activity as MainActivity).showSelectTabFragment()
    }
}

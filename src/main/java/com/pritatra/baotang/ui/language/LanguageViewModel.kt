/*
 * Requests the language list once, when the view model is created, passing Const.unixTime as text.
 * The result is published through languages, and the inherited loadingStatus is set while the
 * request runs.
 */
package com.pritatra.baotang.ui.language

import androidx.lifecycle.MutableLiveData
import com.dalravik.lamkinhaudioguide.ui.base.BaseViewModel
import com.pritatra.baotang.Const
import com.pritatra.baotang.extensions.observeOnMain
import com.pritatra.baotang.network.API
import com.pritatra.baotang.network.response.Language

class LanguageViewModel : BaseViewModel() {
    var languages: MutableLiveData<List<Language>> = MutableLiveData()
    init {
        getLanguageList()
    }
    private fun getLanguageList() {
        // The result arrives on the main thread, so languages.value is set directly. An error only
        // clears loadingStatus and leaves languages as it was.
        API.service.getLanguageList(Const.unixTime.toString())
            .observeOnMain()
            .doOnSubscribe { loadingStatus.postValue(true) }
            .doOnNext { loadingStatus.postValue(false) }
            .doOnError { loadingStatus.postValue(false) }
            .subscribe({ response ->
                languages.value = response.data
            }, { throwable -> })
            .also { addDisposable(it) }

    }

}

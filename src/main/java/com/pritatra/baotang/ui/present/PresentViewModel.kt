/*
 * Feeds the narration screen. getList fills magazines and getSlideShow fills promotions, both
 * through load. load sends the request with the current unix time, the dantoc and the language,
 * then sets the response data on the main thread. Each subscription is handed to addDisposable.
 */
package com.pritatra.baotang.ui.present

import androidx.lifecycle.MutableLiveData
import com.dalravik.lamkinhaudioguide.ui.base.BaseViewModel
import com.pritatra.baotang.Const
import com.pritatra.baotang.extensions.observeOnMain
import com.pritatra.baotang.network.API
import com.pritatra.baotang.network.response.BaseResponse
import com.pritatra.baotang.network.response.Magazine
import io.reactivex.Observable
import io.reactivex.disposables.Disposable

/**
 * Loads the narration list and the slideshow for PresentFragment.
 */
class PresentViewModel : BaseViewModel() {
    var magazines = MutableLiveData<List<Magazine>>()
    var promotions = MutableLiveData<List<Magazine>>()

    fun getList(dantoc: String, language: String) {
        load(API.service.getList(Const.unixTime.toString(), dantoc, language), magazines)
    }

    fun getSlideShow(dantoc: String, language: String) {
        load(API.service.getSlideShow(Const.unixTime.toString(), dantoc, language), promotions)
    }

    // Same loading rule as the other view models: on at subscribe, off at the first item or an
    // error; errors leave the data unchanged.
    private fun load(request: Observable<BaseResponse<List<Magazine>>>, target: MutableLiveData<List<Magazine>>) {
        // doOnSubscribe sits after subscribeOn, so it runs on the caller's thread, hence
        // postValue. The empty error consumer keeps RxJava from passing a failure to its global
        // error handler.
        val disposable: Disposable = request
            .observeOnMain()
            .doOnSubscribe { loadingStatus.postValue(true) }
            .doOnNext { loadingStatus.postValue(false) }
            .doOnError { loadingStatus.postValue(false) }
            .subscribe({ response ->
                target.value = response.data
            }, { })
        addDisposable(disposable)
    }
}

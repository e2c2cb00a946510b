/*
 * Fetches one magazine entry by id and language and publishes the resulting list in
 * detailMagazine, which AudioFragment observes. loadingStatus is set true on subscribe and false
 * on the first result or on an error.
 */
package com.pritatra.baotang.ui.audio

import androidx.lifecycle.MutableLiveData

import com.dalravik.lamkinhaudioguide.ui.base.BaseViewModel
import com.pritatra.baotang.Const
import com.pritatra.baotang.extensions.observeOnMain
import com.pritatra.baotang.network.API
import com.pritatra.baotang.network.response.DetailMagazine

class AudioViewModel : BaseViewModel() {
    var detailMagazine=MutableLiveData<List<DetailMagazine>>()

    fun getById(id:Int,language:String){
        // The current Const.unixTime is sent with every request, along with the id and language.
        val disposable = API.service.getByid(
             Const.unixTime.toString(),
            id,language
        )
            .observeOnMain()
            .doOnSubscribe {
                loadingStatus.postValue(true)
            }
            .doOnNext {
                loadingStatus.postValue(false)
            }
            .doOnError {
                loadingStatus.postValue(false)
            }
            .subscribe({ listData ->
                detailMagazine.value=listData.data
            },
                {
                    // errors are ignored
                })
        // Each call adds its own subscription, so every rebuilt view's request publishes its own
        // result.
        addDisposable(disposable)
    }
}

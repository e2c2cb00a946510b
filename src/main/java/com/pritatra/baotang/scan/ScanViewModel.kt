/*
 * Fetches QR-linked magazine details and a QR guide list from the network API and publishes each
 * result into its own LiveData for the screen to observe. Each request is stamped with the current
 * unix time as a string and goes through observeOnMain. The shared loadingStatus is set true on
 * subscribe and false on the first item or on an error. Every subscription is handed to
 * addDisposable.
 */
package com.pritatra.baotang.scan

import android.annotation.SuppressLint
import androidx.lifecycle.MutableLiveData
import com.dalravik.lamkinhaudioguide.ui.base.BaseViewModel
import com.pritatra.baotang.Const
import com.pritatra.baotang.extensions.observeOnMain
import com.pritatra.baotang.network.API
import com.pritatra.baotang.network.response.DetailMagazine
import io.reactivex.disposables.Disposable

class ScanViewModel : BaseViewModel() {
    /**
     * Filled by getQrCode with the response data, or set to null on failure, so observers must
     * handle null as well as a list.
     */
    var detailMagazine = MutableLiveData<List<DetailMagazine>>()

    @SuppressLint("CheckResult")
    fun getQrCode(language: String, link: String) {
        val disposable: Disposable = (
            API.service.getQrCode(
                time = Const.unixTime.toString(),
                language = language,
                link = link
            )
        ).observeOnMain()
            .doOnSubscribe {
                // postValue can be called from any thread, which matters because doOnSubscribe
                // runs on whichever thread subscribes.
                loadingStatus.postValue(true)
            }
            .doOnNext {
                // Runs before the subscriber's onNext. postValue is delivered later, so observers
                // may see the data before loading turns off.
                loadingStatus.postValue(false)
            }
            .doOnError {
                loadingStatus.postValue(false)
            }
            .subscribe(
                { res ->
                    detailMagazine.value = res.data
                },
                { e ->
                    // A failed request reads as no result, so the screen can answer it.
                    detailMagazine.value = null
                }
            )
        addDisposable(disposable)
    }

    /**
     * Filled by getQrGuide. Unlike detailMagazine, an error leaves its previous value untouched.
     */
    var detailMagazineGuide = MutableLiveData<List<DetailMagazine>>()

    @SuppressLint("CheckResult")
    fun getQrGuide(language: String) {
        val disposable: Disposable = (
            API.service.getQrGuide(
                time = Const.unixTime.toString(),
                language = language
            )
        ).observeOnMain()
            .doOnSubscribe {
                loadingStatus.postValue(true)
            }
            .doOnNext {
                loadingStatus.postValue(false)
            }
            .doOnError {
                loadingStatus.postValue(false)
            }
            .subscribe(
                { res ->
                    detailMagazineGuide.value = res.data
                },
                { e ->
                }
            )
        addDisposable(disposable)
    }
}

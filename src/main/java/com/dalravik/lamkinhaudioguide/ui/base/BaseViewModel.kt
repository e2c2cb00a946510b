/*
 * Gives view models one shared pool of Rx subscriptions, released together when the view model is
 * cleared, plus a LiveData flag for loading state.
 */
package com.dalravik.lamkinhaudioguide.ui.base

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

open class BaseViewModel : ViewModel() {
    private val disposables = CompositeDisposable()

    val loadingStatus = MutableLiveData<Boolean>()

    fun addDisposable(disposable: Disposable) {
        disposables.add(disposable)
    }

    override fun onCleared() {
        disposables.clear()
    }
}

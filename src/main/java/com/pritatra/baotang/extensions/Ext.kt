/*
 * Wraps two recurring chores as extensions. observeOnMain moves an Rx chain's upstream work to the
 * io scheduler and delivers results on the main thread. The fragment helpers replace or add a
 * fragment in a container view id, using the fragment's class name as both tag and back stack
 * name. The Fragment forms use childFragmentManager and the activity forms use
 * supportFragmentManager, so the receiver decides which manager owns the result. Every commit is
 * scheduled rather than run at once, so the new fragment appears only after the main looper
 * processes the transaction.
 */
package com.pritatra.baotang.extensions

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * subscribeOn runs the upstream work on the io pool; observeOn delivers results on the Android
 * main thread.
 */
fun <T: Any> Observable<T>.observeOnMain(): Observable<T> {
    return this.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
}

/**
 * Flowable counterpart of the Observable form above, with the same two schedulers.
 */
fun <T: Any> Flowable<T>.observeOnMain(): Flowable<T> {
    return this.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
}

/**
 * Uses the child manager, so the fragment nests inside this fragment's view and is popped from its
 * own back stack.
 */
fun Fragment.replaceFragment(fragment: Fragment, replace: Int) {
    val name = fragment.javaClass.name
    val transaction = childFragmentManager.beginTransaction()
    transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE)
    // replace removes whatever this child manager holds in that container, and popping the back
    // stack entry puts it back.
    transaction.replace(replace, fragment, name)
    transaction.addToBackStack(name)
    // commitAllowingStateLoss does not throw after onSaveInstanceState, but the change can be lost
    // if state is restored.
    transaction.commitAllowingStateLoss()
}

fun AppCompatActivity.replaceFragment(fragment: Fragment, replace: Int) {
    // The class name is both tag and back stack name, so a tag lookup finds the latest instance of
    // that class.
    val name = fragment.javaClass.name
    val transaction = supportFragmentManager.beginTransaction()
    transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE)
    transaction.replace(replace, fragment, name)
    transaction.addToBackStack(name)
    transaction.commitAllowingStateLoss()
}

/**
 * Same as the two-argument form, but records a back stack entry only when isAddToBackStack is
 * true.
 */
fun AppCompatActivity.replaceFragment(fragment: Fragment, replace: Int, isAddToBackStack: Boolean) {
    val name = fragment.javaClass.name
    val transaction = supportFragmentManager.beginTransaction()
    transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE)
    transaction.replace(replace, fragment, name)
    // Without a back stack entry, back cannot undo this replace, and the replaced fragment is gone
    // for good.
    if (isAddToBackStack) {
        transaction.addToBackStack(name)
    }
    transaction.commitAllowingStateLoss()
}

/**
 * add keeps the current fragment in the container and layers the new one over it; back removes
 * only the new one.
 */
fun Fragment.addFragment(fragment: Fragment, replace: Int) {
    val name = fragment.javaClass.name
    val transaction = childFragmentManager.beginTransaction()
    transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE)
    transaction.add(replace, fragment, name)
    transaction.addToBackStack(name)
    transaction.commitAllowingStateLoss()
}

/**
 * Activity-level counterpart of the add above, recorded on the activity's back stack.
 */
fun AppCompatActivity.addFragment(fragment: Fragment, replace: Int) {
    val name = fragment.javaClass.name
    val transaction = supportFragmentManager.beginTransaction()
    transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE)
    transaction.add(replace, fragment, name)
    transaction.addToBackStack(name)
    transaction.commitAllowingStateLoss()
}

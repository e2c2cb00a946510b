/*
 * Shows a vertical magazine list and a promotion slideshow, both loaded from PresentViewModel for
 * "LamKinh" and the current language id. onViewCreated observes the view model's magazines and
 * promotions and then requests both. The list goes into PresentAdapter. Each promotions update
 * builds a new MagazinePagerAdapter and schedules a slide advance on a Timer that onPause cancels.
 * A LanguageEvent, received while the EventBus registration from onCreate to onDestroy lasts,
 * stores the new language id and reloads both. Tapping a row or a slide opens AudioFragment in
 * frameContent.
 */
package com.pritatra.baotang.ui.present

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.pritatra.baotang.MainActivity
import com.pritatra.baotang.R
import com.pritatra.baotang.eventbus.LanguageEvent
import com.pritatra.baotang.extensions.replaceFragment
import com.pritatra.baotang.network.response.Magazine
import com.pritatra.baotang.ui.audio.AudioFragment
import com.pritatra.baotang.ui.base.BaseFragment
import java.util.ArrayList
import java.util.Timer
import java.util.TimerTask
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class PresentFragment : BaseFragment(), PresentAdapter.OnItemClickListener {
    private lateinit var presentAdapter: PresentAdapter
    private  var viewModel: PresentViewModel? = null

    /**
     * This is the language id sent with each request; "1" stays in use until a LanguageEvent
     * arrives.
     */
    private var idLanguage: String = "1"

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        return inflater.inflate(R.layout.fragment_present, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel = ViewModelProvider(this).get(PresentViewModel::class.java)
        viewModel!!.magazines.observe(viewLifecycleOwner, Observer {
            // presentAdapter is assigned by initAdapters further down this method, which runs
            // before the view lifecycle is started and LiveData delivers.
            presentAdapter.setData(it)
        })

        viewModel!!.promotions.observe(viewLifecycleOwner, Observer {
            // The cast assumes the emitted list is an ArrayList.
            magazinePagerAdapter = MagazinePagerAdapter(childFragmentManager, it as ArrayList<Magazine>)
            requireView().findViewById<ViewPager>(R.id.viewpager).adapter = magazinePagerAdapter
            // This is the gap between pages, in pixels.
            requireView().findViewById<ViewPager>(R.id.viewpager).pageMargin = 20

            // The timer is created on demand and set to null in onPause, so the first update after
            // resuming starts a fresh one.
            if (mTimer == null) {
                mTimer = Timer()
            }
            // Advance the slideshow once after 5 seconds, wrapping back to the first page
            mTimer?.schedule(object : TimerTask() {
                override fun run() {
                    requireActivity().runOnUiThread(Runnable {
                        var i: Int = requireView().findViewById<ViewPager>(R.id.viewpager)?.currentItem ?: 0
                        // With 3 slides, pages 0 and 1 step forward by one, and page 2 wraps back
                        // to 0.
                        if (i < requireView().findViewById<ViewPager>(R.id.viewpager).adapter!!.count - 1) {
                            requireView().findViewById<ViewPager>(R.id.viewpager).setCurrentItem(++i)
                        } else {
                            requireView().findViewById<ViewPager>(R.id.viewpager).setCurrentItem(0)
                        }
                    })
                }
            }, 5000)
        })

        // Both requests use the same language id, and onEvent repeats them when it changes.
        viewModel!!.getList("LamKinh", idLanguage)
        viewModel!!.getSlideShow("LamKinh", idLanguage)
        initAdapters()
        requireView().findViewById<RecyclerView>(R.id.rcv).apply {
            setHasFixedSize(true)
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
            adapter = presentAdapter

        }


    }
    lateinit var magazinePagerAdapter:MagazinePagerAdapter

    override fun onClick(magazine: Magazine) {
        // Rows with a null id open nothing.
        magazine.id?.let { (activity as MainActivity).replaceFragment(AudioFragment.newInstance(it),
            R.id.frameContent
        ) }
    }


    private fun initAdapters() {
        presentAdapter = PresentAdapter(ArrayList())
        presentAdapter.setListener(this)

    }

    internal var mTimer: Timer? = null

    override fun onPause() {
        super.onPause()
        // Cancelling drops any slide advance that is still pending, so it does not fire after the
        // fragment pauses.
        if (mTimer != null) {
            mTimer!!.cancel()
            mTimer = null
        }
    }

    /**
     * Because the event is sticky, the last posted LanguageEvent is delivered as soon as onCreate
     * registers, before viewModel exists; that first delivery only sets idLanguage, and later
     * events also reload.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onEvent(event: LanguageEvent) {
        idLanguage = event.id.toString()
        viewModel?.getList("LamKinh", idLanguage)
        viewModel?.getSlideShow("LamKinh", idLanguage)
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // This pairs with the registration in onCreate, so events stop once the fragment is
        // destroyed.
        EventBus.getDefault().unregister(this)
    }
}

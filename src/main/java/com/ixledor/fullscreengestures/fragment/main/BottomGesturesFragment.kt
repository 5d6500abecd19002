/*
 * Shows and edits the bottom-edge gesture settings. During view setup it reads stored values
 * through ScreenUtil, sizes the preview gesture bar, places the threshold line, labels the six
 * gesture rows and wires their clicks and the two seek bars. Seek bar changes resize the preview
 * views, persist the value and broadcast an action string. Row clicks post a GestureEvent on the
 * shared mainViewModel that names the chosen gesture. Every view access goes through
 * findCachedView, whose map is only valid for the current view hierarchy and is emptied in
 * onDestroyView.
 */
package com.ixledor.fullscreengestures.fragment.main

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import com.ixledor.fullscreengestures.R
import com.ixledor.fullscreengestures.ViewIds
import com.ixledor.fullscreengestures.base.BaseFragment
import com.ixledor.fullscreengestures.cusview.StepSeekBarListener
import com.ixledor.fullscreengestures.util.GestureEvent
import com.ixledor.fullscreengestures.util.ScreenUtil

class BottomGesturesFragment : BaseFragment() {
//添加View 缓存
    private val viewCache = mutableMapOf<Int, View>()

    /**
     * Forwards to setBottomMargin and is called from the threshold seek bar listener after the
     * step has been saved.
     */
    fun updateBottomMargin(value: Int) {
        setBottomMargin(value)
    }

    /**
     * Forwards to setBarHeight, which resizes the preview bar and also stores the value as the
     * bottom sensitivity.
     */
    fun updateBarHeight(value: Int) {
        setBarHeight(value)
    }

    /**
     * Each row handler sends, under FRAGMENT_DATA, the same preference key that onActivityCreated
     * reads that row's action from, tagged GESTURES_TAG, so the observer of navigateEvent knows
     * which gesture to edit. The clicked view is not used.
     */
    private fun onBottomLeftSwipeClick(view: View) {
        val bundle = Bundle()
        bundle.putString(
            "FRAGMENT_DATA", "BOTTOM_LEFT_SWIPE"
        )
        mainViewModel.navigateEvent.setValue(GestureEvent("GESTURES_TAG", bundle))
    }

    private fun onBottomLeftHoldClick(view: View) {
        val bundle = Bundle()
        bundle.putString(
            "FRAGMENT_DATA", "BOTTOM_LEFT_HOLD"
        )
        ScreenUtil.logMessage("put = BOTTOM_LEFT_HOLD")
        mainViewModel.navigateEvent.setValue(GestureEvent("GESTURES_TAG", bundle))
    }

    private fun onBottomRightSwipeClick(view: View) {
        val bundle = Bundle()
        bundle.putString(
            "FRAGMENT_DATA", "BOTTOM_RIGHT_SWIPE"
        )
        mainViewModel.navigateEvent.setValue(GestureEvent("GESTURES_TAG", bundle))
    }

    private fun onBottomRightHoldClick(view: View) {
        val bundle = Bundle()
        bundle.putString(
            "FRAGMENT_DATA", "BOTTOM_RIGHT_HOLD"
        )
        mainViewModel.navigateEvent.setValue(GestureEvent("GESTURES_TAG", bundle))
    }

    private fun onBottomCenterSwipeClick(view: View) {
        val bundle = Bundle()
        bundle.putString(
            "FRAGMENT_DATA", "BOTTOM_CENTER_SWIPE"
        )
        mainViewModel.navigateEvent.setValue(GestureEvent("GESTURES_TAG", bundle))
    }

    private fun onBottomCenterHoldClick(view: View) {
        val bundle = Bundle()
        bundle.putString(
            "FRAGMENT_DATA", "BOTTOM_CENTER_HOLD"
        )
        mainViewModel.navigateEvent.setValue(GestureEvent("GESTURES_TAG", bundle))
    }

    /**
     * Raises the threshold line from the bottom by 0.3 plus margin/180 of the screen height; the
     * Float division plus the Double 0.3 gives a Double, and toInt truncates. Example: the default
     * 20 on a 2000 px tall screen gives (0.111 + 0.3) * 2000 = 822.2, so 822 px.
     */
    private fun setBottomMargin(margin: Int) {
        val layoutParams =
            findCachedView(ViewIds.bottomThresholdLine)!!.layoutParams as ViewGroup.MarginLayoutParams
        layoutParams.bottomMargin = (ScreenUtil.getScreenHeight(context!!) * (margin / 180f + 0.3)).toInt()
        findCachedView(ViewIds.bottomThresholdLine)!!.requestLayout()//这行是更新界面
    }


    /**
     * The height grows in whole steps because integer division by 10 drops the remainder, so 35
     * gives 3 offsets plus the standard size, the same as 30. The raw, unrounded value is what
     * setSensitivityBottom stores.
     */
    private fun setBarHeight(height: Int) {
        val layoutParams = findCachedView(ViewIds.gestureBar)!!.layoutParams
        layoutParams.height =
            height / 10 * context!!.resources.getDimensionPixelSize(R.dimen.bar_size_offset) + context!!.resources.getDimensionPixelSize(
                R.dimen.bar_size_standard
            )
        findCachedView(ViewIds.gestureBar)!!.requestLayout()//这行是更新界面
        ScreenUtil.setSensitivityBottom(context!!, height)
    }

    /**
     * When there is no view yet or the id is not
     * found, the non-local return gives null without caching anything, so a later call looks the
     * id up again.
     */
    fun findCachedView(viewId: Int): View? {
        return viewCache.getOrPut(viewId) {//xml对应的控件的iD
            view?.findViewById<View>(viewId) ?: return null
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The saved size is put into the bar before its listener is attached below, so this
        // assignment reaches no onStepChanged and broadcasts nothing during setup.
        val height = ScreenUtil.getSensitivityBottom(context!!)
        (findCachedView(ViewIds.seekBarSize) as SeekBar).progress = height
        setBarHeight(height)

        (findCachedView(ViewIds.seekBarSize) as SeekBar).setOnSeekBarChangeListener(object :
            StepSeekBarListener(10) {
            // A step resizes and stores the bar, makes the preview bar visible, and then
            // broadcasts the bottom action string.
            override fun onStepChanged(seekBar: SeekBar?, step: Int) {
                updateBarHeight(step)
                findCachedView(ViewIds.gestureBar)!!.visibility = View.VISIBLE
                ScreenUtil.sendBroadcastAction(context!!, "com.ixledor.fullscreengestures.bottom")
            }
        })

        (findCachedView(ViewIds.bottomLeftSwipeLayout) as RelativeLayout).setOnClickListener {
            onBottomLeftSwipeClick(
                it
            )
        }
        var iAction =
            ScreenUtil.getInt(context!!, "BOTTOM_LEFT_SWIPE", ScreenUtil.getDefaultAction("BOTTOM_LEFT_SWIPE"))
        // An action of 100 is shown as the open label followed by the name stored under the key
        // plus _NAME, or an empty name if none was saved. Any other value is used directly as an
        // index into listActionsDisplay.
        if (iAction == 100) {
            (findCachedView(ViewIds.bottomLeftSwipeText) as TextView).text =
                getString(R.string.open) + " " + ScreenUtil.getString(
                    context!!, "BOTTOM_LEFT_SWIPE_NAME", ""
                )
        } else {
            (findCachedView(ViewIds.bottomLeftSwipeText) as TextView).text = resources.getStringArray(
                R.array.listActionsDisplay
            )[iAction]
        }

        (findCachedView(ViewIds.bottomLeftHoldLayout) as RelativeLayout).setOnClickListener {
            onBottomLeftHoldClick(
                it
            )
        }
        iAction =
            ScreenUtil.getInt(context!!, "BOTTOM_LEFT_HOLD", ScreenUtil.getDefaultAction("BOTTOM_LEFT_HOLD")
            )
        if (iAction == 100) {
            (findCachedView(ViewIds.bottomLeftHoldText) as TextView).text =
                getString(R.string.open) + " " + ScreenUtil.getString(
                    context!!, "BOTTOM_LEFT_HOLD_NAME", ""
                )
        } else {
            (findCachedView(ViewIds.bottomLeftHoldText) as TextView).text = resources.getStringArray(
                R.array.listActionsDisplay
            )[iAction]
        }


        (findCachedView(ViewIds.bottomRightSwipeLayout) as RelativeLayout).setOnClickListener {
            onBottomRightSwipeClick(
                it
            )
        }
        iAction = ScreenUtil.getInt(
            context!!, "BOTTOM_RIGHT_SWIPE", ScreenUtil.getDefaultAction(
                "BOTTOM_RIGHT_SWIPE"
            )
        )
        if (iAction == 100) {
            (findCachedView(ViewIds.bottomRightSwipeText) as TextView).text =
                getString(R.string.open) + " " + ScreenUtil.getString(
                    context!!, "BOTTOM_RIGHT_SWIPE_NAME", ""
                )
        } else {
            (findCachedView(ViewIds.bottomRightSwipeText) as TextView).text = resources.getStringArray(
                R.array.listActionsDisplay
            )[iAction]
        }


        (findCachedView(ViewIds.bottomRightHoldLayout) as RelativeLayout).setOnClickListener {
            onBottomRightHoldClick(
                it
            )
        }
        iAction = ScreenUtil.getInt(
            context!!, "BOTTOM_RIGHT_HOLD", ScreenUtil.getDefaultAction(
                "BOTTOM_RIGHT_HOLD"
            )
        )
        if (iAction == 100) {
            (findCachedView(ViewIds.bottomRightHoldText) as TextView).text =
                getString(R.string.open) + " " + ScreenUtil.getString(
                    context!!, "BOTTOM_RIGHT_HOLD_NAME", ""
                )
        } else {
            (findCachedView(ViewIds.bottomRightHoldText) as TextView).text = resources.getStringArray(
                R.array.listActionsDisplay
            )[iAction]
        }


        (findCachedView(ViewIds.bottomCenterSwipeLayout) as RelativeLayout).setOnClickListener {
            onBottomCenterSwipeClick(
                it
            )
        }
        iAction = ScreenUtil.getInt(
            context!!, "BOTTOM_CENTER_SWIPE", ScreenUtil.getDefaultAction(
                "BOTTOM_CENTER_SWIPE"
            )
        )
        if (iAction == 100) {
            (findCachedView(ViewIds.bottomCenterSwipeText) as TextView).text =
                getString(R.string.open) + " " + ScreenUtil.getString(
                    context!!, "BOTTOM_CENTER_SWIPE_NAME", ""
                )
        } else {
            (findCachedView(ViewIds.bottomCenterSwipeText) as TextView).text = resources.getStringArray(
                R.array.listActionsDisplay
            )[iAction]
        }


        (findCachedView(ViewIds.bottomCenterHoldLayout) as RelativeLayout).setOnClickListener {
            onBottomCenterHoldClick(
                it
            )
        }
        iAction = ScreenUtil.getInt(
            context!!, "BOTTOM_CENTER_HOLD", ScreenUtil.getDefaultAction(
                "BOTTOM_CENTER_HOLD"
            )
        )
        if (iAction == 100) {
            (findCachedView(ViewIds.bottomCenterHoldText) as TextView).text =
                getString(R.string.open) + " " + ScreenUtil.getString(
                    context!!, "BOTTOM_CENTER_HOLD_NAME", ""
                )
        } else {
            (findCachedView(ViewIds.bottomCenterHoldText) as TextView).text = resources.getStringArray(
                R.array.listActionsDisplay
            )[iAction]
        }


        (findCachedView(ViewIds.seekBarThresholdBottom) as SeekBar).setOnSeekBarChangeListener(object :
            StepSeekBarListener(20) {
            override fun onStepChanged(seekBar: SeekBar?, step: Int) {
                // The step is saved under THRESHOLD_BOTTOM before the line is moved. Then the line
                // is shown and the config action is broadcast.
                super.onStepChanged(seekBar, step)
                ScreenUtil.saveInt(
                    context!!, "THRESHOLD_BOTTOM", step
                )
                updateBottomMargin(step)
                findCachedView(ViewIds.bottomThresholdLine)!!.visibility = View.VISIBLE
                ScreenUtil.sendBroadcastAction(context!!, "com.ixledor.fullscreengestures.config")
            }
        })

        // Falls back to 20 when nothing was saved. The setBottomMargin call places the line even
        // if assigning progress leaves the bar's value unchanged.
        val threshold = ScreenUtil.getInt(
            context!!, "THRESHOLD_BOTTOM", 20
        )
        (findCachedView(ViewIds.seekBarThresholdBottom) as SeekBar).progress = threshold
        setBottomMargin(threshold)

        // Both events fire at the very end, after every view has been filled in and wired.
        mainViewModel.subPageOpenedEvent.call()
        mainViewModel.subPageReadyEvent.call()
    }



    /**
     * Emptying the cache makes lookups in the recreated view hierarchy search afresh instead of
     * returning views from the destroyed one.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        setupContent()
    }

    override fun setupContent() {
        viewCache.clear()
    }
    /**
     * Every ViewIds id used above is searched for inside the view inflated from this layout.
     */
    override fun getLayoutId(): Int {
        return R.layout.fragment_bottom
    }
}

/*
 * Configures the left-edge gestures. During view setup it restores the preview bar's width and
 * height and the threshold line position from ScreenUtil, labels the swipe and hold rows, and
 * wires two click handlers and three seek bars. Size and height changes resize and store the bar,
 * then broadcast both the left and the config actions. Threshold changes are saved and broadcast
 * as config. Row clicks post a GestureEvent naming the gesture on mainViewModel, and every view
 * lookup goes through findCachedView.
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

class LeftGesturesFragment : BaseFragment() {

//添加View 缓存
    private val viewCache = mutableMapOf<Int, View>()

    fun updateLeftMargin(value: Int) {
        setLeftMargin(value)
    }

    fun updateBarWidth(value: Int) {
        setBarWidth(value)
    }

    fun updateBarHeight(value: Int) {
        setBarHeight(value)
    }

    private fun onLeftSwipeClick(view: View) {
        val bundle = Bundle()
        bundle.putString(
            "FRAGMENT_DATA", "LEFT_SWIPE"
        )
        mainViewModel.navigateEvent.setValue(GestureEvent("GESTURES_TAG", bundle))
    }

    private fun onLeftHoldClick(view: View) {
        val bundle = Bundle()
        bundle.putString(
            "FRAGMENT_DATA", "LEFT_HOLD"
        )
        mainViewModel.navigateEvent.setValue(GestureEvent("GESTURES_TAG", bundle))
    }


    /**
     * Pushes the threshold line right by 0.5 plus margin/160 of the screen width. With the default
     * 0 the line sits at mid-screen, while margin 20 on a 1080 px wide screen gives (0.125 + 0.5)
     * * 1080 = 675 px.
     */
    private fun setLeftMargin(margin: Int) {
        val layoutParams =
            findCachedView(ViewIds.leftThresholdLine)!!.layoutParams as ViewGroup.MarginLayoutParams
        layoutParams.leftMargin = (ScreenUtil.getScreenWidth(context!!) * (margin / 160f + 0.5)).toInt()
        findCachedView(ViewIds.leftThresholdLine)!!.requestLayout()//这行是更新界面
    }


    /**
     * Width and height use separate dimension pairs but the same whole-step rule: integer division
     * by 10 drops the remainder, so 19 gives one offset plus the standard size, just as 10 does.
     * The raw width is stored as the left sensitivity.
     */
    private fun setBarWidth(width: Int) {
        val layoutParams = findCachedView(ViewIds.gestureBar)!!.layoutParams
        layoutParams.width =
            width / 10 * context!!.resources.getDimensionPixelSize(R.dimen.bar_size_offset) + context!!.resources.getDimensionPixelSize(
                R.dimen.bar_size_standard
            )
        findCachedView(ViewIds.gestureBar)!!.requestLayout()//这行是更新界面
        ScreenUtil.setSensitivityLeft(context!!, width)
    }

    /**
     * The height is stored through setSizeLeft, a separate setting from the width's
     * setSensitivityLeft.
     */
    private fun setBarHeight(height: Int) {
        val layoutParams = findCachedView(ViewIds.gestureBar)!!.layoutParams
        layoutParams.height =
            height / 10 * context!!.resources.getDimensionPixelSize(R.dimen.bar_height_offset) + context!!.resources.getDimensionPixelSize(
                R.dimen.bar_height_standard
            )
        findCachedView(ViewIds.gestureBar)!!.requestLayout()//这行是更新界面
        ScreenUtil.setSizeLeft(context!!, height)
    }

    /**
     * getOrPut only stores the lambda's result. When there is no view or the id is missing, the
     * return null leaves the whole function, so nothing is cached and the next call searches
     * again.
     */
    fun findCachedView(viewId: Int): View? {
        return viewCache.getOrPut(viewId) {//xml对应的控件的iD
            view?.findViewById<View>(viewId) ?: return null
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Both bars get their saved progress before their listeners are attached below, so these
        // assignments trigger no broadcasts.
        val width = ScreenUtil.getSensitivityLeft(context!!)
        (findCachedView(ViewIds.seekBarSize) as SeekBar).progress = width
        setBarWidth(width)

        val height = ScreenUtil.getSizeLeft(context!!)
        (findCachedView(ViewIds.seekBarHeight) as SeekBar).progress = height
        setBarHeight(height)

        (findCachedView(ViewIds.seekBarSize) as SeekBar).setOnSeekBarChangeListener(object :
            StepSeekBarListener(10) {
            // Size and height steps both resize and persist the bar, send the left action, and
            // then show the bar and send the config action.
            override fun onStepChanged(seekBar: SeekBar?, step: Int) {
                updateBarWidth(step)
                ScreenUtil.sendBroadcastAction(
                    context!!, "com.ixledor.fullscreengestures.left"
                )
                findCachedView(ViewIds.gestureBar)!!.visibility = View.VISIBLE
                ScreenUtil.sendBroadcastAction(context!!, "com.ixledor.fullscreengestures.config")
            }
        })

        (findCachedView(ViewIds.seekBarHeight) as SeekBar).setOnSeekBarChangeListener(object :
            StepSeekBarListener(10) {
            override fun onStepChanged(seekBar: SeekBar?, step: Int) {
                updateBarHeight(step)
                ScreenUtil.sendBroadcastAction(
                    context!!, "com.ixledor.fullscreengestures.left"
                )
                findCachedView(ViewIds.gestureBar)!!.visibility = View.VISIBLE
                ScreenUtil.sendBroadcastAction(context!!, "com.ixledor.fullscreengestures.config")
            }
        })

        (findCachedView(ViewIds.leftSwipeLayout) as RelativeLayout).setOnClickListener {
            onLeftSwipeClick(
                it
            )
        }
        (findCachedView(ViewIds.leftHoldLayout) as RelativeLayout).setOnClickListener {
            onLeftHoldClick(
                it
            )
        }

        (findCachedView(ViewIds.seekBarThresholdLeft) as SeekBar).setOnSeekBarChangeListener(object :
            StepSeekBarListener(20) {
            override fun onStepChanged(seekBar: SeekBar?, step: Int) {
                super.onStepChanged(seekBar, step)
                ScreenUtil.saveInt(context!!, "THRESHOLD_LEFT", step)
                updateLeftMargin(step)
                findCachedView(ViewIds.leftThresholdLine)!!.visibility = View.VISIBLE
                ScreenUtil.sendBroadcastAction(context!!, "com.ixledor.fullscreengestures.config")
            }
        })
        var iAction = ScreenUtil.getInt(
            context!!, "LEFT_SWIPE", ScreenUtil.getDefaultAction("LEFT_SWIPE")
        )
        // A stored action of 100 shows the open label plus the name saved under the key with
        // _NAME. Any other value indexes listActionsDisplay directly.
        if (iAction == 100) {
            (findCachedView(ViewIds.leftSwipeText) as TextView).text =
                getString(R.string.open) + " " + ScreenUtil.getString(
                    context!!, "LEFT_SWIPE_NAME", ""
                )

        } else {
            (findCachedView(ViewIds.leftSwipeText) as TextView).text = resources.getStringArray(
                R.array.listActionsDisplay
            )[iAction]
        }

        iAction = ScreenUtil.getInt(
            context!!, "LEFT_HOLD", ScreenUtil.getDefaultAction("LEFT_HOLD")
        )
        if (iAction == 100) {
            (findCachedView(ViewIds.leftHoldText) as TextView).text =
                getString(R.string.open) + " " + ScreenUtil.getString(
                    context!!, "LEFT_HOLD_NAME", ""
                )
        } else {
            (findCachedView(ViewIds.leftHoldText) as TextView).text = resources.getStringArray(
                R.array.listActionsDisplay
            )[iAction]
        }

        // The default of 0 places the line at half the screen width.
        val threshold = ScreenUtil.getInt(context!!, "THRESHOLD_LEFT", 0)
        (findCachedView(ViewIds.seekBarThresholdLeft) as SeekBar).progress = threshold
        setLeftMargin(threshold)
        // Both events fire last, once every view has been restored and wired.
        mainViewModel.subPageOpenedEvent.call()
        mainViewModel.subPageReadyEvent.call()
    }

    /**
     * Clears the cache so that views from the destroyed hierarchy are not handed out after the
     * view is recreated.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        setupContent()
    }

    override fun setupContent() {
        viewCache.clear()
    }
    override fun getLayoutId(): Int {
        return R.layout.fragment_left
    }
}

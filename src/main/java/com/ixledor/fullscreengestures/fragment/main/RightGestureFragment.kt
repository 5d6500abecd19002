/*
 * Drives the settings screen for the right-edge gesture bar: it restores stored width, height and
 * threshold values into three seek bars, previews each value by resizing or moving a view, and
 * saves and broadcasts changes as the user drags. The swipe and hold rows post a navigation event
 * saying which gesture to edit, and their labels show the stored action. All wiring happens in
 * onActivityCreated. It pushes stored width and height values into the bars before attaching their
 * listeners, and it finishes by firing the sub-page opened and ready events.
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

class RightGestureFragment : BaseFragment() {
    override fun getLayoutId(): Int = R.layout.fragment_right

    private fun onRightSwipeClick(view: View) {
        // Both rows post the same GESTURES_TAG event, so only the FRAGMENT_DATA value tells the
        // receiver whether the right swipe or the right hold is being edited.
        val bundle = Bundle().also { it.putString("FRAGMENT_DATA", "RIGHT_SWIPE") }
        mainViewModel.navigateEvent.setValue(GestureEvent("GESTURES_TAG", bundle))
    }

    private fun onRightHoldClick(view: View) {
        val bundle = Bundle().also { it.putString("FRAGMENT_DATA", "RIGHT_HOLD") }
        mainViewModel.navigateEvent.setValue(GestureEvent("GESTURES_TAG", bundle))
    }

    private fun applyRightMargin(progress: Int) {
        val params = (requireView().findViewById<View>(ViewIds.rightThresholdView).layoutParams as ViewGroup.MarginLayoutParams)
        // The margin is half the screen width plus progress/160 of it: progress 40 gives 0.5 +
        // 0.25 = 0.75, so on a 1080-pixel-wide screen the right margin is 810 pixels, and progress
        // 0 gives 540.
        val percent = 0.5 + 1.0 * (progress / 160.0f)
        params.rightMargin = (ScreenUtil.getScreenWidth(requireContext()) * percent).toInt()
        // Changing a field on the existing params object does not re-measure the view by itself,
        // so a layout pass is requested.
        requireView().findViewById<View>(ViewIds.rightThresholdView).requestLayout()
    }

    /**
     * Sizes the preview bar from width progress in whole steps of 10, then stores the raw progress
     * through setSensitivityRight, which onActivityCreated reads back with getSensitivityRight.
     */
    private fun onRightWidthProgress(progress: Int) {
        val params = requireView().findViewById<View>(ViewIds.rightBarPreview).layoutParams
        // Integer division drops the remainder: progress 35 gives multiplier 3, so width = 3 ×
        // bar_size_offset + bar_size_standard, and progress 0 gives just the standard size.
        val multiplier = progress / 10
        val offset = requireContext().resources.getDimensionPixelSize(R.dimen.bar_size_offset)
        val standard = requireContext().resources.getDimensionPixelSize(R.dimen.bar_size_standard)
        params.width = multiplier * offset + standard
        requireView().findViewById<View>(ViewIds.rightBarPreview).requestLayout()
        ScreenUtil.setSensitivityRight(requireContext(), progress)
    }

    /**
     * Uses the same step arithmetic as the width, applied to height with the bar_height
     * dimensions, and stores the progress through setSizeRight.
     */
    private fun onRightHeightProgress(progress: Int) {
        val params = requireView().findViewById<View>(ViewIds.rightBarPreview).layoutParams
        val multiplier = progress / 10
        val offset = requireContext().resources.getDimensionPixelSize(R.dimen.bar_height_offset)
        val standard = requireContext().resources.getDimensionPixelSize(R.dimen.bar_height_standard)
        params.height = multiplier * offset + standard
        requireView().findViewById<View>(ViewIds.rightBarPreview).requestLayout()
        ScreenUtil.setSizeRight(requireContext(), progress)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // These values go into the bars before their listeners are attached, so restoring them
        // only updates the preview; it neither broadcasts nor makes the preview bar visible.
        val rightWidthProgress = ScreenUtil.getSensitivityRight(requireContext())
        requireView().findViewById<SeekBar>(ViewIds.rightSizeSeekBar).progress = rightWidthProgress
        onRightWidthProgress(rightWidthProgress)

        val rightHeightProgress = ScreenUtil.getSizeRight(requireContext())
        requireView().findViewById<SeekBar>(ViewIds.rightHeightSeekBar).progress = rightHeightProgress
        onRightHeightProgress(rightHeightProgress)


        requireView().findViewById<SeekBar>(ViewIds.rightSizeSeekBar).setOnSeekBarChangeListener(object : StepSeekBarListener(10) {
            override fun onStepChanged(seekBar: SeekBar, progress: Int) {
                onRightWidthProgress(progress)
                // The preview is revealed only on a user-driven step, and the right-edge broadcast
                // goes out after onRightWidthProgress has already saved the new value.
                requireView().findViewById<View>(ViewIds.rightBarPreview).visibility = View.VISIBLE
                ScreenUtil.sendBroadcastAction(requireContext(), "com.ixledor.fullscreengestures.right")
            }
        })

        requireView().findViewById<SeekBar>(ViewIds.rightHeightSeekBar).setOnSeekBarChangeListener(object : StepSeekBarListener(10) {
            override fun onStepChanged(seekBar: SeekBar, progress: Int) {
                onRightHeightProgress(progress)
                requireView().findViewById<View>(ViewIds.rightBarPreview).visibility = View.VISIBLE
                ScreenUtil.sendBroadcastAction(requireContext(), "com.ixledor.fullscreengestures.right")
            }
        })

        requireView().run {
            findViewById<RelativeLayout>(ViewIds.rightSwipeLayout).setOnClickListener { onRightSwipeClick(it) }
            findViewById<RelativeLayout>(ViewIds.rightHoldLayout).setOnClickListener { onRightHoldClick(it) }
        }

        // Unless the stored value is 100, it must be a valid index into listActionsDisplay; any
        // other out-of-range value makes the array lookup below throw.
        val rightSwipeAction = ScreenUtil.getInt(
            requireContext(),
            "RIGHT_SWIPE",
            ScreenUtil.getDefaultAction("RIGHT_SWIPE")
        )
        // 100 stands for an app-launch action, shown with the stored app name
        if (rightSwipeAction == 100) {
            val appName = ScreenUtil.getString(requireContext(), "RIGHT_SWIPE_NAME", "")
            requireView().findViewById<TextView>(ViewIds.rightSwipeActionText).text = getString(R.string.open) + " " + appName
        } else {
            val options = resources.getStringArray(R.array.listActionsDisplay)
            requireView().findViewById<TextView>(ViewIds.rightSwipeActionText).text = options[rightSwipeAction]
        }

        val rightHoldAction = ScreenUtil.getInt(
            requireContext(),
            "RIGHT_HOLD",
            ScreenUtil.getDefaultAction("RIGHT_HOLD")
        )
        if (rightHoldAction == 100) {
            val appName = ScreenUtil.getString(requireContext(), "RIGHT_HOLD_NAME", "")
            requireView().findViewById<TextView>(ViewIds.rightHoldActionText).text = getString(R.string.open) + " " + appName
        } else {
            val options = resources.getStringArray(R.array.listActionsDisplay)
            requireView().findViewById<TextView>(ViewIds.rightHoldActionText).text = options[rightHoldAction]
        }

        // The threshold bar saves under THRESHOLD_RIGHT itself and broadcasts the config action,
        // not the right action used by the size bars.
        requireView().findViewById<SeekBar>(ViewIds.rightThresholdSeekBar).setOnSeekBarChangeListener(object : StepSeekBarListener(20) {
            override fun onStepChanged(seekBar: SeekBar, progress: Int) {
                super.onStepChanged(seekBar, progress)
                ScreenUtil.saveInt(requireContext(), "THRESHOLD_RIGHT", progress)
                applyRightMargin(progress)
                requireView().findViewById<View>(ViewIds.rightThresholdView).visibility = View.VISIBLE
                ScreenUtil.sendBroadcastAction(requireContext(), "com.ixledor.fullscreengestures.config")
            }
        })

        // Unlike the size bars, this bar's listener is already attached, so if this call changes
        // the progress, SeekBar reports the change to it.
        val progress = ScreenUtil.getInt(requireContext(), "THRESHOLD_RIGHT", 0)
        requireView().findViewById<SeekBar>(ViewIds.rightThresholdSeekBar).progress = progress
        applyRightMargin(progress)
        // Both events fire only after every view is restored and wired, first opened and then
        // ready.
        mainViewModel.subPageOpenedEvent.call()
        mainViewModel.subPageReadyEvent.call()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}

/*
 * Shows a bottom dialog in which the user picks an hour and a minute on two wheels and reports the
 * choice to a listener. `newInstance` stores the starting hour and minute in the arguments bundle.
 * `onViewCreated` fills the value lists, attaches wheel adapters that read those lists, and turns
 * each wheel to the starting value. On confirm, the wheels' current indexes are mapped back
 * through the same lists, sent to `chooseTimeListener` with a formatted text, and the dialog is
 * dismissed.
 */
package com.telrilio.english

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.telrilio.english.utils.TimeUtil
import com.melmemex.app.BaseBottomDialogFragment
import com.dorlaria.wheelview.WheelView
import com.dorlaria.wheelview.adapters.AbstractWheelTextAdapter

class ChooseTimeDialog: BaseBottomDialogFragment() {

    interface ChooseTimeListener {
        fun onChooseTime(hour:Int,minute:Int,timeText:String)
    }

    /**
     * Set in `onAttach` when the host context implements the interface, or assigned directly by
     * the caller; while it is null, confirm just dismisses without reporting.
     */
    var chooseTimeListener :ChooseTimeListener ?= null

    /**
     * Index i holds value i, so a wheel index maps straight to an hour (0–23) or a minute (0–59);
     * both lists are filled in `onViewCreated`.
     */
    val hourList = arrayListOf<Int>()
    val minuteList = arrayListOf<Int>()

    companion object {
        var TAG: String = "ChooseTimeDialog"

        fun newInstance(hour: Int,minute: Int): ChooseTimeDialog {
            val fragment = ChooseTimeDialog()
            val args = Bundle().apply {
                // The "hour" and "minute" keys must match the ones read back in `onViewCreated`.
                putInt("hour",hour)
                putInt("minute",minute)
            }

            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_choose_time,container,false)
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        // Only assigns when the context implements the interface, so a listener set earlier by the
        // caller is kept otherwise.
        if (context is ChooseTimeListener) {
            chooseTimeListener = context
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // `getInt` gives 0 for a missing key; the `?: 0` only covers arguments being null.
        val selectHour = arguments?.getInt("hour") ?: 0
        val selectMinute = arguments?.getInt("minute") ?: 0

        // Clearing first keeps the lists at exactly 24 and 60 entries when the view is created
        // again on the same fragment.
        hourList.clear()
        minuteList.clear()
        for (i in 0 until 24) {
            hourList.add(i)
        }

        for (i in 0 until 60) {
            minuteList.add(i)
        }

        requireView().findViewById<WheelView>(R.id.wheelView_hour).run {
            visibleItems = 7
            // The adapter reads `hourList` at display time, so it always shows the list's current
            // contents.
            viewAdapter = object:AbstractWheelTextAdapter(context,R.layout.item_wheelview,R.id.textView) {
                override fun getItemsCount(): Int {
                    return hourList.size
                }

                override fun getItemText(index: Int): CharSequence {
                    return hourList[index].toString()
                }
            }
        }

        requireView().findViewById<WheelView>(R.id.wheelView_minute).run {
            visibleItems = 7
            viewAdapter = object:AbstractWheelTextAdapter(context,R.layout.item_wheelview,R.id.textView) {
                override fun getItemsCount(): Int {
                    return minuteList.size
                }

                override fun getItemText(index: Int): CharSequence {
                    // Uses the same `getMinuteString` formatting as the confirm text, so the wheel
                    // label and the reported text match.
                    return TimeUtil.getMinuteString(minuteList[index])
                }
            }
        }


        // A start value outside the list, e.g. hour 25, gives `indexOf` = -1, and the wheel falls
        // back to item 0.
        val hourIndex = hourList.indexOf(selectHour)

        requireView().findViewById<WheelView>(R.id.wheelView_hour).run {
            currentItem = if(hourIndex<0) 0 else hourIndex
        }

        val minIndex = minuteList.indexOf(selectMinute)

        requireView().findViewById<WheelView>(R.id.wheelView_minute).run {
            currentItem = if (minIndex<0) 0 else minIndex
        }

        requireView().findViewById<TextView>(R.id.btn_cancel).setOnClickListener {
            dismiss()
        }


        requireView().findViewById<TextView>(R.id.btn_confirm).setOnClickListener {

            // Indexes are read at click time, so they reflect wherever the user left each wheel.
            val hourIndex =requireView().findViewById<WheelView>(R.id.wheelView_hour).currentItem
            val minIndex = requireView().findViewById<WheelView>(R.id.wheelView_minute).currentItem

            val hour = hourList[hourIndex]
            val minute = minuteList[minIndex]

            // For hour 7 and minute 5, the text is "7:" followed by `getMinuteString(5)`; the hour
            // part is not padded.
            chooseTimeListener?.onChooseTime(hour,minute,"$hour:${TimeUtil.getMinuteString(minute)}")
            dismiss()
        }
    }
}

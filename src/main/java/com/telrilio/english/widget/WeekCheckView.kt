/*
 * Shows week check-in items in a seven-column grid backed by WeekCheckAdapter. initStyle sets the
 * adapter's primary color and setData replaces its items, and each call then redraws every cell.
 */
package com.telrilio.english.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout

import androidx.annotation.ColorInt
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.telrilio.english.R
import com.telrilio.english.module.study.WeekCheckAdapter
import com.telrilio.english.module.study.bean.CheckInfo

import java.util.ArrayList

class WeekCheckView : FrameLayout {
    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    /**
     * Kotlin runs the property initializers before this body, so weekCheckAdapter already exists
     * when it is set on the list. recyclerView can only be found after the layout is inflated.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(context).inflate(R.layout.layout_weekcheck, this)
        recyclerView = findViewById(R.id.recyclerView)
        // Seven columns, so seven items fill one row.
        recyclerView.layoutManager = GridLayoutManager(context, 7)
        recyclerView.adapter = weekCheckAdapter
    }

    private val recyclerView: RecyclerView
    val weekCheckAdapter = WeekCheckAdapter()

    fun initStyle(@ColorInt color: Int) {
        weekCheckAdapter.primaryColor = color
        weekCheckAdapter.notifyDataSetChanged()
    }

    fun setData(dataList: ArrayList<CheckInfo>?) {
        weekCheckAdapter.setData(dataList)
        weekCheckAdapter.notifyDataSetChanged()
    }
}

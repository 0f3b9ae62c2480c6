/*
 * Row view for one CoinRecord. init looks up the title and amount views once, and bind then fills
 * them for each item. The title comes from the CoinRecordType parsed from the record's raw type
 * value, and the amount is num shown as text.
 */
package com.telrilio.english.module

import android.content.Context
import android.view.ViewGroup
import android.widget.TextView

import androidx.annotation.LayoutRes

import com.telrilio.english.R
import com.telrilio.english.module.lesson.bean.CoinRecord
import com.telrilio.english.module.lesson.bean.CoinRecordType
import com.melmemex.widget.BaseViewHolder

class CoinRecordViewHolder(@LayoutRes resId: Int, parent: ViewGroup?) : BaseViewHolder<CoinRecord>(resId, parent) {

    private lateinit var tv_title: TextView
    private lateinit var tv_coin_num: TextView

    /**
     * bind reads these lateinit fields, so it throws if it runs before this method has assigned
     * them.
     */
    override fun init(context: Context?) {
        super.init(context)
        tv_title = itemView.findViewById(R.id.tv_title)
        tv_coin_num = itemView.findViewById(R.id.tv_coin_num)
    }

    override fun bind(item: CoinRecord, position: Int) {
        super.bind(item, position)
        val type = CoinRecordType.parse(item.coinRecordType)
        tv_title.setText(type.title)
        tv_coin_num.setText(item.num.toString())
    }


}

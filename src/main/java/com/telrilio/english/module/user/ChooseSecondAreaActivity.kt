/*
 * Hosts ChooseAreaFragment under a centered toolbar and passes its own province and city extras
 * on, so the fragment shows the matching level. It closes itself when any ChangeAreaEvent is
 * posted.
 */
package com.telrilio.english.module.user

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.telrilio.english.R
import com.telrilio.english.event.ChangeAreaEvent
import com.telrilio.english.location.bean.District
import com.melmemex.app.BaseActivity
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class ChooseSecondAreaActivity : BaseActivity() {

    companion object {
        fun start(context: Context, province: District? = null, city: District? = null) {
            val intent = Intent(context, ChooseSecondAreaActivity::class.java)
            val bundle = Bundle()
            bundle.putParcelable("province", province)
            bundle.putParcelable("city", city)
            intent.putExtras(bundle)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentViewWithCenterToolbar(R.layout.activity_choose_second_area)
        initTitle()
        // The intent extras are reused as the fragment arguments, keeping the same keys that
        // ChooseAreaFragment reads.
        val fragment = ChooseAreaFragment().apply { arguments = intent.extras }
        supportFragmentManager?.beginTransaction()?.replace(R.id.fragment_container, fragment, "chooseAreaFragment")?.commit()
        // Each registered instance finishes on the event, so a single selection closes every
        // stacked area screen.
        EventBus.getDefault().register(this)
    }

    @Subscribe
    fun onReceivedLoginEvent(event: ChangeAreaEvent) {
        finish()
    }

    private fun initTitle() {
        val bundle = intent.extras
        val province = bundle?.getParcelable<District>("province")
        val city = bundle?.getParcelable<District>("city")
        // The title names the deepest chosen level: a fixed top-level title when there is no
        // province, otherwise the province name, or the city name when both are set.
        when {
            province == null -> setCenterTitle("中国")

            city == null -> setCenterTitle(province.areaName)

            else -> setCenterTitle(city.areaName)
        }
    }

}

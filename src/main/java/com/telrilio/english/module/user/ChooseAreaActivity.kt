/*
 * Lets the user pick an area either from their current location or from ChooseAreaFragment, which
 * fills fragment_container. onCreate asks for location permission and starts LocationHelper. Its
 * callbacks turn the location row into a choice on success or a retry on failure. The activity
 * subscribes to ChangeAreaEvent on EventBus and closes whenever one arrives, including the one it
 * posts itself.
 */
package com.telrilio.english.module.user

import android.Manifest
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.telrilio.english.R
import com.telrilio.english.event.ChangeAreaEvent
import com.telrilio.english.location.Location
import com.telrilio.english.location.LocationHelper
import com.telrilio.english.location.LocationListener
import com.jiongbull.jlog.JLog
import com.melmemex.app.BaseActivity

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

import pub.devrel.easypermissions.AfterPermissionGranted
import pub.devrel.easypermissions.EasyPermissions

/**
 * 选择所在地区
 */
class ChooseAreaActivity : BaseActivity(), LocationListener {

    private var locationHelper: LocationHelper? = null

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, ChooseAreaActivity::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentViewWithCenterToolbar(R.layout.activity_choose_area)
        setCenterTitle("选择地区")

        locationHelper = LocationHelper.getInstance(this)
        locationHelper?.setLocationListener(this)

        startLocation()

        supportFragmentManager.beginTransaction()
                .replace(R.id.fragment_container, ChooseAreaFragment.newInstance(), "chooseAreaFragment")
                .commit()
        EventBus.getDefault().register(this)
    }


    /**
     * EasyPermissions calls this method again when the permissions requested with code 101 are
     * granted, so the code here and the one in requestPermissions must match.
     */
    @AfterPermissionGranted(101)
    private fun startLocation() {
        val permissions = arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
        if (EasyPermissions.hasPermissions(this@ChooseAreaActivity, *permissions)) {
            locationHelper?.start()

            findViewById<TextView>(R.id.tv_location).text = "正在定位..."
        } else {
            EasyPermissions.requestPermissions(this, "允许app通过网络对您的手机定位", 101,
                *permissions)
        }
    }

    override fun onLocationSuccess(location: Location?) {
        val areaInfo = location?.areaInfo
        // With no areaInfo, the label keeps its 正在定位... text and the row gets no new listener.
        // Otherwise the label shows province and city separated by a space, and the new click
        // listener replaces any retry listener set by onLocationFail.
        if (areaInfo != null) {
            findViewById<TextView>(R.id.tv_location).text = areaInfo.province_name + " " + areaInfo.city_name
            findViewById<LinearLayout>(R.id.layout_location).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // finish only schedules the close, so the event posted afterwards still
                    // reaches other subscribers with the chosen area.
                    finish()
                    EventBus.getDefault().post(ChangeAreaEvent(areaInfo))
                }
            })
        }

        JLog.e("location", "onLocationSuccess:" + location?.areaInfo)
    }

    override fun onLocationFail() {
        JLog.e("location", "onLocationFail")

        findViewById<TextView>(R.id.tv_location).text = "定位失败,点击重试"
        findViewById<LinearLayout>(R.id.layout_location).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                startLocation()
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        locationHelper?.onDestroy()
        // Nulling the helper makes any later call through locationHelper?. do nothing.
        locationHelper = null
    }

    @Subscribe
    fun onReceivedLoginEvent(event: ChangeAreaEvent) {
        finish()
    }
}

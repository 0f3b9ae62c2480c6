/*
 * Shows one level of the area hierarchy from a bundled JSON file and lets the user drill down or
 * pick an area. The province and city arguments choose the level: with neither it shows the
 * top-level list, with a province it shows that province's children, and with both it shows the
 * city's children. Tapping an item at the top level opens a new ChooseSecondAreaActivity for that
 * item. At any deeper level the tap posts a ChangeAreaEvent instead.
 */
package com.telrilio.english.module.user

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.telrilio.english.R
import com.telrilio.english.event.ChangeAreaEvent
import com.telrilio.english.location.bean.District
import com.telrilio.english.module.user.bean.AreaInfo
import com.melmemex.OnItemClickListener
import com.melmemex.app.BaseFragment
import com.melmemex.utils.ResourceUtils
import kotlinx.android.synthetic.main.fragment_choose_area.*
import org.greenrobot.eventbus.EventBus

class ChooseAreaFragment : BaseFragment() {

    companion object {
        /**
         * Either argument may be null; a null Parcelable is still stored under its key, so
         * onViewCreated reads it back as null and treats that level as not chosen.
         */
        fun newInstance(province: District? = null, city: District? = null) =
            ChooseAreaFragment().apply {
                arguments = Bundle().apply {
                    putParcelable("province", province)
                    putParcelable("city", city)
                }
            }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val province = arguments?.getParcelable<District>("province")
        val city = arguments?.getParcelable<District>("city")
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.addItemDecoration(DividerItemDecoration(context, DividerItemDecoration.VERTICAL))
        val adapter = AreaAdapter()
        adapter.onItemClickListener = OnItemClickListener { parent, itemView, position ->
            val district = adapter.getItem(position)
            // A null item ends the click without any action.
            district ?: return@OnItemClickListener
            if (province == null) {
                ChooseSecondAreaActivity.start(requireContext(), district)
            } else {
                // The event carries the province and the tapped district as the second level, and
                // leaves the third code and name null.
                EventBus.getDefault().post(
                    ChangeAreaEvent(
                        AreaInfo(
                            province.areaCode, province.areaName,
                            district.areaCode, district.areaName,
                            null, null
                        )
                    )
                )
            }
        }
        adapter.setData(getDistrictList(province, city))
        recyclerView.adapter = adapter
    }

    // Loads the area tree from assets and returns the children of the given province or city
    private fun getDistrictList(province: District?, city: District?): List<District>? {
        val allArea = ResourceUtils.geFileFromAssets(context, "area.json")
        // The TypeToken keeps the generic element type, so Gson builds District objects rather
        // than untyped maps.
        val collectionType = object : TypeToken<List<District>>() {}.type
        val districtList = Gson().fromJson<List<District>>(allArea, collectionType)
        // For example, with province P and a null city this returns P's districtList. If no entry
        // matches P's areaCode, the result is null and the adapter receives null data.
        return when {
            province == null -> districtList
            city == null -> {
                val findProvince = districtList.firstOrNull { it.areaCode == province.areaCode }
                findProvince?.districtList
            }
            else -> {
                val findProvince = districtList.firstOrNull { it.areaCode == province.areaCode }
                val findCity = findProvince?.districtList?.firstOrNull { it.areaCode == city.areaCode }
                findCity?.districtList
            }
        }
    }

    override fun getLayoutId() = R.layout.fragment_choose_area

}

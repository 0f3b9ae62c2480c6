/*
 * Shows a result screen after a study step: a lock or unlock icon, a title, a description and an
 * optional button. newInstance packs five boolean flags and three parcels into the arguments.
 * onViewCreated reads them back, with false or null when missing. It then picks one of six
 * outcomes from a nested decision on isLastLevelInCourse, isLastUnitInLevel and isPassUnit or
 * isFinishAll. The button only posts an UpdateStarEvent on the default EventBus, and whatever
 * subscribes to it does the actual work.
 */
package com.telrilio.english.module.study

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import com.telrilio.english.R
import com.telrilio.english.event.UpdateStarEvent
import com.telrilio.english.module.lesson.bean.CourseInfo
import com.telrilio.english.module.lesson.bean.LevelInfo
import com.telrilio.english.module.lesson.bean.UnitInfo
import com.melmemex.app.BaseFragment
import com.melmemex.utils.switchVisible
import kotlinx.android.synthetic.main.fragment_lesson_pass.view.*
import org.greenrobot.eventbus.EventBus

class LessonPassFragment : BaseFragment() {
    private var unitInfo: UnitInfo? = null
    private var levelInfo: LevelInfo? = null
    private var courseInfo: CourseInfo? = null

    companion object {
        /**
         * Each flag is saved under its own string key, and these keys must stay identical to the
         * ones read in onViewCreated. Note the odd "Pass_Unit" key.
         */
        fun newInstance(isPassUnit: Boolean,
                        isLastUnitInLevel: Boolean,
                        isLastLevelInCourse: Boolean,
                        isFinishAll: Boolean,
                        hasStudyAllTopic: Boolean,
                        courseInfo: CourseInfo?,
                        levelInfo: LevelInfo?,
                        unitInfo: UnitInfo?)
                : LessonPassFragment {
            val fragment = LessonPassFragment()
            val args = Bundle()
            args.putBoolean("Pass_Unit", isPassUnit)
            args.putBoolean("isLastUnitInLevel", isLastUnitInLevel)
            args.putBoolean("isLastLevelInCourse", isLastLevelInCourse)
            args.putBoolean("isFinishAll", isFinishAll)
            args.putBoolean("hasStudyAllTopic", hasStudyAllTopic)
            args.putParcelable("lesson_courseInfo", courseInfo)
            args.putParcelable("lesson_levelInfo", levelInfo)
            args.putParcelable("lesson_unitInfo", unitInfo)
            fragment.arguments = args
            return fragment
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_lesson_pass
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The elvis fallback covers a fragment created without arguments, so every flag then reads
        // as false.
        val isPassUnit = arguments?.getBoolean("Pass_Unit", false) ?: false
        val isFinishAll = arguments?.getBoolean("isFinishAll", false) ?: false
        val isLastUnitInLevel = arguments?.getBoolean("isLastUnitInLevel", false) ?: false
        val isLastLevelInCourse = arguments?.getBoolean("isLastLevelInCourse", false) ?: false
        val hasStudyAllTopic = arguments?.getBoolean("hasStudyAllTopic", false) ?: false
        courseInfo = arguments?.getParcelable("lesson_courseInfo")
        levelInfo = arguments?.getParcelable("lesson_levelInfo")
        unitInfo = arguments?.getParcelable("lesson_unitInfo")
        // In the branches below, without is the locked icon and pass the unlocked one.
        val without: Drawable? = ContextCompat.getDrawable(requireContext(), R.drawable.ic_lesson_lock)
        val pass: Drawable? = ContextCompat.getDrawable(requireContext(), R.drawable.ic_lesson_unlock)
        // Take isLastLevelInCourse=true, isLastUnitInLevel=true and isFinishAll=false: the lock
        // icon and the "unlock whole course" text appear. In this case isPassUnit is ignored, and
        // the button's visibility is never touched.
        if (isLastLevelInCourse) {
            if (isLastUnitInLevel) {
                if (isFinishAll) {
                    requireView().iv_lock.setImageDrawable(pass)
                    requireView().tv_title.setText("恭喜！")
                    requireView().tv_description.setText("你已成功学完${courseInfo?.title ?: "整个课程"}！经常复习学习效果更好哦~")
                } else {
                    requireView().iv_lock.setImageDrawable(without)
                    requireView().tv_title.setText("解锁整个课程")
                    requireView().tv_description.setText("需要所有Level下每个Topic至少2颗星")
                }
            } else {
                // This branch gives exactly the same result as the final else at the bottom. So
                // isLastLevelInCourse changes the outcome only when isLastUnitInLevel is also
                // true.
                if (isPassUnit) {
                    requireView().iv_lock.setImageDrawable(pass)
                    requireView().tv_title.setText("恭喜！")
                    requireView().tv_description.setText("你已成功学完${unitInfo?.title ?: "Unit"}")
                } else {
                    requireView().iv_lock.setImageDrawable(without)
                    requireView().tv_title.setText("解锁下一个Unit")
                    requireView().tv_description.setText("需要本Unit每个Lesson至少2颗星")
                    // The update-star button is switched by hasStudyAllTopic only on these locked
                    // unit and level branches. On every pass branch it keeps the layout's
                    // visibility.
                    requireView().btn_update_star.switchVisible(hasStudyAllTopic)
                }
            }
        } else {
            if (isLastUnitInLevel) {
                if (isPassUnit) {
                    requireView().iv_lock.setImageDrawable(pass)
                    requireView().tv_title.setText("恭喜！")
                    // If levelInfo or its title is null, the plain word "Level" is shown instead.
                    requireView().tv_description.setText("你已成功学完${levelInfo?.title ?: "Level"}")
                } else {
                    requireView().iv_lock.setImageDrawable(without)
                    requireView().tv_title.setText("解锁下一个Level")
                    requireView().tv_description.setText("需要本Level下每个Topic至少2颗星")
                    requireView().btn_update_star.switchVisible(hasStudyAllTopic)
                }
            } else {
                if (isPassUnit) {
                    requireView().iv_lock.setImageDrawable(pass)
                    requireView().tv_title.setText("恭喜！")
                    requireView().tv_description.setText("你已成功学完${unitInfo?.title ?: "Unit"}")
                } else {
                    requireView().iv_lock.setImageDrawable(without)
                    requireView().tv_title.setText("解锁下一个Unit")
                    requireView().tv_description.setText("需要本Unit每个Lesson至少2颗星")
                    requireView().btn_update_star.switchVisible(hasStudyAllTopic)
                }
            }
        }
        // The listener is attached on every path, even ones where the button keeps its layout
        // default. Each click posts a fresh event.
        requireView().btn_update_star.setOnClickListener {
            EventBus.getDefault().post(UpdateStarEvent())
        }
    }
}

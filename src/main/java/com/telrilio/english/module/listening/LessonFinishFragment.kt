/*
 * Shows the end-of-lesson screen when a following course exists. It reads the finished course and
 * the listen activity info from the fragment arguments, fills the title and next-course texts, and
 * compares server time with end time to choose between the activity panel and the closed button.
 * Both buttons run the same purchase check on the next course, opening the study menu if the
 * course is owned and a web page otherwise.
 */
package com.telrilio.english.module.listening

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.telrilio.english.R
import com.telrilio.english.common.Constant
import com.telrilio.english.http.BaseSubscriber
import com.telrilio.english.module.common.WebViewActivity
import com.telrilio.english.module.lesson.CourseType
import com.telrilio.english.module.lesson.bean.CourseInfo
import com.telrilio.english.module.lesson.bean.ListenActivityInfo
import com.telrilio.english.module.study.StudyMenuActivity
import com.telrilio.english.module.user.bean.UserBuyStatusEntity
import com.telrilio.english.module.user.model.UserModel
import com.telrilio.english.utils.appendTokenAndUserId
import com.melmemex.app.BaseFragment
import com.melmemex.utils.switchVisible
import com.trello.rxlifecycle2.android.FragmentEvent

class LessonFinishFragment : BaseFragment() {

	companion object {
		/**
		 * The keys "data" and "lesson_courseInfo" must match the reads in onViewCreated, and
		 * either value may be null.
		 */
		@JvmStatic fun newInstance(courseInfo: CourseInfo?, activityInfo: ListenActivityInfo?) = LessonFinishFragment().apply {
			arguments = Bundle().apply {
				putParcelable("data", activityInfo)
				putParcelable("lesson_courseInfo", courseInfo)
			}
		}
	}

	override fun getLayoutId(): Int {
		return R.layout.fragment_lesson_finish
	}


	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
		val lessInfo = arguments?.getParcelable<CourseInfo>("lesson_courseInfo")
		val data = arguments?.getParcelable<ListenActivityInfo>("data")
		view.findViewById<TextView>(R.id.tv_title).text = "顺利完成《${lessInfo?.title}》的学习"
		val nextCourseInfo = data?.nextCourseInfo
		view.findViewById<TextView>(R.id.tv_next_lesson_name).text = "继续学习《${nextCourseInfo?.title}》"
		// Only next-course ids 9 and 12 get a goal line; any other id, or a null course, keeps the
		// layout's own text.
		when (nextCourseInfo?.id) {
			9 -> view.findViewById<TextView>(R.id.tv_next_lesson_goal).text = "搞定四级听力中高难度题型"
			12 -> view.findViewById<TextView>(R.id.tv_next_lesson_goal).text = "多做1套真题，多1份高分胜算"
		}
		// Missing times count as 0, so null data gives 0 - 0 >= 0 and the activity is treated as
		// ended; for example, server_time 100 and end_time 150 give -50, so the activity panel
		// stays visible.
		val isActivityEnd = (data?.server_time ?: 0) - (data?.end_time ?: 0) >= 0
		view.findViewById<FrameLayout>(R.id.layout_activity).switchVisible(!isActivityEnd)
		view.findViewById<TextView>(R.id.btn_study_activity_closed).switchVisible(isActivityEnd)
		val listener = View.OnClickListener {
			// The request is bound to DESTROY_VIEW, so its result is dropped once the view is
			// gone.
			UserModel.checkHasBuyCourse(nextCourseInfo)
				.compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
				.subscribe(object : BaseSubscriber<UserBuyStatusEntity>(getProgressDialog(false)) {
					override fun onSuccess(t: UserBuyStatusEntity?) {
						// Comparing with true treats a null status or missing info as not bought.
						val hasBuy = t?.userCourseBuyStatusInfo?.buy_status == true
						if (hasBuy) {
							context.finish()
							val type = CourseType.parse(nextCourseInfo?.series_id)
							StudyMenuActivity.start(context, type, nextCourseInfo, null, isFreeLearn = false)
						} else {
							// If the course is not bought and its id is neither 9 nor 12, nothing
							// is started.
							when (nextCourseInfo?.id) {
								9 -> WebViewActivity.start(context, Constant.StaticHtml.CET4_ADVANCED.appendTokenAndUserId())
								12 -> WebViewActivity.start(context, Constant.StaticHtml.CET6_SECOND.appendTokenAndUserId())
							}
						}
					}
				})
		}
		// The closed button and the confirm button share one listener, so both run the same check.
		view.findViewById<TextView>(R.id.btn_study_activity_closed).setOnClickListener(listener)
		view.findViewById<TextView>(R.id.btn_confirm).setOnClickListener(listener)
	}
}

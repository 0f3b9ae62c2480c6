/*
 * A variant of the end-of-lesson screen with only a confirm button. It reads the listen activity
 * info from the arguments and, on click, checks whether the next course is bought, opening the
 * study menu for that course if so and the buy-lesson web page if not.
 */
package com.telrilio.english.module.listening

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.telrilio.english.R
import com.telrilio.english.http.BaseSubscriber
import com.telrilio.english.module.common.WebViewActivity
import com.telrilio.english.module.lesson.CourseType
import com.telrilio.english.module.lesson.bean.ListenActivityInfo
import com.telrilio.english.module.study.StudyMenuActivity
import com.telrilio.english.module.user.bean.UserBuyStatusEntity
import com.telrilio.english.module.user.model.UserModel
import com.telrilio.english.utils.getBuyLessonUrl
import com.melmemex.app.BaseFragment
import com.trello.rxlifecycle2.android.FragmentEvent

class LessonFinishNoNextFragment : BaseFragment() {


	companion object {
		/**
		 * Only "data" is stored, and onViewCreated reads it back under the same key.
		 */
		@JvmStatic fun newInstance(activityInfo: ListenActivityInfo?) = LessonFinishNoNextFragment().apply {
			arguments = Bundle().apply {
				putParcelable("data", activityInfo)
			}
		}
	}

	override fun getLayoutId(): Int {
		return R.layout.fragment_lesson_finish_not_lesson
	}


	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
		val data = arguments?.getParcelable<ListenActivityInfo>("data")
		val info = data?.nextCourseInfo
		view.findViewById<TextView>(R.id.btn_confirm).setOnClickListener {
			// The check is bound to DESTROY_VIEW, so its result is ignored after the view is
			// destroyed; a null info is still passed to the check.
			UserModel.checkHasBuyCourse(info)
				.compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
				.subscribe(object : BaseSubscriber<UserBuyStatusEntity>(getProgressDialog(false)) {
					override fun onSuccess(t: UserBuyStatusEntity?) {
						// A null status counts as not bought, which leads to the purchase page.
						val hasBuy = t?.userCourseBuyStatusInfo?.buy_status == true
						if (hasBuy) {
							context.finish()
							val type = CourseType.parse(info?.series_id)
							StudyMenuActivity.start(context, type, data?.nextCourseInfo, null,isFreeLearn = false)
						} else {
							WebViewActivity.start(context, getBuyLessonUrl())
						}
					}
				})
		}
	}
}

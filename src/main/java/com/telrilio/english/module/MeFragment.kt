/*
 * Builds the user's profile screen: it fills the header from the cached user entity, wires each
 * menu row to the screen or web page it opens, and shows the special-code row only when a
 * permission flag allows it. After the view exists, it asks the server whether a course was
 * bought. That answer, together with hasShowDialog, decides whether a tab-change event opens the
 * one-time discount dialog. Closing that dialog slides the gift icon in and starts its looping
 * wobble, which onResume, onPause and onDestroyView then restart or cancel. EventBus events keep
 * the avatar, nickname and purchase state current while the view lives.
 */
package com.telrilio.english.module

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.os.Bundle
import android.text.TextUtils
import android.view.View

import com.telrilio.english.R
import com.telrilio.english.common.Constant
import com.telrilio.english.common.UserManager
import com.telrilio.english.crash.CrashReportHelper
import com.telrilio.english.event.ChangeHeadImgEvent
import com.telrilio.english.event.ChangeNicknameEvent
import com.telrilio.english.event.ChangeWeChatEvent
import com.telrilio.english.event.OnChangeTabEvent
import com.telrilio.english.event.PayEvent
import com.telrilio.english.http.BaseSubscriber
import com.telrilio.english.module.common.WebViewActivity
import com.telrilio.english.module.lesson.exam.MyExamActivity
import com.telrilio.english.module.listening.MyNewWordsBookActivity
import com.telrilio.english.module.setting.SettingActivity
import com.telrilio.english.module.study.DiscountDialog
import com.telrilio.english.module.study.MyCourseActivity
import com.telrilio.english.module.user.UserProfileActivity
import com.telrilio.english.module.user.bean.UserBuyStatusEntity
import com.telrilio.english.module.user.model.UserModel
import com.telrilio.english.music.RecordListActivity
import com.telrilio.english.utils.appendToken
import com.telrilio.english.utils.appendTokenAndUserId
import com.telrilio.english.utils.loadHeadImg
import com.jiongbull.jlog.JLog
import com.melmemex.app.BaseDialogFragment
import com.melmemex.app.BaseFragment
import com.melmemex.utils.ClipboardUtil
import com.melmemex.utils.ToastUtil
import com.melmemex.utils.switchVisible
import com.trello.rxlifecycle2.android.FragmentEvent

import kotlinx.android.synthetic.main.fragment_me.view.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class MeFragment : BaseFragment(), DiscountDialog.OnClickGotoBuyListener, BaseDialogFragment.OnClickCloseListener {
    /**
     * Holds the dialog most recently created by showDiscountDialog; it stays null if the dialog
     * was never shown.
     */
    var discountDialog: DiscountDialog? = null
    /**
     * Once true, showDiscountDialog does nothing. The value survives recreation through the
     * "hasShow" key in the saved state.
     */
    var hasShowDialog = false
    /**
     * Starts as true, so neither the discount dialog nor the gift wobble in onResume can start
     * before the server reports that no course was bought.
     */
    var hasBuyCourse = true

    /**
     * Stays null until onClickClose has slid the gift in, so the ?. calls in onResume, onPause and
     * onDestroyView do nothing before then.
     */
    private var giftRotateAnim: ObjectAnimator? = null

    override fun getLayoutId() = R.layout.fragment_me

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Registration is paired with the unregister in onDestroyView. Every subscriber calls
        // requireView, so events must only arrive while the view exists.
        EventBus.getDefault().register(this)

        hasShowDialog = savedInstanceState?.getBoolean("hasShow", false) ?: false
        val userEntity = UserManager.getUserEntity(requireContext())
        val isFinishAllCourse = userEntity?.userStatusInfo?.isFinishAllCourse ?: false
        // A missing user entity or status counts as not finished, so the label is shown.
        requireView().tv_course_wait_to_learn.switchVisible(!isFinishAllCourse)
        requireView().tv_nickname.text = userEntity?.userInfo?.nickname
        val uuid = userEntity?.userInfo?.uuid
        if (TextUtils.isEmpty(uuid)) {
            requireView().tv_uuid.text = "爱秀号:无"
        } else {
            requireView().tv_uuid.text = "爱秀号:$uuid"
            // The copy listener is attached only when a uuid exists, so a long press with no uuid
            // does nothing extra.
            requireView().layout_user_info.setOnLongClickListener {
                try {
                    ClipboardUtil.copyToClipboard(requireContext(), uuid)
                    ToastUtil.toast(requireContext(), "爱秀号已复制到剪切板")
                    // Returning true consumes the long press, so the click listener below does not
                    // also open the profile. On failure, false lets that click go through.
                    true
                } catch (e: Exception) {
                    ToastUtil.toast(requireContext(), "爱秀号复制失败")
                    CrashReportHelper.catchException(e, 102672)
                    false
                }
            }
        }

        requireView().layout_my_account.setOnClickListener {
            WebViewActivity.start(
                requireContext(),
                Constant.StaticHtml.MY_ACCOUNT.appendTokenAndUserId()
            )
        }

        requireView().iv_headImg.loadHeadImg(userEntity?.userInfo?.avatar)
        requireView().layout_user_info.setOnClickListener {
            UserProfileActivity.start(requireContext())
        }
        requireView().layout_setting.setOnClickListener {
            SettingActivity.start(requireContext())
        }

        requireView().layout_my_course.setOnClickListener {
            MyCourseActivity.start(requireContext())
        }
        requireView().layout_newwords_book.setOnClickListener {
            MyNewWordsBookActivity.start(requireContext())
        }

        requireView().layout_invite.setOnClickListener {
            WebViewActivity.start(
                requireContext(),
                Constant.StaticHtml.DISCOUNT.appendTokenAndUserId()
            )
        }
        requireView().layout_level_test.setOnClickListener {
            MyExamActivity.start(requireContext())
        }

        //专属暗号
        requireView().layout_special_course_qcode.setOnClickListener {
            WebViewActivity.start(requireContext(), Constant.StaticHtml.SHARE_READING_QCODE.appendToken())

        }
        requireView().iv_discount_gift.setOnClickListener {
            onClickGotoBuy()
        }
        requireView().layout_my_record.setOnClickListener {
            RecordListActivity.start(requireContext())
        }

        // The answer arrives asynchronously; until it does, hasBuyCourse keeps its previous value.
        checkHasBuyCourse()

        val permissionInfo = userEntity?.userPermissionInfo
        // Elvis binds tighter than ||, so this reads as (exclusive_qrcode ?: false) ||
        // (register_code ?: false). Either flag alone shows the row, and missing permission info
        // hides it.
        val specialCourseQcodeVisible =
            permissionInfo?.exclusive_qrcode ?: false
                    || permissionInfo?.register_code ?: false

        requireView().layout_special_course_qcode.switchVisible(specialCourseQcodeVisible)


    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The key must match the one read in onViewCreated.
        outState.putBoolean("hasShow", hasShowDialog)
    }

    @Subscribe
    fun onReceivedLoginEvent(event: ChangeHeadImgEvent) {
        requireView().iv_headImg.loadHeadImg(event.url)
    }

    @Subscribe
    fun onReceivedLoginEvent(event: ChangeNicknameEvent) {
        requireView().tv_nickname.text = event.nickname
    }

    @Subscribe
    fun onReceiveEvent(changeWeChatEvent: ChangeWeChatEvent) {
        val userEntity = changeWeChatEvent.userEntity
        requireView().iv_headImg.loadHeadImg(userEntity?.userInfo?.avatar)
        requireView().tv_nickname.text = userEntity?.userInfo?.nickname
    }

    override fun onClickClose(type: String?) {
        requireView().iv_discount_gift.visibility = View.VISIBLE
        // The icon starts one full height below its place and moves to 0. For example, an icon 120
        // px tall rises from translationY 120 to 0 over 300 ms.
        val value = requireView().iv_discount_gift.height.toFloat()
        val animator = ObjectAnimator.ofFloat(requireView().iv_discount_gift, "translationY", value, 0f)
        animator.duration = 300
        animator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator?) {
                super.onAnimationEnd(animation)
                startGiftRotateAnim()
            }
        })
        animator.start()

    }

    /**
     * The 18 keyframes give 17 equal steps of about 70.6 ms each. The swing 0, 20, 0, -20, 0 takes
     * 4 steps (about 282 ms), and the remaining 13 steps (about 918 ms) hold at 0.
     */
    private fun startGiftRotateAnim() {
        // A short wobble followed by a long pause within each 1.2s cycle
        giftRotateAnim =
            ObjectAnimator.ofFloat(
                requireView().iv_discount_gift, "rotation",
                0f, 20f, 0f, -20f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f
            )
        giftRotateAnim?.duration = 1200
        giftRotateAnim?.repeatMode = ValueAnimator.RESTART
        giftRotateAnim?.repeatCount = ValueAnimator.INFINITE
        giftRotateAnim?.start()
    }

    @Subscribe
    fun onReceivedLoginEvent(event: PayEvent) {
        // A payment refreshes the purchase status, which can stop a later discount dialog and a
        // wobble restart in onResume.
        checkHasBuyCourse()
    }

    private fun checkHasBuyCourse() {
        UserModel.checkHasBuyCourse(null)
            .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
            .subscribe(object : BaseSubscriber<UserBuyStatusEntity>() {
                override fun onSuccess(t: UserBuyStatusEntity?) {
                    // A null response or a null buy_status yields false, so the user is treated as
                    // not having bought a course.
                    hasBuyCourse = t?.userCourseBuyStatusInfo?.buy_status == true
                }
            })
    }

    @Subscribe
    fun onReceivedEvent(event: OnChangeTabEvent) {
        // Each tab change asks for the dialog; the guard in showDiscountDialog lets it appear at
        // most once.
        showDiscountDialog()
    }

    override fun onClickGotoBuy() {
        WebViewActivity.start(
            requireContext(),
            Constant.StaticHtml.BUY_LESSON_DISCOUNT.appendTokenAndUserId()
        )
    }


    fun showDiscountDialog() {
        // The dialog appears only after the purchase check has set hasBuyCourse to false and only
        // if it has not been shown before. The flag is set right away, so repeated tab events
        // cannot stack dialogs.
        if (!hasShowDialog && !hasBuyCourse) {
            discountDialog = DiscountDialog.newInstance()
            discountDialog?.show(childFragmentManager, DiscountDialog.TAG)
            hasShowDialog = true
        }
    }

    override fun onResume() {
        super.onResume()
        JLog.e("giftRotateAnim", "onResume")
        // The wobble restarts only for a user without a purchase whose gift icon is already
        // visible, that is, after onClickClose has run.
        if (!hasBuyCourse && requireView().iv_discount_gift.visibility == View.VISIBLE) {
            giftRotateAnim?.start()
        }
    }

    override fun onPause() {
        super.onPause()
        JLog.e("giftRotateAnim", "onPause")
        // cancel stops the rotation at its current angle rather than jumping to the end.
        if (requireView().iv_discount_gift.visibility == View.VISIBLE) {
            giftRotateAnim?.cancel()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        JLog.e("giftRotateAnim", "onDestroyView")
        // The wobble is cancelled whatever the icon's visibility, because it loops forever and
        // would otherwise keep driving the destroyed view.
        giftRotateAnim?.cancel()
        EventBus.getDefault().unregister(this)

    }


}

/*
 * Fetches an image verification code for the given mobile number as soon as the view exists,
 * decodes its Base64 payload into a bitmap and shows it. The typed code and the mobile number go
 * to the hosting context through OnVerifyJamCode, and then the dialog closes. A failed fetch shows
 * a toast and dismisses the dialog.
 */
package com.telrilio.english.module.user

import android.content.Context
import android.graphics.BitmapFactory
import android.os.Bundle
import android.text.Editable
import android.util.Base64
import android.view.View
import android.view.ViewGroup
import com.telrilio.english.R
import com.telrilio.english.http.BaseSubscriber
import com.telrilio.english.module.user.bean.JamCodePojo
import com.telrilio.english.module.user.model.UserModel
import com.melmemex.app.BaseDialogFragment
import com.melmemex.text.SimpleTextWatcher
import com.melmemex.utils.DisplayUtil
import com.melmemex.utils.ToastUtil
import kotlinx.android.synthetic.main.dialog_send_jamcode.*

class VertifyJamCodeDialog : BaseDialogFragment() {

    interface OnVerifyJamCode {
        fun onVerifyJamCode(mobile: String, jamCode: String)
    }

    private var onVerifyJamCode: OnVerifyJamCode? = null

    companion object {
        var TAG = "VertifyJamCodeDialog"
        fun newInstance(mobile: String): VertifyJamCodeDialog {
            return VertifyJamCodeDialog().also {
                it.arguments = Bundle().also { bundle ->
                    bundle.putString("phone", mobile)
                }
            }
        }
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        // The listener is set only when the host context implements the interface; otherwise a
        // submit just dismisses the dialog.
        if (context is OnVerifyJamCode) {
            onVerifyJamCode = context
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.shareDialog)
    }


    override fun getLayoutId(): Int {
        return R.layout.dialog_send_jamcode
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // A missing argument yields an empty string, which is still sent in the request.
        val mobile = arguments?.getString("phone") ?: ""
        sendJamcode(mobile)

        btn_close.setOnClickListener { dismissAllowingStateLoss() }

        et_jamcode.addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(s: Editable?) {
                // Whitespace-only text enables the button, so the blank check in the click handler
                // is still needed.
                btn_send_jamcode.isEnabled = (et_jamcode.text?.length ?: 0) > 0
            }
        })

        btn_send_jamcode.setOnClickListener {
            val jamcode = et_jamcode.text.toString().trim()
            // Input is trimmed first, so an entry of only spaces gets the toast instead.
            if (jamcode.isNotBlank()){
                onVerifyJamCode?.onVerifyJamCode(mobile,jamcode)
                dismissAllowingStateLoss()
            }else{
                ToastUtil.toast(context,"请输入图形验证码")
            }
        }
    }

    private fun sendJamcode(mobile: String) {

        UserModel.sendJamcode(mobile).subscribe(object : BaseSubscriber<JamCodePojo>() {
            override fun onSuccess(result: JamCodePojo?) {
                // The response can arrive after the view is destroyed, and touching the synthetic
                // view fields then would fail.
                if (view == null) return
                if (result != null) {
                    val bytes = Base64.decode(result.jamCode, Base64.DEFAULT)
                    // If the bytes are not a decodable image, decodeByteArray returns null and the
                    // image view is cleared.
                    iv_jamcode.setImageBitmap(BitmapFactory.decodeByteArray(bytes, 0, bytes.size))
                } else {
                    ToastUtil.toast(context, "图形验证码获取失败，请重试")
                    dismissAllowingStateLoss()
                }

            }
        })
    }

    override fun onResume() {
        super.onResume()
        dialog!!.window!!.let { window ->
            window.attributes = window.attributes.also {
                // The width is 70% of the display; for example, 1080 px wide gives (1080 *
                // 0.7).toInt() = 756 px.
                it.width = (DisplayUtil.getDisplayInfo(context).width * 0.7).toInt()
                it.height = ViewGroup.LayoutParams.WRAP_CONTENT
            }
        }
    }
}

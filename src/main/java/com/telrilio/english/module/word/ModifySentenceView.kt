/*
 * A compound view for writing or editing a sentence: a text field, a "length/max" counter and a
 * submit button. After every text change, updateEditTextNum refreshes the counter and enables
 * submit only for non-blank text. Submit passes the text to onSubmitTextListener, or shows a toast
 * when the text is empty. setMaxLength changes both the counter's maximum and the field's input
 * limit.
 */
package com.telrilio.english.module.word

import android.content.Context
import android.text.Editable
import android.text.InputFilter
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView

import com.telrilio.english.R
import com.melmemex.text.SimpleTextWatcher
import com.melmemex.utils.ToastUtil
import com.melmemex.utils.changeVisible

/**
 *
 * @ClassName:      ModifySentenceView
 * @PackageName:    com.telrilio.english.module.word
 * @Description:     用于修改造句
 */
class ModifySentenceView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : FrameLayout(context, attrs, defStyleAttr) {

    interface OnSubmitTextListener {
        fun onSubmitText(text: String)
    }

    var onSubmitTextListener: OnSubmitTextListener? = null

    /**
     * The default 200 only affects the counter. No length filter is installed until setMaxLength
     * is called.
     */
    var mMaxLength: Int = 200

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_modify_sentence, this)

        findViewById<EditText>(R.id.et_make_sentences).addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(s: Editable?) {
                updateEditTextNum()
            }
        })

        findViewById<TextView>(R.id.btn_submit).setOnClickListener {
            val text = getText()
            // This catches only empty text. Whitespace-only text is not empty, but
            // updateEditTextNum disables the button for blank text.
            if (text.isNullOrEmpty()) {
                ToastUtil.toast(context, "内容不能为空")
            } else {
                onSubmitTextListener?.onSubmitText(text)
            }
        }
    }

    fun clear() {
        findViewById<EditText>(R.id.et_make_sentences).text.clear()
    }

    fun hideSubmitButton() {
        findViewById<TextView>(R.id.btn_submit).changeVisible(false)
    }

    /**
     * This replaces all existing filters with a single LengthFilter. The counter resets to "0/max"
     * until the next text change recounts it.
     */
    fun setMaxLength(maxLength: Int) {
        mMaxLength = maxLength
        findViewById<TextView>(R.id.tv_num_of_word).text = "0/$maxLength"
        findViewById<EditText>(R.id.et_make_sentences).filters = arrayOf<InputFilter>(InputFilter.LengthFilter(maxLength))
    }

    fun setHintText(hintText: String?) {
        findViewById<EditText>(R.id.et_make_sentences).hint = hintText
    }

    /**
     * setText fires afterTextChanged, so the counter and button state update. The cursor then
     * moves to the end of non-empty text.
     */
    fun setText(text: String?) {
        findViewById<EditText>(R.id.et_make_sentences).setText(text)

        if (!text.isNullOrEmpty()) {
            findViewById<EditText>(R.id.et_make_sentences).setSelection(text.length)
        }

    }


    /**
     * Blank text counts as 0, so "   " shows "0/200" and disables submit. "ab " counts as 3.
     */
    private fun updateEditTextNum() {
        val editText = findViewById<EditText>(R.id.et_make_sentences)
        val length = editText.text.toString().run {
            if (isBlank()) 0 else length
        }
        findViewById<TextView>(R.id.tv_num_of_word).text = "$length/$mMaxLength"
        findViewById<TextView>(R.id.btn_submit).isEnabled = length > 0
    }

    /**
     * May return null if the field has no Editable.
     */
    fun getText(): String? {
        return findViewById<EditText>(R.id.et_make_sentences).text?.toString()
    }

}

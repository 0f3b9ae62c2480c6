/*
 * A bottom-sheet dialog that hosts a ModifySentenceView to edit an existing sentence. newInstance
 * stores the MySentence in the arguments under "mySentence", and onViewCreated reads it back to
 * pre-fill the text. The submit listener comes from the host context in onAttach, which runs
 * before onViewCreated, so it is ready to hand to the view. The close icon dismisses the dialog.
 */
package com.telrilio.english.module.word

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.telrilio.english.R
import com.telrilio.english.module.word.bean.MySentence
import com.melmemex.app.BaseBottomDialogFragment

class ModifySentenceDialog : BaseBottomDialogFragment() {

    companion object {

        /**
         * JvmStatic lets Java callers use this factory as a plain static method.
         */
        @JvmStatic
        fun newInstance(mySentence: MySentence): ModifySentenceDialog {
            return ModifySentenceDialog().apply {
                arguments = Bundle().apply {
                    putParcelable("mySentence", mySentence)
                }
            }
        }

        val TAG: String = "ModifySentenceDialog"
    }

    /**
     * Callers may set this field directly. onAttach replaces it only when the context implements
     * the interface.
     */
    var onSubmitTextListener: ModifySentenceView.OnSubmitTextListener? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_modify_sentence, container, false)
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        // If the context does not implement the interface, the branch is skipped and any listener
        // set earlier is kept.
        if (context == null || context is ModifySentenceView.OnSubmitTextListener) {
            onSubmitTextListener = context as ModifySentenceView.OnSubmitTextListener?
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The listener is copied once here, so later changes to the field do not reach the view.
        requireView().findViewById<ModifySentenceView>(R.id.modifySentenceView).onSubmitTextListener = onSubmitTextListener
        // If the argument is missing, null is passed to setText and the editor starts empty.
        val mySentence: MySentence? = arguments?.getParcelable("mySentence")
        requireView().findViewById<ModifySentenceView>(R.id.modifySentenceView).setText(mySentence?.sentenceInfo?.sentence)

        requireView().findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            // dismissAllowingStateLoss avoids the exception a plain dismiss throws after the
            // host's state has been saved.
            dismissAllowingStateLoss()
        }
    }

}

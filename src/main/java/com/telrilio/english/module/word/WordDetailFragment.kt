/*
 * Shows one word's detail page (spelling, phonetics, meaning, familiarity, example sentence and
 * the user's own sentences) and lets the user add, edit and delete those sentences, add or remove
 * the word from the vocabulary notebook, and mark it as mastered. The integer argument word_from
 * picks the source of the data: mode 1 draws a cached learn-page entity, while modes 2 to 5 fetch
 * the detail from WordModel.wordApi by word id. Each write goes to the server, and only on success
 * does getWordDetail refetch so initWordDetail can redraw the whole page from the server's answer.
 * The field wordsInfo is reassigned on every redraw and is the word that later taps act on.
 */
package com.telrilio.english.module.word

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.PopupWindow
import android.widget.ScrollView
import android.content.Context

import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager

import com.afollestad.materialdialogs.MaterialDialog
import com.telrilio.english.R
import com.telrilio.english.event.ModifyVocabularyStatusEvent
import com.telrilio.english.http.BaseSubscriber
import com.telrilio.english.module.listening.bean.CourseWordsInfo
import com.telrilio.english.module.listening.bean.VocabularyEntity
import com.telrilio.english.module.listening.bean.VocabularyNotebookInfo
import com.telrilio.english.module.listening.model.ListenModel
import com.telrilio.english.module.word.bean.MySentence
import com.telrilio.english.module.word.bean.WordDetailEntity
import com.telrilio.english.module.word.bean.WordStatusInfo
import com.telrilio.english.module.word.model.WordModel
import com.telrilio.english.player.Audio
import com.telrilio.english.utils.loadImage
import com.telrilio.english.utils.toBoolean
import com.jiongbull.jlog.JLog
import com.melmemex.netlibrary.transformer.RxSchedulerHelper
import com.melmemex.utils.DisplayUtil
import com.melmemex.utils.SimpleDivider
import com.melmemex.utils.ToastUtil
import com.melmemex.utils.switchVisible
import com.trello.rxlifecycle2.android.FragmentEvent

import java.text.DecimalFormat

import kotlinx.android.synthetic.main.fragement_word_detail.*

import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent
import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEventListener
import net.yslibrary.android.keyboardvisibilityevent.Unregistrar

import org.greenrobot.eventbus.EventBus

class WordDetailFragment : BaseWordExamFragment() {

    /**
     * Set only when the host is a WordDetailActivity; otherwise it stays null and the "next word"
     * tap in modes 4 and 5 does nothing.
     */
    private var wordDetailActivity: WordDetailActivity? = null
    private var wordsInfo: CourseWordsInfo? = null
    /**
     * Loading mode read from the "word_from" argument; a missing argument gives 0, which matches
     * no branch in onViewCreated, so nothing is loaded.
     */
    private var wordFrom: Int = 0
    /**
     * Built on the first tap on layout_familiar and reused for every later tap.
     */
    private var popupWindow: PopupWindow? = null
    /**
     * Kept in a field so that modifySentence's success handler can dismiss the dialog that
     * submitted the text.
     */
    private var modifySentenceDialog: ModifySentenceDialog? = null
    /**
     * Returned by the keyboard listener registration; onDestroyView unregisters and clears it.
     */
    private var keyboardUnregistrar: Unregistrar? = null

    private lateinit var mySentenceAdapter: MySentenceAdapter

    /**
     * Casting a null context to the nullable type simply stores null; any other host type leaves
     * the field untouched.
     */
    override fun onAttach(context: Context?) {
        super.onAttach(context)
        if (context == null || context is WordDetailActivity) {
            wordDetailActivity = context as WordDetailActivity?
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        //正在制作的句子Adapter
        list_making_sentence.layoutManager = LinearLayoutManager(context)
        // This divider and the SimpleDivider added below are both applied to each row.
        list_making_sentence.addItemDecoration(
                DividerItemDecoration(context, LinearLayoutManager.VERTICAL)
        )
        mySentenceAdapter = MySentenceAdapter()
        // The handler returns true for any item it finds, whichever child view was tapped, and
        // false only when the position has no item.
        mySentenceAdapter.setOnItemChildClickListener { _, view, position ->
            val mySentence = mySentenceAdapter.getItem(position)
            if (mySentence != null) {
                when (view.id) {
                    R.id.btn_delete -> {
                        // The list is not edited here; on success deleteSentence refetches the
                        // whole detail and the adapter is refilled.
                        deleteSentence(mySentence, position)
                    }
                    R.id.btn_modify -> {
                        // A new dialog replaces the stored one on each tap, so the field always
                        // points to the dialog for the latest sentence being edited.
                        modifySentenceDialog = ModifySentenceDialog.newInstance(mySentence)
                        modifySentenceDialog?.onSubmitTextListener = (object : ModifySentenceView.OnSubmitTextListener {
                            override fun onSubmitText(text: String) {
                                modifySentence(mySentence, text, position)
                                JLog.e("onSubmitText", "修改:$text")
                            }
                        })
                        modifySentenceDialog?.show(childFragmentManager,
                                ModifySentenceDialog.TAG)
                    }
                }
                true
            } else {
                false
            }
        }
        list_making_sentence.adapter = mySentenceAdapter
        list_making_sentence.addItemDecoration(
                SimpleDivider(DisplayUtil.dip2px(context, 6f))
        )

        btn_feedback.setOnClickListener {
            // Feedback needs a word, so taps before wordsInfo is known are ignored.
            if (wordsInfo == null) {
                return@setOnClickListener
            }
            WordFeedBackActivity.start(context, wordsInfo)
        }
        iv_speaker.setOnClickListener {
            playSound()
        }

        //监听键盘弹出
        keyboardUnregistrar = KeyboardVisibilityEvent.registerEventListener(context,
                object : KeyboardVisibilityEventListener {
                    override fun onVisibilityChanged(isOpen: Boolean) {
                        if (isOpen) {
                            // Only an opening keyboard schedules the scroll; after 200 ms
                            // scrollRunnable scrolls scroll_view to its bottom, and onDestroyView
                            // removes a pending run.
                            handler.postDelayed(scrollRunnable, 200)
                        }
                    }
                })
        // Text typed in the inline editor becomes a new sentence for whatever word wordsInfo holds
        // at the moment of submission.
        modifySentenceView.onSubmitTextListener = (object : ModifySentenceView.OnSubmitTextListener {
            override fun onSubmitText(text: String) {
                addSentence(wordsInfo, text)
            }
        })

        layout_familiar.setOnClickListener {
            val popupHeight: Int = DisplayUtil.dip2px(context, 40f)
            val popupWidth: Int = DisplayUtil.dip2px(context, 180f)
            // Created with focusable set to true, so the popup takes touches and a tap outside
            // closes it.
            if (popupWindow == null) {
                val contentView = LayoutInflater.from(context)
                        .inflate(R.layout.layout_popup_familiar, null)
                ViewCompat.setBackground(contentView, ColorDrawable(Color.BLACK))
                popupWindow = PopupWindow(contentView, popupWidth, popupHeight, true)
            }
            //获取控件在窗口中的位置
            val location1 = IntArray(2)
            tv_familiar_text.getLocationInWindow(location1)
            //在控件右侧垂直居中显示
            val x = (location1[0] + tv_familiar_text.width
                    + DisplayUtil.dip2px(context, 4f))
            // Centers the popup on the label vertically and places it 4 dp to its right; for
            // example, at 2 px per dp the popup is 80 px tall, and a 40 px label whose top is at y
            // = 300 gives y = 300 - (80 - 40) / 2 = 280.
            val y = location1[1] - ((popupHeight - tv_familiar_text.height) / 2)
            popupWindow?.showAtLocation(tv_familiar_text, Gravity.NO_GRAVITY, x, y)
        }

        wordFrom = arguments?.getInt("word_from") ?: 0
        when (wordFrom) {
            1 -> {
                // Mode 1 draws from the page the base class keeps for this position, so no request
                // is made, and it also runs doAfterLearned for the word.
                val wordLearnPage = getWordLearnPage(arguments?.getInt("position") ?: 0)
                wordsInfo = wordLearnPage?.wordDetailEntity?.wordsInfo
                initWordDetail(wordLearnPage?.wordDetailEntity)
                doAfterLearned(wordsInfo)
                btn_next_question.text = "下一题"
                btn_next_question.setOnClickListener {
                    // Disabling first means a second tap cannot advance the page again before it
                    // changes.
                    btn_next_question.isEnabled = false
                    onPageNext()
                }
                playSound()
            }
            2 -> {
                wordsInfo = arguments?.getParcelable("wordInfo")
                getWordDetail(wordsInfo)
                btn_next_question.text = "下一题"
                btn_next_question.setOnClickListener {
                    btn_next_question.isEnabled = false
                    onPageNext()
                }
                playSound()
            }
            // Mode 3 plays the sound before the fetch, using the audio URL from the "wordInfo"
            // argument, and its button closes the screen instead of advancing.
            3 -> {
                wordsInfo = arguments?.getParcelable("wordInfo")
                btn_next_question.text = "返回"
                btn_next_question.setOnClickListener {
                    btn_next_question.isEnabled = false
                    context.finish()
                }
                playSound()
                getWordDetail(wordsInfo)

            }
            // Modes 4 and 5 set no button here; initWordDetail chooses "next" or "back" once the
            // fetched nextInfo is known.
            4, 5 -> {
                val entity: VocabularyEntity? = arguments?.getParcelable("vocabularyInfo")
                wordsInfo = entity?.courseWordsInfo
                getWordDetail(wordsInfo)
            }
        }
    }

    private fun playSound() {
        // Does nothing when the current word has no audio URL or an empty one.
        if (!wordsInfo?.audio_url.isNullOrEmpty()) {
            iv_speaker.play(Audio.fromFile(wordsInfo?.audio_url!!))
        }
    }

    /**
     * Created with no Looper given, so it posts to the looper of the thread that builds the
     * fragment.
     */
    private val handler = Handler()

    /**
     * scroll_view is null-checked because the runnable can fire when the view is no longer there.
     */
    private val scrollRunnable = Runnable { scroll_view?.fullScroll(ScrollView.FOCUS_DOWN) }

    /**
     * 获取单词详情
     */
    private fun getWordDetail(wordsInfo: CourseWordsInfo?, added: Boolean = false) {
        // With no word there is no id to ask for, so the page keeps its current state.
        if (wordsInfo == null) {
            return
        }
        // Runs the request off the main thread and delivers the result on it; binding to
        // DESTROY_VIEW stops the result from reaching views that no longer exist.
        WordModel.wordApi.getWordDetail(wordsInfo.id)
                .compose(RxSchedulerHelper.io_main())
                .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .subscribe(object : BaseSubscriber<WordDetailEntity>() {
                    override fun onSuccess(wordDetail: WordDetailEntity?) {
                        // After an add, listeners get the word's notebook entry as the server now holds it.
                        if (added) EventBus.getDefault().post(ModifyVocabularyStatusEvent(wordsInfo.id, true, VocabularyEntity(wordDetail?.vocabularyInfo, wordsInfo)))
                        // Only when the base class's page type is 1 is the fresh entity written
                        // back into the learn page and the local cache updated, so a later mode-1
                        // visit draws the new data.
                        wordLearnPage?.wordPageType?.run {
                            if (toInt() == 1) {
                                wordLearnPage?.wordDetailEntity = wordDetail
                                updateLocalCache()
                            }
                        }
                        initWordDetail(wordDetail)
                    }
                })
    }

    private var remindHoldDialog: MaterialDialog? = null

    /**
     * 展示单词详情
     */
    private fun initWordDetail(wordDetailEntity: WordDetailEntity?) {
        // The "make a sentence" tip appears when the user has no sentences, whether the list is
        // null or empty.
        val mySentenceList: ArrayList<MySentence>? = wordDetailEntity?.mySentenceList
        iv_make_sentences_tip.switchVisible(mySentenceList == null || mySentenceList.isEmpty())
        mySentenceAdapter.setData(mySentenceList)
        mySentenceAdapter.notifyDataChanged()

        // Reassigned from the entity, so every later tap uses the word as the server last returned
        // it.
        wordsInfo = wordDetailEntity?.wordsInfo
        tv_word.text = wordsInfo?.text
        // A null or empty phonetic string is replaced by a placeholder text.
        tv_phonetic_symbol.text = wordsInfo?.sounds.let { if (it.isNullOrEmpty()) "暂无音标" else it
        }
        tv_word_meaning.text = getDisplayExplain(wordsInfo, 2)
        val userWordStatusInfo: WordStatusInfo? = wordDetailEntity?.userWordStatusInfo
        val familiarity = userWordStatusInfo?.familiarity ?: 0f
        // A mastered word gets no click listener, so the button cannot be pressed again.
        if (userWordStatusInfo?.is_hold.toBoolean()) {
            btn_change_hold.text = "已掌握"
            btn_change_hold.setOnClickListener(null)
        } else {
            btn_change_hold.text = "掌握"
            btn_change_hold.setOnClickListener {
                // The familiarity value is captured when the page is drawn; at 2.0 or below the
                // user must confirm in a dialog, while 2.5 marks the word at once.
                if (familiarity <= 2) {
                    showRemindHoldDialog(wordsInfo)
                } else {
                    changeWordHoldStatus(wordsInfo)
                }
            }
        }
        // Always one decimal place and at least one integer digit, so 3f shows as "3.0" and 0.5f
        // as "0.5"; a missing status shows "0.0".
        tv_familiar.text = DecimalFormat("#0.0").format(familiarity.toDouble())
        ratingbar.setStar(familiarity)

        val vocabularyInfo = wordDetailEntity?.vocabularyInfo
        // The button style depends only on whether vocabularyInfo is non-null, while
        // modifyWordStatus decides between add and remove by whether its id is above 0.
        initAddWordButtonStyle(vocabularyInfo)
        btn_add_word_notebook.switchVisible(true)
        btn_add_word_notebook.setOnClickListener {
            modifyWordStatus(wordsInfo, vocabularyInfo)
        }

        // The whole example block, including tags and image, is hidden when the word has no demo
        // sentence.
        val isHasExampleSentence = !wordsInfo?.demo.isNullOrEmpty()
        layout_example_sentence.switchVisible(isHasExampleSentence)
        if (isHasExampleSentence) {
            initSentenceTag(context, wordDetailEntity?.tagsInfo, layout_label_example_sentence)
            tv_example_sentence.text = getFocusWordInSentence(context, wordsInfo?.demo, wordsInfo?.text)
            if (wordsInfo?.example_image_url.isNullOrEmpty()) {
                iv_example_image.switchVisible(false)
            } else {
                iv_example_image.switchVisible(true)
                iv_example_image.loadImage(wordsInfo?.example_image_url)
            }
        }
        // In modes 4 and 5 the button and sound are set up after each fetch, so switching to the
        // next word plays its audio.
        if (wordFrom == 4 ||
                wordFrom == 5) {
            val nextWordId = wordDetailEntity?.nextInfo?.next_words_id ?: 0L
            // A next word id of 0, which is also the default when nextInfo is missing, means there
            // is no next word, and the button closes the screen.
            if (nextWordId > 0L) {
                btn_next_question.text = "下一个"
                btn_next_question.setOnClickListener {
                    wordDetailActivity?.switchNextWord(nextWordId)
                }
            } else {
                btn_next_question.text = "返回"
                btn_next_question.setOnClickListener { context.finish() }
            }
            playSound()
        }
    }

    /**
     * Only the negative button marks the word as mastered; the positive button adds no action of
     * its own.
     */
    private fun showRemindHoldDialog(wordsInfo: CourseWordsInfo?) {
        remindHoldDialog = MaterialDialog.Builder(context)
                .title(R.string.remind)
                .content("标记为“已掌握”后将不再安排复习哦")
                .positiveText("再看看")
                .negativeText("确认已掌握")
                .onNegative { _, _ ->
                    changeWordHoldStatus(wordsInfo)
                }
                .build()
        remindHoldDialog?.show()
    }


    /**
     * 添加一个造句
     */
    private fun addSentence(wordsInfo: CourseWordsInfo?, text: String) {
        // Without a word the text is dropped and the input is not cleared.
        if (wordsInfo == null) {
            return
        }
        WordModel.wordApi
                .addSentence(wordsInfo.id, text)
                .compose(RxSchedulerHelper.io_main())
                .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .subscribe(object : BaseSubscriber<Any>() {
                    override fun onSuccess(addReviewExamResp: Any?) {
                        // The input is cleared only on success, so typed text stays if the request
                        // fails.
                        modifySentenceView.clear()
                        getWordDetail(wordsInfo)
                        ToastUtil.toast(context, "添加成功")
                    }
                })
    }

    /**
     * 修改一个造句
     */
    private fun modifySentence(mySentence: MySentence?, text: String, position: Int) {
        // Sentences without sentenceInfo have no id to send and are skipped.
        if (mySentence?.sentenceInfo == null) {
            return
        }
        val sentenceId: Long = mySentence.sentenceInfo.id
        WordModel.wordApi.modifySentence(sentenceId, text)
                .compose(RxSchedulerHelper.io_main())
                .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .subscribe(object : BaseSubscriber<Any>() {
                    override fun onSuccess(deleteSentenceResp: Any?) {
                        // The dialog stays open until the server accepts the change, so on failure
                        // the edited text is still there.
                        modifySentenceDialog?.dismissAllowingStateLoss()
                        getWordDetail(wordsInfo)
                        ToastUtil.toast(context, "修改成功")
                    }
                })
    }

    /**
     * 删除一个造句
     */
    private fun deleteSentence(mySentence: MySentence?, position: Int) {
        // Sentences without sentenceInfo have no id to send and are skipped.
        if (mySentence?.sentenceInfo == null) {
            return
        }
        val sentenceId: Long = mySentence.sentenceInfo.id
        WordModel.wordApi.deleteSentence(sentenceId)
                .compose(RxSchedulerHelper.io_main())
                .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .subscribe(object : BaseSubscriber<Any>() {
                    override fun onSuccess(deleteSentenceResp: Any?) {
                        getWordDetail(wordsInfo)
                        ToastUtil.toast(context, "删除成功")
                    }
                })
    }

    /**
     * 加入或移出生词本
     */
    private fun modifyWordStatus(wordsInfo: CourseWordsInfo?, vocabularyInfo: VocabularyNotebookInfo?) {
        if (wordsInfo == null) {
            return
        }
        // Elvis binds tighter than the comparison, so this reads (id ?: 0) > 0: an entry with a
        // positive id is removed (2 is sent), while a null entry or an id of 0 is added (1 is
        // sent).
        val isCancel = vocabularyInfo?.id ?: 0L > 0L
        ListenModel.vocabularyAdd(wordsInfo.id, if (isCancel) 2 else 1)
                .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .subscribe(object : BaseSubscriber<Any>() {
                    override fun onSuccess(result: Any?) {
                        if (isCancel) {
                            // A removal is announced here with false, because after it there is no
                            // notebook entry to send.
                            EventBus.getDefault().post(ModifyVocabularyStatusEvent(wordsInfo.id, false))
                            ToastUtil.toast(context, "移除成功")
                        } else {
                            ToastUtil.toast(context, "添加成功")
                        }
                        // After an add, passing true makes getWordDetail post the event once the
                        // refetch returns the new notebook entry.
                        getWordDetail(wordsInfo, !isCancel)
                    }
                })
    }

    /**
     * 单词掌握
     */
    private fun changeWordHoldStatus(wordsInfo: CourseWordsInfo?) {
        if (wordsInfo == null) {
            return
        }
        // On success the page is refetched, and the redraw then shows the button as already
        // mastered.
        WordModel.markWordAsHold(wordsInfo)
                .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .subscribe(object : BaseSubscriber<Any>() {
                    override fun onSuccess(result: Any?) {
                        ToastUtil.toast(context, "标记成功！\n恭喜又掌握1个单词~")
                        getWordDetail(wordsInfo)
                    }
                })
    }

    /**
     * Chooses the "remove" or "notebook" look for the button by whether an entry exists.
     */
    private fun initAddWordButtonStyle(vocabularyInfo: VocabularyNotebookInfo?) {
        if (vocabularyInfo != null) {
            btn_add_word_notebook_text.text = "移除"
            iv_add_word_notebook.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_remove_word_notebook))
            ViewCompat.setBackground(btn_add_word_notebook, ContextCompat.getDrawable(context, R.drawable.bg_button_remove_word_notebook))
            btn_add_word_notebook_text.setTextColor(Color.parseColor("#7D8DAA"))
        } else {
            btn_add_word_notebook_text.text = "生词本"
            iv_add_word_notebook.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_add_word_notebook))
            ViewCompat.setBackground(btn_add_word_notebook, ContextCompat.getDrawable(context, R.drawable.bg_button_add_word_notebook))
            btn_add_word_notebook_text.setTextColor(ContextCompat.getColor(context, R.color.blue_dark))
        }
    }

    /**
     * The scroll callback and keyboard listener are dropped before super so neither can reach the
     * view after it is destroyed; the dialog is dismissed afterwards.
     */
    override fun onDestroyView() {
        handler.removeCallbacks(scrollRunnable)
        keyboardUnregistrar?.unregister()
        keyboardUnregistrar = null
        super.onDestroyView()
        remindHoldDialog?.dismiss()
    }

    override fun getLayoutId() = R.layout.fragement_word_detail

    companion object {

        @JvmStatic
        fun newInstance(position: Int): WordDetailFragment {
            val bundle = Bundle()
            bundle.putInt("position", position)
            bundle.putInt("word_from", 1)
            return newInstance(bundle)
        }

        @JvmStatic
        fun newInstance(bundle: Bundle): WordDetailFragment {
            val fragment = WordDetailFragment()
            fragment.arguments = bundle
            return fragment
        }

        /**
         * The mode is chosen by the caller; in onViewCreated, modes 2 and 3 read "wordInfo", and
         * mode 3 closes the screen instead of advancing.
         */
        fun getWordDetailBundle(wordFrom: Int, wordsInfo: CourseWordsInfo?): Bundle {
            val bundle = Bundle()
            bundle.putParcelable("wordInfo", wordsInfo)
            bundle.putInt("word_from", wordFrom)
            return bundle
        }

        /**
         * Mode 4 reads "vocabularyInfo" and takes the word from its courseWordsInfo.
         */
        fun getVocabularyDetailBundle(vocabularyEntity: VocabularyEntity?): Bundle {
            val bundle = Bundle()
            bundle.putParcelable("vocabularyInfo", vocabularyEntity)
            bundle.putInt("word_from", 4)
            return bundle
        }

        /**
         * Mode 5 uses the same key as mode 4, and the shown code handles the two modes the same
         * way.
         */
        fun getVocabularyNextDetailBundle(vocabularyEntity: VocabularyEntity?): Bundle {
            val bundle = Bundle()
            bundle.putParcelable("vocabularyInfo", vocabularyEntity)
            bundle.putInt("word_from", 5)
            return bundle
        }
    }

}

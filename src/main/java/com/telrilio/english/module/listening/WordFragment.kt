/*
 * Shows one vocabulary word: its phonetic symbol, meaning and example sentence, with the word
 * highlighted and labelled by tags. It also plays the word's audio through the host activity. The
 * word entity comes from the arguments Bundle that newInstance fills. The owner supplies the
 * word-book id set through updateWordsBook, and initButtonState turns membership in that set into
 * the button's icon. toggleNewWord sends the add or remove request and changes the set and icon
 * only after the request succeeds. The end of onViewCreated notifies the registered listener.
 */
package com.telrilio.english.module.listening

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import com.telrilio.english.R
import com.telrilio.english.http.BaseSubscriber
import com.telrilio.english.module.listening.bean.ListenWordEntity
import com.telrilio.english.module.listening.bean.TagsInfo
import com.telrilio.english.module.listening.model.ListenModel
import com.telrilio.english.module.word.getFocusWordInSentence
import com.telrilio.english.module.word.initSentenceTag
import com.telrilio.english.player.Audio
import com.telrilio.english.widget.AnimationImageView
import com.melmemex.app.BaseFragment
import com.melmemex.utils.switchVisible
import com.trello.rxlifecycle2.android.FragmentEvent

import kotlin.jvm.JvmStatic

class WordFragment : BaseFragment() {

    /**
     * Assigned only when the attaching context is a ListeningStudyActivity; playWord reads it to
     * turn the audio URL into a file.
     */
    private lateinit var listeningStudyActivity: ListeningStudyActivity
    var mListenWordEntity: ListenWordEntity? = null
    var mAnimationImageView: AnimationImageView? = null
    /**
     * Stays null until updateWordsBook is called, and while it is null the word-book button stays
     * hidden.
     */
    var mWordsBook: MutableSet<Long>? = null
    var mOnFragmentViewCreatedListener: OnFragmentViewCreatedListener? = null

    override fun getLayoutId(): Int {
        return R.layout.fragment_word
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        if (context is ListeningStudyActivity) {
            listeningStudyActivity = context
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Reads the entity stored by newInstance, so a fragment created another way shows empty
        // text.
        mListenWordEntity = arguments?.getParcelable("listenWordEntity")
        mAnimationImageView = requireView().findViewById(R.id.animationImageView)
        // Runs before the text is filled so the button matches any set that was supplied before
        // the view existed.
        initButtonState()
        val symbol: String? = mListenWordEntity?.sounds
        // For example, sounds "ab" shows "[ab]", while null or empty sounds clears the text.
        view.findViewById<TextView>(R.id.tv_phonetic_symbol).text = if (symbol.isNullOrEmpty()) null else "[$symbol]"
        view.findViewById<TextView>(R.id.tv_word_meaning).text = mListenWordEntity?.explains
        val demo = mListenWordEntity?.demo
        val word = mListenWordEntity?.text
        view.findViewById<TextView>(R.id.tv_word).text = word
        // If either value is blank, the raw demo text is shown with no highlight and no tags.
        if (demo.isNullOrBlank() || word.isNullOrBlank()) {
            view.findViewById<TextView>(R.id.tv_example_sentence).text = demo
        } else {
            // A multi-line example holds the English sentence first and a second line below it
            if (demo.contains("\n")) {
                // For example, "Hi there\nline two" gives ["Hi there", "line two"]: the first goes
                // to the English view with the word highlighted, and the second goes to
                // tv_example_sentence. Any further lines are ignored.
                val list: List<String> = demo.split("\n")
                if (list.isNotEmpty()) {
                    val eng: String = list[0]
                    view.findViewById<TextView>(R.id.tv_example_sentence_english).switchVisible(true)
                    view.findViewById<TextView>(R.id.tv_example_sentence_english).text = getFocusWordInSentence(context!!, eng, word)
                }
                if (list.size > 1) {
                    val chn: String = list[1]
                    view.findViewById<TextView>(R.id.tv_example_sentence).text = chn
                }
            } else {
                // With a single line, the highlighted sentence goes into the main example view and
                // the English view keeps its default visibility.
                view.findViewById<TextView>(R.id.tv_example_sentence).text = getFocusWordInSentence(context!!, demo, word)
            }
            val tagsInfo: TagsInfo? = mListenWordEntity?.tagsInfo
            initSentenceTag(context!!, tagsInfo, view.findViewById(R.id.layout_label_example_sentence))
        }

        view.findViewById<AnimationImageView>(R.id.animationImageView).setOnClickListener {
            playWord()
        }
        view.findViewById<ImageView>(R.id.btn_word_book).setOnClickListener {
            toggleNewWord(mListenWordEntity!!.id)
        }
        // Called last so the listener sees a fully filled view.
        mOnFragmentViewCreatedListener?.onViewCreatedListener()
    }

    fun playWord() {
        requireView().findViewById<AnimationImageView>(R.id.animationImageView)
            .play(Audio.fromFile(listeningStudyActivity.getResourceFile(mListenWordEntity?.audio_url)))
    }

    companion object {
        @JvmStatic
        fun newInstance(listenWordEntity: ListenWordEntity) =
            WordFragment().apply {
                arguments = Bundle().apply {
                    putParcelable("listenWordEntity", listenWordEntity)
                }
            }
    }

    /**
     * The first call keeps a reference to the caller's set, so the add and remove calls in
     * toggleNewWord change that same object. Later calls refill it in place instead of replacing
     * it.
     */
    fun updateWordsBook(wordIds: MutableSet<Long>) {
        if (mWordsBook == null) {
            mWordsBook = wordIds
        } else {
            mWordsBook?.clear()
            mWordsBook?.addAll(wordIds)
        }
        initButtonState()
    }

    fun initButtonState() {
        // Returns early when called before the view exists; onViewCreated calls it again.
        if (view == null) return
        if (mListenWordEntity == null || mWordsBook == null) {
            requireView().findViewById<ImageView>(R.id.btn_word_book)?.visibility = View.GONE
        } else {
            requireView().findViewById<ImageView>(R.id.btn_word_book)?.visibility = View.VISIBLE
            if (mWordsBook!!.contains(mListenWordEntity!!.id)) {
                requireView().findViewById<ImageView>(R.id.btn_word_book)?.setImageResource(R.drawable.ic_word_book_reduce)
            } else {
                requireView().findViewById<ImageView>(R.id.btn_word_book)?.setImageResource(R.drawable.ic_word_book_add)
            }
        }
    }

    fun toggleNewWord(wordId: Long) {
        // 1 adds the word to the word book, 2 removes it
        val status: Int = if (mWordsBook?.contains(wordId) == true) {
            2
        } else {
            1
        }
        // The subscription is bound to DESTROY_VIEW, so its callbacks stop once the view is
        // destroyed.
        ListenModel.vocabularyAdd(wordId, status).compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .subscribe(object : BaseSubscriber<Any>() {
                    override fun onStart() {
                        // While the request runs, the button is swapped for the progress bar,
                        // which blocks repeat taps.
                        requireView().findViewById<ImageView>(R.id.btn_word_book).visibility = View.GONE
                        requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
                    }

                    override fun onSuccess(result: Any) {
                        requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
                        requireView().findViewById<ImageView>(R.id.btn_word_book).visibility = View.VISIBLE
                        // The set and the icon change only after the server succeeds.
                        if (status == 1) {
                            mWordsBook?.add(wordId)
                            requireView().findViewById<ImageView>(R.id.btn_word_book).setImageResource(R.drawable.ic_word_book_reduce)
                        } else {
                            mWordsBook?.remove(wordId)
                            requireView().findViewById<ImageView>(R.id.btn_word_book).setImageResource(R.drawable.ic_word_book_add)
                        }
                    }

                    override fun onFail(throwable: Throwable?) {
                        super.onFail(throwable)
                        requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
                        requireView().findViewById<ImageView>(R.id.btn_word_book).visibility = View.VISIBLE
                        // On failure the set is left as it was, and the icon is restored from it.
                        if (mWordsBook?.contains(mListenWordEntity?.id) == true) {
                            requireView().findViewById<ImageView>(R.id.btn_word_book).setImageResource(R.drawable.ic_word_book_reduce)
                        } else {
                            requireView().findViewById<ImageView>(R.id.btn_word_book).setImageResource(R.drawable.ic_word_book_add)
                        }
                    }
                })
    }

    /**
     * Only one listener is held, and a new one replaces the previous one.
     */
    fun addOnFragmentViewCreated(listener: OnFragmentViewCreatedListener) {
        mOnFragmentViewCreatedListener = listener
    }

    fun removeOnFragmentViewCreated() {
        mOnFragmentViewCreatedListener = null
    }

    interface OnFragmentViewCreatedListener {
        fun onViewCreatedListener()
    }
}

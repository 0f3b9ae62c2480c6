/*
 * Hosts WordDetailFragment in a full-screen page. The companion starters build the fragment's
 * argument Bundle and put it into the launch Intent. onCreate reads the word source from those
 * extras, pauses local music and attaches the fragment once. switchNextWord later swaps in a new
 * fragment for the next word, but only for the vocabulary source.
 */
package com.telrilio.english.module.word

import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.appcompat.widget.Toolbar

import com.telrilio.english.R
import com.telrilio.english.module.listening.bean.CourseWordsInfo
import com.telrilio.english.module.listening.bean.VocabularyEntity
import com.telrilio.english.music.PlayManager
import com.melmemex.app.BaseActivity

class WordDetailActivity : BaseActivity() {

    /**
     * Source code read from the "word_from" extra in onCreate; 0 when the extra is absent.
     * switchNextWord only acts when it is 4.
     */
    private var wordFrom = 0

    companion object {
        fun startWordDetail(context: Context, wordsInfo: CourseWordsInfo?) {
            // The word-detail path passes source 3, so switchNextWord does nothing for pages
            // opened this way.
            start(context, WordDetailFragment.getWordDetailBundle(3, wordsInfo))
        }

        fun startVocabularyDetail(context: Context, vocabularyEntity: VocabularyEntity?) {
            start(context, WordDetailFragment.getVocabularyDetailBundle(vocabularyEntity))
        }

        private fun start(context: Context, bundle: Bundle?) {
            context.startActivity(
                Intent(context, WordDetailActivity::class.java).apply {
                    // The Bundle must not be null here, or starting the page throws before the
                    // Intent is sent.
                    putExtras(bundle!!)
                })
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_word_detail)
        setNavigationBack(findViewById<Toolbar>(R.id.toolbar_content), R.drawable.ic_close_black)
        // This must be read before switchNextWord can be called, because that method depends on
        // it.
        wordFrom = intent.extras?.getInt("word_from") ?: 0
        //进入详情页面暂停本地音乐播放
        PlayManager.getInstance(this).pause(true)
        // Runs only on first creation; after recreation the restored fragment is kept.
        // Allowing state loss means the commit can be dropped if state was already saved.
        if (savedInstanceState == null) supportFragmentManager
            .beginTransaction()
            .replace(R.id.fragment_container, WordDetailFragment.newInstance(intent.extras!!))
            .commitAllowingStateLoss()
    }

    fun switchNextWord(wordId: Long) {
        // Any other source ignores the request, so the current word stays on screen.
        if (wordFrom == 4) {
            val vocabularyInfo =
                intent.extras?.getParcelable<VocabularyEntity>("vocabularyInfo")

            // Copies the course word with only its id replaced by wordId. If vocabularyInfo or its
            // word info is null, the chain yields null.
            vocabularyInfo?.courseWordsInfo = vocabularyInfo?.courseWordsInfo?.copy(id = wordId)

            val fragment =
                WordDetailFragment.newInstance(WordDetailFragment.getVocabularyNextDetailBundle(vocabularyInfo))
            // The replace is not added to the back stack, so Back closes the page instead of
            // returning to the previous word.
            supportFragmentManager
                .beginTransaction()
                .replace(R.id.fragment_container, fragment)
                .commitAllowingStateLoss()
        }
    }
}

/*
 * Shows the word check-in screen: today's learned-word count, total check-in days, a six-month
 * calendar that marks check-in days, and buttons that share a rendered poster. onCreate reads the
 * intent extras, sets up the poster holder and pre-renders a WeChat QR code. It then builds the
 * month data on a worker thread, and a main-thread Handler feeds that data to the ViewPager
 * adapter. Only after that does it request check-in timestamps from the server. A share click
 * renders a QR code for the chosen medium, draws the poster into a bitmap, saves it to a file and
 * hands the file to sharePic.
 */
package com.telrilio.english.module.word

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.View
import android.widget.ImageView

import androidx.viewpager.widget.ViewPager

import com.telrilio.english.R
import com.telrilio.english.http.BaseSubscriber
import com.telrilio.english.module.calender.CalendarDay
import com.telrilio.english.module.calender.CalenderEntity
import com.telrilio.english.module.calender.CalenderHelper
import com.telrilio.english.module.calender.CalenderPageAdapter
import com.telrilio.english.module.calender.CalenderView
import com.telrilio.english.module.study.bean.ResultShareData
import com.telrilio.english.module.study.checkin.getQCodeUrl
import com.telrilio.english.module.word.bean.WordbookInfo
import com.telrilio.english.module.word.model.WordModel
import com.telrilio.english.utils.IShareValidCallback
import com.telrilio.english.utils.sharePic
import com.jiongbull.jlog.JLog
import com.melmemex.netlibrary.ListEntity
import com.melmemex.netlibrary.transformer.RxSchedulerHelper
import com.melmemex.utils.DataFormatUtil
import com.melmemex.utils.ToastUtil
import com.trello.rxlifecycle2.android.ActivityEvent
import com.umeng.socialize.bean.SHARE_MEDIA

import io.reactivex.Single
import io.reactivex.SingleObserver
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_word_checkin.*

import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.HashMap
import java.util.Locale

/**
 * 单词打卡
 */
class WordCheckInActivity : BaseSharePosterActivity() {

    /**
     * Formats the header label for the selected page from that page's Calendar, showing year and
     * month only.
     */
    private var simpleDateFormat = SimpleDateFormat("yyyy年MM月", Locale.getDefault())
    /**
     * Filled on the worker thread in month order, oldest first, and read on the main thread only
     * after message 100 arrives, so page index equals list index.
     */
    private var calendarDataList = ArrayList<CalenderEntity>()
    private var calenderHashMap = HashMap<String, Int>()
    private var currentDay: CalendarDay? = null
    /**
     * Holds every day of all six months in order, so its size is the total day count, not the page
     * count.
     */
    private var calendarDays: MutableList<CalendarDay> = ArrayList<CalendarDay>()
    private var runnable: Runnable? = null

    private var resultShareData: ResultShareData? = null
    private var wordbookInfo: WordbookInfo? = null
    private lateinit var calenderPageAdapter: CalenderPageAdapter
    private lateinit var wordSharePosterViewHolder: WordSharePosterViewHolder

    companion object {
        /**
         * The extra keys must match the ones onCreate reads; either value may be null and the
         * screen then shows zeros.
         */
        fun start(context: Context, wordbookInfo: WordbookInfo?, resultShareData: ResultShareData?) {
            var intent = Intent(context, WordCheckInActivity::class.java)
            intent.putExtra("WORDBOOK", wordbookInfo)
            intent.putExtra("study_info", resultShareData)
            context.startActivity(intent)
        }
    }

    override
    fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_word_checkin)
        resultShareData = intent.getParcelableExtra<ResultShareData>("study_info")
        wordbookInfo = intent.getParcelableExtra<WordbookInfo>("WORDBOOK")
        wordSharePosterViewHolder = WordSharePosterViewHolder(this)
        wordSharePosterViewHolder.init(resultShareData)
        // Falls back to 0 when the share data or its check-in part is missing.
        tv_learned_num.setText((resultShareData?.wordCheckInData?.todayLearned ?: 0).toString())
        tv_check_in_days.setText((resultShareData?.wordCheckInData?.learnedDay ?: 0).toString())
        val imageView: ImageView = wordSharePosterViewHolder.getPosterImageView()
        initShareImage(imageView)
        getSharePoster(imageView, wordbookInfo)
        setNavigationBack(check_toolbar, R.drawable.ic_close_black)

        // Renders the WeChat QR code up front so the poster has one before any share; a failure
        // here is silent, because each share renders its own code again.
        generateQcode(SHARE_MEDIA.WEIXIN).subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(object : SingleObserver<Bitmap> {
            override fun onSubscribe(d: Disposable) {
            }

            override fun onSuccess(t: Bitmap) {
                wordSharePosterViewHolder.setQcodeImage(t)
            }

            override fun onError(e: Throwable) {
            }
        })

        btn_qq_zone.setOnClickListener { onClickShare(SHARE_MEDIA.QZONE) }
        btn_qq.setOnClickListener { onClickShare(SHARE_MEDIA.QQ) }
        btn_wechat_circle.setOnClickListener { onClickShare(SHARE_MEDIA.WEIXIN_CIRCLE) }
        btn_wechat.setOnClickListener { onClickShare(SHARE_MEDIA.WEIXIN) }

        // The adapter starts with only today's day; the real month pages arrive later through
        // setCalendarDays in the handler.
        calenderPageAdapter = CalenderPageAdapter(CalendarDay.form(Calendar.getInstance()))
        calenderPageAdapter.setOnDayClickListener(object : CalenderView.OnDayClickListener {
            override fun onDayClick(day: CalendarDay) {
            }
        })
        viewpager_month.setAdapter(calenderPageAdapter)

        viewpager_month.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                val date1: CalenderEntity = calenderPageAdapter.getItemData(position)
                var calendar: Calendar = date1.getCalendar()
                tv_current_day.setText(simpleDateFormat.format(calendar.getTime()))

                // Six pages exist (indexes 0 to 5), so the previous button is off on the oldest
                // month and the next button is off on the current month.
                btn_previous_month.setEnabled(position > 0)
                btn_next_month.setEnabled(position < 5)
            }
        })

        val listener = object : View.OnClickListener {
            override fun onClick(v: View?) {
                // An id that matches neither button leaves currentItem as is, so the pager stays
                // put.
                var currentItem: Int = viewpager_month.getCurrentItem()
                when (v!!.id) {
                    R.id.btn_previous_month -> --currentItem
                    R.id.btn_next_month -> ++currentItem
                }
                viewpager_month.setCurrentItem(currentItem, true)
            }

        }

        btn_previous_month.setOnClickListener(listener)
        btn_next_month.setOnClickListener(listener)
        // Created in onCreate on the main thread, so handleMessage runs there and can touch views
        // and the adapter that the worker thread must not.
        var handler = object : Handler() {
            override fun handleMessage(msg: Message) {
                super.handleMessage(msg)
                if (msg != null && msg.what == 100) {
                    // Order matters: the pages must be in the adapter before initPosition moves
                    // the pager and before the check-in days come back to mark them.
                    calenderPageAdapter.setCalendarDays(calendarDataList)
                    calenderPageAdapter.notifyDataSetChanged()
                    initPosition()
                    getWordCheckDays()
                }
            }
        }
        runnable = object : Runnable {
            override fun run() {
                // i runs from 1 to 6, giving month offsets -5 to 0, so the list ends with the
                // current month; for i = 1 the offset is 1 - 6 = -5.
                for (i in 1 until 7) {
                    // 获取当前月和前五个月, 往前推
                    var calendar: Calendar = Calendar.getInstance()
                    // Calendar.add clamps the day of the month when the target month is shorter,
                    // so the month and year are always right even if the day shifts.
                    calendar.add(Calendar.MONTH, i - 6)
                    var dateBean: CalenderEntity = CalenderEntity()
                    var list = CalenderHelper.makeCalenderData(CalendarDay.firstDay(calendar), null)
                    dateBean.setCalendarDays(list);
                    dateBean.setParam(DataFormatUtil.format(calendar.getTime(), "yyyy-MM"));
                    dateBean.setCalendar(calendar)
                    calendarDataList.add(dateBean)
                    val year = calendar.get(Calendar.YEAR)
                    // Calendar months are 0-based, so 1 is added; the map key is year, a dash, and
                    // the unpadded month, with the value being i (1 to 6), not the page index.
                    val month = calendar.get(Calendar.MONTH) + 1
                    calenderHashMap.put(year.toString() + "-" + month, i)


                    // Walks days 1 through the month's real length inclusive, for example 1 to 30
                    // for a 30-day month.
                    for (d in 1 until calendar.getActualMaximum(Calendar.DAY_OF_MONTH) + 1) {
                        val day = CalendarDay(calendar.get(Calendar.YEAR), month, d)
                        calendarDays.add(day)
                    }
                }
                // Only signals completion; the shared lists are handed to the adapter on the main
                // thread.
                handler.sendEmptyMessage(100)
            }
        }
        Thread(runnable).start()
    }

    private fun initPosition() {
        // The day count is far above the page count, and ViewPager clamps an out-of-range item to
        // the last page, so this lands on the current month.
        viewpager_month.setCurrentItem(calendarDays.size);
        if (calendarDays.contains(currentDay)) {
            val indexOf = calendarDays.indexOf(currentDay);
            viewpager_month.setCurrentItem(indexOf, false);
        }
    }

    private fun onClickShare(shareMedia: SHARE_MEDIA) {
        // A fresh QR code is rendered for each share because its URL depends on the chosen medium;
        // only on success does the poster get drawn.
        generateQcode(shareMedia)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : SingleObserver<Bitmap> {
                    override fun onSubscribe(d: Disposable) {
                    }

                    override fun onSuccess(t: Bitmap) {
                        wordSharePosterViewHolder.setQcodeImage(t)
                        generatePosterImage(shareMedia)
                    }

                    override fun onError(e: Throwable) {
                        ToastUtil.toast(this@WordCheckInActivity, "生成二维码失败")
                    }
                })
    }


    /**
     * Renders the poster view off-screen at the fixed poster size, then saves and shares it.
     */
    private fun generatePosterImage(shareMedia: SHARE_MEDIA) {
        val posterView: View = wordSharePosterViewHolder.getPosterView()
        val height: Int = resources.getDimension(R.dimen.word_poster_height).toInt()
        val width: Int = resources.getDimension(R.dimen.word_poster_width).toInt()
        // Both specs use EXACTLY so the view takes the dimen size whatever its layout params say;
        // without measure and layout it would have no size to draw.
        val widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY)
        val heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY)
        posterView.measure(widthMeasureSpec, heightMeasureSpec)
        posterView.layout(0, 0, posterView.measuredWidth, posterView.measuredHeight)
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        // Fills the bitmap with white first, because ARGB_8888 starts transparent and transparent
        // areas of the poster would otherwise show through.
        canvas.drawColor(Color.WHITE)
        posterView.draw(canvas)
        // Calls the overload that takes a Bitmap and yields the saved File off the main thread.
        generatePosterImage(bitmap)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : SingleObserver<File> {
                    override fun onSubscribe(d: Disposable) {
                    }

                    override fun onSuccess(t: File) {
                        sharePic(this@WordCheckInActivity, shareMedia, t.absolutePath, object : IShareValidCallback {
                            // The screen is closed only when the share callback reports success.
                            override fun onValid() {
                                ToastUtil.toast(this@WordCheckInActivity, "分享成功")
                                finish()
                            }
                        })
                    }

                    override fun onError(e: Throwable) {
                        ToastUtil.toast(this@WordCheckInActivity, "生成海报失败")
                    }
                })
    }

    private fun generateQcode(shareMedia: SHARE_MEDIA): Single<Bitmap> {
        // getDimension returns pixels as a float, and toInt truncates it to whole pixels for the
        // QR bitmap size.
        val width: Int = resources.getDimension(R.dimen.word_qrcode_size).toInt()
        val qCodeUrl = getQCodeUrl(shareMedia, resultShareData?.userShareQrcodeInfo)
        JLog.e("generateQcode", qCodeUrl.toString())
        // Hands the URL and pixel size to the two-argument overload, which does the actual
        // rendering.
        return generateQcode(qCodeUrl, width)
    }

    private fun getWordCheckDays() {
        WordModel.wordApi.getWordCheckDays()
                .compose(RxSchedulerHelper.io_main())
                .compose(this.bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(object : BaseSubscriber<ListEntity<Long>>() {
                    override fun onSuccess(t: ListEntity<Long>?) {
                        val list = ArrayList<CalendarDay>()
                        t?.lists?.let {
                            for (l in it) {
                                val calendar = Calendar.getInstance()
                                // The server values are taken as seconds and converted to
                                // milliseconds, for example 1000 becomes 1000000.
                                calendar.timeInMillis = l * 1000
                                list.add(CalendarDay.form(calendar))
                                JLog.e("checkInCalendarDays", CalendarDay.form(calendar).toString())
                            }
                        }

                        // A null response or null list passes an empty list, so no day is marked.
                        calenderPageAdapter.setCheckInCalendarDays(list)
                        calenderPageAdapter.notifyDataSetChanged()
                    }
                })
    }
}

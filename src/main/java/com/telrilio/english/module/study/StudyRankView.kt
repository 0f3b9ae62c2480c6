/*
 * Custom FrameLayout that shows a three-slot ranking podium in a three-column grid, plus the
 * current user's avatar and rank. initStyle stores the course type and course info that the click
 * listener set in setData later hands to RankActivity. If initStyle is never called, the click
 * passes the defaults MORNING_READING and null. setData builds the title, replaces the click
 * listener and reorders the top entries for the podium.
 */
package com.telrilio.english.module.study

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.telrilio.english.R
import com.telrilio.english.module.lesson.CourseType
import com.telrilio.english.module.lesson.bean.CourseInfo
import com.telrilio.english.module.study.bean.RankEntity
import com.telrilio.english.module.study.bean.RankInfo
import com.telrilio.english.utils.loadHeadImg
import com.telrilio.english.utils.toBoolean

class StudyRankView:FrameLayout {
  private var courseType:CourseType = CourseType.MORNING_READING
  private var courseInfo: CourseInfo? =null
  
  private val classRankAdapter:ClassRankAdapter
  
  /**
   * Generates the one-, two- and three-argument constructors that Android uses when it creates the
   * view from code or XML.
   */
  @JvmOverloads
  constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : super(context, attrs, defStyleAttr) {
    classRankAdapter= ClassRankAdapter()
    // Inflating with this as the root attaches the layout directly, so view refers to this frame.
    val view=LayoutInflater.from(context).inflate(R.layout.layout_study_rank,this)
    view.findViewById<RecyclerView>(R.id.list_class_rank).apply {
      layoutManager=GridLayoutManager(context,3)
    }
    view.findViewById<RecyclerView>(R.id.list_class_rank).adapter=classRankAdapter
    
  }
  
  fun initStyle(courseType:CourseType,courseInfo: CourseInfo?){
    this.courseType=courseType
    this.courseInfo=courseInfo
  }
  
  fun setData(rankEntity: RankEntity?,rankScene:Int){
    val rankList= ArrayList<RankInfo?>()
    val studyList=rankEntity?.studyranklist
    
    val classStatus=rankEntity?.classStatus
    // Scene 1 uses classStatus.is_class to pick class or national ranking and falls back to the
    // generic title when classStatus is missing. Scene 2 is always national, and any other scene
    // gets the generic title.
    val title= when(rankScene){
      1->{
        if(classStatus!=null){
          if(classStatus.is_class.toBoolean()){
            "班级排行"
          }else{
            "全国排行"
          }
        }else{
          "排行榜"
        }
      }
      2->"全国排行"
      else->"排行榜"
    }
    this.findViewById<TextView>(R.id.tv_rank_title).text=title
    // Each setData call replaces the previous listener. Scene 2 always opens rank type 2 with
    // CourseType.UNKNOWN, while every other scene opens type 1 using the stored course type.
    setOnClickListener {
      when(rankScene){
        2->{
          RankActivity.start(context,2,"复读时长排行",courseType = CourseType.UNKNOWN , courseInfo = courseInfo)
        }
        else->{
          RankActivity.start(context,1,title,courseType = courseType , courseInfo = courseInfo)
        }
      }
    }
    
    // Places first place in the middle column. For example, [A,B,C] becomes [B,A,C], [A,B] becomes
    // [B,A,null] and [A] becomes [null,A,null]. Entries after the third are dropped, and a null or
    // empty list leaves the grid empty.
    if(studyList!=null&&studyList.isNotEmpty()){
      when(studyList.size){
          1->{
            rankList.add(null)
            rankList.add(studyList[0])
            rankList.add(null)
          }
        2->{
          rankList.add(studyList[1])
          rankList.add(studyList[0])
          rankList.add(null)
        }
        else ->{
          rankList.add(studyList[1])
          rankList.add(studyList[0])
          rankList.add(studyList[2])
        }
      }
    }
    classRankAdapter.setData(rankList)
    classRankAdapter.notifyDataSetChanged()
    findViewById<ImageView>(R.id.ic_me_head_img).loadHeadImg(rankEntity?.mestudyInfo?.userInfo?.avatar)
    // Shows the text 无 when the entity, the user's info or the sort value is null.
    findViewById<TextView>(R.id.tv_me_rank).text=
        (rankEntity?.mestudyInfo?.rankInfo?.sort?:"无").toString()
  }
  
  
}

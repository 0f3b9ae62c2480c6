/*
 * Arranges image children in a grid of spanCount columns with cells at a 3:2 width-to-height
 * ratio. onMeasure picks a side margin from the child count, derives the cell size from the
 * available width, and reports a height covering every row. onLayout places each child from its
 * measured size, reusing the margin stored during measuring. With an odd count of three or more,
 * the third child sits alone and centered on the second row, and later children shift down one
 * slot.
 */
package com.telrilio.english.widget

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup

import com.telrilio.english.R
import com.jiongbull.jlog.JLog

class ImageGroup @JvmOverloads
constructor(context: Context, attributeSet: AttributeSet? = null, defStyleAttr: Int = 0)
  : ViewGroup(context, attributeSet, defStyleAttr) {

  // Both gaps read the same dimension; onMeasure subtracts verticalSpace for the gap between
  // columns.
  private var horizontalSpace: Int = resources.getDimension(R.dimen.statement_pic3_margin).toInt()
  private var verticalSpace: Int = resources.getDimension(R.dimen.statement_pic3_margin).toInt()

  // Set in onMeasure and read in onLayout, so layout relies on the measure pass having run first.
  private var margin = 0
  var spanCount = 2

  override fun generateDefaultLayoutParams(): LayoutParams {
    return LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
  }

  override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
    for (i in 0 until childCount) {
      val childAt = getChildAt(i)
      // Parity is tested against 2, not spanCount.
      val isOddRowsLast = childCount % 2 != 0;
      val left: Int
      val right: Int
      // Skipping slot 3 leaves the centered third child alone on its row. With 5 children, i=3
      // maps to index 4 (row 2, column 0) and i=4 to index 5 (row 2, column 1).
      val index = if (isOddRowsLast && i > 2) i + 1 else i
      //行号
      val row = index / spanCount
      //列号
      val column = index % spanCount
      // Centering uses the content width, so a child 400 wide in a 1000-wide group with no padding
      // spans 300 to 700.
      if (childCount >= 3 && isOddRowsLast && i == 2) {
        //如果childCount大于等于3，而且为奇数个
        //让第三张图片居中
        left = (this.width - paddingLeft - paddingRight) / 2 - childAt.measuredWidth / 2
        right = (this.width - paddingLeft - paddingRight) / 2 + childAt.measuredWidth / 2
        val top = paddingTop + childAt.measuredHeight * row + verticalSpace * row
        val bottom = paddingTop + childAt.measuredHeight * (row + 1) + verticalSpace * row
        childAt.layout(left, top, right, bottom)
      } else {
        // Positions assume every child measured the same size, because each child's own width and
        // height scale the column and row offsets.
        left = margin + paddingLeft + childAt.measuredWidth * column + horizontalSpace * column
        right = margin + paddingLeft + childAt.measuredWidth * (column + 1) + horizontalSpace * column
        val top = paddingTop + childAt.measuredHeight * row + verticalSpace * row
        val bottom = paddingTop + childAt.measuredHeight * (row + 1) + verticalSpace * row
        childAt.layout(left, top, right, bottom)
      }
    }
  }

  override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
    val width = MeasureSpec.getSize(widthMeasureSpec)
    val mode = MeasureSpec.getMode(heightMeasureSpec)
    // One, two, or three or more children each get their own side margin.
    when (childCount) {
      1 -> margin = resources.getDimension(R.dimen.statement_pic1_margin).toInt()
      2 -> margin = resources.getDimension(R.dimen.statement_pic2_margin).toInt()
      else -> margin = resources.getDimension(R.dimen.statement_pic3_margin).toInt()
    }
    // Example: width 1000, margin 20, gap 20 and spanCount 2 give (1000 - 40 - 20) / 2 = 470. A
    // single child instead takes the full width minus both margins.
    val childWidth = if (childCount > 1)
      (width - margin * 2 - (spanCount - 1) * verticalSpace) / spanCount
    else width - margin * 2
    val childHeight = childWidth * 2 / 3
    for (i in 0 until childCount) {
      val childAt = getChildAt(i)
      // AT_MOST lets children come out smaller than the cell, and onLayout then uses those smaller
      // sizes.
      measureChild(childAt, MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.AT_MOST),
          MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.AT_MOST))
    }
    JLog.e("ImageGroup", "$width,计算图片大小:childCount:$childCount,childWidth:$childWidth,childHeight:$childHeight")
    if (mode == MeasureSpec.AT_MOST || mode == MeasureSpec.UNSPECIFIED) {
      // Row count rounds up: 3 children with spanCount 2 give 2 rows, so with 313-high cells and a
      // gap of 20 the height is 2 * 313 + 20 = 646, without padding.
      val hang = childCount / spanCount + if (childCount % spanCount == 0) 0 else 1
      val h = hang * childHeight + (hang - 1) * verticalSpace
      JLog.e("onMeasure", "childCount:$childCount,hang:$hang,childHeight:$childHeight,totalHeight:$h")
      setMeasuredDimension(width, h)
    } else super.onMeasure(widthMeasureSpec, heightMeasureSpec)
  }
}

package com.dorlaria.wheelview.adapters;

import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.HashMap;

/**
 *   Wheel adapter 的抽象类，以简单的项目列表形式呈现。
 *   项目可以以字符串（字符序列）或 Items-resource id 的形式给出。在第二种情况下，有必要提供 TextView-resource-id。
 *
 */
public abstract class AbstractWheelTextAdapter extends AbstractWheelAdapter {
    
    /** 项目高度 (dp) */
    public static final int ITEM_HEIGHT = 30;
    
    /** 当前项目颜色 */
    public static final int CHOOSE_TEXT_COLOR = 0xFF33373F;
    
    /** 选定项目的文本大小 */
    public static final int CHOOSE_TEXT_SIZE = 16;
    
    /** 默认项目颜色 */
    public static final int DEFAULT_TEXT_COLOR = 0xFF9B9B9B;
    
    /** 默认项目文本大小 */
    public static final int DEFAULT_TEXT_SIZE = 14;
    
    /** 标签使用此颜色 */
    public static final int LABEL_COLOR = 0xFF700070; 
    
    /** 文本视图项目资源 */
    public static final int TEXT_VIEW_ITEM_RESOURCE = -1;
    
    /** 无效的项目资源 id */
    protected static final int NO_RESOURCE = 0;
    
    /** 项目text resource id */
    protected int itemResourceId;
    
    /**item text resource id */
    protected int itemTextResourceId;
    
    /** 空资源项 */
    protected int emptyItemResourceId;
    
    protected LayoutInflater inflater;
    
    /** Cached items views */
    protected HashMap<Integer, View> convertViews = new HashMap<>();

    /**
     * Index that configureTextView styles as selected; compared against item indices, so -1
     * matches only empty items.
     */
    private int currentItem;

    /** 文本颜色 */
    private int textColor = DEFAULT_TEXT_COLOR;

    /**滚轮视图字体的大小 */
    private int textSize = DEFAULT_TEXT_SIZE;

    protected Context context;
        
    /**
     * Constructor
     * @param context the current context
     */
    protected AbstractWheelTextAdapter(Context context) {
        // Default builds a plain TextView per item, and with NO_RESOURCE as text id that view is
        // itself the text view.
        this(context, TEXT_VIEW_ITEM_RESOURCE);
    }
    
    /**
     * Constructor
     * @param context the current context
     * @param itemResource 要使用的项目资源 ID
     */
    protected AbstractWheelTextAdapter(Context context, int itemResource) {
        this(context, itemResource, NO_RESOURCE);
    }
    
    /**
     * Constructor
     * @param context the current context
     * @param itemResource 要使用的项目资源 ID
     * @param itemTextResource the resource ID for a text view in the item layout
     */
    protected AbstractWheelTextAdapter(Context context, int itemResource, int itemTextResource) {
        this.context = context;
        itemResourceId = itemResource;
        itemTextResourceId = itemTextResource;

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * 滚轮视图中文本view的color color.
     * @return the text color
     */
    public int getTextColor() {
        return textColor;
    }
    
    /**
     * 设置文本view中的colotr
     * @param textColor 新的文本颜色
     */
    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    /**
     * 获取滚轮视图中文本视图的大小
     * @return the text size
     */
    public int getTextSize() {
        return textSize;
    }

    /**
     * 设置滚轮视图中文本视图的大小
     * @param textSize the new text size
     */
    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }
    
    /**
     * 包含文本视图的项目视图的 
     * @return the item Resource
     */
    public int getItemResource() {
        return itemResourceId;
    }
    
    /**
     * 包含文本视图的项目视图的 
     * @param itemResource 新项目资源
     */
    public void setItemResource(int itemResource) {
        itemResourceId = itemResource;
    }
    
    /**
     * 项目视图中文本视图的资源标识
     * @return the item text Resource id
     */
    public int getItemTextResource() {
        return itemTextResourceId;
    }
    
    /**
     * 项目视图中文本视图的资源标识
     * @param itemTextResource 新项目文本的资源 id
     */
    public void setItemTextResource(int itemTextResource) {
        itemTextResourceId = itemTextResource;
    }
    
    /**
     * Returns the resource Id for empty item Resource
     * @return the empty item resource Id
     */
    public int getEmptyItemResource() {
        return emptyItemResourceId;
    }
    
    /**
     * 设置空项目的资源 ID
     * @param emptyItemResourceId the empty item resource Id to set
     */
    public void setEmptyItemResource(int emptyItemResourceId) {
        this.emptyItemResourceId = emptyItemResourceId;
    }

    /**
     * 获取wheel view 中项目的视图。
     * 如果要资源中没有视图，则可以<itemResourceId= "-1">使用 textView 。<br/>
     * 通亮使用字符串值作为滚轮中的项目，可选<itemTextResourceId = "-1"> via text view
     * or with italic Strings <i>>span.。
     * 
     * @param index 项目号
     * @param cachedView 可重复使用的视图
     * @param parent 父支线视图可能落入的视图（未使用）
     * @return 指定位置的视图
     */
    @Override
    public View getItem(int index, View cachedView, ViewGroup parent) {
        // Returns null for indices outside 0 to getItemsCount() - 1.
        if (index >= 0 && index < getItemsCount()) {
            // cachedView is ignored; each index always reuses the view cached for it here.
            View view = convertViews.get(index);
            if (view == null) {
                // An item resource of NO_RESOURCE gives a null view, so the item is returned as
                // null.
                view = getView(itemResourceId, parent);
                convertViews.put(index, view);
            }
            TextView textView = getTextView(view, itemTextResourceId);
            if (textView != null) {
                CharSequence text = getItemText(index);
                // Null text is shown as empty so a reused view keeps no old label.
                if (text == null) {
                    text = "";
                }
                textView.setText(text);
                // Styling is applied only to adapter-built TextViews; inflated layouts keep their
                // own look.
                if (itemResourceId == TEXT_VIEW_ITEM_RESOURCE) {
                    configureTextView(textView, index);
                }
            }
            return view;
        }
        return null;
    }
    
    @Override
    public View getEmptyItem(View convertView, ViewGroup parent) {
        if (convertView == null) {
            // The empty item resource defaults to NO_RESOURCE, which gives a null view here.
            convertView = getView(emptyItemResourceId, parent);
        }
        // Index -1 gets default styling unless currentItem is also -1.
        if (emptyItemResourceId == TEXT_VIEW_ITEM_RESOURCE && convertView instanceof TextView) {
            configureTextView((TextView) convertView, -1);
        }
        
        return convertView;
    }
    
    /**
     * Configures text view. Is called for the TEXT_VIEW_ITEM_RESOURCE views.
     * @param view the text view to be configured
     * @param index 项目的号码
     */
    protected void configureTextView(TextView view, int index) {
        // Runs on every getItem call, so moving currentItem restyles views already cached; sizes
        // are in sp.
        if (index == currentItem){
            // 当前项目
            view.setTextColor(CHOOSE_TEXT_COLOR);
            view.setTextSize(CHOOSE_TEXT_SIZE);
        } else {
            // 非当前项
            view.setTextColor(textColor);
            view.setTextSize(textSize);
        }

        float kDensity = context.getResources().getDisplayMetrics().density;
        // Converts 30 dp to pixels with rounding; density 2.75 gives 30 × 2.75 + 0.5 = 83.0, so 83
        // px.
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (int) (ITEM_HEIGHT * kDensity + 0.5f)));
        view.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
        // One line keeps every row the same fixed height.
        view.setLines(1);
    }
    
    /**
     * 获取指定视图的文本视图
     * @param view the item view
     * @param textResource the text resource Id
     *          If it is NO_RESOURCE, then the item view itself is treated as TextView
     * @return the text view
     */
    private TextView getTextView(View view, int textResource) {
        TextView text = null;
        try {
            // NO_RESOURCE means the item view itself is the TextView; any other view type yields
            // null, not an error.
            if (textResource == NO_RESOURCE && view instanceof TextView) {
                text = (TextView) view;
            } else if (view != null && textResource != NO_RESOURCE) {
                // findViewById is generic, so an id of a non-TextView throws ClassCastException on
                // this assignment.
                text = view.findViewById(textResource);
            }
        } catch (ClassCastException e) {
            Log.e("AbstractWheelAdapter", "You must supply a resource ID for a TextView");
            throw new IllegalStateException(
                    "AbstractWheelAdapter requires the resource ID to be a TextView", e);
        }
        
        return text;
    }

    private View getView(int resourceId, ViewGroup parent) {
        switch (resourceId) {
            case NO_RESOURCE:
                return null;
            case TEXT_VIEW_ITEM_RESOURCE:
                // Built without layout params; configureTextView sets them afterwards.
                return new TextView(context);
            default:
                // The parent supplies layout params only; the wheel attaches the view itself.
                return inflater.inflate(resourceId, parent, false);
        }
    }
    
    /**
     * Returns text view for specified item
     * @param index 项目描述符
     * @return 视图物品的文本视图
     */
    public TextView getTextViewByIndex(int index) {
        // Only views already cached by getItem are found; other indices give null.
        View view = convertViews.get(index);
        TextView textView = getTextView(view, itemTextResourceId);
        return textView;
    }

    /**
     * 获取项目text
     * @param index 项目 index
     * @return 项目文本
     */
    protected abstract CharSequence getItemText(int index);
    
    public void setCurrentItem(int currentItem) {
        this.currentItem = currentItem;
    }
}

/*
 * Caps a NestedScrollView's height at a fraction of the display height, so wrap_content content
 * taller than that scrolls instead of growing. The fraction comes from the screenHeightRatio
 * styled attribute, with 0.75 as the default. Every onMeasure applies it by replacing the parent's
 * height spec, and SavedState carries it across state save and restore.
 */
package com.ixderex.common.widget;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.widget.NestedScrollView;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;

import com.ixderex.R;

/**
 * 通过指定高度比例使NestedScrollView  【Measure】 ,屏幕高度以Window为准，面板的高度根据比例计算； </br>
 * (在子控件高度自适应内容 即 wrap_content 时，也可设置此值，以达到让内容可以滚动的目的)
 */
public class FixHeightNestedScrollView extends NestedScrollView {

    /**
     * 屏幕高度占比默认值 ： 0.75
     */
    private final float DEFAULT_SCREEN_HEIGHT_RATIO = 0.75F;

    /**
     * Reused on every measure pass and reset before each fill.
     */
    private DisplayMetrics mDisplayMetrics = new DisplayMetrics();

    /**
     * 屏幕高度占比
     */
    private float  screenHeightRatio;

    public FixHeightNestedScrollView(Context context) {
        this(context, null);
    }

    public FixHeightNestedScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FixHeightNestedScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FixHeightNestedScrollView, defStyleAttr, 0);
        try {
            // 获取高度比例值 （1.0表示整屏， 0.5表示屏幕一半的高）
            screenHeightRatio = a.getFraction(R.styleable.FixHeightNestedScrollView_screenHeightRatio, 1, 1, DEFAULT_SCREEN_HEIGHT_RATIO);
        } finally {
            a.recycle();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        try {
            // If no Activity turns up in the wrapper chain, the cast below throws, the catch
            // swallows it, and the parent's height spec is used unchanged.
            Context context = getContext();
            // Every wrapper level is removed to reach the Activity.
            while (!(context instanceof Activity) && context instanceof ContextWrapper) {
                context = ((ContextWrapper) context).getBaseContext();
            }

            // 获取Window
            Display display = ((Activity) context).getWindowManager().getDefaultDisplay();

            mDisplayMetrics.setToDefaults();
            // AT_MOST lets the view be shorter than the cap. Example: heightPixels 1920 at ratio
            // 0.75 gives a 1440-pixel limit, truncated by the int cast, and the parent's own
            // height limit is discarded.
            display.getMetrics(mDisplayMetrics);

            // 应用屏幕高度比例
            heightMeasureSpec = MeasureSpec.makeMeasureSpec((int) (mDisplayMetrics.heightPixels * screenHeightRatio), MeasureSpec.AT_MOST);

        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SavedState ss = new SavedState(superState);
        // Saving the ratio lets a restored view keep it rather than fall back to the XML value.
        ss.screenHeightRatio = this.screenHeightRatio;
        return ss;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // A state not produced by onSaveInstanceState is passed straight to the superclass.
        if(!(state instanceof SavedState)){
            super.onRestoreInstanceState(state);
            return;
        }

        SavedState ss = (SavedState) state;
        super.onRestoreInstanceState(ss.getSuperState());
        this.screenHeightRatio = ss.screenHeightRatio;
    }

    /**
     * The Parcel holds the superclass state first and then one float, and the reading constructor
     * and writeToParcel must keep this order.
     */
    static class SavedState extends View.BaseSavedState {
        float screenHeightRatio;

        public SavedState(Parcel source) {
            super(source);
            screenHeightRatio = source.readFloat();
        }

        public SavedState(Parcelable superState) {
            super(superState);
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeFloat(screenHeightRatio);
        }

        /**
         * Android uses this CREATOR to rebuild the state from a Parcel.
         */
        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel source) {
                return new SavedState(source);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }
}

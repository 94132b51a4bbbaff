/*
 * A VideoView whose height comes from the measure spec and whose width is always 9/16 of that
 * height.
 */
package com.dralania.showtime.mememaker.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

public class NewVideoView extends VideoView {

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        //用标准的高度确定宽度
        int height = getDefaultSize(getHeight(), heightMeasureSpec);
        // 0.5625 is 9/16; a height of 1920 gives a width of 1080.
        setMeasuredDimension((int) (height*0.5625), height);
    }

    protected NewVideoView() {
        super(null);
    }

    public NewVideoView(Context context) {
        super(context);
    }

    public NewVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

package app.ui.attrs;

import com.dralania.showtime.mememaker.R;

/** The styleable attribute arrays the clip layouts read (declared in res/values/attrs.xml). */
public final class AttrIdTable {

    /** CropImageLayout: 0 clipBorderWidth, 1 clipType, 2 clipHorizontalPadding. */
    public static final int[] cropImageLayoutAttrs = R.styleable.CropImageLayout;

    /** RefineImageLayout: 0 clipBorderWidth, 1 clipType. */
    public static final int[] clipViewAttrs = R.styleable.RefineImageLayout;

    private AttrIdTable() {
    }
}

package app.dialog;

import android.app.Dialog;
import android.content.Context;

import com.dralania.showtime.mememaker.R;

/**
 * One-time note shown when 1080P export is picked. OK closes it.
 */
public class TipsDialog extends Dialog {

    public TipsDialog(Context context) {
        super(context, R.style.CustomDialog);
        setContentView(R.layout.dialog_tips);
        findViewById(R.id.tips_ok).setOnClickListener(v -> dismiss());
    }
}

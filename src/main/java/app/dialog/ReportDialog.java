/*
 * Shows a report form where the user picks one of seven complaint kinds from a radio group and
 * then either reports or cancels. The chosen kind is kept in the complaint field, which
 * onCheckedChanged updates, and the checked button is marked by its tint. Which constructor is
 * used decides what Report does. With a ReportListener the kind is handed back to the caller; with
 * a DismissListener the dialog submits the complaint itself through ApiClient, using the template
 * given by setTemplate. Every call to dismiss() notifies the DismissListener if one is set.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.dralania.showtime.mememaker.R;
import com.dralania.showtime.mememaker.bean.Complaints;
import com.dralania.showtime.mememaker.bean.TemplateBean;
import com.dralania.showtime.mememaker.utils.ApiClient;
import com.dralania.showtime.mememaker.utils.LogUtils;
import com.dralania.showtime.mememaker.utils.MediaUtils;

public class ReportDialog extends Dialog implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

    private TextView reportButton, cancelButton;
    private RadioGroup typeGroup;
    /**
     * Starts as IMR so that a report made without touching the group matches the first button,
     * which resetSelection tints as chosen.
     */
    private Complaints complaint = Complaints.IMR;
    private ReportListener reportListener;
    private DismissListener dismissListener;
    private Context context;
    private TemplateBean template;

    private void resetSelection() {
        highlightType(0);
    }

    /**
     * Gives the button at index the black tint and every other child the other tint; for example,
     * index 2 marks the third child. Each child of the group is cast to RadioButton, so the group
     * must hold only radio buttons.
     */
    private void highlightType(int index) {
        for (int i = 0; i < typeGroup.getChildCount(); i++) {
            RadioButton rb = (RadioButton) typeGroup.getChildAt(i);
            if (i != index)
                rb.setButtonTintList(context.getResources().getColorStateList(R.color.r4d000000));
            else
                rb.setButtonTintList(context.getResources().getColorStateList(R.color.black));
        }
    }

    private void bindViews() {
        reportButton = (TextView) findViewById(R.id.report_report);
        cancelButton = (TextView) findViewById(R.id.report_cancel);
        typeGroup = (RadioGroup) findViewById(R.id.report_type_group);
        reportButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        typeGroup.setOnCheckedChangeListener(this);
    }

    public void setTemplate(TemplateBean template) {
        this.template = template;
    }

    /**
     * Only reportListener is set here, so Report takes the callback branch of onClick and dismiss
     * notifies no one.
     */
    public ReportDialog(Context context, ReportListener listener) {
        super(context);
        setContentView(R.layout.dialog_report);
        getWindow().setBackgroundDrawable(new BitmapDrawable());
        this.context = context;
        this.reportListener = listener;
        bindViews();
        resetSelection();
    }

    /**
     * Only dismissListener is set here, so Report submits to the server and Cancel calls no
     * callback besides the dismiss notice.
     */
    public ReportDialog(Context context, DismissListener listener) {
        super(context);
        setContentView(R.layout.dialog_report);
        getWindow().setBackgroundDrawable(new BitmapDrawable());
        this.context = context;
        this.dismissListener = listener;
        bindViews();
        resetSelection();
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Runs after the window is closed, so both the Cancel and Report paths end with this
        // notice when a DismissListener is set.
        if (dismissListener != null) {
            dismissListener.onDismiss();
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Each radio id maps to a complaint and to its position in the group for highlightType; an
        // id not listed leaves both unchanged.
        switch (checkedId) {
            case R.id.report_type_1:
                this.complaint = Complaints.IMR;
                highlightType(0);
                break;
            case R.id.report_type_2:
                this.complaint = Complaints.SC;
                highlightType(1);
                break;
            case R.id.report_type_3:
                this.complaint = Complaints.VORC;
                highlightType(2);
                break;
            case R.id.report_type_4:
                this.complaint = Complaints.HOAC;
                highlightType(3);
                break;
            case R.id.report_type_5:
                this.complaint = Complaints.HODA;
                highlightType(4);
                break;
            case R.id.report_type_6:
                this.complaint = Complaints.CC;
                highlightType(5);
                break;
            case R.id.report_type_7:
                this.complaint = Complaints.SOM;
                highlightType(6);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.report_cancel:
                if (reportListener != null) {
                    reportListener.onCancel();
                }
                dismiss();
                break;
            case R.id.report_report:
                if (dismissListener != null) {
                    if (MediaUtils.isNetworkAvailable(context)) {
                        // The template must have been given through setTemplate before Report is
                        // pressed, since its id and author uid are read here. The call is not
                        // awaited: the toast and dismiss below follow at once, without waiting for
                        // any callback.
                        ApiClient.submitComplaint(template.getId(), String.valueOf(complaint), template.getAuthor().getUid(), new ApiClient.ResultCallback() {
                            @Override
                            public void onSuccess(String response) {
                                LogUtils.logDebug("TAG", "onFinish: complaint " + response);
                            }

                            @Override
                            public void onSpecialCode(String code) {

                            }

                            @Override
                            public void onError(Exception e) {

                            }
                        });
                        Toast.makeText(context, context.getResources().getString(R.string.report_success), Toast.LENGTH_SHORT).show();
                        dismiss();
                    } else {
                        // Without a network nothing is sent and the dialog stays open.
                        Toast.makeText(context, context.getResources().getString(R.string.network_error), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    if (reportListener != null) {
                        // The dialog is closed before the listener gets the kind's string form, so
                        // the listener runs with the dialog already gone.
                        dismiss();
                        reportListener.onReport(String.valueOf(complaint));
                    }
                }
                break;
        }
    }

    public interface ReportListener {
        void onReport(String type);

        void onCancel();
    }

    public interface DismissListener {
        void onDismiss();
    }

}

/*
 * Shows a vertical list of label groups fetched from the server. When the view is created, it
 * styles the status and navigation bars, looks up its views and starts the request. A response
 * with code 0 replaces the labels field, and the list is then bound on the UI thread whether or
 * not parsing succeeded. When no network is reported, only a toast is shown and no adapter is
 * attached. The same bar styling is applied again each time the fragment is shown after being
 * hidden.
 */
package app.cover.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.LabelGroupAdapter;
import app.util.ThreadUtils;

import com.google.gson.Gson;

import com.dralania.showtime.mememaker.R;
import com.dralania.showtime.mememaker.bean.LabelsBean;
import com.dralania.showtime.mememaker.bean.LabelsParam;
import com.dralania.showtime.mememaker.utils.ApiClient;
import com.dralania.showtime.mememaker.utils.MediaUtils;
import com.dralania.showtime.mememaker.utils.StatusBarUtils;

import java.util.ArrayList;

public class LabelsFragment extends Fragment {

    private LayoutInflater inflater;
    private Context context;
    private Activity activity;

    private TextView titleView;
    private RecyclerView labelList;

    private LabelGroupAdapter labelAdapter;
    private ArrayList<LabelsBean> labels = new ArrayList<>();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Context and activity are cached here, before onCreateView, because the bar styling, the
        // network check and the adapter all read these fields.
        this.context = this.getContext();
        this.activity = this.getActivity();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        this.inflater = inflater;
        View view = inflater.inflate(R.layout.fragment_labels, container, false);
        initViews(view);

        // The request starts on every view creation, so recreating the view fetches the labels
        // again.
        this.fetchLabels();
        return view;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Only the change to visible restyles the bars; hiding the fragment does nothing here.
        if (!hidden) {
            StatusBarUtils.setStatusBarColor(activity, R.color.FF3D3286);
            StatusBarUtils.setStatusBarTranslucent(activity, false);
            StatusBarUtils.setNavigationBarColor(activity, R.color.white);
            StatusBarUtils.setLightStatusBar(activity, true);
        }
    }

    private void fetchLabels() {

        // Offline, no adapter is ever attached, so the list stays blank until the view is created
        // again.
        if (MediaUtils.isNetworkAvailable(this.context)) {

            ApiClient.getLabelGroup(new ApiClient.ResultCallback() {
                @Override
                public void onSuccess(String jsonData) {
                    // Parsing and binding happen in parseLabels, which reports its own failures
                    // the same way as a request error.
                    parseLabels(jsonData);
                }

                @Override
                public void onError(Exception e) {
                    e.printStackTrace();
                    showLoadError();
                }

                @Override
                public void onSpecialCode(String jsonData) {

                }
            });
        } else {
            Toast.makeText(this.context, this.getResources().getString(R.string.network_error), Toast.LENGTH_SHORT).show();
        }
    }

    private void parseLabels(String jsonData) {

        try {
            LabelsParam labelsParam = new Gson().fromJson(jsonData, LabelsParam.class);
            // A non-zero code keeps the previous labels (an empty list on first load), yet the
            // list is still bound below.
            if (labelsParam.getCode() == 0) {

                  this.labels = labelsParam.getData();
            }
            this.loadLabels();

        } catch (Exception e) {
            // Any parse failure ends here, including a null result from Gson, and the list is
            // still bound with the current labels.
            e.printStackTrace();
            showLoadError();
        }
    }

    private void showLoadError() {
        // The toast is posted to the UI thread, and the list is still built, so an error leaves an
        // attached list holding whatever labels were already present.
        ThreadUtils.runOnUiThread(() -> Toast.makeText(context, context.getString(R.string.network_error), Toast.LENGTH_SHORT).show());
        this.loadLabels();
    }

    private void loadLabels() {

        // setupList touches views, so it is posted to the UI thread.
        ThreadUtils.runOnUiThread(() -> setupList());
    }

    private void initViews(View view) {
        StatusBarUtils.setStatusBarColor(activity, R.color.FF3D3286);
        StatusBarUtils.setStatusBarTranslucent(activity, false);
        StatusBarUtils.setNavigationBarColor(activity, R.color.white);
        StatusBarUtils.setLightStatusBar(activity, true);

        titleView = view.findViewById(R.id.cate_title);
        labelList = view.findViewById(R.id.labels_list);
    }

    private void setupList() {
        // Each call installs a new layout manager and a new adapter over the current labels list.
        labelList.setLayoutManager(new LinearLayoutManager(this.context, LinearLayoutManager.VERTICAL, false));

        this.labelAdapter = new LabelGroupAdapter(this.context, this.labels);
        labelList.setAdapter(labelAdapter);
    }

    public void scrollToTop() {
        // labelList is null until onCreateView has run, so an earlier call does nothing.
        if (labelList != null) {
            labelList.smoothScrollToPosition(0);
        }
    }
}

/*
 * Shows a vertical list of label groups, each row holding the group's name and a nested
 * RecyclerView of that group's labels. onBindViewHolder gives the nested list a fresh layout
 * manager and LabelAdapter on every bind. The spacing decoration and the right alignment for
 * Arabic are set only once, when a row holder is created.
 */
package app.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dralania.showtime.mememaker.R;
import com.dralania.showtime.mememaker.base.MyApplication;
import com.dralania.showtime.mememaker.bean.Labels;
import com.dralania.showtime.mememaker.bean.LabelsBean;
import com.dralania.showtime.mememaker.utils.BitmapUtils;
import com.dralania.showtime.mememaker.utils.WrapContentLinearLayoutManager;
import com.dralania.showtime.mememaker.view.GridSpacingDecoration;

import java.util.ArrayList;

public class LabelGroupAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private ArrayList<LabelsBean> labelBeans;
    private LayoutInflater inflater;
    /**
     * Points at the nested adapter of whichever row was bound last, because each bind replaces it.
     */
    private LabelAdapter labelChipAdapter;

    public LabelGroupAdapter(Context context, ArrayList<LabelsBean> labelBeans) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.labelBeans = labelBeans;
    }

    @Override
    public int getItemCount() {
        return labelBeans.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        LabelGroupHolder pHolder = (LabelGroupHolder) holder;
        LabelsBean label = labelBeans.get(position);
        pHolder.nameView.setText(label.getName());

        ArrayList<Labels> labels = label.getLabels();
        // A null or empty label list takes the else branch, where a null adapter removes chips
        // left over from the row's previous use.
        if (labels != null && labels.size() > 0) {
            // 创建LinearLayoutManager对象
            WrapContentLinearLayoutManager linearLayoutManager = new WrapContentLinearLayoutManager(context, 2, 1, false);
            // 将布局管理器设置到RecyclerView上
            pHolder.labelChipList.setLayoutManager(linearLayoutManager);
            labelChipAdapter = new LabelAdapter(context, labels);
            pHolder.labelChipList.setAdapter(labelChipAdapter);
            // Keeps the nested list from scrolling on its own, so drag gestures go to the outer
            // list.
            pHolder.labelChipList.setNestedScrollingEnabled(false);
        } else {
            pHolder.labelChipList.setAdapter(null);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new LabelGroupHolder(inflater.inflate(R.layout.item_lables, parent, false));
    }

    private static final class LabelGroupHolder extends RecyclerView.ViewHolder {

        public TextView nameView;
        public RecyclerView labelChipList;

        LabelGroupHolder(View view) {
            super(view);
            nameView = (TextView) view.findViewById(R.id.labels_name);
            labelChipList = (RecyclerView) view.findViewById(R.id.labels_label);
            int space = BitmapUtils.dpToPx(MyApplication.applicationContext, 16);
            // Added here rather than in onBindViewHolder, because each bind would otherwise stack
            // one more decoration on the reused list and widen the gaps. The 16 dp are converted
            // to pixels for the screen density.
            labelChipList.addItemDecoration(new GridSpacingDecoration(2, space, true));

            if (MyApplication.language.equals("ar")) {
                nameView.setGravity(Gravity.RIGHT);
            }
        }
    }
}

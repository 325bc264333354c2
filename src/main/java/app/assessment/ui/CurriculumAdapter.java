package app.assessment.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnerel.trackitassessment.R;

import java.util.ArrayList;

import app.assessment.host.CurriculumListFragment;
import app.tableview.model.Curriculum;

/**
 * One row per curriculum with its due counts. A tap on the row opens the curriculum on All, and a
 * tap on a count opens it filtered to that bucket (1 overdue, 2 due in 10, 3 in 30, 4 in 60 and 5
 * in 90 days), the positions CurriculumActivity reads from KEY_SELECTED_POS.
 */
public class CurriculumAdapter extends RecyclerView.Adapter<CurriculumAdapter.CurriculumViewHolder> {

    private final CurriculumListFragment fragment;
    /**
     * The fragment's own list, refilled in place, so notifyDataSetChanged is enough after a
     * reload.
     */
    private final ArrayList<Curriculum> curriculumList;

    public CurriculumAdapter(CurriculumListFragment fragment, ArrayList<Curriculum> curriculumList) {
        this.fragment = fragment;
        this.curriculumList = curriculumList;
    }

    @Override
    public CurriculumViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_curriculum_item, parent, false);
        return new CurriculumViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CurriculumViewHolder holder, int position) {
        final Curriculum curriculum = curriculumList.get(position);
        holder.complianceText.setText(curriculum.getCompliance());
        // Concatenation turns the counts into text rather than resource ids.
        holder.overDueCountText.setText("" + curriculum.getOverDueCount());
        holder.dueIn10Text.setText("" + curriculum.getDueIn10Count());
        holder.dueIn30Text.setText("" + curriculum.getDueIn30Count());
        holder.dueIn60Text.setText("" + curriculum.getDueIn60Count());
        holder.dueIn90Text.setText("" + curriculum.getDueIn90Count());

        holder.itemView.setOnClickListener(v -> fragment.openCurriculum(curriculum, 0));
        holder.overDueCountText.setOnClickListener(v -> fragment.openCurriculum(curriculum, 1));
        holder.dueIn10Text.setOnClickListener(v -> fragment.openCurriculum(curriculum, 2));
        holder.dueIn30Text.setOnClickListener(v -> fragment.openCurriculum(curriculum, 3));
        holder.dueIn60Text.setOnClickListener(v -> fragment.openCurriculum(curriculum, 4));
        holder.dueIn90Text.setOnClickListener(v -> fragment.openCurriculum(curriculum, 5));
    }

    @Override
    public int getItemCount() {
        return curriculumList.size();
    }

    static class CurriculumViewHolder extends RecyclerView.ViewHolder {
        final TextView complianceText;
        final TextView overDueCountText;
        final TextView dueIn10Text;
        final TextView dueIn30Text;
        final TextView dueIn60Text;
        final TextView dueIn90Text;

        CurriculumViewHolder(View itemView) {
            super(itemView);
            complianceText = (TextView) itemView.findViewById(R.id.complianceText);
            overDueCountText = (TextView) itemView.findViewById(R.id.overDueCountText);
            dueIn10Text = (TextView) itemView.findViewById(R.id.dueIn10Count);
            dueIn30Text = (TextView) itemView.findViewById(R.id.dueIn30Count);
            dueIn60Text = (TextView) itemView.findViewById(R.id.dueIn60Count);
            dueIn90Text = (TextView) itemView.findViewById(R.id.dueIn90Count);
        }
    }
}

/*
 * Lists assessment events passed in as a serializable argument and reports taps to the host.
 * newInstance stores the list in the arguments, onCreate reads it back, and onActivityCreated
 * wraps it in an EventListAdapter on the list view. onAttach requires the host context to
 * implement OnEventSelectedListener, and taps travel through onListItemClick and
 * notifyItemSelected to that listener as a plain position.
 */
package app.assessment.host;

import android.app.ListFragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.pelnerel.trackitassessment.R;
import com.pelnerel.trackitassessment.models.AssessmentEvent;

import java.util.ArrayList;

import app.assessment.ui.EventListAdapter;

public class EventsListFragment extends ListFragment {

    private static final String ARG_PARAM1 = "param1";

    private OnEventSelectedListener listener;

    private ArrayList<AssessmentEvent> events;
    private EventListAdapter adapter;

    public static EventsListFragment newInstance(ArrayList<AssessmentEvent> events) {
        EventsListFragment fragment = new EventsListFragment();
        Bundle args = new Bundle();
        // Keeping the list in the arguments Bundle lets onCreate recover it when the fragment is
        // re-created by the framework.
        args.putSerializable(ARG_PARAM1, events);
        fragment.setArguments(args);
        return fragment;
    }

    public void notifyItemSelected(int position) {
        if (listener != null) {
            listener.onEventSelected(position);
        }
    }

    /**
     * adapter is created in onActivityCreated, so this must not run before that.
     */
    public void refreshAdapter() {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        adapter = new EventListAdapter(events);
        getListView().setAdapter(adapter);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnEventSelectedListener) {
            listener = (OnEventSelectedListener) context;
        }
        else {
            // A host that does not implement the listener fails at attach time rather than on the
            // first tap.
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        events = new ArrayList<>();
        events = (ArrayList<AssessmentEvent>) getArguments().getSerializable(ARG_PARAM1);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_task_events, container, false);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared on detach; notifyItemSelected's null check then drops any later taps.
        listener = null;
    }

    @Override
    public void onListItemClick(ListView listView, View v, int position, long id) {
        notifyItemSelected(position);
    }

    public interface OnEventSelectedListener {
        void onEventSelected(int position);
    }
}

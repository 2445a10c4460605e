/*
 * Binds a list of PunchClock records to ListView rows, one row per record. getCount and getView
 * both read the same list, which the caller hands in through the constructor or swaps with
 * setPunchClockList. getView fills a recycled or newly inflated row from the record at the given
 * position. A set start or end time shows as a checked, disabled radio button with an HHMM time,
 * and an unset one leaves the button unchecked, enabled and blank. Each row also shows a punch
 * number, a duration or in-progress label, and a slash-joined project path.
 */
package com.solladex.time.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.solladex.time.DataModels.PunchClock;
import com.solladex.time.R;

import java.util.ArrayList;

public class ListViewAdapterPunchClock extends BaseAdapter {

    /**
     * Used both to get the layout inflater and to look up the label strings in getView.
     */
    private final Context context;
    /**
     * Held by reference, not copied, so later changes the caller makes to this list show up here.
     * It must be non-null before getCount or getView run, since both call methods on it.
     */
    private ArrayList<PunchClock> punchClockList;


    public ListViewAdapterPunchClock(Context context, ArrayList<PunchClock> punchClockList) {
        this.context = context;
        this.punchClockList = punchClockList;
    }

    public ArrayList<PunchClock> getPunchClockList() {
        return punchClockList;
    }

    /**
     * Only swaps the reference and notifies no observers, so the rows on screen change only when
     * the ListView next asks for views.
     */
    public void setPunchClockList(ArrayList<PunchClock> punchClockList) {
        this.punchClockList = punchClockList;
    }

    @Override
    public int getCount() {
        // Reads the current list on every call, so a list swapped in by the setter is counted from
        // then on.
        return punchClockList.size();
    }

    @Override
    public Object getItem(int position) {
        // Always null, so callers cannot fetch items through the adapter and must use
        // getPunchClockList().
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Every row gets id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row keeps text and checked state from its previous item, so fields whose
        // value is zero or empty are reset below.
        View v = convertView;
        if (v == null) {
            LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with no parent, so the row is built without the ListView as its root.
            v = vi.inflate(R.layout.punch_clock_listview, null);
        }

        RadioButton startTimeRadio = v.findViewById(R.id.start_time_radio);
        RadioButton endTimeRadio = v.findViewById(R.id.end_time_radio);
        TextView durationText = v.findViewById(R.id.duration_punch);
        TextView projectDetailsText = v.findViewById(R.id.project_details_punch);
        TextView punchNumberText = v.findViewById(R.id.punchNumber);
        // Throws if position falls outside the list, so getCount and getView must read the same
        // list.
        PunchClock punchClock = punchClockList.get(position);
        // A punch number of 0 means none, so the label is left empty.
        if (punchClock.getPunchNumber() != 0)
            punchNumberText.setText("#" + punchClock.getPunchNumber());
        else
            punchNumberText.setText("");
        // A start time of 0 counts as not yet punched.
        if (punchClock.getStartTime() != 0) {
            startTimeRadio.setChecked(true);
            // Disabled once set, so a punched start cannot be tapped again in this row.
            startTimeRadio.setEnabled(false);
            // Times are stored as HHMM numbers; pad to four digits before splitting
            String time;
            // Pads to four digits, e.g. 930 becomes "0930" and shows as "09H30", 30 shows as "00H30".
            if(punchClock.getStartTime()<1000)
                time = String.format("%04d", punchClock.getStartTime());
            else
                time = ""+punchClock.getStartTime();
            startTimeRadio.setText(
                    context.getResources().getString(R.string.start_time) + ": "
                            + time.substring(0, 2) + "H" + time.substring(2)
            );
        } else {
            startTimeRadio.setChecked(false);
            startTimeRadio.setEnabled(true);
            startTimeRadio.setText("");
        }
        // The end time also decides the duration label. With an end time the stored duration is
        // shown, and without one the in-progress string is shown.
        if (punchClock.getEndTime() != 0) {
            endTimeRadio.setChecked(true);
            endTimeRadio.setEnabled(false);
            // Uses the same padding as the start time: 1745 stays "1745" and shows as "17H45",
            // while 905 becomes "0905" and shows as "09H05".
            String time;
            if(punchClock.getEndTime()<1000)
                time = String.format("%04d", punchClock.getEndTime());
            else
                time = ""+punchClock.getEndTime();
            endTimeRadio.setText(
                    context.getResources().getString(R.string.end_time) + ": "
                            + time.substring(0, 2) + "H" +time.substring(2)
            );
            // getDuration is appended as is, with no formatting here.
            durationText.setText(
                    context.getResources().getString(R.string.duration) + ": " + punchClock.getDuration()
            );
        } else {
            endTimeRadio.setChecked(false);
            endTimeRadio.setEnabled(true);
            endTimeRadio.setText("");
            durationText.setText(
                    context.getResources().getString(R.string.duration) + ": "
                            + context.getResources().getString(R.string.progress)
            );
        }
        // Builds project/activity/task/subtask, appending each non-empty part; if the project is
        // empty, the text starts with "/". Null parts throw.
        if(!punchClock.getProject().equalsIgnoreCase(""))
            projectDetailsText.setText(punchClock.getProject());
        else
            projectDetailsText.setText("");
        // Each of these steps reads the text back from the view, so the project step above must
        // run first to clear text left by a recycled row. For example, project "P1", activity ""
        // and task "T2" give "P1/T2".
        if(!punchClock.getActivity().equalsIgnoreCase(""))
            projectDetailsText.setText(projectDetailsText.getText().toString() + "/" + punchClock.getActivity());
        if(!punchClock.getTask().equalsIgnoreCase(""))
            projectDetailsText.setText(projectDetailsText.getText().toString() + "/" + punchClock.getTask());
        if(!punchClock.getSubTask().equalsIgnoreCase(""))
            projectDetailsText.setText(projectDetailsText.getText().toString() + "/" + punchClock.getSubTask());

        return v;
    }
}

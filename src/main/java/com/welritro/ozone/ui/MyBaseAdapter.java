/*
 * Shows CornettoPlan rows, each with the plan name, a multi-line summary of description, cost,
 * speeds, time limit, data and device count, and a checkbox that mirrors the plan's isSelected
 * flag. The adapter keeps the caller's list itself, so updateCheckboxes changes the caller's plan
 * objects, and other changes to that list reach the rows once notifyDataSetChanged runs.
 */
package com.welritro.ozone.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.ozonewifi.app.R;

import java.util.ArrayList;

public class MyBaseAdapter extends BaseAdapter {

    private ArrayList<CornettoPlan> plans;
    private LayoutInflater inflater;

    public MyBaseAdapter(Context context, ArrayList<CornettoPlan> plans) {
        this.plans = plans;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return plans.size();
    }

    @Override
    public Object getItem(int position) {
        return plans.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so an id names a place in the list, not a plan.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        if (row == null) {
            row = inflater.inflate(R.layout.plan_row, parent, false);
        }
        CornettoPlan plan = plans.get(position);
        ((TextView) row.findViewById(R.id.plan_name)).setText(plan.PlanName);
        ((TextView) row.findViewById(R.id.plan_details)).setText(plan.sDesc
                + "\nCost: " + plan.cost
                + "\nSpeed: " + plan.dSpeed + " down / " + plan.uSpeed + " up"
                + "\nTime limit: " + plan.timelimit
                + "\nData: " + plan.fup
                + "\nDevices: " + plan.ConcurrentDevices);
        ((CheckBox) row.findViewById(R.id.plan_check)).setChecked(plan.isSelected);
        return row;
    }

    /**
     * Marks only the plan at position as selected, clears every other plan and redraws. With four
     * plans, position 2 leaves the flags as false, false, true, false; a position outside the
     * list, such as -1, clears every flag.
     */
    public void updateCheckboxes(int position) {
        for (int i = 0; i < plans.size(); i++) {
            plans.get(i).isSelected = (i == position);
        }
        notifyDataSetChanged();
    }
}

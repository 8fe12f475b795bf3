/*
 * Spinner adapter that shows a list of StateVO items as checkbox rows, where row 0 is a summary
 * with a hidden checkbox. After each user change, row 0's title is rebuilt from the checked titles
 * joined by newlines, or set to "NO ARGUMENTS" when none are checked. Rows fall into three groups
 * by position (1 to 3, 4 to 8, and 9 and up), each tracked by a flag. A check in a group whose
 * flag is already set is stored as unselected. The list is changed in place and then
 * notifyDataSetChanged redraws it, so the caller's StateVO objects see the new state.
 */
package com.galriro.ufrandroidtool;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class readerArgsAdapter extends ArrayAdapter<StateVO> {
    /**
     * Holds the caller's list (the cast requires an ArrayList), so selection and summary changes
     * made here are what DeviceFragment later reads.
     */
    private ArrayList<StateVO> listState;
    /**
     * Self-reference used inside the checkbox listener to trigger the redraw.
     */
    private readerArgsAdapter checkboxAdapter;
    private Context mContext;
    /**
     * Set while a row's saved state is bound, so the listener ignores checkbox changes made by the
     * adapter itself.
     */
    private boolean isFromView = false;

    /**
     * One flag per group: reset_enable for positions 1 to 3, reset_state for 4 to 8,
     * baudrate_selected for 9 and up.
     */
    private boolean reset_enable = false;
    private boolean reset_state = false;
    private boolean baudrate_selected = false;

    public readerArgsAdapter(Context context, int resource, List<StateVO> objects) {
        super(context, resource, objects);
        this.mContext = context;
        this.listState = (ArrayList<StateVO>) objects;
        this.checkboxAdapter = this;
    }

    /**
     * Dropdown rows and the closed spinner both use the same checkbox row.
     */
    @Override
    public View getDropDownView(int position, View convertView,
                                ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    public View getCustomView(final int position, View convertView, ViewGroup parent) {
        ViewHolder mViewHolder = null;
        // A recycled row keeps its view holder in the tag, so findViewById runs only for new rows.
        if (convertView == null) {
            LayoutInflater mInflater = LayoutInflater.from(mContext);
            mViewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.spinner_item, null);
            mViewHolder.mTextView = convertView.findViewById(R.id.text);
            mViewHolder.mCheckBox = convertView.findViewById(R.id.checkbox);
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) convertView.getTag();
        }

        String title = listState.get(position).getTitle();

        mViewHolder.mTextView.setText(title);
        // A recycled checkbox still has the listener from its previous row, and setChecked may
        // fire it; the flag turns that call into a no-op.
        isFromView = true;
        mViewHolder.mCheckBox.setChecked(listState.get(position).isSelected());
        isFromView = false;
        // Row 0 is the summary row, so its checkbox is hidden.
        if (position == 0) {
            mViewHolder.mCheckBox.setVisibility(View.INVISIBLE);
        } else {
            mViewHolder.mCheckBox.setVisibility(View.VISIBLE);
        }
        mViewHolder.mCheckBox.setTag(position);
        // A new listener is attached on every bind, replacing the old one and capturing this row's
        // position.
        mViewHolder.mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                if (!isFromView) {

                    if (isChecked){
                        //Check if forbidden arguments combination
                        if (position > 0  && position <= 3){
                            if (reset_enable == false){
                                listState.get(position).setSelected(isChecked);
                                reset_enable = true;
                            }
                            else {
                                listState.get(position).setSelected(false);
                            }

                        }
                        else if (position > 3 && position < 9){
                            if (reset_state == false){
                                listState.get(position).setSelected(isChecked);
                                reset_state = true;

                            }
                            else {
                                listState.get(position).setSelected(false);
                            }
                        }
                        else if (position >= 9){
                            if (baudrate_selected == false){
                                listState.get(position).setSelected(isChecked);
                                baudrate_selected = true;

                            }
                            else {
                                listState.get(position).setSelected(false);
                            }
                        }
                    }
                    else { //isChecked is false, so reset arguments
                        // Unchecking a row clears its group flag and stores it unselected, so
                        // another row in that group can be checked.
                        if(position == 1 || position == 2 || position == 3 ){
                            if (reset_enable == true){
                                reset_enable = false;
                            }
                        }
                        else if(position > 3 && position < 9){
                            if (reset_state == true){
                                reset_state = false;
                            }
                        }
                        else if(position >= 9){
                            if (baudrate_selected == true){
                                baudrate_selected = false;
                            }
                        }
                        listState.get(position).setSelected(isChecked);
                    }

                    // Scans every row; count drops to 0 when any is selected, for example "A" and
                    // "B" checked give the title "A\nB\n".
                    String selected_item = "";
                    int count = 1;
                    for (int i = 0; i < listState.size(); i++) {

                        if (listState.get(i).isSelected()) {

                            selected_item = selected_item.concat(listState.get(i).getTitle() + "\n");
                            count = 0;
                        }
                    }

                    if (count == 0) {
                        listState.get(0).setTitle(selected_item);
                    } else {
                        listState.get(0).setTitle("NO ARGUMENTS");
                    }
                    // The redraw shows refused checks as unchecked and puts the new summary title
                    // on row 0.
                    checkboxAdapter.notifyDataSetChanged();
                }
            }
        });
        return convertView;
    }

    /**
     * Caches a row's text and checkbox views so they are looked up only once.
     */
    private class ViewHolder {
        private TextView mTextView;
        private CheckBox mCheckBox;

    }
}

/*
 * Backs the bill-splitting list: each row shows one SplitSetter's share with a slider, a fix
 * checkbox and pay and tip actions. Amounts move through state shared on the SplitFragment found
 * by tag, chiefly remainingAmt, the pool left to unfixed unpaid rows, which the fix handler debits
 * or credits and the slider handlers read before pushing each changed entry through updateSplit.
 * Releasing a slider spreads the rest over the other unfixed rows via modifyData, while fixing a
 * row re-divides the pool via calculateSplitData; both hand out leftover cents one row at a time.
 * Handlers end with notifyDataSetChanged so every row's bounds are recomputed on rebind.
 */
package com.nz.appos.split;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.nz.appos.R;

import java.util.ArrayList;

public class SplitAdapter extends RecyclerView.Adapter<SplitAdapter.ViewHolder> {
    /**
     * Only written by splitFactoring, together with maxProgress; neither is read elsewhere in this
     * class.
     */
    private double splitFactor = 0;
    /**
     * Backing list mutated in place by every handler and returned as the same reference by
     * getSelectedUnitsist; position i is labelled "User" i+1.
     */
    private final ArrayList<SplitSetter> splitSetterList;
    private final Context context;
    private final SplitFragment splitFragment;
    private int maxProgress;

    SplitAdapter(Context context, ArrayList<SplitSetter> splitSetterList) {
        this.splitSetterList = splitSetterList;
        this.context = context;
        // The context must be a SplitActivity or this cast throws; the fragment tagged
        // "splitting_user" must already be added, because every bind dereferences it for amounts
        // and formatting.
        splitFragment = (SplitFragment) ((SplitActivity) context).getSupportFragmentManager().findFragmentByTag("splitting_user");
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The throwaway LinearLayout only supplies layout params; with attachToRoot false the row
        // is not added to it.
        View itemLayoutView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.add_user_row, new LinearLayout(context), false);
        return new ViewHolder(itemLayoutView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        final SplitSetter splitSetter = splitSetterList.get(position);
        String s = "User" + (position + 1);
        holder.txt_user.setText(s);
        // Amounts are rendered through the fragment's decimalFormat, so the label uses the same
        // rounding that the split arithmetic below relies on.
        s = "$" + splitFragment.decimalFormat.format(splitSetter.getSplitAmt());
        holder.txt_amt.setText(s);
        holder.tvPay.setText(context.getString(R.string.PAY));
        holder.tvTip.setVisibility(View.VISIBLE);
        holder.ckb_fix.setVisibility(View.VISIBLE);
        // Exactly one of three layouts is applied: paid rows are frozen, fixed rows are frozen at
        // their share, and open rows get a live slider bounded by the pool.
        if (splitSetter.isPaid()) {
            double temp;
            int d;
            temp = splitFragment.remainingAmt + splitSetter.getSplitAmt();
            // A paid row's bar spans the whole bill, so its progress shows its share against the
            // total.
            holder.seekBar.setMax((int) (SplitActivity.total));
            s = "$" + splitFragment.decimalFormat.format(holder.seekBar.getMax());
            holder.tvEnd.setText("" + SplitActivity.total);
            d = (int) Math.round(splitSetter.getSplitAmt());
            holder.seekBar.setProgress(d);
            holder.tvPay.setText(context.getString(R.string.PAID_AMT));
            holder.tvTip.setVisibility(View.INVISIBLE);
            holder.ckb_fix.setVisibility(View.INVISIBLE);
            holder.relRoot.setBackgroundColor(ContextCompat.getColor(context, R.color.colorDarkGray));
            // Holders are recycled, so a holder last bound as an open row would still carry that
            // row's listener; clearing it before disabling stops stale writes.
            holder.seekBar.setOnSeekBarChangeListener(null);
            holder.seekBar.setEnabled(false);
        } else if (splitSetter.isFix()) {
            // During a rebind this can fire the checkbox listener left over from an earlier bind,
            // but that listener does nothing when the item's fix flag already equals the new
            // state.
            holder.ckb_fix.setChecked(true);
            holder.relRoot.setBackgroundColor(ContextCompat.getColor(context, R.color.colorDarkGray));
            holder.seekBar.setOnSeekBarChangeListener(null);
            holder.seekBar.setEnabled(false);
            double temp;
            temp = splitFragment.remainingAmt + splitSetter.getSplitAmt();
            // A fixed row's amount has already been taken out of remainingAmt, so adding it back
            // gives the bar the same reach an open row would have.
            holder.seekBar.setMax((int) temp);
            holder.seekBar.setProgress((int) splitSetter.getSplitAmt());
            s = "$" + splitFragment.decimalFormat.format(holder.seekBar.getMax());
            holder.tvEnd.setText("" + SplitActivity.total);
        } else if (!splitSetter.isFix()) {
            holder.ckb_fix.setChecked(false);

            // The bar's maximum is the pool truncated to whole units; for example a pool of 33.75
            // gives a maximum of 33, and the listener below maps 33 back to 33.75.
            holder.seekBar.setMax((int) (splitFragment.remainingAmt));
            s = "$" + splitFragment.decimalFormat.format(holder.seekBar.getMax());
            holder.tvEnd.setText("" + SplitActivity.total);
            int d;
            d = (int) Math.round(splitSetter.getSplitAmt());
            holder.seekBar.setProgress(d);
            // When this is the only open unpaid row it must absorb whatever is left, so its slider
            // is locked.
            if (isItLastNotFixed()) {
                holder.seekBar.setEnabled(false);
            } else {
                holder.seekBar.setEnabled(true);
            }
            holder.relRoot.setBackground(ContextCompat.getDrawable(context, R.drawable.bg_rectangle_layout));
            holder.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progressInt, boolean fromUser) {
                    // Only user drags write amounts; the setProgress calls during binding also
                    // reach this callback and are ignored here.
                    if (fromUser) {
                        double progress;
                        // Snapping the top step to the exact pool lets the user assign the
                        // fractional remainder that the integer bar cannot reach.
                        if (progressInt == ((int)splitFragment.remainingAmt)) {
                            progress = splitFragment.remainingAmt;
                        } else {
                            progress = (double) progressInt;
                        }
                        splitSetterList.get(holder.getAdapterPosition()).setSplitAmt(Double.parseDouble(splitFragment.decimalFormat.format(progress)));
                        splitFragment.updateSplit(splitSetterList.get(holder.getAdapterPosition()));
                        // Only the amount text of the dragged row is updated, avoiding a rebind of
                        // the row while it is being dragged.
                        final RecyclerView.ViewHolder v = splitFragment.mRecyclerView.findContainingViewHolder(seekBar);
                        final String s = "$" + splitFragment.decimalFormat.format(splitSetterList.get(holder.getAdapterPosition()).getSplitAmt());
                        ((TextView) v.itemView.findViewById(R.id.txt_amt)).setText(s);
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    try {
                        double progress;
                        // Repeats the snap from onProgressChanged so the released value matches
                        // what was stored during the drag.
                        if (seekBar.getProgress() == ((int)splitFragment.remainingAmt)) {
                            progress = splitFragment.remainingAmt;
                        } else {
                            progress = (double) seekBar.getProgress();
                        }
                        // Counts the other open unpaid rows that can absorb the change; with none,
                        // nothing is redistributed and only the rebind happens.
                        int count = 0;
                        for (int i = 0; i < splitSetterList.size(); i++) {
                            if (i != holder.getAdapterPosition()) {
                                SplitSetter splitSetter1 = splitSetterList.get(i);
                                if (!splitSetter1.isFix() && !splitSetter1.isPaid()) {
                                    count++;
                                }
                            }
                        }
                        // For example a pool of 50 with the slider released at 20 leaves 30 for
                        // the others, 15.00 each when two are open.
                        double remaining = splitFragment.remainingAmt - progress;
                        if (count != 0) {
                            modifyData(remaining, count, holder.getAdapterPosition());
                        }
                        notifyDataSetChanged();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
        holder.tvPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SplitSetter setter = splitSetterList.get(holder.getAdapterPosition());
                if (!setter.isPaid()) {
                    // The only unpaid row cannot pay less than the formatted bill total.
                    if (isItLast() && setter.getSplitAmt() < Double.parseDouble(splitFragment.decimalFormat.format(splitFragment.totalAmount))) {
                        Toast.makeText(context, "Please fix remaining amount", Toast.LENGTH_LONG).show();
                    } else if (isItLastNotFixed() && Double.parseDouble(splitFragment.decimalFormat.format(splitFragment.remainingAmt)) > splitSetter.getSplitAmt()) {
                        Toast.makeText(context, "Please fix remaining amount", Toast.LENGTH_LONG).show();
                    } else if (setter.getSplitAmt() != 0 && !otherSplitAreZero()) {
                        splitFragment.callNextFragment("pay", splitSetterList.get(holder.getAdapterPosition()));
                    } else {
                        Toast.makeText(context, "Amount can not be zero.", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        holder.tvTip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SplitSetter setter = splitSetterList.get(holder.getAdapterPosition());
                if (!setter.isPaid()) {
                    if (isItLast() && setter.getSplitAmt() < Double.parseDouble(splitFragment.decimalFormat.format(splitFragment.totalAmount))) {
                        Toast.makeText(context, "Please makeup the amount to the total purchase.", Toast.LENGTH_SHORT).show();
                    } else if (isItLastNotFixed() && Double.parseDouble(splitFragment.decimalFormat.format(splitFragment.remainingAmt)) > splitSetter.getSplitAmt()) {
                        Toast.makeText(context, "Please fix remaining amount", Toast.LENGTH_LONG).show();
                    } else if (setter.getSplitAmt() == 0) {
                        Toast.makeText(context, "Amount can not be zero.", Toast.LENGTH_SHORT).show();
                    } else {
                        splitFragment.callNextFragment("tip", splitSetterList.get(holder.getAdapterPosition()));
                    }
                }
            }
        });

        holder.ckb_fix.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The last unpaid row cannot be unfixed; the else branch re-checks the box
                // instead.
                if (!isItLast()) {
                    // Guards against the programmatic setChecked in onBindViewHolder; only a real
                    // change of state moves money in or out of the pool.
                    if (splitSetterList.get(holder.getAdapterPosition()).isFix() != isChecked) {
                        int count = 0;
                        int fixedSize = 0;
                        splitSetterList.get(holder.getAdapterPosition()).setFix(isChecked);
                        // After the flag flips, count holds unpaid fixed rows and fixedSize holds
                        // unpaid open rows.
                        for (int i = 0; i < splitSetterList.size(); i++) {
                            if (!splitSetterList.get(i).isPaid() && splitSetterList.get(i).isFix()) {
                                count++;
                            }
                            if (!splitSetterList.get(i).isPaid() && !splitSetterList.get(i).isFix()) {
                                fixedSize++;
                            }
                        }
                        if (isChecked) {
                            int i = count - fixedSize;
                            // If fixing this row leaves a single open row, that row is fixed too
                            // and both amounts leave the pool, so no open row is left for
                            // calculateSplitData.
                            if (fixedSize == 1) {
                                for (int w = 0; w < splitSetterList.size(); w++) {
                                    if (!splitSetterList.get(w).isPaid() && !splitSetterList.get(w).isFix()) {
                                        splitSetterList.get(w).setFix(true);
                                        splitFragment.remainingAmt = splitFragment.remainingAmt - splitSetterList.get(holder.getAdapterPosition()).getSplitAmt();
                                        splitFragment.remainingAmt = splitFragment.remainingAmt - splitSetterList.get(w).getSplitAmt();
                                        splitFragment.updateSplit(splitSetterList.get(holder.getAdapterPosition()));
                                        splitFragment.updateSplit(splitSetterList.get(w));
                                        break;
                                    }
                                }
                            } else {
                                splitFragment.remainingAmt = splitFragment.remainingAmt - splitSetterList.get(holder.getAdapterPosition()).getSplitAmt();
                                splitFragment.updateSplit(splitSetterList.get(holder.getAdapterPosition()));
                            }
                        } else {
                            int i = count - fixedSize;
                            // Unfixing this row when it is the only open one also releases the
                            // first fixed unpaid row, returning both amounts to the pool so two
                            // rows can move.
                            if (fixedSize == 1 && count != 0) {
                                for (int w = 0; w < splitSetterList.size(); w++) {
                                    if (!splitSetterList.get(w).isPaid() && splitSetterList.get(w).isFix()) {
                                        splitSetterList.get(w).setFix(false);
                                        splitFragment.remainingAmt = splitFragment.remainingAmt + splitSetterList.get(holder.getAdapterPosition()).getSplitAmt();
                                        splitFragment.remainingAmt = splitFragment.remainingAmt + splitSetterList.get(w).getSplitAmt();
                                        splitFragment.updateSplit(splitSetterList.get(holder.getAdapterPosition()));
                                        splitFragment.updateSplit(splitSetterList.get(w));
                                        break;
                                    }
                                }
                            } else {
                                if (isItLast()) {
                                    splitFragment.remainingAmt = Double.parseDouble(splitFragment.decimalFormat.format(splitFragment.totalAmount));
                                    splitFragment.updateSplit(splitSetterList.get(holder.getAdapterPosition()));
                                } else {
                                    // The row's share returns to the pool that the open rows
                                    // divide.
                                    splitFragment.remainingAmt = splitFragment.remainingAmt + splitSetterList.get(holder.getAdapterPosition()).getSplitAmt();
                                    splitFragment.updateSplit(splitSetterList.get(holder.getAdapterPosition()));
                                }
                            }
                        }
                        count = 0;
                        for (int i = 0; i < splitSetterList.size(); i++) {
                            if (!splitSetterList.get(i).isPaid() && !splitSetterList.get(i).isFix()) {
                                count++;
                            }
                        }
                        // Re-division happens only when a row was fixed; on unfixing, the released
                        // rows keep their amounts and the pool grows.
                        if (isChecked && count != 0) {
                            double d = splitFragment.remainingAmt / count;
                            calculateSplitData(Double.parseDouble(splitFragment.decimalFormat.format(d)), count);
                        }
                        try {
                            notifyDataSetChanged();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                } else {
                    buttonView.setChecked(true);
                }
            }
        });
    }

    /**
     * Checks every unpaid row, including the one being paid, for a zero share.
     */
    private boolean otherSplitAreZero() {
        for (SplitSetter item : splitSetterList) {
            if (!item.isPaid() && item.getSplitAmt() == 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Gives every open unpaid row splitAmt, then corrects the rounding gap to remainingAmt by
     * moving some rows by one cent. With a two-decimal format, a pool of 10.00 over 3 rows gives
     * 3.33 each, a product of 9.99 and a gap of 0.01; so noOfChange is 1, noChange is 2, the first
     * two rows get 3.33 and the third 3.34, totalling 10.00.
     */
    private void calculateSplitData(double splitAmt, int selectedItemCount) {
        boolean isRemainingZero;
        boolean isSubSplit = false;
        double multiplicationPart = splitAmt * selectedItemCount;
        multiplicationPart = Double.parseDouble(splitFragment.decimalFormat.format(multiplicationPart));
        // The pool itself is rounded and stored back, so later comparisons see the same formatted
        // value.
        splitFragment.remainingAmt = Double.parseDouble(splitFragment.decimalFormat.format(splitFragment.remainingAmt));

        double remaining;
        // isSubSplit marks that the even share overshoots the pool, so adjusted rows take one cent
        // less instead of one more.
        if (multiplicationPart > splitFragment.remainingAmt) {
            remaining = multiplicationPart - splitFragment.remainingAmt;
            isSubSplit = true;
        } else {
            remaining = splitFragment.remainingAmt - multiplicationPart;
        }
        remaining = Double.parseDouble(splitFragment.decimalFormat.format(remaining));
        // The gap expressed in cents, truncated to an int, is how many rows receive the adjusted
        // amount; the rest keep splitAmt.
        int noOfChange = (int) (remaining * 100);
        int noChange = selectedItemCount - noOfChange;
        if (remaining == 0) {
            isRemainingZero = true;
        } else {
            isRemainingZero = false;
        }
        if (!isRemainingZero) {
            int position = 0;
            for (int i = 0; i < splitSetterList.size(); i++) {
                SplitSetter item = splitSetterList.get(i);
                if (!item.isFix() && !item.isPaid()) {
                    if (noChange > 0) {
                        item.setSplitAmt(Double.parseDouble(splitFragment.decimalFormat.format(splitAmt)));
                        splitFragment.updateSplit(item);
                        --noChange;
                        // position ends at the first open row not given the plain share; the
                        // second pass starts there.
                        position = i;
                    } else {
                        position = i;
                        break;
                    }
                }
            }
            if (isSubSplit) {
                splitAmt = splitAmt - 0.01;
            } else {
                splitAmt = splitAmt + 0.01;
            }
            for (int i = position; i < splitSetterList.size(); i++) {
                SplitSetter item = splitSetterList.get(i);
                if (!item.isFix() && !item.isPaid()) {
                    if (noOfChange > 0) {
                        item.setSplitAmt(Double.parseDouble(splitFragment.decimalFormat.format(splitAmt)));
                        splitFragment.updateSplit(item);
                        --noOfChange;
                    } else {
                        break;
                    }
                }
            }
        } else {
            // With no gap every open row takes the same rounded share.
            for (SplitSetter item : splitSetterList) {
                if (!item.isFix() && !item.isPaid()) {
                    item.setSplitAmt(Double.parseDouble(splitFragment.decimalFormat.format(splitAmt)));
                    splitFragment.updateSplit(item);
                }
            }
        }
    }

    /**
     * Same cent-balancing as calculateSplitData but excludes the row at adapterPosition, the row
     * the user just set, and computes the share from remaining divided by count itself. With a
     * two-decimal format, remaining 10 over 3 rows gives 3.33, 3.33 and 3.34.
     */
    private void modifyData(double remaining, int count, int adapterPosition) {
        boolean isSubSplit = false;
        double splitAmt = remaining / count;
        splitAmt = Double.parseDouble(splitFragment.decimalFormat.format(splitAmt));
        double multiplicationPart = splitAmt * count;
        multiplicationPart = Double.parseDouble(splitFragment.decimalFormat.format(multiplicationPart));
        remaining = Double.parseDouble(splitFragment.decimalFormat.format(remaining));
        // When the rounded share times count exceeds remaining, the later rows are lowered by
        // 0.01; otherwise they are raised.
        if (multiplicationPart > remaining) {
            remaining = multiplicationPart - remaining;
            isSubSplit = true;
        } else {
            remaining = remaining - multiplicationPart;
        }
        remaining = Double.parseDouble(splitFragment.decimalFormat.format(remaining));
        // For example a gap of 0.02 over 4 rows gives noOfChange 2 and noChange 2, so two rows
        // keep the share and two are adjusted.
        int noOfChange = (int) (remaining * 100);
        int noChange = count - noOfChange;
        if (remaining != 0) {
            int position = 0;
            for (int i = 0; i < splitSetterList.size(); i++) {
                SplitSetter item = splitSetterList.get(i);
                if (!item.isFix() && !item.isPaid() && i != adapterPosition) {
                    if (noChange > 0) {
                        item.setSplitAmt(Double.parseDouble(splitFragment.decimalFormat.format(splitAmt)));
                        splitFragment.updateSplit(item);
                        --noChange;
                        position = i;
                    } else {
                        position = i;
                        break;
                    }
                }
            }
            if (isSubSplit) {
                splitAmt = splitAmt - 0.01;
            } else {
                splitAmt = splitAmt + 0.01;
            }
            // Starts at the first open row not given the plain share and adjusts up to noOfChange
            // rows, still skipping the dragged row.
            for (int i = position; i < splitSetterList.size(); i++) {
                SplitSetter item = splitSetterList.get(i);
                if (!item.isFix() && !item.isPaid() && i != adapterPosition) {
                    if (noOfChange > 0) {
                        item.setSplitAmt(Double.parseDouble(splitFragment.decimalFormat.format(splitAmt)));
                        splitFragment.updateSplit(item);
                        --noOfChange;
                    } else {
                        break;
                    }
                }
            }
        } else {
            for (int i = 0; i < splitSetterList.size(); i++) {
                SplitSetter item = splitSetterList.get(i);
                if (!item.isFix() && !item.isPaid() && i != adapterPosition) {
                    item.setSplitAmt(Double.parseDouble(splitFragment.decimalFormat.format(splitAmt)));
                    splitFragment.updateSplit(item);
                }
            }
        }
    }

    @Override
    public long getItemId(int position) {
        // Ids are simply positions, so an entry's id changes whenever rows shift.
        return position;
    }

    @Override
    public int getItemCount() {
        return splitSetterList.size();
    }

    /**
     * Returns the live list, so callers see and share every amount and flag change made here.
     */
    public ArrayList<SplitSetter> getSelectedUnitsist() {
        return splitSetterList;
    }

    /*
     * Derives a progress maximum from the remaining amount.
     */
    public void splitFactoring() {
        // For example a pool of 50 gives a factor of 5 and a maxProgress of 25.
        splitFactor = splitFragment.remainingAmt / 10;
        double splitToProgress = splitFactor * splitFactor;
        maxProgress = (int) (splitToProgress);
    }

    /**
     * True when exactly one entry is unpaid, whatever its fix flag; false for zero or several.
     */
    boolean isItLast() {
        int count = 0;
        for (SplitSetter splitSetter : splitSetterList) {
            if (!splitSetter.isPaid()) {
                count++;
            }
        }
        return count == 1;
    }

    /**
     * True when exactly one unpaid entry is also unfixed, meaning that row has to absorb the rest
     * of the pool.
     */
    boolean isItLastNotFixed() {
        int count = 0;
        for (SplitSetter splitSetter : splitSetterList) {
            if (!splitSetter.isFix() && !splitSetter.isPaid()) {
                count++;
            }
        }
        return count == 1;
    }

    /**
     * Returns the first unpaid entry in list order; with none unpaid it returns a fresh
     * SplitSetter rather than null.
     */
    SplitSetter lastUnpaidObject() {
        for (SplitSetter temp : splitSetterList) {
            if (!temp.isPaid()) {
                return temp;
            }
        }
        return new SplitSetter();
    }

    /**
     * Holds the row's views, looked up once per inflation so binding does not search the layout
     * again.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView txt_user;
        final TextView tvEnd;
        final TextView txt_amt;
        final TextView tvPay;
        final TextView tvTip;
        final CheckBox ckb_fix;
        final SeekBar seekBar;
        final RelativeLayout relRoot;

        public ViewHolder(View itemLayoutView) {
            super(itemLayoutView);
            txt_user = itemLayoutView.findViewById(R.id.txt_user);
            tvEnd = itemLayoutView.findViewById(R.id.tvEnd);
            txt_amt = itemLayoutView.findViewById(R.id.txt_amt);
            tvPay = itemLayoutView.findViewById(R.id.tvPay);
            tvTip = itemLayoutView.findViewById(R.id.tvTip);
            ckb_fix = itemLayoutView.findViewById(R.id.ckb_fix);
            seekBar = itemLayoutView.findViewById(R.id.seek_bar);
            relRoot = itemLayoutView.findViewById(R.id.relRoot);
        }
    }
}

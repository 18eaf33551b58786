/*
 * Lets one payer in a split bill set a tip as either a percentage or a dollar amount of their
 * share, keeps both fields, the tip label and the amount to pay in step, then hands the share and
 * tip to PaymentSplitFragment. The arguments supply the share ("tipAmt"), the remaining total
 * ("remaining"), the payer index and a "Last" flag. Typed edits flow through two TextWatchers into
 * increaseAmt or increasePercent with k = 0 to set an absolute value, while the plus and minus
 * buttons step the value by one. Each update detaches the watchers while it writes the fields and
 * attaches new ones afterwards, so text set in code does not re-enter the other field's watcher;
 * perFlag and amtFlag add a second guard between the two watchers.
 */
package com.nz.appos.split;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.nz.appos.R;
import com.nz.appos.utils.Preferences;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class DetailsSplitFragment extends Fragment implements View.OnClickListener {

    View view;

    Button tvPay;
    EditText edPercentage, edAmount;
    ImageView imgPlusAmt, imgMinusAmt, imgPlus, imgMinus, imgBack;
    TextView txt_amt;
    TextView tvTip, tvTotalPurchase, tvCurrentPay;
    RelativeLayout relTotal;
    View viewDivider;

    int totalPercent = 100;
    double maxTip = 0;
    /**
     * currentTip is in dollars, currentPercent is a percent of amt, and total is the remaining
     * bill, used only as the seek bar maximum.
     */
    double currentTip = 0, total = 100, currentPercent = 0;
    /**
     * This payer's share; every tip percentage is measured against it.
     */
    double amt;
    /**
     * Rounds to two decimals with a '.' separator whatever the device locale, so
     * Double.parseDouble can read the text back; parsing drops trailing zeros, e.g. 2.5 formats as
     * "2.50" and shows as "$2.5".
     */
    DecimalFormat format = new DecimalFormat("##.00", DecimalFormatSymbols.getInstance(Locale.US));

    String percentOld = "", amtOld = "";

    /**
     * While one watcher is handling an edit it clears the other's flag, then both are set back to
     * true.
     */
    boolean perFlag = false, amtFlag = false;

    AmountWatcher amountWatcher;
    PercentageWatcher percentageWatcher;
    SeekBar seek_bar;
    Preferences preferences;
    int id = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_details_split, container, false);
        amt = getArguments().getDouble("tipAmt");
        total = getArguments().getDouble("remaining");
        id = getArguments().getInt("id");
        preferences = new Preferences();
        preferences.getInstance(getActivity());


        initUI();
        initListener();
        return view;
    }

    private void initUI() {
        tvPay = view.findViewById(R.id.tvPay);
        txt_amt = view.findViewById(R.id.txt_amt);
        imgBack = getActivity().findViewById(R.id.imgBack);
        tvTip = view.findViewById(R.id.tv_tendered_val);
        tvTotalPurchase = view.findViewById(R.id.tv_outstanding_val);
        tvCurrentPay = view.findViewById(R.id.tv_change_val);
        edPercentage = view.findViewById(R.id.edPercentage);
        edAmount = view.findViewById(R.id.edAmount);
        view.findViewById(R.id.relTotal).setVisibility(View.GONE);
        view.findViewById(R.id.viewDivider).setVisibility(View.GONE);
        imgMinus = view.findViewById(R.id.imgMinus);
        imgMinusAmt = view.findViewById(R.id.imgMinusAmt);
        imgPlus = view.findViewById(R.id.imgPlus);
        imgPlusAmt = view.findViewById(R.id.imgPlusAmt);
        seek_bar = view.findViewById(R.id.seek_bar);
        // The seek bar is a read-only gauge of share against remaining total; the int casts drop
        // cents, e.g. 45.80 becomes 45.
        seek_bar.setMax((int) total);
        seek_bar.setProgress((int) amt);
        seek_bar.setEnabled(false);
        tvTotalPurchase.setText("$" + Double.parseDouble(format.format(amt)));
        txt_amt.setText("$" + Double.parseDouble(format.format(amt)));

        percentageWatcher = new PercentageWatcher();
        amountWatcher = new AmountWatcher();

        edPercentage.addTextChangedListener(percentageWatcher);
        edAmount.addTextChangedListener(amountWatcher);

        // Starts the tip at 1% by adding 1 to a zero percent, e.g. a share of 50 gives a tip of
        // 0.5.
        increasePercent(1, 1);
        tvCurrentPay.setText("$" + Double.parseDouble(format.format(amt + currentTip)));

        ((TextView) view.findViewById(R.id.txt_user)).setText("User: " + (id + 1));
    }

    private void initListener() {
        tvPay.setOnClickListener(this);
        imgMinus.setOnClickListener(this);
        imgMinusAmt.setOnClickListener(this);
        imgPlus.setOnClickListener(this);
        imgPlusAmt.setOnClickListener(this);

        // Both flags start false, so watcher callbacks before this point skip their recalculation;
        // from here typed edits are handled.
        perFlag = true;
        amtFlag = true;


        // Returning false leaves every key event to the field's default handling.
        edPercentage.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                return false;
            }
        });

        edAmount.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                return false;
            }
        });

    }

    public void callFragment(String fragName, Fragment frag) {
        FragmentManager fm;
        FragmentTransaction ft;
        fm = getFragmentManager();
        ft = fm.beginTransaction();
        // Replaces whatever is in fragmentContainer and pushes the change onto the back stack as
        // "Details", so Back returns to this screen.
        ft.replace(R.id.fragmentContainer, frag, fragName);
        ft.addToBackStack("Details");
        ft.commit();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvPay:
                PaymentSplitFragment paymentSplitFragment = new PaymentSplitFragment();
                Bundle b = new Bundle();
                // The share goes as "total" and the tip separately, with "Last" forwarded
                // unchanged.
                b.putDouble("total", amt);
                b.putDouble("tip", currentTip);
                b.putInt("id", id);
                b.putBoolean("Last", getArguments().getBoolean("Last"));
                paymentSplitFragment.setArguments(b);
                callFragment("PaymentSplitting", paymentSplitFragment);
                break;
            // Clicks with this id do nothing here.
            case R.id.backframelayout:
                break;

            case R.id.imgMinus:
                reducePercent();
                break;
            case R.id.imgMinusAmt:
                reduceAmt();
                break;
            case R.id.imgPlus:
                increasePercent(1, 1);
                break;
            case R.id.imgPlusAmt:
                increaseAmt(1, 1);
                break;
        }
    }

    private void increaseAmt(double i, int k) {
        updateListener(true);
        // k == 0 sets the tip to the typed value without rewriting edAmount, leaving the user's
        // own text and cursor alone; any other k adds i and writes the field.
        if (k == 0) {
            currentTip = i;
        } else {
            currentTip = currentTip + i;
            edAmount.setText("" + Double.parseDouble(format.format(currentTip)));

        }
        tvTip.setText("$" + Double.parseDouble(format.format(currentTip)));
        tvCurrentPay.setText("$" + Double.parseDouble(format.format(currentTip + amt)));
        // The percent is derived from the tip, e.g. a tip of 5 on a share of 40 gives 12.5.
        currentPercent = currentTip / amt;
        currentPercent = currentPercent * 100;
        edPercentage.setText("" + Double.parseDouble(format.format(currentPercent)));
        updateListener(false);

    }

    private void increasePercent(double i, int k) {
        updateListener(true);
        // k == 0 takes the typed percent as is; otherwise i is added and the field rewritten.
        if (k == 0) {
            currentPercent = i;
        } else {
            currentPercent = currentPercent + i;
            edPercentage.setText("" + Double.parseDouble(format.format(currentPercent)));

        }
        // The tip follows from the percent, e.g. 15% of a share of 40 gives 6.
        currentTip = (amt * currentPercent);
        currentTip = currentTip / 100;
        edAmount.setText("" + Double.parseDouble(format.format(currentTip)));
        tvTip.setText("$" + Double.parseDouble(format.format(currentTip)));

        tvCurrentPay.setText("$" + Double.parseDouble(format.format(currentTip + amt)));
        updateListener(false);
    }

    // Detaches the text watchers while fields are updated in code, then attaches fresh ones
    private void updateListener(boolean remove) {

        if (remove) {
            // Returns if the watchers are already detached, so a nested remove is harmless; every
            // remove must be followed by a re-attach or typing stops updating the other field.
            if (amountWatcher == null || percentageWatcher == null) return;
            edAmount.removeTextChangedListener(amountWatcher);
            edPercentage.removeTextChangedListener(percentageWatcher);
            amountWatcher = null;
            percentageWatcher = null;
        } else {
            amountWatcher = new AmountWatcher();
            percentageWatcher = new PercentageWatcher();

            edAmount.addTextChangedListener(amountWatcher);
            edPercentage.addTextChangedListener(percentageWatcher);
        }
    }

    private void reduceAmt() {
        updateListener(true);
        // At zero nothing changes; a tip below 1 clamps to 0, e.g. 0.6 becomes 0 rather than -0.4.
        if (currentTip != 0) {
            if (currentTip < 1)
                currentTip = 0;
            else
                currentTip = currentTip - 1;
            edAmount.setText("" + Double.parseDouble(format.format(currentTip)));
            tvTip.setText("$" + Double.parseDouble(format.format(currentTip)));

            tvCurrentPay.setText("$" + Double.parseDouble(format.format(currentTip + amt)));
            currentPercent = currentTip / amt;
            currentPercent = currentPercent * 100;
            edPercentage.setText("" + Double.parseDouble(format.format(currentPercent)));
        }
        updateListener(false);


    }

    private void reducePercent() {
        updateListener(true);
        // The percent steps down by one and clamps at zero, e.g. 0.5 becomes 0.
        if (currentPercent != 0) {
            currentPercent = currentPercent - 1;
            if (currentPercent < 0)
                currentPercent = 0;
            edPercentage.setText("" + Double.parseDouble(format.format(currentPercent)));
            currentTip = amt * currentPercent;
            currentTip = currentTip / 100;
            edAmount.setText("" + Double.parseDouble(format.format(currentTip)));
            tvTip.setText("$" + Double.parseDouble(format.format(currentTip)));

            tvCurrentPay.setText("$" + Double.parseDouble(format.format(currentTip + amt)));
        }
        updateListener(false);
    }

    /**
     * Parses the typed amount and sets the tip to it, recalculating the percent.
     */
    class AmountWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            try {
                if (amtFlag) {

                    // Clears perFlag so the percentage watcher ignores any change fired while this
                    // one runs.
                    perFlag = false;
                    double curr = 0;
                    int len = s.length();
                    if (len == 0) {
                        curr = 0;
                        increaseAmt(curr, 0);
                    } else if (s.toString().charAt(len - 1) == '.') {
                        curr = Double.parseDouble(s.toString().substring(0, len - 1));
                        increaseAmt(curr, 0);
                    } else {
                        curr = Double.parseDouble(s.toString());
                        increaseAmt(curr, 0);
                    }
                }
                perFlag = true;
                amtFlag = true;

            } catch (Exception e) {
                e.printStackTrace();
                // A lone "." fails to parse because the text before the dot is empty; clearing the
                // field then fires this watcher again with empty text, which sets the tip to 0.
                if (s.toString().equals("."))
                    edAmount.setText(null);
            }
        }
    }

    /**
     * Mirrors AmountWatcher for the percentage field, setting the percent and recalculating the
     * tip.
     */
    class PercentageWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            try {
                if (perFlag) {
                    amtFlag = false;
                    percentOld = s.toString();
                    double curr = 0;
                    int len = s.length();
                    if (len == 0) {
                        curr = 0;
                        increasePercent(curr, 0);
                    } else if (s.toString().charAt(len - 1) == '.') {
                        curr = Double.parseDouble(s.toString().substring(0, len - 1));
                        increasePercent(curr, 0);
                    } else {
                        curr = Double.parseDouble(s.toString());
                        increasePercent(curr, 0);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (s.toString().equals("."))
                    edPercentage.setText(null);
            }
            // The flags are reset after both the success and the exception paths.
            perFlag = true;
            amtFlag = true;
        }
    }
}

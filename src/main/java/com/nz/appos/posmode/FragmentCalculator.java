/*
 * Drives a point-of-sale keypad that edits two text fields owned by the hosting activity: a
 * pending expression line and a total line. Digits go into the total until an operator moves the
 * total into the expression. From then on each digit is appended to the expression, which
 * callEqualsValue re-parses and evaluates, multiplication first and then + and - left to right, to
 * refresh the total. The discount key uses addFinalValue to fold both lines into one value,
 * broadcasts it as a negative invoice item and sets it against the outstanding and change amounts.
 * Setup depends on call order: onCreate must load the preferences, number format and broadcast
 * receiver before onActivityCreated looks up the views, and onDestroy unregisters the receiver.
 */
package com.nz.appos.posmode;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.zxing.integration.android.IntentIntegrator;
import com.nz.appos.R;
import com.nz.appos.getset.TaxInvoiceItemSetter;
import com.nz.appos.root.MainApplication;
import com.nz.appos.utils.ConstantValue;
import com.nz.appos.utils.EDialog;
import com.nz.appos.utils.Preferences;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * Handles the keypad keys through the single onClick switch and the clear-all long press through
 * onLongClick; the fragment itself is both listeners.
 */
public class FragmentCalculator extends Fragment implements View.OnClickListener, View.OnLongClickListener {
    /**
     * Inflated layout, set in onCreateView; initUI reads it, so initUI must not run before the
     * view exists.
     */
    private View rootView;
    private TextView tv_clearall;
    private TextView tv_delete;
    private TextView tv_one;
    private TextView tv_two;
    private TextView tv_three;
    private TextView tv_four;
    private TextView tv_five;
    private TextView tv_six;
    private TextView tv_seven;
    private TextView tv_eight;
    private TextView tv_nine;
    private TextView tv_zero;
    private TextView tv_dot;
    private TextView tv_plus;
    private TextView tv_minus;
    private TextView tv_doubleZero;
    private TextView tv_discount;
    private TextView tv_scan;
    private TextView tv_undo;
    private TextView tv_hundred_add;
    private TextView tv_ten_add;
    private TextView tv_twenty_add;
    private TextView tv_fifty_add;
    private TextView tv_multiply;

    /**
     * Help captions: the first two live in the fragment layout, while the others are looked up in
     * the activity layout and only CalculatorReceiver makes them visible.
     */
    private TextView tv_cal_top_help_text;
    private TextView tv_discount_help;
    private TextView tv_department_help;
    private TextView tv_scan_help;
    private TextView tv_undo_help;


    /**
     * Number format taken from MainApplication; it formats each intermediate result in
     * callEqualsValue and the dollar amounts written to the outstanding and change fields.
     */
    private DecimalFormat decimalFormat;
    /**
     * Pending expression made of operands and the operators '+', '-' and 'x'; it lives in the
     * activity layout, not the fragment's.
     */
    private TextView tv_expression;
    /**
     * Number being typed, or the evaluated expression while one is pending; the strings "0" and
     * "0.00" are both treated as an empty entry.
     */
    private TextView tv_total_val;
    /**
     * Outstanding and change amounts are read back by dropping their first character, so they rely
     * on the one-character "$" prefix this class writes.
     */
    private TextView tv_outstanding_val;
    private TextView tv_change_val;
    /**
     * Created in initializeVariables; initUI and the scan key both read it, so it must be set
     * before either runs.
     */
    private Preferences mPreferences;
    /**
     * Registered with the activity in initializeVariables and unregistered in onDestroy, which
     * skips the call while it is still null.
     */
    private CalculatorReceiver calculatorReceiver;


    public FragmentCalculator() {
    }

    /**
     * Factory that stores the fragment's name under the "FragmentName" argument key.
     */
    public static FragmentCalculator newInstance() {
        FragmentCalculator fragment = new FragmentCalculator();
        Bundle args = new Bundle();
        args.putString("FragmentName", "FragmentCalculator");
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("","");
        // Runs here so that the receiver and preferences exist before onActivityCreated calls
        // initUI; a failure is shown in an error dialog instead of crashing.
        try {
            initializeVariables();

        } catch (Exception e) {
            e.printStackTrace();
            new EDialog(getActivity()).ErrorDialog("Something went wrong","Error Information\n"+
                    e.getClass().getSimpleName()+"\n" +
                    e.getMessage()+"\n" +
                    e.getStackTrace()[0], "OK");
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d("","");
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.d("","");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.d("","");
    }

    @Override
    public void onDestroy() {
        // Unregisters from the same activity it was registered with in onCreate, while the
        // activity is still attached.
        if (calculatorReceiver != null) getActivity().unregisterReceiver(calculatorReceiver);
        super.onDestroy();
        Log.d("","");
    }

    /**
     * Long click on clear all clears the invoice list
     */
    @Override
    public boolean onLongClick(View v) {
        switch (v.getId()) {
            case R.id.tv_clear_all:
                // A long press on clear all asks for the invoice list to be cleared by broadcast;
                // this fragment does not listen for that action itself.
                Intent intent = new Intent();
                intent.setAction(ConstantValue.FILTER_CLEAR_INVOICE_LIST);
                getActivity().sendBroadcast(intent);
                break;
            default:
                break;
        }
        // Returning false leaves the long press unconsumed, so the framework also delivers a
        // normal click on release, and onClick then clears the total and expression as well.
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.calculator_main, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        try {
            // Runs after the activity's views exist, which initUI needs because several fields
            // come from getActivity().findViewById; initListener then wires the views initUI
            // found.
            initUI();

            initListener();

        } catch (Exception e) {
            e.printStackTrace();
            new EDialog(getActivity()).ErrorDialog("Something went wrong","Error Information\n"+
                    e.getClass().getSimpleName()+"\n" +
                    e.getMessage()+"\n" +
                    e.getStackTrace()[0], "OK");
        }
    }

    /**
     * Looks up each key and display; the visibility of the help captions follows the KEY_HELP
     * preference, so mPreferences must already be set.
     */
    private void initUI() {
        tv_clearall     = rootView.findViewById(R.id.tv_clear_all);
        tv_delete       = rootView.findViewById(R.id.tv_delete);
        tv_one          = rootView.findViewById(R.id.tv_one);
        tv_two          = rootView.findViewById(R.id.tv_two);
        tv_three        = rootView.findViewById(R.id.tv_three);
        tv_four         = rootView.findViewById(R.id.tv_four);
        tv_five         = rootView.findViewById(R.id.tv_five);
        tv_six          = rootView.findViewById(R.id.tv_six);
        tv_seven        = rootView.findViewById(R.id.tv_seven);
        tv_eight        = rootView.findViewById(R.id.tv_eight);
        tv_nine         = rootView.findViewById(R.id.tv_nine);
        tv_zero         = rootView.findViewById(R.id.tv_zero);
        tv_dot          = rootView.findViewById(R.id.tv_dot);
        tv_plus         = rootView.findViewById(R.id.tv_plus);
        tv_minus        = rootView.findViewById(R.id.tv_minus);
        tv_doubleZero   = rootView.findViewById(R.id.tv_doubleZero);
        tv_discount     = rootView.findViewById(R.id.tv_discount);
        tv_scan         = rootView.findViewById(R.id.tv_scan);
        tv_undo         = rootView.findViewById(R.id.tv_undo);
        tv_hundred_add  = rootView.findViewById(R.id.tv_hundred_add);
        tv_ten_add      = rootView.findViewById(R.id.tv_ten_add);
        tv_twenty_add   = rootView.findViewById(R.id.tv_twenty_add);
        tv_fifty_add    = rootView.findViewById(R.id.tv_fifty_add);
        tv_multiply     = rootView.findViewById(R.id.tv_multiply);

        tv_cal_top_help_text    = rootView.findViewById(R.id.tv_cal_top_help_text);
        tv_discount_help        = rootView.findViewById(R.id.tv_discount_help);
        // From here on the lookups search the activity layout, so these views depend on the host
        // activity's layout, not the fragment's.
        tv_department_help      = getActivity().findViewById(R.id.tv_department_help);
        tv_undo_help            = getActivity().findViewById(R.id.tv_undo_help);
        tv_scan_help            = getActivity().findViewById(R.id.tv_scan_help);

        tv_expression           = getActivity().findViewById(R.id.tv_expression);
        tv_expression.setSingleLine(true);
        tv_total_val            = getActivity().findViewById(R.id.tv_total_val);
        tv_total_val.setSingleLine(true);


        tv_outstanding_val      = getActivity().findViewById(R.id.tv_outstanding_val);
        tv_change_val           = getActivity().findViewById(R.id.tv_change_val);

        // KEY_HELP true means the help captions are hidden; the receiver sets it back to false
        // when help screens are requested again.
        if(mPreferences.getBoolean(ConstantValue.KEY_HELP)){
            tv_discount_help.setVisibility(View.GONE);
            tv_cal_top_help_text.setVisibility(View.GONE);

        }else{
            tv_discount_help.setVisibility(View.VISIBLE);
            tv_cal_top_help_text.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Every keypad key uses this fragment's onClick; only clear all also gets a long-press
     * listener.
     */
    private void initListener() {
        tv_clearall.setOnClickListener(this);
        tv_delete.setOnClickListener(this);
        tv_one.setOnClickListener(this);
        tv_two.setOnClickListener(this);
        tv_three.setOnClickListener(this);
        tv_four.setOnClickListener(this);
        tv_five.setOnClickListener(this);
        tv_six.setOnClickListener(this);
        tv_seven.setOnClickListener(this);
        tv_eight.setOnClickListener(this);
        tv_nine.setOnClickListener(this);
        tv_zero.setOnClickListener(this);
        tv_dot.setOnClickListener(this);
        tv_plus.setOnClickListener(this);
        tv_minus.setOnClickListener(this);
        tv_discount.setOnClickListener(this);
        tv_multiply.setOnClickListener(this);
        tv_doubleZero.setOnClickListener(this);
        tv_hundred_add.setOnClickListener(this);
        tv_ten_add.setOnClickListener(this);
        tv_twenty_add.setOnClickListener(this);
        tv_fifty_add.setOnClickListener(this);
        tv_scan.setOnClickListener(this);
        tv_undo.setOnClickListener(this);

        tv_clearall.setOnLongClickListener(this);
    }


    /**
     * Called from onCreate; the activity must be attached, since the application, the receiver
     * registration and the preferences all go through getActivity().
     */
    private void initializeVariables() {
        // The application context is cast to MainApplication to share one number format, so this
        // fragment only works under that application class.
        MainApplication mainApplication = (MainApplication) getActivity().getApplicationContext();
        decimalFormat = mainApplication.getDecimalFormat();

        //Register Receiver
        calculatorReceiver = new CalculatorReceiver();
        // The filter lists two actions, but onReceive only acts on FILTER_SHOW_HELP_SCREENS.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConstantValue.FILTER_CALCULATE_ADD_REQ);
        intentFilter.addAction(ConstantValue.FILTER_SHOW_HELP_SCREENS);
        // Registered on the activity rather than the fragment, which is why onDestroy unregisters
        // through getActivity().
        getActivity().registerReceiver(calculatorReceiver, intentFilter);

        mPreferences = new Preferences().getInstance(getActivity());

    }


    @Override
    public void onClick(View v) {
        try {

            // Every branch works on the shared display text; any exception, such as a failed
            // number parse, ends in the error dialog below rather than a crash.
            switch (v.getId()) {

                case R.id.tv_clear_all:
                    // Clears only the display; the long press is what clears the invoice list.
                    tv_total_val.setText("0.00");
                    tv_expression.setText("");
                    break;
                case R.id.tv_delete:
                    // Delete works on the expression first and touches the total only when no
                    // expression is pending.
                    int length = tv_total_val.getText().length();
                    int expLength = tv_expression.getText().length();
                    /**
                     *   Removes the last char from the expression if the expression is not empty
                     */
                    if (expLength > 0) {
                        tv_expression.setText(tv_expression.getText().toString().substring(0, expLength-1));
                        // An emptied expression resets the total to "0", which setNumber treats as
                        // an empty entry.
                        if (tv_expression.getText().toString().length() == 0)
                        {
                            tv_expression.setText("");
                            tv_total_val.setText("0");
                        } else {
                            // When text is left, the total is re-evaluated from the shortened
                            // expression; for example "12+3" becomes "12+", which callEqualsValue
                            // folds to "12.0" because the trailing operator is dropped.
                            tv_total_val.setText(callEqualsValue());
                        }
                    }
                    else {
                        /**
                         *  Otherwise removes the last char from the total if it is there
                         */
                        if (length > 0) {
                            // Removes one character of the typed total, so "0.00" becomes "0.0",
                            // and "5" becomes "", which the next check turns into "0".
                            tv_total_val.setText(tv_total_val.getText().toString().substring(0, length -1));
                            if (tv_total_val.getText().toString().length() == 0)
                            {
                                tv_total_val.setText("0");
                            }
                        }
                    }
                    break;
                case R.id.tv_discount:
                    String isRefund="";
                    // substring(1) drops the "$" prefix this class writes before the number is
                    // parsed.
                    double outStandingValue = Double.parseDouble(tv_outstanding_val.getText().toString().substring(1));
                    double changeVal = Double.parseDouble(tv_change_val.getText().toString().substring(1));
                    // addFinalValue merges the typed total into the expression, evaluates it and
                    // resets both display lines, so the discount covers everything pending; for
                    // example, expression "10+" with total "5" evaluates "10+5" and gives 15.
                    double total = Double.parseDouble(addFinalValue());

                    // A zero amount adds no invoice line, but the outstanding and change update
                    // below still runs.
                    if (total != 0) {
                        double tempTotal = -1.0 * total;
                        TaxInvoiceItemSetter taxInvoiceItemSetter = new TaxInvoiceItemSetter();
                        // The item is a negative line with the same amount as each, unit cost and
                        // total, no GST and the mixed department; a discount of 15 stores "-15.0"
                        // in all three.
                        taxInvoiceItemSetter.setmItemName("Discount"+isRefund);
                        taxInvoiceItemSetter.setEach(""+tempTotal);
                        taxInvoiceItemSetter.setmUnitCost(""+tempTotal);
                        taxInvoiceItemSetter.setmTotal(""+tempTotal);
                        taxInvoiceItemSetter.setGstEnabled(false);
                        taxInvoiceItemSetter.setDepartmentId(ConstantValue.KEY_MIXED);

                        // The item travels to whatever handles FILTER_ITEM_ADD_REQ, under the
                        // extra key "TaxInvoiceSetter"; nothing here adds it to a list directly.
                        Intent intent = new Intent();
                        intent.setAction(ConstantValue.FILTER_ITEM_ADD_REQ);
                        intent.putExtra("TaxInvoiceSetter",taxInvoiceItemSetter);
                        getActivity().sendBroadcast(intent);
                    }


                    // With nothing outstanding, the whole amount is added to the change shown.
                    if (outStandingValue == 0) {
                        //  Change
                        changeVal = changeVal + total;
                        tv_change_val.setText("$"+decimalFormat.format(changeVal));
                    } else {
                        // Otherwise the amount reduces the outstanding value and any overshoot
                        // moves into change: outstanding 5 minus 8 gives -3, so change rises by 3
                        // and outstanding is set to 0.
                        outStandingValue = outStandingValue - total;
                        if (outStandingValue < 0) {
                            changeVal = changeVal - (outStandingValue);
                            outStandingValue = 0;
                            tv_change_val.setText("$"+decimalFormat.format(changeVal));
                            tv_outstanding_val.setText("$"+decimalFormat.format(outStandingValue));
                        } else {
                            tv_outstanding_val.setText("$"+decimalFormat.format(outStandingValue));
                        }
                    }
                    // addFinalValue has already set "0.00"; setting it again leaves the display in
                    // the cleared state.
                    tv_total_val.setText("0.00");


                    break;

                case R.id.tv_dot:
                    // The checks use trimmed copies, while the appends go to the live views.
                    String expression = tv_expression.getText().toString().trim();

                    String text = tv_total_val.getText().toString().trim();
                    //   Only one dot allowed in the total value

                    if (!text.contains(".") && expression.equals("")) {
                        // With no expression, a dot goes into the total at most once: an empty
                        // total becomes "0." and "12" becomes "12.". A total of "0.00" already
                        // holds a dot, so nothing is added.
                        if (text.length() < 1) {
                            tv_total_val.append("0.");
                        } else {
                            tv_total_val.append(".");
                        }
                    }
                    /*   If Expression is not empty than it will check conditons
                     */
                    else if (expression.length() != 0) {
                        //   retrieve last char from expression
                        String Last = expression.substring(expression.length() - 1, expression.length());

                        // After an operator the new operand starts as "0.", so "12+" becomes
                        // "12+0.".
                        if (Last.equalsIgnoreCase("x") || Last.equalsIgnoreCase("+") || Last.equalsIgnoreCase("-")) {
                            //   True if Last is an operator like +,-,*
                            tv_expression.append("0.");
                        } else {

                            //   False if Last is a number

                            try {
                                //  iterate backwards from the last char over the current operand
                                for (int i = expression.length() - 1; expression.charAt(i) != '.'; i--) {
                                    // The scan walks back from the last character. If it meets an
                                    // operator before any '.', the current operand has no dot yet,
                                    // so "12+3" becomes "12+3.". If it meets a '.' first, the loop
                                    // ends with nothing added, as in "12+3.5".
                                    if (expression.charAt(i) == 'x' || expression.charAt(i) == '+' || expression.charAt(i) == '-') {
                                        //  break if we get the any of the operator
                                        tv_expression.append(".");
                                        break;
                                    }
                                }
                            } catch (Exception e) {
                                // Walking past index 0 throws, which means no operator or dot came
                                // before that point, so the dot is added here in the catch; dots
                                // typed into the expression do not refresh the total.
                                e.printStackTrace();
                                //  there is no operator in the current operand
                                tv_expression.append(".");
                            }
                        }
                    }
                    break;
                case R.id.tv_doubleZero:
                    setNumber("00");
                    break;
                case R.id.tv_eight:
                    setNumber("8");
                    break;
                case R.id.tv_fifty_add:
                    // Each quick-add key first tries addToExpression, which returns true after
                    // appending "+50" to an expression that ends in a digit or dot; otherwise the
                    // amount goes into the total alone.
                    if (addToExpression("50")) break;
                    String fiftyText = tv_total_val.getText().toString();
                    // A zero total is replaced outright. Otherwise the sum is written through
                    // Double's string form, so "12" becomes "62.0". When the pending expression
                    // ends in a digit, these quick-add buttons add to the expression instead.
                    if (fiftyText.equalsIgnoreCase("0.00") || fiftyText.equalsIgnoreCase("0")) {
                        //  Call when total value is 0
                        tv_total_val.setText("50");
                    } else {
                        // Any total other than "0" or "0.00" is parsed and summed, so a total of
                        // "0.0" gives "50.0" rather than "50".
                        double val = Double.parseDouble(fiftyText) + 50;
                        fiftyText = val + "";
                        tv_total_val.setText(fiftyText);
                    }
                    break;
                case R.id.tv_five:
                    setNumber("5");
                    break;
                case R.id.tv_four:
                    setNumber("4");
                    break;
                case R.id.tv_hundred_add:
                    if (addToExpression("100")) break;
                    String hundredText = tv_total_val.getText().toString();
                    if (hundredText.equalsIgnoreCase("0.00") || hundredText.equalsIgnoreCase("0")) {
                        //  Call when total value is 0
                        tv_total_val.setText("100");
                    } else {
                        double val = Double.parseDouble(hundredText) + 100;
                        hundredText = val + "";
                        tv_total_val.setText(hundredText);
                    }
                    break;
                case R.id.tv_minus:
                    setOperator("-");
                    break;
                case R.id.tv_multiply:
                    setOperator("x");
                    break;
                case R.id.tv_nine:
                    setNumber("9");
                    break;
                case R.id.tv_one:
                    setNumber("1");
                    break;
                case R.id.tv_plus:
                    setOperator("+");
                    break;

                case R.id.tv_scan:
                    // An unset option defaults to "SCANNER" and is saved, so the key only shows a
                    // message unless the option has been set to "CAMERA".
                    String option = mPreferences.getString("Barcode_scanner_option");
                    if(option.equals("")){
                        mPreferences.putString("Barcode_scanner_option","SCANNER");
                    }

                    if(mPreferences.getString("Barcode_scanner_option").equals("CAMERA")) {
                        // IntentIntegrator is built on the activity, so the ZXing scan result goes
                        // to the activity's onActivityResult, not to this fragment; the scan
                        // screen may rotate.
                        IntentIntegrator intentIntegrator = new IntentIntegrator(getActivity());
                        intentIntegrator.setOrientationLocked(false);
                        intentIntegrator.initiateScan();
                    }else{
                        Toast.makeText(getActivity(),"Barcode Scanner.. In Progress",Toast.LENGTH_SHORT).show();
                    }
                    break;
                case R.id.tv_seven:
                    setNumber("7");
                    break;
                case R.id.tv_six:
                    setNumber("6");
                    break;
                case R.id.tv_ten_add:
                    if (addToExpression("10")) break;
                    String tenText = tv_total_val.getText().toString();
                    if (tenText.equalsIgnoreCase("0.00") || tenText.equalsIgnoreCase("0")) {
                        //  Call when total value is 0
                        tv_total_val.setText("10");
                    } else {
                        double val = Double.parseDouble(tenText) + 10;
                        tenText = val + "";
                        tv_total_val.setText(tenText);
                    }
                    break;
                case R.id.tv_three:
                    setNumber("3");
                    break;
                case R.id.tv_twenty_add:
                    if (addToExpression("20")) break;
                    String twentyText = tv_total_val.getText().toString();
                    if (twentyText.equalsIgnoreCase("0.00") || twentyText.equalsIgnoreCase("0")) {
                        //  Call when total value is 0
                        tv_total_val.setText("20");
                    } else {
                        double val = Double.parseDouble(twentyText) + 20;
                        twentyText = val + "";
                        tv_total_val.setText(twentyText);
                    }
                    break;

                case R.id.tv_two:
                    setNumber("2");
                    break;

                case R.id.tv_undo:

                    // Undo is only requested by broadcast; this fragment keeps no history of its
                    // own.
                    Intent intent = new Intent();
                    intent.setAction(ConstantValue.FILTER_UNDO);
                    getActivity().sendBroadcast(intent);


                    break;
                case R.id.tv_zero:
                    setNumber("0");
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // The dialog shows the exception class, message and first stack frame; the display
            // stays in whatever state the branch had reached.
            new EDialog(getActivity()).ErrorDialog("Something went wrong","Error Information\n"+
                    e.getClass().getSimpleName()+"\n" +
                    e.getMessage()+"\n" +
                    e.getStackTrace()[0], "OK");
        }

    }

    /**
     * Evaluates tv_expression without changing it and returns the result as Double text, e.g.
     * "2+3x4" gives "14.0", and an empty expression gives "0". It splits the characters into
     * operands and the operators '+', '-' and 'x', then collapses the first 'x' again and again,
     * then the leftmost '+' or '-', into one formatted token, and finally folds any tokens left
     * over from left to right.
     */
    private String callEqualsValue() {
        try {



            String temp = "";
            // CALCULATION METHOD --
            if (!tv_expression.getText().toString().equalsIgnoreCase("")) {

                // Characters other than '+', '-' and 'x' are collected into the current operand,
                // so digits and dots form one number token.
                char[] c = tv_expression.getText().toString().toCharArray();
                ArrayList<String> arrayList = new ArrayList<String>();
                String apStr = "";

                for (int i = 0; i < c.length; i++) {

                    //   Add Digits to string variable apStr
                    if (c[i] == '-' || c[i] == '+' || c[i] == 'x') {
                        //   Start with an operator at index 0
                        if (c[0] == '-') {
                            // When the expression itself begins with '-', each operator is stored
                            // as its own token and the characters before it are not split off as a
                            // separate operand.
                            arrayList.add("" + c[i]);
                        } else {
                            //   add apstr to the Array list [2~x~9 =] in ArrayList=  [2 x 9]
                            arrayList.add(apStr);
                            apStr = "";
                            //   add Operator
                            arrayList.add("" + c[i]);
                        }
                    } else {
                        apStr = apStr + c[i];
                        //   add the last string value to the array list
                        if (i == c.length - 1) {
                            // The last operand is only flushed at the final character, so an
                            // expression that ends in an operator leaves that operator as the last
                            // token.
                            arrayList.add(apStr);
                            apStr = "";
                        }
                    }
                }



                // Each pass removes three tokens and inserts one, so the list shrinks by two until
                // one token remains or an operator sits at the end.
                while (arrayList.size() != 1) {
                    //   check for multiplication
                    if (arrayList.contains("x")) {
                        // indexOf finds the first 'x', so multiplications run left to right and
                        // before any addition or subtraction.
                        int i = arrayList.indexOf("x");
                        //  checked that if x is currently at the last index then no further calculation
                        if (i != arrayList.size() - 1) {

                            //   get the operands on both sides of the operator
                            String first = arrayList.get(i - 1);
                            String sec = arrayList.get(i + 1);
                            //   this is temperory value
                            double temp1 = Double.parseDouble(first) * Double.parseDouble(sec);
                            // Clearing the sublist from i-1 to i+1 removes operand, operator and
                            // operand; the product is put back at i-1, so the rest of the list
                            // keeps its order.
                            arrayList.subList(i - 1, i + 2).clear();
                            //  add the temperory value in place of the first operand
                            arrayList.add(i - 1, decimalFormat.format(temp1) + "");
                        }else {
                            break;
                        }
                    } else {
                        // Takes whichever of '+' and '-' comes first, so "10-2+3" subtracts first
                        // to get 8 and then adds to get 11.
                        String opretor = "+";
                        //   Search for the + and - to do the calculation
                        int j = arrayList.indexOf("+");
                        int j_new = arrayList.indexOf("-");
                        if (j == -1) {
                            j = j_new;
                            opretor = "-";

                        }else{
                            if( j_new != -1)  {
                                if(j_new < j) {
                                    j = j_new;
                                    opretor = "-";
                                }

                            }
                        }




                        // An operator in the last position has no right operand, so the loop stops
                        // and the final pass below folds what is left.
                        if (j != arrayList.size() - 1 )  {
                            if (opretor.equalsIgnoreCase("+")) {

                                String first = arrayList.get(j - 1);
                                String sec = arrayList.get(j + 1);
                                double temp1 = Double.parseDouble(first) + Double.parseDouble(sec);

                                arrayList.subList(j - 1, j + 2).clear();
                                arrayList.add(j - 1, decimalFormat.format(temp1) + "");
                            } else if (opretor.equalsIgnoreCase("-")) {
                                String first = arrayList.get(j-1);
                                String sec = arrayList.get(j+1);
                                double temp1 = Double.parseDouble(first) - Double.parseDouble(sec);

                                arrayList.subList(j - 1, j + 2).clear();
                                arrayList.add(j-1, decimalFormat.format(temp1) + "");
                            }
                        }else {
                            break;
                        }
                    }
                }

                // Normally one token remains and this pass just parses it; with a trailing
                // operator, as in [12, +], the operator only sets prevOp and the result stays 12.
                Double op1 = 0.00;
                String prevOp = "";

                for (int i = 0; i < arrayList.size(); i++) {

                    if (i == 0) {



                        // A first token of "-" is not a number; temp records it, and every later
                        // step negates the running value before combining.
                        if (!(arrayList.get(i).equalsIgnoreCase("-"))) {

                            op1 = Double.valueOf(arrayList.get(i));
                        } else {
                            temp = "-";

                        }


                    } else {
                        if (arrayList.get(i).equalsIgnoreCase("+") || arrayList.get(i).equalsIgnoreCase("-") ||
                                arrayList.get(i).equalsIgnoreCase("x")) {

                            if (arrayList.get(i).equalsIgnoreCase("+")) {
                                prevOp = "+";
                            } else if (arrayList.get(i).equalsIgnoreCase("-")) {
                                prevOp = "-";
                            } else if (arrayList.get(i).equalsIgnoreCase("x")) {
                                prevOp = "x";
                            }
                        } else {


                            if (arrayList.get(i).equalsIgnoreCase("+") || arrayList.get(i).equalsIgnoreCase("-") ||
                                    arrayList.get(i).equalsIgnoreCase("x")) {
                            } else {
                                if (prevOp.equalsIgnoreCase("+")) {
                                    if(temp.equalsIgnoreCase("-")) {
                                        op1 = -op1 + Double.valueOf(arrayList.get(i));
                                    } else {
                                        op1 = op1 + Double.valueOf(arrayList.get(i));
                                    }
                                } else if (prevOp.equalsIgnoreCase("-")) {
                                    if(temp.equalsIgnoreCase("-")) {
                                        op1 = -op1 - Double.valueOf(arrayList.get(i));
                                    } else {
                                        op1 = op1 - Double.valueOf(arrayList.get(i));
                                    }

                                } else if (prevOp.equalsIgnoreCase("x")) {
                                    if(temp.equalsIgnoreCase("-")){
                                        op1 = -op1 * Double.valueOf(arrayList.get(i));
                                    }else{
                                        op1 = op1 * Double.valueOf(arrayList.get(i));
                                    }

                                }
                            }
                        }
                    }
                }
                // Double.toString output, so whole numbers end in ".0"; callers either show this
                // text or parse it again.
                return op1.toString();
            } else {
                return "0";
            }
        } catch (Exception e) {
            e.printStackTrace();
            new EDialog(getActivity()).ErrorDialog("Something went wrong","Error Information\n"+
                    e.getClass().getSimpleName()+"\n" +
                    e.getMessage()+"\n" +
                    e.getStackTrace()[0], "OK");
        }
        // Reached only after an exception, which has already been shown in a dialog.
        return "0";
    }

    /**
     * Commits the pending entry: it puts the typed total into the expression, evaluates it with
     * callEqualsValue, then clears the expression and sets the total to "0.00". The discount key
     * is its only caller and uses the returned text as the discount amount.
     */
    private String addFinalValue() {
        try {
            // While an expression is pending, typed digits are already in it and the total only shows its result
            if (tv_expression.getText().toString().matches(".*[0-9.]")) tv_total_val.setText("");
            // If the clear above emptied the total, nothing is appended and the expression is
            // evaluated as it stands.
            if (tv_total_val.getText().toString().contains(".")) {
                // A trailing dot is dropped before appending, so "12." joins the expression as
                // "12".
                if (tv_total_val.getText().toString().indexOf('.') == tv_total_val.getText().toString().length() - 1) {
                    //  total ends with .
                    tv_expression.append(tv_total_val.getText().toString().substring(0, tv_total_val.getText().length() - 1));
                } else {
                    // An expression of exactly "0" is replaced by the total instead of being put
                    // in front of it.
                    if (tv_expression.getText().toString().equalsIgnoreCase("0")){
                        tv_expression.setText(tv_total_val.getText().toString());
                    } else {
                        tv_expression.append(tv_total_val.getText().toString());
                    }

                }
            } else {
                //  total not contains dot
                tv_expression.append(tv_total_val.getText().toString());
            }
            String val = callEqualsValue();
            // Both lines are reset after evaluation, so a second call with nothing typed evaluates
            // "0.00" and returns "0.0".
            tv_expression.setText("");
            tv_total_val.setText("0.00");
            return val;
        } catch (Exception e) {
            e.printStackTrace();
            new EDialog(getActivity()).ErrorDialog("Something went wrong","Error Information\n"+
                    e.getClass().getSimpleName()+"\n" +
                    e.getMessage()+"\n" +
                    e.getStackTrace()[0], "OK");
        }
        return "0";
    }

    /**
     * Adds a quick-add amount to a pending expression that ends in a digit and shows the result.
     */
    private boolean addToExpression(String amount) {
        // The pattern matches when the last character is a digit or dot; an empty expression or
        // one ending in an operator returns false and leaves the caller to change the total.
        if (!tv_expression.getText().toString().matches(".*[0-9.]")) return false;
        tv_expression.append("+" + amount);
        // The total then shows the new sum: "12+3" plus 10 becomes "12+3+10", and the total
        // becomes "25.0".
        tv_total_val.setText(callEqualsValue());
        return true;
    }

    /**
     * Enters a digit or "00": into the expression when one is pending, otherwise into the total,
     * where at most two decimal places are accepted.
     */
    private void setNumber(String number) {
        String text = tv_total_val.getText().toString();
        if (!tv_expression.getText().toString().equalsIgnoreCase("")) {
            tv_expression.append(number + "");
            // The result goes through Double.parseDouble and back to text, so the total shows
            // Double form; "12+3" gives "15.0".
            String result = Double.parseDouble(callEqualsValue()) + "";
            tv_total_val.setText(result);
        } else {
            // A total of "0" or "0.00" counts as empty and is replaced; any other total is
            // extended, so "0.0" followed by "5" becomes "0.05".
            if (!text.equalsIgnoreCase("0.00") && !text.equalsIgnoreCase("0")) {
                if (text.contains(".")) {
                    int dotPosition = text.indexOf('.');
                    // allow at most two decimal places
                    if ((text.length() - (dotPosition + 1)) <= 1) {
                        // Appends only while at most one digit follows the dot, so "1.2" followed
                        // by "5" gives "1.25" and a further digit on "1.25" is ignored.
                        tv_total_val.append(number + "");
                    }
                } else {
                    tv_total_val.append(number + "");
                }
            } else {
                // On an empty total "00" is reduced to "0" so the entry does not start with two
                // zeros.
                if (number.equalsIgnoreCase("00")) {
                    number = "0";
                }
                tv_total_val.setText(number + "");
            }

        }
    }

    /**
     * Moves the typed total into the expression, followed by the operator, or appends the operator
     * to an expression that ends in an operand.
     */
    private void setOperator(String operator) {
        String enteredVal = tv_total_val.getText().toString();
        String expression = tv_expression.getText().toString();
        // A trailing dot is dropped so "12." becomes the operand "12"; the total must not be empty
        // here, since its last character is read.
        if (enteredVal.charAt(enteredVal.length() - 1) == '.') {
            enteredVal = enteredVal.substring(0, enteredVal.length() - 1);
        }
        if (expression.equalsIgnoreCase("")) {
            // A non-zero total becomes the first operand and the total resets to "0", so "12" then
            // '+' gives expression "12+" and total "0"; a zero total starts the expression with
            // "0".
            if (!enteredVal.equalsIgnoreCase("0") && !enteredVal.equalsIgnoreCase("0.00")) {
                tv_total_val.setText("0");
                enteredVal = enteredVal + operator;
                tv_expression.setText(enteredVal);
            } else {
                enteredVal = "0" + operator;
                tv_expression.setText(enteredVal);
            }
        } else {
            char last = expression.charAt(expression.length() - 1);
            if (last == '+' || last == '-' || last == 'x') {
                // After an operator, a zero total inserts "0" and the new operator, so "12+" then
                // 'x' gives "12+0x"; a non-zero total leaves the expression unchanged.
                if (enteredVal.equalsIgnoreCase("0") || enteredVal.equalsIgnoreCase("0.00")) {
                    enteredVal = "0" + operator;
                    tv_expression.append(enteredVal);
                }
            } else {
                // An expression that ends in an operand just gets the operator, because the typed
                // digits are already in it.
                tv_expression.append(operator + "");
            }

        }

    }

    /**
     * Receives the actions registered in initializeVariables through the activity; with no handler
     * given, onReceive runs on the main thread, so it can touch the views directly.
     */
    public class CalculatorReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
              if (intent != null && intent.getAction().equalsIgnoreCase(ConstantValue.FILTER_SHOW_HELP_SCREENS)) {

                    // Storing false makes initUI show the two fragment captions again the next
                    // time the view is built.
                    mPreferences.putBoolean(ConstantValue.KEY_HELP, false);
                    // These views are null until initUI has run, so the captions are only shown
                    // once the view exists; the preference change above applies either way.
                    if(tv_discount_help != null && tv_cal_top_help_text != null && tv_department_help != null) {
                        tv_discount_help.setVisibility(View.VISIBLE);
                        tv_cal_top_help_text.setVisibility(View.VISIBLE);
                        tv_department_help.setVisibility(View.VISIBLE);
                        tv_undo_help.setVisibility(View.VISIBLE);
                        tv_scan_help.setVisibility(View.VISIBLE);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                new EDialog(context).ErrorDialog("Something went wrong", "Error Information\n" +
                        e.getClass().getSimpleName() + "\n" +
                        e.getMessage() + "\n" +
                        e.getStackTrace()[0], "OK");
            }
        }
    }
}

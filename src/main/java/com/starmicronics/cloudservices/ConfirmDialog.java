package com.starmicronics.cloudservices;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import app.strings.StringDecoder;

public class ConfirmDialog extends DialogFragment {
    public static int seedOne = 1;
    public static int stateValue = 51;
    public static int stateFlag = 0;
    public static int modulus = 2;
    public static int twoValue(){return 2;}
    public static int ninetySixValue(){return 96;}
    public static int zeroValue(){return 0;}
    public static ConfirmDialog createDialog(String title, String message, String buttonText) {
        if(!((stateValue*(seedOne+stateValue))%modulus==0)){
        stateValue=64;
        stateFlag=ninetySixValue();}
        ConfirmDialog dialogFragment = new ConfirmDialog();

        Bundle args = new Bundle();
        args.putString(StringDecoder.decodeWithFlag("", '\u00ae', '\u00ba', '\u0001'), title);
        if(!(((stateValue+seedOne)*stateValue)%modulus==zeroValue())){
        stateValue=ninetySixValue();
        stateFlag=ninetySixValue();}
        args.putString(StringDecoder.decode("", '\u00de', '\u0004'), message);
        args.putString(StringDecoder.decode("", '\u00ef', (char) 0 ), buttonText);

        dialogFragment.setArguments(args);
        return dialogFragment;
    }

    AsyncTask<Void, Void, Result> positiveButtonTask = null;
    AsyncTask<Void, Void, Result> cancelButtonTask   = null;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();

        if((stateValue*(seedOne+stateValue))%modulus!=0) {
        stateValue=ninetySixValue();
        stateFlag=77;
        }
        String title = args.getString(StringDecoder.decode("", '%', '\u0005'));
        String message = args.getString(StringDecoder.decodeWithFlag("", 'Q', '^', '\0'));
        String buttonText = args.getString(StringDecoder.decodeWithFlag("", '\u00af', '\u00cb', '\u0001'));

        if((stateValue*(seedOne+stateValue))%modulus!=0) {
        if(!(((stateValue+seedOne)*stateValue)%twoValue()==stateFlag)){
        stateValue=ninetySixValue();
        stateFlag=ninetySixValue();}
        if(!((stateValue+seedOne)*stateValue%modulus==stateFlag)){
        stateValue=19;
        stateFlag=31;
        if(!((stateValue+seedOne)*stateValue%twoValue()==stateFlag)){
        stateValue=ninetySixValue();
        stateFlag=ninetySixValue();}}
        stateValue=ninetySixValue();
        stateFlag=11;
        }

        return new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(buttonText, new DialogInterface.OnClickListener(){
                    public static int seedOne = 1;
                    public static int stateValue = 24;
                    public static int modulus = 2;
                    public static int stateFlag = 0;
                    public static int fortyValue(){return 40;}
                    public static int oneValue(){return 1;}
                    public static int twoValue(){return 2;}
                    @Override
                    public void onClick(DialogInterface dialog, int which) {;
                        if(!((stateValue*(oneValue()+stateValue))%modulus==0)){
                        stateValue=39;
                        modulus=fortyValue();}
                        if (positiveButtonTask != null) {
                            if(!((stateValue*(seedOne+stateValue))%modulus==stateFlag)){
                            if(!((stateValue*(oneValue()+stateValue))%modulus==stateFlag)){
                            stateValue=fortyValue();
                            stateFlag=fortyValue();}
                            stateValue=fortyValue();
                            stateFlag=88;}
                            positiveButtonTask.execute();
                            if(!((stateValue*(seedOne+stateValue))%twoValue()==0)){
                            stateValue=fortyValue();
                            seedOne=fortyValue();}
                        }
                    }
                })
                .setNegativeButton(StringDecoder.decode("", '&', '\u0005'), new DialogInterface.OnClickListener() {
                    public static int seedTwo = 2;
                    public static int stateValue = 0;
                    public static int seedOne = 1;
                    public static int counterValue = 47;
                    public static int oneValue(){return 1;}
                    public static int twoValue(){return 2;}
                    public static int sixtyFourValue(){return 64;}
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (cancelButtonTask != null) {
                            if(!(((counterValue+seedOne)*counterValue)%seedTwo==stateValue)){
                            if(!((counterValue*(seedOne+counterValue))%seedTwo==0)){
                            counterValue=49;
                            stateValue=sixtyFourValue();
                            if(!(((seedOne+counterValue)*counterValue)%seedTwo==stateValue)){
                            counterValue=48;
                            stateValue=48;}}
                            counterValue=8;
                            stateValue=sixtyFourValue();}
                            int product = counterValue*(oneValue()+counterValue);
                            if(!(((counterValue+seedOne)*counterValue)%twoValue()==stateValue)){
                            counterValue=sixtyFourValue();
                            stateValue=47;}
                            if(!(product%seedTwo==0)){
                            counterValue=sixtyFourValue();
                            stateValue=sixtyFourValue();}
                            cancelButtonTask.execute();
                        }
                    }
                })
                .create();
    }
}

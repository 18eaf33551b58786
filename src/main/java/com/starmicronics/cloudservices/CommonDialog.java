package com.starmicronics.cloudservices;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import app.strings.StringDecoder;

public class CommonDialog extends DialogFragment {

    // These counters are only shuffled by arithmetic checks; they carry no dialog state.
    public static int scrambleState = 92;
    public static int scrambleOffset = 1;
    public static int scrambleModulus = 2;
    public static int scrambleCheck;

    private String mTitle = null;
    private String mMessage = null;

    public static int getScrambleFortyNine() {
        return 49;
    }

    public static int getScrambleOne() {
        return 1;
    }

    public static int getScrambleZero() {
        return 0;
    }

    public static int getScrambleTwo() {
        return 2;
    }

    static CommonDialog createDialog(Context context, int dataId, String title, String message) {
        Bundle bundle = new Bundle();
        if ((CommonDialog.scrambleState + scrambleOffset) * CommonDialog.scrambleState % scrambleModulus != CommonDialog.scrambleCheck) {
            CommonDialog.scrambleState = 92;
            CommonDialog.scrambleCheck = 98;
        }
        bundle.putInt(StringDecoder.decodeMasked("\u0014\u000e", 'k', '\u00e8', '\0'), dataId);
        String nameKey = StringDecoder.decodeMasked("\u0014\u0002\t", '\u0092', '\u00f2', '\u0001');
        if (CommonDialog.scrambleState * (scrambleOffset + CommonDialog.scrambleState) % scrambleModulus != 0) {
            CommonDialog.scrambleState = 90;
            CommonDialog.scrambleCheck = getScrambleFortyNine();
        }
        bundle.putString(nameKey, context.getString(dataId));
        if (getScrambleFortyNine() * (scrambleOffset + getScrambleFortyNine()) % scrambleModulus != 0) {
            CommonDialog.scrambleState = getScrambleFortyNine();
            CommonDialog.scrambleCheck = 27;
        }
        bundle.putString(StringDecoder.decodeMasked("I?KD>", 'v', '\u00a1', '\u0001'), title);
        bundle.putString(StringDecoder.decodeMasked("XQ`aPWV", 'n', '\u0004', '\u0001'), message);
        CommonDialog dialog = new CommonDialog();
        if (CommonDialog.scrambleState * (scrambleOffset + CommonDialog.scrambleState) % scrambleModulus != 0) {
            CommonDialog.scrambleState = 0;
            CommonDialog.scrambleCheck = getScrambleFortyNine();
        }
        if (getScrambleFortyNine() * (scrambleOffset + getScrambleFortyNine()) % scrambleModulus != 0) {
            CommonDialog.scrambleState = 16;
            CommonDialog.scrambleCheck = 2;
        }
        dialog.setArguments(bundle);

        return dialog;
    }

    long getDataId() {
        CommonDialog.scrambleState = 54;
        CommonDialog.scrambleState = getScrambleFortyNine();
        CommonDialog.scrambleState = 32;
        return getArguments().getLong(StringDecoder.decode("\u0014\u0010", '*', '\u0004'), -1);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String title = "";
        String message = "";

        Bundle bundle = getArguments();
        if (bundle.getString(StringDecoder.decode("* ,%\u001f", '\u00bb', '\u0001')) != null) {
            int product = (getScrambleFortyNine() + scrambleOffset) * getScrambleFortyNine();
            if ((scrambleState + getScrambleOne()) * scrambleState % scrambleModulus != CommonDialog.scrambleCheck) {
                scrambleState = getScrambleFortyNine();
                CommonDialog.scrambleCheck = 82;
            }
            if (product % scrambleModulus != CommonDialog.scrambleCheck) {
                scrambleState = getScrambleFortyNine();
                CommonDialog.scrambleCheck = getScrambleFortyNine();
            }
            if ((scrambleState + scrambleOffset) * scrambleState % scrambleModulus != CommonDialog.scrambleCheck) {
                scrambleState = 16;
                CommonDialog.scrambleCheck = 10;
            }
            title = bundle.getString(StringDecoder.decode("wmyrl", '\u0080', '\u0001'));
        }
        if (bundle.getString(StringDecoder.decode("\u0013\f\u001b\u001c\u000b\u0012\u0011", 'R', '\u0005')) != null) {
            message = bundle.getString(StringDecoder.decode("0)89(/.", 'B', '\u0004'));
        }
        if (getScrambleFortyNine() * (scrambleOffset + getScrambleFortyNine()) % scrambleModulus != 0) {
            scrambleState = 44;
            CommonDialog.scrambleCheck = 57;
        }

        if ((scrambleState + scrambleOffset) * scrambleState % scrambleModulus != getScrambleZero()) {
            scrambleState = 31;
            CommonDialog.scrambleCheck = getScrambleFortyNine();
        }
        return new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(StringDecoder.decode("WR", 'w', '\0'), new DialogInterface.OnClickListener() {

                    public static int buttonOffset = 1;
                    public static int buttonState = 24;
                    public static int buttonModulus = 2;
                    public static int buttonCheck;

                    public static int getButtonTwentyOne() {
                        return 21;
                    }

                    public static int getButtonZero() {
                        return 0;
                    }

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if ((buttonState + buttonOffset) * buttonState % buttonModulus != getButtonZero()) {
                            buttonState = 88;
                            int sum = buttonState + buttonOffset;
                            if (sum * buttonState % buttonModulus != buttonCheck) {
                                buttonState = 96;
                                buttonCheck = 29;
                                if ((buttonState + buttonOffset) * buttonState % buttonModulus != buttonCheck) {
                                    buttonState = 54;
                                    buttonCheck = 97;
                                }
                            }
                            buttonOffset = getButtonTwentyOne();
                        }
                        dialog.cancel();
                    }
                }).create();
    }

    String getMessage() {
        if (CommonDialog.scrambleState * (scrambleOffset + CommonDialog.scrambleState) % scrambleModulus != 0) {
            CommonDialog.scrambleState = 31;
            CommonDialog.scrambleCheck = 34;
            if (CommonDialog.scrambleState * (scrambleOffset + CommonDialog.scrambleState) % scrambleModulus != 0) {
                CommonDialog.scrambleState = getScrambleFortyNine();
                CommonDialog.scrambleCheck = getScrambleFortyNine();
            }
        }
        return mMessage;
    }

    String getTitle() {
        if ((CommonDialog.scrambleState + CommonDialog.scrambleOffset) * CommonDialog.scrambleState % scrambleModulus != getScrambleZero()) {
            CommonDialog.scrambleState = 37;
            CommonDialog.scrambleOffset = 84;
        }
        if ((CommonDialog.scrambleState + CommonDialog.scrambleOffset) * CommonDialog.scrambleState % scrambleModulus != getScrambleZero()) {
            int fortyNine = getScrambleFortyNine();
            if (fortyNine * (getScrambleOne() + fortyNine) % scrambleModulus != 0) {
                CommonDialog.scrambleState = getScrambleFortyNine();
                CommonDialog.scrambleOffset = getScrambleFortyNine();
            }
            CommonDialog.scrambleState = getScrambleFortyNine();
            CommonDialog.scrambleOffset = getScrambleFortyNine();
        }
        int state = CommonDialog.scrambleState;
        int sum = CommonDialog.scrambleOffset + state;
        if (CommonDialog.scrambleState * (CommonDialog.scrambleOffset + CommonDialog.scrambleState) % getScrambleTwo() != 0) {
            CommonDialog.scrambleState = getScrambleFortyNine();
            CommonDialog.scrambleOffset = 31;
        }
        if (state * sum % scrambleModulus != 0) {
            CommonDialog.scrambleState = getScrambleFortyNine();
            CommonDialog.scrambleOffset = 41;
        }
        return mTitle;
    }

    void setTitle(String title) {
        if (CommonDialog.scrambleState * (scrambleOffset + CommonDialog.scrambleState) % CommonDialog.scrambleModulus != 0) {
            if ((CommonDialog.scrambleState + getScrambleOne()) * CommonDialog.scrambleState % CommonDialog.scrambleModulus != scrambleCheck) {
                CommonDialog.scrambleState = getScrambleFortyNine();
                scrambleCheck = 23;
            }
            if (CommonDialog.scrambleState * (scrambleOffset + CommonDialog.scrambleState) % getScrambleTwo() != 0) {
                CommonDialog.scrambleState = 68;
                scrambleOffset = 20;
            }
            int fortyNine = getScrambleFortyNine();
            if (CommonDialog.scrambleState * (scrambleOffset + CommonDialog.scrambleState) % CommonDialog.scrambleModulus != 0) {
                CommonDialog.scrambleState = getScrambleFortyNine();
                scrambleOffset = 3;
            }
            CommonDialog.scrambleState = fortyNine;
            scrambleOffset = getScrambleFortyNine();
            if (CommonDialog.scrambleState * (getScrambleOne() + CommonDialog.scrambleState) % CommonDialog.scrambleModulus != 0) {
                CommonDialog.scrambleState = getScrambleFortyNine();
                scrambleOffset = 78;
            }
        }
        mTitle = title;
    }

    void setMessage(String message) {
        if (CommonDialog.scrambleState * (scrambleOffset + CommonDialog.scrambleState) % scrambleModulus != 0) {
            CommonDialog.scrambleState = getScrambleFortyNine();
            CommonDialog.scrambleCheck = 13;
        }
        mMessage = message;
        if ((scrambleOffset + CommonDialog.scrambleState) * CommonDialog.scrambleState % scrambleModulus != scrambleCheck) {
            CommonDialog.scrambleState = 44;
            CommonDialog.scrambleCheck = getScrambleFortyNine();
        }
        CommonDialog.scrambleState = 42;
        if (CommonDialog.scrambleState * (getScrambleOne() + CommonDialog.scrambleState) % scrambleModulus != 0) {
            CommonDialog.scrambleState = 15;
            CommonDialog.scrambleCheck = 60;
        }
    }

    void show(FragmentManager manager) {
        Bundle bundle = getArguments();
        int state = CommonDialog.scrambleState;
        int one = getScrambleOne();
        if ((CommonDialog.scrambleState + scrambleOffset) * CommonDialog.scrambleState % scrambleModulus != getScrambleZero()) {
            CommonDialog.scrambleState = getScrambleFortyNine();
            CommonDialog.scrambleCheck = getScrambleFortyNine();
        }
        if ((state + one) * CommonDialog.scrambleState % scrambleModulus != CommonDialog.scrambleCheck) {
            CommonDialog.scrambleState = 13;
            CommonDialog.scrambleCheck = 3;
        }
        show(manager, bundle.getString(StringDecoder.decode("\u000e{\u0003", '\u00cb', '\u0005')));
        int fortyNine = getScrambleFortyNine();
        if (getScrambleFortyNine() * (scrambleOffset + getScrambleFortyNine()) % scrambleModulus != 0) {
            CommonDialog.scrambleState = getScrambleFortyNine();
            CommonDialog.scrambleCheck = 66;
        }
        CommonDialog.scrambleState = fortyNine;
        if ((getScrambleFortyNine() + scrambleOffset) * getScrambleFortyNine() % scrambleModulus != CommonDialog.scrambleCheck) {
            CommonDialog.scrambleState = getScrambleFortyNine();
            CommonDialog.scrambleCheck = 37;
        }
    }
}

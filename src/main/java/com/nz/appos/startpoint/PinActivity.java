/*
 * Unlocks the point-of-sale app with a five-digit PIN typed on an on-screen keypad. Each keypad
 * press goes to onClick, which rebuilds enteredPin, copies it into storepass and writes it to the
 * disabled text field. The field's TextWatcher then fills the progress dots and checks the PIN
 * once it has five digits. With a network connection the PIN is sent to the user_login service,
 * and onTaskCompleted routes the reply to parseData or parseTransactions; offline, it is compared
 * with the PIN saved by the last successful online login. Success opens Welcome and finishes this
 * screen, while logout clears login flags and local tables and returns to LoginActivity.
 */
package com.nz.appos.startpoint;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.nz.appos.OfflineService;
import com.nz.appos.R;
import com.nz.appos.database.DatabaseHelper;
import com.nz.appos.getset.TaxInvoiceItemSetter;
import com.nz.appos.getset.TransactionItemSetter;
import com.nz.appos.root.MainApplication;
import com.nz.appos.root.Welcome;
import com.nz.appos.split.SplitSetter;
import com.nz.appos.utils.ConstantValue;
import com.nz.appos.utils.LogoutSession;
import com.nz.appos.utils.Preferences;
import com.nz.appos.webservice.OkHttpHandler;
import com.nz.appos.webservice.OnTaskCompleted;
import com.nz.appos.webservice.WSConstants;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts both as the click listener for the keypad and as the callback for OkHttpHandler replies.
 * enteredPin, storepass and remainingCount are shared by onClick, the TextWatcher and clearOption,
 * and must change together to keep the dots and the field in step.
 */
public class PinActivity extends Activity implements View.OnClickListener, OnTaskCompleted
{
    /**
     * Five dot indicators, btn1 to btn5. Their backgrounds switch between a solid green border for
     * a filled slot and light green for an empty one.
     */
    private Button btn1, btn2, btn3, btn4, btn5;
    private TextView btn_forgot;
    private Button btn_zero, btn_one, btn_two, btn_three, btn_four, btn_five, btn_six, btn_seven, btn_eight, btn_nine;
    private EditText text_enter;
    private TextView btn_clear;
    /**
     * Digits of the current attempt, at most five in normal use. The watcher resets it to empty
     * after each five-digit check.
     */
    private String enteredPin = "";
    /**
     * Copy of enteredPin taken at the end of every onClick. It is what the field shows, what the
     * login request sends as password, what parseData saves as the offline PIN and what delete
     * truncates from.
     */
    private String storepass = "";
    /**
     * Number of PIN slots still empty, from 0 to 5. The watcher sets it to five minus the field
     * length, and delete increments it to decide how many leading digits to keep.
     */
    private int remainingCount = 0;
    private int pin = 12345;
    Preferences preferences;
    /**
     * Handles the DISMISS broadcast that ends the wait started by startProgress.
     */
    Receiver receiver;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The title must be removed before setContentView, because window features cannot be
        // requested once content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_pin);
        receiver = new Receiver();
        // Filter for the same DISMISS action that Receiver checks for.
        IntentFilter dismiss = new IntentFilter();
        dismiss.addAction("DISMISS");

        // initUI must run before initListener, because the listeners are attached to the button
        // fields that initUI looks up.
        initUI();
        initListener();
    }

    /**
     * Looks up all views, sets the version label, and installs both the TextWatcher that drives
     * dot colours and PIN checking and the handler for the clear button.
     */
    public void initUI()
    {
        // Failing to read the package info only skips the version text; the rest of the setup
        // still runs.
        try
        {
            TextView version = (TextView) findViewById(R.id.tvVersion);
            String verName = getPackageManager().
                    getPackageInfo(getPackageName(), 0).versionName;

            version.setText("Version" + verName);
        } catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        // Preferences supplies the saved PIN, the login flags and the ids sent with each request.
        preferences = new Preferences().getInstance(this);
        btn1 = (Button) findViewById(R.id.btn1);
        btn2 = (Button) findViewById(R.id.btn2);
        btn3 = (Button) findViewById(R.id.btn3);
        btn4 = (Button) findViewById(R.id.btn4);
        btn5 = (Button) findViewById(R.id.btn5);
        btn_forgot = (TextView) findViewById(R.id.btn_forgot);
        btn_zero = (Button) findViewById(R.id.btn_zero);
        btn_one = (Button) findViewById(R.id.btn_one);
        btn_two = (Button) findViewById(R.id.btn_two);
        btn_three = (Button) findViewById(R.id.btn_three);
        btn_four = (Button) findViewById(R.id.btn_four);
        btn_five = (Button) findViewById(R.id.btn_five);
        btn_six = (Button) findViewById(R.id.btn_six);
        btn_seven = (Button) findViewById(R.id.btn_seven);
        btn_eight = (Button) findViewById(R.id.btn_eight);
        btn_nine = (Button) findViewById(R.id.btn_nine);
        text_enter = (EditText) findViewById(R.id.text_enter);

        // Disabled so that the field changes only through setText from onClick and clearOption,
        // which is what the watcher reacts to.
        text_enter.setEnabled(false);
        text_enter.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                // The length of the shown text, which equals storepass, decides how many dots are
                // filled; for example, length 3 fills btn1 to btn3 and sets remainingCount to 2.
                // Dots are only ever turned green here, so when the text shrinks, the delete
                // branch or clearOption must reset the emptied ones.
                switch (s.length())
                {
                    case 0:
                    {
                        // an empty field needs no check
                        return;
                    }
                    case 1:
                    {
                        btn1.setBackgroundResource(R.drawable.circular_green_solid_border);

                        remainingCount = 4;
                        break;
                    }
                    case 2:
                    {
                        btn1.setBackgroundResource(R.drawable.circular_green_solid_border);
                        btn2.setBackgroundResource(R.drawable.circular_green_solid_border);
                        remainingCount = 3;
                        break;
                    }
                    case 3:
                    {
                        btn1.setBackgroundResource(R.drawable.circular_green_solid_border);
                        btn2.setBackgroundResource(R.drawable.circular_green_solid_border);
                        btn3.setBackgroundResource(R.drawable.circular_green_solid_border);
                        remainingCount = 2;
                        break;
                    }
                    case 4:
                    {
                        btn1.setBackgroundResource(R.drawable.circular_green_solid_border);
                        btn2.setBackgroundResource(R.drawable.circular_green_solid_border);
                        btn3.setBackgroundResource(R.drawable.circular_green_solid_border);
                        btn4.setBackgroundResource(R.drawable.circular_green_solid_border);
                        remainingCount = 1;
                        break;
                    }
                    case 5:
                    {
                        btn1.setBackgroundResource(R.drawable.circular_green_solid_border);
                        btn2.setBackgroundResource(R.drawable.circular_green_solid_border);
                        btn3.setBackgroundResource(R.drawable.circular_green_solid_border);
                        btn4.setBackgroundResource(R.drawable.circular_green_solid_border);
                        btn5.setBackgroundResource(R.drawable.circular_green_solid_border);
                        remainingCount = 0;
                        break;
                    }
                    default:
                    {
                        break;
                    }
                }
                if (s.length() > 5 || s.length() == 5)
                {
                    remainingCount = 0;
                }
                // Reached on the setText that follows the fifth digit, when enteredPin and
                // storepass both hold the same five digits.
                if (enteredPin.length() == 5)
                {
                    // Online, the server checks storepass and its reply arrives later in
                    // onTaskCompleted. Offline, the PIN saved by the last online login decides.
                    if (((MainApplication) getApplication()).haveNetworkConnection())
                    {
                        callService("api/user_login");
                    } else
                    {
                        // An empty saved PIN means no online login has stored one on this device,
                        // so the offline unlock is refused and the entry is cleared.
                        if (preferences.getString("PREF_KEY_PIN").equalsIgnoreCase(""))
                        {
                            Toast.makeText(PinActivity.this, "Wrong pin..! You might have been changed your password.", Toast.LENGTH_LONG).show();
                            clearOption();
                        } else if (enteredPin.equalsIgnoreCase(preferences.getString("PREF_KEY_PIN")))
                        {
                            // The extra tells Welcome it was reached through this PIN screen; the
                            // online login and transaction paths add it as well.
                            Intent mainScreen = new Intent(PinActivity.this, Welcome.class);
                            mainScreen.putExtra("PREF_KEY_PIN_SCREEN", true);
                            startActivity(mainScreen);
                            finish();
                        } else
                        {
                            clearOption();
                            Toast.makeText(PinActivity.this, "Wrong pin..!", Toast.LENGTH_LONG).show();
                        }
                    }
                    // Clearing enteredPin starts a fresh attempt while storepass and the field
                    // still hold the five digits. The next digit press then starts a new one-digit
                    // entry, and a delete can still trim the old digits.
                    enteredPin = "";
                } else if (!enteredPin.equalsIgnoreCase(pin + "") && (enteredPin.length() == 5 || enteredPin.length() > 5))
                {
                    Toast.makeText(PinActivity.this, "Please enter the valid pin.", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void afterTextChanged(Editable s)
            {

            }
        });
        // Clear wipes the whole entry at once, unlike delete, which removes one digit per press.
        btn_clear = (TextView) findViewById(R.id.btn_clear);
        btn_clear.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                clearOption();
            }
        });
    }

    /**
     * Resets the entry to its empty state: the field, the counter, both PIN strings and all five
     * dots. setText("") reaches the watcher, which returns early on length zero, so no check is
     * made.
     */
    private void clearOption()
    {
        text_enter.setText("");
        remainingCount = 0;
        enteredPin = "";
        storepass = "";
        btn1.setBackgroundResource(R.drawable.circular_light_green);
        btn2.setBackgroundResource(R.drawable.circular_light_green);
        btn3.setBackgroundResource(R.drawable.circular_light_green);
        btn4.setBackgroundResource(R.drawable.circular_light_green);
        btn5.setBackgroundResource(R.drawable.circular_light_green);
    }

    /**
     * Routes all ten digit keys, forgot, logout and delete to onClick; clear has its own listener
     * set in initUI.
     */
    public void initListener()
    {
        btn_zero.setOnClickListener(this);
        btn_one.setOnClickListener(this);
        btn_two.setOnClickListener(this);
        btn_three.setOnClickListener(this);
        btn_four.setOnClickListener(this);
        btn_five.setOnClickListener(this);
        btn_six.setOnClickListener(this);
        btn_seven.setOnClickListener(this);
        btn_eight.setOnClickListener(this);
        btn_nine.setOnClickListener(this);
        btn_forgot.setOnClickListener(this);
        findViewById(R.id.btn_logout).setOnClickListener(this);
        findViewById(R.id.btn_delete).setOnClickListener(this);

    }

    /**
     * Asks for confirmation before logging out; only YES changes any state.
     */
    private void askLogout()
    {
        AlertDialog.Builder adb = new AlertDialog.Builder(this);
        adb.setTitle("Note");
        adb.setMessage("Do you want to logout?");
        adb.setPositiveButton("YES", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // Clearing these flags and the local sale and catalogue tables means the next
                // start needs a full login and fresh data.
                preferences.putBoolean(ConstantValue.KEY_LOG_IN, false);
                preferences.putBoolean("store_selection", false);
                DatabaseHelper mDbHelper = ((MainApplication) getApplication()).getDatabaseHelper();
                mDbHelper.deleteTableData("Transactions");
                mDbHelper.deleteTableData("Invoice_List");
                mDbHelper.deleteTableData("product");
                mDbHelper.deleteTableData("category");
                mDbHelper.deleteTableData("Transactions");
                mDbHelper.deleteTableData("REFUND_LOG");


                startActivity(new Intent(PinActivity.this, LoginActivity.class));
                finish();
            }
        });
        adb.setNegativeButton("NO", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
            }
        });
        AlertDialog ad = adb.create();
        ad.show();
    }

    /**
     * Every branch falls through to the two closing lines, which copy enteredPin into storepass
     * and write it to the field for the watcher to evaluate. This includes forgot, delete and
     * logout.
     */
    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.btn_one:
            {
                // A digit is appended only while enteredPin holds five or fewer characters. The
                // watcher resets it at exactly five, so normal entry stays within five digits.
                if (enteredPin.length() > 5)
                {
                    storepass = enteredPin;
                } else
                {
                    enteredPin += "1";
                }
                // Applies the selector colour list to the pressed key's text.
                btn_one.setTextColor(ContextCompat.getColorStateList(this, R.color.text_color_selector));
                break;
            }
            case R.id.btn_two:
            {
                if (enteredPin.length() > 5)
                {
                    storepass = enteredPin;
                } else
                {
                    enteredPin += "2";
                }
                btn_two.setTextColor(ContextCompat.getColorStateList(this, R.color.text_color_selector));

                break;
            }
            case R.id.btn_three:
            {
                if (enteredPin.length() > 5)
                {
                    storepass = enteredPin;
                } else
                {
                    enteredPin += "3";
                }
                btn_three.setTextColor(ContextCompat.getColorStateList(this, R.color.text_color_selector));

                break;
            }
            case R.id.btn_four:
            {
                if (enteredPin.length() > 5)
                {
                    storepass = enteredPin;
                } else
                {
                    enteredPin += "4";
                }
                btn_four.setTextColor(ContextCompat.getColorStateList(this, R.color.text_color_selector));

                break;
            }
            case R.id.btn_five:
            {
                if (enteredPin.length() > 5)
                {
                    storepass = enteredPin;
                } else
                {
                    enteredPin += "5";
                }
                btn_five.setTextColor(ContextCompat.getColorStateList(this, R.color.text_color_selector));

                break;
            }
            case R.id.btn_six:
            {
                if (enteredPin.length() > 5)
                {
                    storepass = enteredPin;
                } else
                {
                    enteredPin += "6";
                }
                btn_six.setTextColor(ContextCompat.getColorStateList(this, R.color.text_color_selector));

                break;
            }
            case R.id.btn_seven:
            {
                if (enteredPin.length() > 5)
                {
                    storepass = enteredPin;
                } else
                {
                    enteredPin += "7";
                }
                btn_seven.setTextColor(ContextCompat.getColorStateList(this, R.color.text_color_selector));

                break;
            }
            case R.id.btn_eight:
            {
                if (enteredPin.length() > 5)
                {
                    storepass = enteredPin;
                } else
                {
                    enteredPin += "8";
                }
                btn_eight.setTextColor(ContextCompat.getColorStateList(this, R.color.text_color_selector));

                break;
            }
            case R.id.btn_nine:
            {
                if (enteredPin.length() > 5)
                {
                    storepass = enteredPin;
                } else
                {
                    enteredPin += "9";
                }
                btn_nine.setTextColor(ContextCompat.getColorStateList(this, R.color.text_color_selector));

                break;
            }
            case R.id.btn_forgot:
            {

                // Opens ForgotActivity on top without finishing this screen, so it is still there
                // when the user returns.
                Intent having = new Intent(this, ForgotActivity.class);
                startActivity(having);
                break;
            }
            case R.id.btn_zero:
            {
                if (enteredPin.length() > 5)
                {
                    storepass = enteredPin;
                } else
                {
                    enteredPin += "0";
                }
                btn_zero.setTextColor(ContextCompat.getColorStateList(this, R.color.text_color_selector));

                break;
            }
            case R.id.btn_delete:
            {
                // Delete works from storepass and does nothing while storepass is empty.
                if (!storepass.equalsIgnoreCase(""))
                {
                    // After the increment, remainingCount is the number of empty slots wanted, and
                    // the entry keeps five minus that many leading digits. For example, with
                    // "12345" shown and remainingCount at 0, one delete raises it to 1 and keeps
                    // "1234"; a second delete keeps "123".
                    remainingCount++;
                    switch (remainingCount)
                    {
                        // Reads four characters, so storepass must hold at least four; this holds
                        // while remainingCount matches the field length.
                        case 1:
                        {
                            remainingCount = 1;
                            char[] spass = storepass.toCharArray();
                            enteredPin = spass[0] + "";
                            enteredPin = enteredPin + spass[1];
                            enteredPin = enteredPin + spass[2];
                            enteredPin = enteredPin + spass[3];
                            btn1.setBackgroundResource(R.drawable.circular_green_solid_border);
                            btn2.setBackgroundResource(R.drawable.circular_green_solid_border);
                            btn3.setBackgroundResource(R.drawable.circular_green_solid_border);
                            btn4.setBackgroundResource(R.drawable.circular_green_solid_border);
                            btn5.setBackgroundResource(R.drawable.circular_light_green);
                            break;
                        }
                        case 2:
                        {
                            remainingCount = 2;
                            char[] spass = storepass.toCharArray();
                            enteredPin = spass[0] + "";
                            enteredPin = enteredPin + spass[1];
                            enteredPin = enteredPin + spass[2];
                            btn1.setBackgroundResource(R.drawable.circular_green_solid_border);
                            btn2.setBackgroundResource(R.drawable.circular_green_solid_border);
                            btn3.setBackgroundResource(R.drawable.circular_green_solid_border);
                            btn4.setBackgroundResource(R.drawable.circular_light_green);
                            btn5.setBackgroundResource(R.drawable.circular_light_green);
                            break;
                        }
                        case 3:
                        {
                            char[] spass = storepass.toCharArray();
                            enteredPin = spass[0] + "";
                            enteredPin = enteredPin + spass[1];
                            remainingCount = 3;
                            btn1.setBackgroundResource(R.drawable.circular_green_solid_border);
                            btn2.setBackgroundResource(R.drawable.circular_green_solid_border);
                            btn3.setBackgroundResource(R.drawable.circular_light_green);
                            btn4.setBackgroundResource(R.drawable.circular_light_green);
                            btn5.setBackgroundResource(R.drawable.circular_light_green);
                            break;
                        }
                        case 4:
                        {
                            remainingCount = 4;
                            char[] spass = storepass.toCharArray();
                            enteredPin = spass[0] + "";
                            btn1.setBackgroundResource(R.drawable.circular_green_solid_border);
                            btn2.setBackgroundResource(R.drawable.circular_light_green);
                            btn3.setBackgroundResource(R.drawable.circular_light_green);
                            btn4.setBackgroundResource(R.drawable.circular_light_green);
                            btn5.setBackgroundResource(R.drawable.circular_light_green);
                            break;
                        }
                        // Deleting the only digit empties both strings and all dots, so the field
                        // then gets empty text.
                        case 5:
                        {
                            enteredPin = "";
                            storepass = "";
                            btn1.setBackgroundResource(R.drawable.circular_light_green);
                            btn2.setBackgroundResource(R.drawable.circular_light_green);
                            btn3.setBackgroundResource(R.drawable.circular_light_green);
                            btn4.setBackgroundResource(R.drawable.circular_light_green);
                            btn5.setBackgroundResource(R.drawable.circular_light_green);
                            remainingCount = 0;
                        }
                    }
                }

                break;
            }
            case R.id.btn_logout:
            {
                askLogout();
                break;
            }
        }
        // storepass follows enteredPin after every press, and setText hands it to the watcher, so
        // these two lines must stay last in onClick.
        storepass = enteredPin;
        text_enter.setText(storepass);

    }

    /**
     * Builds form parameters for the endpoint TAG from stored preferences and posts them through
     * OkHttpHandler, which later calls onTaskCompleted with the same TAG. A TAG with no matching
     * case sends an empty map.
     */
    public void callService(String TAG)
    {
        HashMap<String, String> hashMap = new HashMap<>();
        String sUrl = WSConstants._BASE_URL + TAG;
        switch (TAG)
        {
            case "api/user_login":
            {
                hashMap.put("company_id", preferences.getString("company_id"));
                hashMap.put("store_id", preferences.getInt("store_id") + "");
                hashMap.put("till_id", preferences.getString("TILL_NO") + "");
                hashMap.put("device_id", preferences.getString("PREF_KEY_DEVICE_ID") + "");
                // The password is storepass as it stands when the request is built.
                hashMap.put("password", storepass);
                hashMap.put("user_id", preferences.getString("user_id"));
                break;
            }
            case "payment/getByTillId":
            {
                hashMap.put("user_id", preferences.getString("user_id"));
                hashMap.put("store_id", preferences.getInt("store_id") + "");
                hashMap.put("till_id", preferences.getString("TILL_NO") + "");
                hashMap.put("device_id", preferences.getString("PREF_KEY_DEVICE_ID") + "");
                break;
            }
        }
        // The activity is passed both as the context and as the listener that receives the reply.
        OkHttpHandler httpHandler = new OkHttpHandler(this, this, hashMap, TAG);
        if (TAG.equalsIgnoreCase("payment/getByTillId"))
        {
            httpHandler.setProgressMessage("Fetching transaction details");
        }
        httpHandler.execute(sUrl);
    }

    /**
     * A reply counts as valid if it has a status field, or if it lacks one but has
     * response.errorCode; any other reply shows the generic retry message. When nothing throws,
     * clearOption runs at the end. This comes after parseData has already saved storepass, so the
     * order of those two steps matters.
     */
    @Override
    public void onTaskCompleted(String response, String callingFor) throws Exception
    {
        try
        {
            boolean valid = false;
            // A null or empty response skips parsing and falls through to the generic message.
            if (response != null && !response.equalsIgnoreCase(""))
            {
                // Malformed JSON, or a reply with neither status nor a response object, throws
                // into the catch, which skips both the message and clearOption.
                JSONObject rootObject = new JSONObject(response);
                if (rootObject.has("status"))
                {
                    valid = true;
                    if (rootObject.optString("status", "").equalsIgnoreCase("true"))
                    {
                        switch (callingFor)
                        {
                            case "api/user_login":
                            {
                                // a mapped device means another session has taken over
                                if (rootObject.has("device_mapped") && rootObject.optString("device_mapped").equals("1"))
                                {
                                    // Hands the server's respMsg to LogoutSession instead of
                                    // saving the login.
                                    new LogoutSession(this, rootObject.optString("respMsg"));
                                } else
                                {
                                    parseData(rootObject);
                                }
                                break;
                            }
                            // Replaces the local transactions with the server copy, then opens
                            // Welcome.
                            case "payment/getByTillId":
                            {
                                parseTransactions(rootObject);
                                Intent myintent = new Intent(this, Welcome.class);
                                myintent.putExtra("PREF_KEY_PIN_SCREEN", true);
                                startActivity(myintent);
                                finish();
                                break;
                            }
                        }
                    } else
                    {
                        // A failed transaction fetch still opens Welcome, while a failed login
                        // only shows the server's respMsg.
                        if (callingFor.equalsIgnoreCase("payment/getByTillId"))
                        {
                            Intent myintent = new Intent(this, Welcome.class);
                            myintent.putExtra("PREF_KEY_PIN_SCREEN", true);
                            startActivity(myintent);
                            finish();
                        } else
                        {
                            Toast.makeText(this, rootObject.optString("respMsg"), Toast.LENGTH_LONG).show();
                        }
                    }
                } else
                {
                    JSONObject errObj = rootObject.getJSONObject("response");
                    if (errObj.has("errorCode"))
                    {
                        valid = true;
                        String errorMessage = errObj.optString("errorMsg");
                        Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
                    }
                }
            }
            if (!valid)
            {
                Toast.makeText(this, "please try again..", Toast.LENGTH_LONG).show();
            }
            clearOption();
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Saves the session after a successful online login, including storepass as the PIN for later
     * offline checks, then opens Welcome. A missing user_data object throws after the first values
     * are already written, and navigation is skipped.
     */
    private void parseData(JSONObject rootObj)
    {
        try
        {
            preferences.putBoolean(ConstantValue.KEY_LOG_IN, true);
            preferences.putString("PREF_KEY_PIN", storepass);
            // is_owner is stored as true only when the integer value is 1; a missing field reads
            // as 0 and gives false.
            preferences.putBoolean("is_owner", rootObj.optInt("is_owner") == Integer.parseInt("1"));
            JSONObject ownerData = rootObj.optJSONObject("user_data");
            preferences.putString("comp_logo", rootObj.optString("company_logo", ""));
            preferences.putString("pref_key_emp_name", ownerData.optString("firstname"));
            preferences.putString("pref_key_email", ownerData.optString("email"));
            preferences.putString("pref_key_phone", ownerData.optString("phone_no"));
            preferences.putString("user_role", ownerData.optString("role_id", ""));
            preferences.putString("user_id", ownerData.optString("user_id", ""));

            Intent myintent = new Intent(this, Welcome.class);
            myintent.putExtra("PREF_KEY_PIN_SCREEN", true);
            startActivity(myintent);
            finish();
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Clears the local Transactions, Invoice_List, split and AddOn_Invoice_List tables, then
     * rebuilds them from respData.txn_list. Each entry adds one transaction row plus its invoice
     * items and split rows. An exception partway through ends the rebuild, leaving only the rows
     * inserted so far.
     */
    private void parseTransactions(JSONObject response)
    {
        try
        {
            MainApplication application = (MainApplication) getApplicationContext();
            DatabaseHelper mDbHelper = application.getDatabaseHelper();

            // Throws if respData or txn_list is missing; this happens before any table is cleared,
            // so the existing rows stay.
            JSONArray transactionList = response.getJSONObject("respData").getJSONArray("txn_list");
            mDbHelper.deleteTableData("Transactions");
            mDbHelper.deleteTableData("Invoice_List");
            mDbHelper.deleteTableData("split");
            mDbHelper.deleteTableData("AddOn_Invoice_List");
            /* Here we need to set the invoice number*/
            if (transactionList.length() == 0)
            {
                preferences.putString(ConstantValue.CURRENT_INVOICE_NO, "");
                preferences.putString(ConstantValue.KEY_INVOICE_NO, "");
            } else
            {

                // The last entry's txn_no sets the next invoice number; for example, "ABC-1,024"
                // gives prefix "ABC" and number 1025, stored as "ABC-1025". An empty list clears
                // both invoice keys instead, and an empty txn_no leaves them unchanged.
                JSONObject transactionObject = transactionList.getJSONObject(transactionList.length() - 1);
                JSONObject lastTransaction = transactionObject.getJSONObject("transaction_details");
                if (!lastTransaction.optString("txn_no", "").equalsIgnoreCase(""))
                {

                    long invoiceNo = getInvoiceNo(lastTransaction.optString("txn_no", "")) + 1;
                    String firstPart = getFirstPartInvoice(lastTransaction.optString("txn_no", ""));
                    preferences.putString(ConstantValue.CURRENT_INVOICE_NO, firstPart + "-" + invoiceNo);
                    preferences.putString(ConstantValue.KEY_INVOICE_NO, firstPart + "-" + invoiceNo);
                }
            }
            for (int i = 0; i < transactionList.length(); i++)
            {
                // get the transaction object
                JSONObject transaction = transactionList.getJSONObject(i);

                // get the transaction_details from transaction which is JSONObject
                JSONObject transactionDetailsJson = transaction.getJSONObject("transaction_details");


                // Defaults used when a field is missing or not numeric. Each parse has its own
                // try, so one bad field does not lose the others.
                int orderNo = 0;
                int transactionMode = 0;
                int countryCode = 0;
                double gst = 0;
                double paidAmount = 0;
                double excGst = 0;
                double totalAmount = 0;
                double discountTotalAmount = 0;
                String transactionNo = "";
                String tenderAmt = "";
                String changeAmt = "";
                String channel = "";

                try
                {
                    orderNo = Integer.parseInt(transactionDetailsJson.optString("order_id", "0"));
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
                try
                {
                    transactionMode = Integer.parseInt(transactionDetailsJson.optString("payment_method", "0"));
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
                try
                {
                    transactionNo = transactionDetailsJson.optString("txn_no", "");
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
                try
                {
                    countryCode = Integer.parseInt(transactionDetailsJson.optString("country", "0"));
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
                try
                {
                    paidAmount = Double.parseDouble(transactionDetailsJson.optString("paid_amt", "0"));
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
                try
                {
                    gst = Double.parseDouble(transactionDetailsJson.optString("total_gst_amt", "0"));
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
                try
                {
                    excGst = Double.parseDouble(transactionDetailsJson.optString("exc_gst_amt", "0"));
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
                try
                {
                    totalAmount = Double.parseDouble(transactionDetailsJson.optString("total_amt", "0"));
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
                try
                {
                    discountTotalAmount = Double.parseDouble(transactionDetailsJson.optString("total_discount_amt", "0"));
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
                try
                {
                    channel = transactionDetailsJson.optString("channel", "");
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
                try
                {
                    tenderAmt = transactionDetailsJson.optString("amount_tender", "");
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
                try
                {
                    changeAmt = transactionDetailsJson.optString("change_amount", "");
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
                TransactionItemSetter transactionItemSetter = new TransactionItemSetter();

                transactionItemSetter.setOrderNo(orderNo);
                transactionItemSetter.setChannel(channel);
                transactionItemSetter.setChangeAmt(changeAmt);
                transactionItemSetter.setTenderAmt(tenderAmt);
                transactionItemSetter.setTransactionMode(transactionMode);
                transactionItemSetter.setGatewayRefNo(transactionDetailsJson.optString("gateway_ref_no"));
                transactionItemSetter.setPosmateIncrementId(transactionDetailsJson.optString("increment_id"));
                // Date and time are stored from txn_time and txn_date respectively.
                transactionItemSetter.setDate(transactionDetailsJson.optString("txn_time"));
                transactionItemSetter.setTime(transactionDetailsJson.optString("txn_date"));
                transactionItemSetter.setTransactionNo(transactionNo);
                transactionItemSetter.setTransactionStatus(transactionDetailsJson.optString("txn_status"));
                transactionItemSetter.setTipAmount(transactionDetailsJson.optString("total_tip"));
                transactionItemSetter.setPaidAmount(paidAmount);
                transactionItemSetter.setGst(gst);
                transactionItemSetter.setExcGst(excGst);
                transactionItemSetter.setTotalAmount(totalAmount);
                transactionItemSetter.setCountryCode(countryCode);
                transactionItemSetter.setEmailBody(transactionDetailsJson.optString("txn_customer_receipt"));
                transactionItemSetter.setReceiptBody(transactionDetailsJson.optString("txn_merchant_receipt"));
                transactionItemSetter.setCompanyName(transactionDetailsJson.optString("company_name"));
                transactionItemSetter.setGstNo(transactionDetailsJson.optString("gst_no"));
                transactionItemSetter.setDiscountAmt(discountTotalAmount);
                transactionItemSetter.setTransactionDone(true);
                transactionItemSetter.setTransactionProcessed(true);
                transactionItemSetter.setSynced(true);
                // A transaction with at least one split item is marked as split, and its paid
                // amount is set to its total. A missing split_items array throws here, is caught,
                // and leaves the transaction unsplit.
                try
                {
                    if (transaction.optJSONArray("split_items").length() > 0)
                    {
                        transactionItemSetter.setSplitPerformed(true);
                        transactionItemSetter.setPaidAmount(totalAmount);
                    }
                } catch (Exception e)
                {
                    e.printStackTrace();
                }

                // The transaction row is inserted first; its invoice items below carry the same
                // transactionNo.
                mDbHelper.insertData(transactionItemSetter, DatabaseHelper.ModelType.TRANSACTIONS_UPDATE);

                // A missing invoice_items or split_items array becomes an empty array, so the loop
                // simply does nothing.
                JSONArray array = transaction.optJSONArray("invoice_items");
                if (array == null)
                {
                    array = new JSONArray();
                }

                for (int j = 0; j < array.length(); j++)
                {

                    JSONObject transactionItemObject = array.getJSONObject(j);
                    double gstPart;
                    double rate;
                    try
                    {
                        gstPart = Double.parseDouble(transactionItemObject.optString("gst_part", "0"));
                    } catch (Exception e)
                    {
                        gstPart = 0;
                        e.printStackTrace();
                    }
                    try
                    {
                        rate = Double.parseDouble(transactionItemObject.optString("gst_rate", "0"));
                    } catch (Exception e)
                    {
                        rate = 0;
                        e.printStackTrace();
                    }
                    TaxInvoiceItemSetter invoiceSetter = new TaxInvoiceItemSetter();

                    try
                    {
                        // Product and group ids share one try, so a bad product_id also leaves the
                        // group id unset.
                        invoiceSetter.setProductId(Integer.parseInt(transactionItemObject.optString("product_id", "0")));
                        invoiceSetter.setGroupId(Integer.parseInt(transactionItemObject.optString("group_id", "0")));
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                    }

                    invoiceSetter.setmItemName(transactionItemObject.optString("item_name"));
                    invoiceSetter.setmItemDescription(transactionItemObject.optString("item_desc"));
                    invoiceSetter.setEach(transactionItemObject.optString("unit_cost"));
                    invoiceSetter.setmQuantity(transactionItemObject.optString("quantity"));
                    invoiceSetter.setCategoryName(transactionItemObject.optString("category_name"));

                    invoiceSetter.setCategoryColor(transactionItemObject.optString("category_color"));
                    invoiceSetter.setmGstTotal(transactionItemObject.optString("gst_total"));
                    invoiceSetter.setGstPart(gstPart);
                    invoiceSetter.setmUnitCost(transactionItemObject.optString("non_gst_price"));
                    invoiceSetter.setGstRate(rate);
                    invoiceSetter.setGstEnabled(transactionItemObject.optString("gst_status").equals("1"));
                    invoiceSetter.setTransactionNo(transactionNo);
                    invoiceSetter.setUnitName(transactionItemObject.optString("unit_name"));
                    invoiceSetter.setmTotal(transactionItemObject.optString("total_amt"));

                    mDbHelper.insertData(invoiceSetter, DatabaseHelper.ModelType.INVOICE_ITEM_INSERT);
                }
                JSONArray jsonArray = transaction.optJSONArray("split_items");
                if (jsonArray == null)
                {
                    jsonArray = new JSONArray();
                }
                // Split values are parsed without their own try, so one non-numeric id or amount
                // ends the whole rebuild through the outer catch.
                for (int j = 0; j < jsonArray.length(); j++)
                {
                    JSONObject item = jsonArray.getJSONObject(j);
                    SplitSetter splitSetter = new SplitSetter();
                    splitSetter.setId(Integer.parseInt(item.optString("split_id", "0")));
                    splitSetter.setTransactionNo(item.optString("txn_no"));
                    splitSetter.setFix(item.optString("is_fix").equals("1"));
                    splitSetter.setPaid(item.optString("is_paid").equals("1"));
                    splitSetter.setSplitAmt(Double.parseDouble(item.optString("split_amount", "0")));
                    splitSetter.setTipAmt(Double.parseDouble(item.optString("tip_amount", "0")));
                    splitSetter.setTransactionMode(item.optString("mode"));
                    // The gateway reference and increment id come from the parent transaction's
                    // details, not from the split item.
                    splitSetter.setGatewayRefNo(transactionDetailsJson.optString("gateway_ref_no"));
                    splitSetter.setPosmateIncrementId(transactionDetailsJson.optString("increment_id"));
                    splitSetter.setRoundOffAmt(item.optString("roundOffAmt"));
                    splitSetter.setChannel(item.optString("channel", ""));
                    splitSetter.setTenderAmt(item.optString("amont_tender", ""));
                    splitSetter.setChangeAmt(item.optString("change_amount", ""));

                    mDbHelper.insertData(splitSetter, DatabaseHelper.ModelType.SPLIT_EDIT);
                }
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Returns the number after the first hyphen with any commas removed; for example, "ABC-1,024"
     * gives 1024. A serial without a hyphen, or with a non-numeric second part, throws, and the
     * exception ends parseTransactions through its catch.
     */
    private long getInvoiceNo(String serialNo)
    {
        String parts[] = serialNo.split("-");
        if (parts[1].contains(","))
        {
            parts[1] = parts[1].replace(",", "");
        }
        return Long.parseLong(parts[1]);
    }

    /**
     * Returns the text before the first hyphen, or the whole serial when it has no hyphen.
     */
    private String getFirstPartInvoice(String serialNo)
    {
        String[] parts = serialNo.split("-");
        return parts[0];
    }

    /**
     * Spinner shown by startProgress and dismissed by Receiver; it stays null until startProgress
     * runs.
     */
    ProgressDialog progress;

    /**
     * Shows a spinner that cannot be cancelled and starts four OfflineService actions. The screen
     * stays blocked until a DISMISS broadcast reaches Receiver.
     */
    private void startProgress()
    {

        progress = new ProgressDialog(this);
        progress.setMessage("Updating data.......");
        progress.setCancelable(false);
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setIndeterminate(true);
        progress.show();

        OfflineService.startAction(this, "offline_transactions");
        OfflineService.startAction(this, "offline_delete_category");
        OfflineService.startAction(this, "offline_sync_category");
        OfflineService.startAction(this, "offline_delete_product");
    }

    /**
     * On DISMISS, closes the spinner and opens Welcome without the PREF_KEY_PIN_SCREEN extra. A
     * failed dismiss, such as when no spinner was ever created, is caught so that navigation still
     * happens. An intent with no action throws into the outer catch and is ignored.
     */
    class Receiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            try
            {
                if (intent != null)
                {
                    if (intent.getAction().equalsIgnoreCase("DISMISS"))
                    {
                        try
                        {
                            progress.dismiss();
                        } catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                        startActivity(new Intent(PinActivity.this, Welcome.class));
                        finish();
                    }
                }
            } catch (Exception e)
            {
                e.printStackTrace();
            }

        }
    }
}

/*
 * Runs a printer setup screen with two panels: a details panel for the rdPosmate option and a
 * search panel for other printers. In the search panel, the spinner position picks one of three
 * searches: a Star port search over TCP, Bluetooth and USB; a lookup among paired Bluetooth
 * devices; or an Epson network discovery. Every search fills the shared mPortList, which
 * PrinterAdapter shows. Tapping a row connects through checkStar, openBT or the Epson series
 * dialog, depending on the spinner position at that moment. The chosen printer is kept in
 * Preferences keys such as PRINTER, PORT, PORT_MODEL, SERIES and TARGET, which checkCurrentPrinter
 * reads back on creation to show the current selection.
 */
package com.nz.appos.printer;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.Html;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.epson.epos2.Epos2Exception;
import com.epson.epos2.discovery.DeviceInfo;
import com.epson.epos2.discovery.Discovery;
import com.epson.epos2.discovery.DiscoveryListener;
import com.epson.epos2.discovery.FilterOption;
import com.epson.epos2.printer.Printer;
import com.epson.epos2.printer.PrinterStatusInfo;
import com.epson.epos2.printer.ReceiveListener;
import com.nz.appos.R;
import com.nz.appos.posmate.PosmateLandiDialogFragment;
import com.nz.appos.utils.ConstantValue;
import com.nz.appos.utils.Preferences;
import com.nz.appos.utils.UnCaughtException;
import com.nz.appos.utils.printer.DeviceStatus;
import com.nz.appos.utils.printer.ModelCapability;
import com.starmicronics.stario.PortInfo;
import com.starmicronics.stario.StarIOPort;
import com.starmicronics.stario.StarIOPortException;
import com.starmicronics.stario.StarPrinterStatus;
import com.starmicronics.starioextension.StarIoExt;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * Also serves as the Epson receive listener, the radio group listener and the setup fragment's
 * callback target, so all of those callbacks land on this one activity instance.
 */
public class PrinterActivity extends AppCompatActivity implements View.OnClickListener, ReceiveListener
        , RadioGroup.OnCheckedChangeListener, PosmateLandiDialogFragment.DialogMethods {
    /**
     * Holds the printers found by the latest search. The Star task, the Bluetooth lookup and the
     * Epson listener all write to it, and the adapter reads it live by position.
     */
    List<PrinterSetter> mPortList;
    /**
     * Holds the dialog most recently built by startProgress; stopProgress dismisses only that one,
     * while SearchPrinter keeps a dialog of its own.
     */
    ProgressDialog mProgressDialog;
    /**
     * Position 0 means Star, 1 means Bluetooth and any other means Epson; both onClick and the row
     * click read it, so changing it between a search and a tap changes how the tapped row is
     * connected.
     */
    Spinner spinPrinter;
    RecyclerView recPrinter;
    PrinterAdapter printerAdapter;
    Preferences mPreferences;
    private RadioGroup rdPrinterGroup = null;
    BluetoothAdapter mBluetoothAdapter;
    /**
     * Socket and streams are filled by openBT; readBuffer and readBufferPosition are used only
     * inside the listener thread started by beginListenForData.
     */
    BluetoothSocket mmSocket;
    BluetoothDevice mmDevice;
    public OutputStream mmOutputStream;
    InputStream mmInputStream;
    Thread workerThread;
    byte[] readBuffer;
    int readBufferPosition;
    /**
     * Volatile so that a change made on one thread is seen by the listener loop's check on every
     * pass.
     */
    volatile boolean stopWorker;

    /**
     * Maps each Star emulation to the integer that checkStar stores under EMULATION; the numbers 0
     * to 6 follow list order, and the double-brace initializer builds an anonymous ArrayList
     * subclass once per class load.
     */
    private static final List<Pair<StarIoExt.Emulation, Integer>> mEmulationList = new ArrayList<Pair<StarIoExt.Emulation, Integer>>() {
        {
            add(new Pair<StarIoExt.Emulation, Integer>(StarIoExt.Emulation.StarPRNT, 0));
            add(new Pair<StarIoExt.Emulation, Integer>(StarIoExt.Emulation.StarLine, 1));
            add(new Pair<StarIoExt.Emulation, Integer>(StarIoExt.Emulation.StarGraphic, 2));
            add(new Pair<StarIoExt.Emulation, Integer>(StarIoExt.Emulation.StarDotImpact, 3));
            add(new Pair<StarIoExt.Emulation, Integer>(StarIoExt.Emulation.EscPos, 4));
            add(new Pair<StarIoExt.Emulation, Integer>(StarIoExt.Emulation.EscPosMobile, 5));
            add(new Pair<StarIoExt.Emulation, Integer>(StarIoExt.Emulation.None, 6));
        }
    };
    /**
     * Built fresh for each Epson search and reset to null by stopEpsonDiscovery.
     */
    private FilterOption mFilterOption = null;
    /**
     * Stays null until a row is confirmed in the Epson series dialog; checkEpson creates and
     * connects it, and stopEpsonDiscovery disconnects it.
     */
    private Printer mPrinter = null;

    /**
     * Window features must be requested before setContentView, so the no-title and fullscreen
     * steps come first. mPortList is created before initUI so the adapter built there has a list
     * to count, and checkCurrentPrinter runs last because it needs both mPreferences and the
     * views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Thread.setDefaultUncaughtExceptionHandler(new UnCaughtException(PrinterActivity.this));
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_printer);
        mPortList = new ArrayList<>();
        initUI();
        initListener();
        checkCurrentPrinter();

    }


    /**
     * Called after initUI, so the radio group has no listener while initUI sets its first checked
     * button. The setup button passes this activity to the fragment, which lets the fragment call
     * closeDialog later.
     */
    private void initListener() {
        findViewById(R.id.btSearch).setOnClickListener(this);
        findViewById(R.id.imgBack).setOnClickListener(this);
        rdPrinterGroup.setOnCheckedChangeListener(this);
        findViewById(R.id.btSetup).setOnClickListener(v -> {
            final PosmateLandiDialogFragment pf = new PosmateLandiDialogFragment();
            pf.setInterface(PrinterActivity.this);
            pf.show(getSupportFragmentManager(), "dialog");
        });
    }


    /**
     * Assigns mPreferences, which every later step reads. Because no radio listener is attached
     * yet, the show methods are called here directly rather than through onCheckedChanged.
     */
    private void initUI() {
        //init views from XML
        rdPrinterGroup = findViewById(R.id.rdPrinterGroup);
        recPrinter = findViewById(R.id.recPrinter);
        spinPrinter = findViewById(R.id.spinPrinter);
        mPreferences = new Preferences().getInstance(this);
        // 11 = MyPosmate printer option
        if (mPreferences.getInt("printer_option") != ConstantValue.PRINTER_MYPOSMATE) {
            rdPrinterGroup.check(R.id.rdOther);
            showOtherPrinterSettings();
        } else {
            rdPrinterGroup.check(R.id.rdPosmate);
            showMyPosmateSettings();
        }
        // Restores the spinner from the saved PRINTER value before the adapter is built.
        spinPrinter.setSelection(mPreferences.getInt("PRINTER"));
        setPrinterAdapter();
    }


    /**
     * Creates a new dialog on each call and replaces the field. The dialog is not cancelable, so
     * it closes only through stopProgress or, when isDiscoery is true, through the STOP button,
     * which stops Epson discovery first.
     */
    public void startProgress(boolean isDiscoery) {
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage("Communicating...");
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

        mProgressDialog.setCancelable(false);
        if (isDiscoery) {
            mProgressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "STOP",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                Discovery.stop();
                                stopProgress();
                            } catch (Epos2Exception e) {
                                e.getErrorStatus();
                            }
                        }
                    });
        }

        mProgressDialog.show();
    }

    /**
     * The null check covers calls made before any startProgress, such as those from the Epson
     * discovery listener.
     */
    void stopProgress() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * Builds a new layout manager and adapter on each call, so the list rebinds from mPortList
     * from scratch rather than relying on change notifications.
     */
    private void setPrinterAdapter() {
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
        recPrinter.setLayoutManager(mLayoutManager);
        recPrinter.setItemAnimator(new DefaultItemAnimator());
        printerAdapter = new PrinterAdapter();
        recPrinter.setAdapter(printerAdapter);
    }

    /**
     * For PRINTER 0, the saved selection is shown only when PORT or PORT_MODEL is non-empty. For 1
     * it is always shown. For any other value the Epson SERIES and TARGET are copied into
     * PORT_MODEL and PORT first, because selectPrinter displays only those two keys. For example,
     * PRINTER 0 with both keys empty leaves the "no printer" text as laid out.
     */
    private void checkCurrentPrinter() {
        if (mPreferences.getInt("PRINTER") == 0) {
            if ((!mPreferences.getString("PORT").equals("") || !mPreferences.getString("PORT_MODEL").equals(""))) {
                selectPrinter(true);
            }
        } else if (mPreferences.getInt("PRINTER") == 1) {
            selectPrinter(true);
        } else {
            if (!mPreferences.getString("SERIES").equals("") || !mPreferences.getString("TARGET").equals("")) {
                mPreferences.putString("PORT_MODEL", mPreferences.getString("SERIES"));
                mPreferences.putString("PORT", mPreferences.getString("TARGET"));
                selectPrinter(true);
            }
        }

    }

    /**
     * A search first empties the list and calls selectPrinter(false), which also clears the saved
     * PORT_MODEL, so the old selection is dropped before any result arrives.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btSearch:
                if (mPortList != null) {
                    mPortList.clear();
                    selectPrinter(false);
                    printerAdapter.notifyDataSetChanged();
                }
                if (spinPrinter.getSelectedItemPosition() == 0) {
                    SearchPrinter searchTask = new SearchPrinter();
                    // SearchPrinter reads exactly three port prefixes by index, so all three must
                    // be passed here.
                    searchTask.execute("TCP:", "BT:", "USB:");
                    mPreferences.putInt("PRINTER", 0);
                } else if (spinPrinter.getSelectedItemPosition() == 1) {

                    //BT search
                    mPreferences.putInt("PRINTER", 0);
                    mPortList.clear();
                    startProgress(true);
                    try {
                        findBT();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        stopProgress();
                        Log.v("EPSON", ex.getMessage()) ;
                    }

                } else {
                    //Epson
                    mPreferences.putInt("PRINTER", 2);
                    mPortList.clear();
                    startProgress(true);
                    // Restricts discovery to printers, filtered by name; results arrive through
                    // mDiscoveryListener.
                    mFilterOption = new FilterOption();
                    mFilterOption.setDeviceType(Discovery.TYPE_PRINTER);
                    mFilterOption.setEpsonFilter(Discovery.FILTER_NAME);
                    try {
                        Discovery.start(this, mFilterOption, mDiscoveryListener);
                        Log.v("EPSON","inside Discovery.start");
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        stopProgress();
                        Log.v("EPSON", String.valueOf(ex.getMessage())) ;
                    }
                }
                break;
            case R.id.imgBack:
                finish();
                break;
        }
    }


    /**
     * Walks the bonded devices and takes the first one whose name matches the fixed name. It
     * stores that device in mmDevice, saves its name as EPSONDEVICE for selectPrinter's fallback,
     * and adds a type 1 entry to the list before rebuilding the adapter.
     */
    void findBT() {
        try {


            mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

            if (mBluetoothAdapter == null) {
                Toast.makeText(this, "No bluetooth adapter available", Toast.LENGTH_SHORT).show();
            }

            // The enable request returns at once, so the bonded-device read below runs without
            // waiting for the user's answer.
            if (!mBluetoothAdapter.isEnabled()) {
                Intent enableBluetooth = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableBluetooth, 0);
            }

            Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
            if (pairedDevices.size() > 0) {
                for (BluetoothDevice device : pairedDevices) {


                    // This local name is read only so it can be logged next to each device name.
                    String bluetoothName = Settings.Secure.getString(getContentResolver(), "bluetooth_name");

                    Log.v("EPSON",device.getName() + " " +bluetoothName  );

                    // Only the first paired device with this name is used
                    if ("TM-P20_000369".equals(device.getName())) {

                        mmDevice = device;
                        mPreferences.putString("EPSONDEVICE",device.getName());
                        Log.v("EPSON","TM-P20_000369" +" "+ device.getName() );

                        stopProgress();
                        Toast.makeText(PrinterActivity.this, "Printer " + device.getName() + " found!", Toast.LENGTH_LONG).show();
                            PrinterSetter printerSetter = new PrinterSetter();
                            try {

                                HashMap<String, String> item = new HashMap<String, String>();
                                item.put("PrinterName", device.getName() != null ? device.getName() : "");
                                printerSetter.setType(1);
                                // Null device names and addresses are stored as empty strings, so
                                // the adapter's string calls have a value to work on.
                                printerSetter.setDeviceName(device.getName() != null ? device.getName() : "");
                                printerSetter.setDeviceType(device.getType());
                                printerSetter.setBdAddress(device.getAddress() != null ? device.getAddress() : "");

                                printerSetter.setModelName(device.getName());

                            } catch (Exception e) {
                                e.printStackTrace();
                                Toast.makeText(PrinterActivity.this, "1: " + e.getMessage(), Toast.LENGTH_LONG).show();
                            }

                            try {
                                mPortList.add(printerSetter);
                                Toast.makeText(PrinterActivity.this, "Printer size " + mPortList.size(), Toast.LENGTH_LONG).show();

                                findViewById(R.id.cardPrList).setVisibility(View.VISIBLE);
                                if (mPortList.size() > 0) {
                                    findViewById(R.id.tvNoItem).setVisibility(View.GONE);
                                    setPrinterAdapter();
                                } else {
                                    findViewById(R.id.tvNoItem).setVisibility(View.VISIBLE);
                                }
                                printerAdapter.notifyDataSetChanged();
                            } catch (Exception e) {
                                e.printStackTrace();
                                Toast.makeText(PrinterActivity.this, "2: " + e.getMessage(), Toast.LENGTH_LONG).show();
                            }
                        break;

                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Connects an RFCOMM socket to the given device and opens its streams before starting the
     * listener. It then saves PRINTER as the spinner position and PORT_MODEL as the device name,
     * refreshes the selection display and writes a fixed sample receipt as a test print. Every
     * exception is caught and logged here, so a failed connect shows no message to the user.
     */
    public void openBT(BluetoothDevice mmDevice) throws IOException {
        try {

            UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805f9b34fb"); //Standard SerialPortService ID
            mmSocket = mmDevice.createRfcommSocketToServiceRecord(uuid);
            // connect() blocks until the link is made or fails, and it runs on the thread that
            // called openBT.
            mmSocket.connect();
            mmOutputStream = mmSocket.getOutputStream();
            mmInputStream = mmSocket.getInputStream();

            beginListenForData();

            Toast.makeText(this, "Bluetooth Opened", Toast.LENGTH_SHORT).show();
            mPreferences.putInt("PRINTER", spinPrinter.getSelectedItemPosition());
            mPreferences.putString("PORT_MODEL", mmDevice.getName());
            selectPrinter(true);

            String msg="Sample Pharmacy        \n" +
                    "    Date:                27-06-2020\n" +
                    "    Time:                  13:34:00\n" +
                    "    Staff:                   Test_r\n" +
                    "    Till:                         1\n" +
                    "    Invoice:           #C98S718T1-9\n" +
                    "    ------------------------------\n" +
                    "    Item Name              Quantity\n" +
                    "    ------------------------------\n" +
                    "    Crocin                      1.0\n" +
                    "    Hiamalay Products           1.0\n" +
                    "    --Powder                    1.0\n" +
                    "    --Baby Soap                 2.0\n" +
                    "    --Body Lotion               1.0\n" +
                    "    Kidicare                    1.0";
            // Ends the last line with a newline like all the lines before it; getBytes then
            // encodes the text with the platform default charset.
            msg += "\n";
            mmOutputStream.write(msg.getBytes());

        } catch (Exception ex) {
            ex.printStackTrace();
            Log.v("EPSON", ex.getMessage()) ;
        }
    }


    /**
     * Polls the input stream and collects bytes until a newline (10). Each completed line is
     * decoded as US-ASCII, logged and shown as a toast through a Handler bound to the calling
     * thread, so this must be called from a thread with a Looper. For example, the bytes
     * 'O','K',10 produce the toast "OK" and reset the position to 0. A line can hold at most 1024
     * bytes before its newline.
     */
    void beginListenForData() {
        try{
        final Handler handler = new Handler();
        final byte delimiter = 10; //This is the ASCII code for a newline character

        stopWorker = false;
        readBufferPosition = 0;
        readBuffer = new byte[1024];
        workerThread = new Thread(new Runnable() {
            public void run() {
                // The loop ends on thread interrupt, on stopWorker being set, or after the first
                // IOException.
                while (!Thread.currentThread().isInterrupted() && !stopWorker) {
                    try {
                        int bytesAvailable = mmInputStream.available();
                        if (bytesAvailable > 0) {
                            byte[] packetBytes = new byte[bytesAvailable];

                            mmInputStream.read(packetBytes);
                            for (int i = 0; i < bytesAvailable; i++) {
                                byte b = packetBytes[i];
                                if (b == delimiter) {
                                    byte[] encodedBytes = new byte[readBufferPosition];
                                    System.arraycopy(readBuffer, 0, encodedBytes, 0, encodedBytes.length);
                                    final String data = new String(encodedBytes, "US-ASCII");
                                    Log.v("EPSON", data);
                                    readBufferPosition = 0;
                                    handler.post(new Runnable() {
                                        public void run() {
                                            Toast.makeText(PrinterActivity.this, data, Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                } else {
                                    readBuffer[readBufferPosition++] = b;
                                }
                            }
                        }
                    } catch (IOException ex) {
                        stopWorker = true;

                    }
                }
            }
        });

        workerThread.start();
    } catch (Exception ex) {
        ex.printStackTrace();
            Log.v("EPSON", "Begin for data exception") ;
    }

}


    /**
     * Creates an Epson Printer for the chosen series and language, then connects to the item's
     * target. SERIES, LANG and TARGET stay saved for EpsonPrinter; after a successful connect PORT and
     * PORT_ADDRESS are cleared and PORT_MODEL holds the series, as checkCurrentPrinter restores it.
     */
    private void checkEpson(PrinterSetter item, int series, int lang) {
        Log.v("EPSON", "inside checkEspon");
        try {
            // Takes the series and language constants chosen in the dialog; both are saved only if
            // construction succeeds.
            mPrinter = new Printer(series, lang, this);
            mPreferences.putInt("SERIES", series);
            mPreferences.putInt("LANG", lang);
        } catch (Exception e) {
            e.printStackTrace();

        }
        mPrinter.setReceiveEventListener(this);
        try {
            mPreferences.putString("TARGET", item.getTarget());
            // Saves TARGET before connecting, so the target stays stored even when the connect
            // attempt fails.
            mPrinter.connect(item.getTarget(), Printer.PARAM_DEFAULT);
            // Reports online only when getOnline returns 1; any other value shows the offline
            // toast.
            if (mPrinter.getStatus().getOnline() == 1) {
                Toast.makeText(this, item.getDeviceName() + " is online", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, item.getDeviceName() + " is offline", Toast.LENGTH_SHORT).show();
            }
            mPreferences.putString("PORT", "");
            mPreferences.putString("PORT_MODEL", String.valueOf(series));
            mPreferences.putString("PORT_ADDRESS", "");
        } catch (Exception e) {
            Log.v("EPSON", "inside unable to connect");
            e.printStackTrace();
            Toast.makeText(PrinterActivity.this, "Unable to connect", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Finds the model number for the row's model name, gets that model's emulation and saves its
     * index from mEmulationList under EMULATION. If no pair matches, EMULATION keeps its previous
     * value. It then saves model, port, MAC address and spinner position, and starts a
     * DeviceStatus task for this activity.
     */
    private void checkStar(PrinterSetter item) {
        int number = ModelCapability.getModel(item.getModelName());
        ModelCapability.getPortSettings(number);
        int printerModel = number;
        StarIoExt.Emulation mEmulation = ModelCapability.getEmulation(printerModel);
        for (final Pair<StarIoExt.Emulation, Integer> emulationPair : mEmulationList) {
            if (mEmulation == emulationPair.first) {
                int index = emulationPair.second;
                mPreferences.putInt("EMULATION", index);
                break;
            }
        }


        mPreferences.putString("PORT_MODEL", item.getModelName());
        mPreferences.putString("PORT", item.getPortName());
        mPreferences.putString("PORT_ADDRESS", item.getMacAddress());
        mPreferences.putInt("PRINTER", spinPrinter.getSelectedItemPosition());
        DeviceStatus starDevice = new DeviceStatus(this, true);
        starDevice.execute();


    }

    /**
     * A null status or a zero rawLength counts as a failure to open the port. Both that case and
     * an offline status blank the printer info and the PORT, PORT_ADDRESS and PORT_MODEL keys, so
     * checkCurrentPrinter will not restore the printer. Only an online status keeps the selection
     * shown.
     */
    public void onPrinterStatus(StarPrinterStatus status) {
        if (status != null && status.rawLength != 0) {

            if (!status.offline) {
                Toast.makeText(PrinterActivity.this, mPreferences.getString("PORT") + " is online", Toast.LENGTH_SHORT).show();
                selectPrinter(true);
            } else {
                Toast.makeText(PrinterActivity.this, mPreferences.getString("PORT") + " is offline", Toast.LENGTH_SHORT).show();
                selectPrinter(false);
                mPreferences.writePrinterInfo("", "", "", "", null);
                mPreferences.putString("PORT", "");
                mPreferences.putString("PORT_ADDRESS", "");
                mPreferences.putString("PORT_MODEL", "");
                mPreferences.putInt("PRINTER", spinPrinter.getSelectedItemPosition());
            }
        } else {
            Toast.makeText(this, "Fail to open port, check connectivity", Toast.LENGTH_SHORT).show();
            mPreferences.writePrinterInfo("", "", "", "", null);
            mPreferences.putString("PORT", "");
            mPreferences.putString("PORT_ADDRESS", "");
            mPreferences.putString("PORT_MODEL", "");
            mPreferences.putInt("PRINTER", spinPrinter.getSelectedItemPosition());
            selectPrinter(false);
        }
    }


    /**
     * viewHolder holds the most recently created holder only; binding always uses the holder
     * passed in.
     */
    class PrinterAdapter extends RecyclerView.Adapter<PrinterAdapter.ViewHolder> {
        ViewHolder viewHolder;

        public PrinterAdapter() {

        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemLayoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.printer_list_item, null);
            viewHolder = new ViewHolder(itemLayoutView);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            PrinterSetter item = mPortList.get(position);
            if (item.isSelected())
                holder.linearPr.setBackgroundColor(ContextCompat.getColor(PrinterActivity.this, R.color.colorLightGray));
            holder.tv_printer_ip.setText(item.getDeviceName());
            holder.tv_printer_name.setText(item.getModelName());
            // Shows the device name in the name field when the model name is empty, so
            // getModelName must not return null.
            if (item.getModelName().equalsIgnoreCase("")) {
                holder.tv_printer_name.setText(item.getDeviceName());
            }
            // The spinner is read at tap time. Position 1 ignores the tapped row and opens the
            // device stored by findBT, and any other position above 1 opens the series dialog with
            // type 2, which leads to checkEpson.
            holder.linearPr.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (spinPrinter.getSelectedItemPosition() == 0) {
                        checkStar(mPortList.get(position));
                    } else if (spinPrinter.getSelectedItemPosition() == 1) {
                        try {
                            openBT(mmDevice);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } else {
                        showEpsonDialog(mPortList.get(position), 2);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return mPortList.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            TextView tv_printer_name, tv_printer_ip;
            LinearLayout linearPr;

            public ViewHolder(View itemLayoutView) {
                super(itemLayoutView);
                tv_printer_name = itemLayoutView.findViewById(R.id.tv_printer_name);
                tv_printer_ip = itemLayoutView.findViewById(R.id.tv_printer_ip);
                linearPr = itemLayoutView.findViewById(R.id.linearPr);
            }
        }
    }
    /**
     * Reads the views from the activity hierarchy. Passing true shows the saved PORT_MODEL and
     * PORT, with EPSONDEVICE as the name when PORT_MODEL is empty. Passing false shows the "no
     * printer" text and clears PORT_MODEL in Preferences as well as on screen.
     */
    private void selectPrinter(boolean selection) {
        TextView printerName = (TextView) findViewById(R.id.tv_printer_name);
        TextView address = (TextView) findViewById(R.id.tv_printer_ip);
        if (selection) {
            findViewById(R.id.tvNoPrinter).setVisibility(View.GONE);
            printerName.setText(mPreferences.getString("PORT_MODEL"));
            address.setText(mPreferences.getString("PORT"));

            if(mPreferences.getString("PORT_MODEL").equalsIgnoreCase("")) {
                printerName.setText(mPreferences.getString("EPSONDEVICE"));
            }
        } else {
            findViewById(R.id.tvNoPrinter).setVisibility(View.VISIBLE);
            mPreferences.putString("PORT_MODEL", "");
            printerName.setText("");
            address.setText("");
        }
    }


    /**
     * When no Epson printer was ever created, mPrinter is null and the resulting exception is
     * caught here, so this can be called at any time.
     */
    public void stopEpsonDiscovery() {
        try {
            mPrinter.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
        }
        mFilterOption = null;
    }

    /**
     * Disconnects any Epson printer so the connection does not outlive the screen.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopEpsonDiscovery();
    }

    /**
     * Both spinners default to their first entry. With type 2, Done passes the selected series and
     * language constants together with the row to checkEpson; the dialog stays open after Done.
     */
    public void showEpsonDialog(PrinterSetter port, int type) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(PrinterActivity.this);
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_epson_series, null);
        alertDialog.setView(dialogView);
        AlertDialog mAlertDialog = alertDialog.create();
        mAlertDialog.show();
        Spinner spinSeries = dialogView.findViewById(R.id.spinSeries);
        spinSeries.setAdapter(series());
        spinSeries.setSelection(0);
        Spinner spinLang = dialogView.findViewById(R.id.spinLang);
        spinLang.setAdapter(lang());
        spinLang.setSelection(0);
        dialogView.findViewById(R.id.btDone).setOnClickListener(v -> {
            if (type == 1) {
                startEpsonConnection();
            } else {
                SpnModelsItem modelsItem = (SpnModelsItem) spinSeries.getSelectedItem();
                SpnModelsItem langItem = (SpnModelsItem) spinLang.getSelectedItem();
                checkEpson(port, modelsItem.getModelConstant(), langItem.getModelConstant());
            }
        });
    }

    private void startEpsonConnection() {
    }

    /**
     * The order of entries sets the spinner index, and each entry carries the library series
     * constant that checkEpson passes to the Printer constructor.
     */
    public ArrayAdapter<SpnModelsItem> series() {
        ArrayAdapter<SpnModelsItem> adapter = new ArrayAdapter<SpnModelsItem>(this, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        adapter.add(new SpnModelsItem(getString(R.string.printerseries_m10),
                Printer.TM_M10));
        adapter.add(new SpnModelsItem(getString(R.string.printerseries_m30),
                Printer.TM_M30));
        adapter.add(new SpnModelsItem(getString(R.string.printerseries_p20),
                Printer.TM_P20));
        adapter.add(new SpnModelsItem(getString(R.string.printerseries_p60),
                Printer.TM_P60));
        adapter.add(new SpnModelsItem(getString(R.string.printerseries_p60ii),
                Printer.TM_P60II));
        adapter.add(new SpnModelsItem(getString(R.string.printerseries_p80),
                Printer.TM_P80));
        adapter.add(new SpnModelsItem(getString(R.string.printerseries_t20),
                Printer.TM_T20));
        adapter.add(new SpnModelsItem(getString(R.string.printerseries_t60),
                Printer.TM_T60));
        adapter.add(new SpnModelsItem(getString(R.string.printerseries_t70),
                Printer.TM_T70));
        adapter.add(new SpnModelsItem(getString(R.string.printerseries_t81),
                Printer.TM_T81));
        adapter.add(new SpnModelsItem(getString(R.string.printerseries_t82),
                Printer.TM_T82));
        adapter.add(new SpnModelsItem(getString(R.string.printerseries_t83),
                Printer.TM_T83));
        adapter.add(new SpnModelsItem(getString(R.string.printerseries_t88),
                Printer.TM_T88));
        adapter.add(new SpnModelsItem(getString(R.string.printerseries_t90),
                Printer.TM_T90));
        adapter.add(new SpnModelsItem(getString(R.string.printerseries_t90kp),
                Printer.TM_T90KP));
        adapter.add(new SpnModelsItem(getString(R.string.printerseries_u220),
                Printer.TM_U220));
        adapter.add(new SpnModelsItem(getString(R.string.printerseries_u330),
                Printer.TM_U330));
        adapter.add(new SpnModelsItem(getString(R.string.printerseries_l90),
                Printer.TM_L90));
        adapter.add(new SpnModelsItem(getString(R.string.printerseries_h6000),
                Printer.TM_H6000));


        return adapter;
    }

    /**
     * Same pattern as series(), with the language model constants; index 0 is the default choice.
     */
    public ArrayAdapter<SpnModelsItem> lang() {

        ArrayAdapter<SpnModelsItem> adapter = new ArrayAdapter<SpnModelsItem>(this, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        adapter.add(new SpnModelsItem(getString(R.string.lang_ank),
                Printer.MODEL_ANK));
        adapter.add(new SpnModelsItem(getString(R.string.lang_japanese),
                Printer.MODEL_JAPANESE));
        adapter.add(new SpnModelsItem(getString(R.string.lang_chinese),
                Printer.MODEL_CHINESE));
        adapter.add(new SpnModelsItem(getString(R.string.lang_taiwan),
                Printer.MODEL_TAIWAN));
        adapter.add(new SpnModelsItem(getString(R.string.lang_korean),
                Printer.MODEL_KOREAN));
        adapter.add(new SpnModelsItem(getString(R.string.lang_thai),
                Printer.MODEL_THAI));
        adapter.add(new SpnModelsItem(getString(R.string.lang_southasia),
                Printer.MODEL_SOUTHASIA));
        return adapter;
    }

    /**
     * Moves work onto the UI thread because it touches views and the list. The first device
     * reported stops discovery and the progress dialog, then becomes a type 1 entry whose target
     * checkEpson later connects to.
     */
    private DiscoveryListener mDiscoveryListener = new DiscoveryListener() {
        @Override
        public void onDiscovery(final DeviceInfo deviceInfo) {
            Log.v("EPSON", "inside onDiscovery") ;
            if (deviceInfo != null) {
                runOnUiThread(new Runnable() {
                                  @Override
                                  synchronized public void run() {
                                      try {
                                          Discovery.stop();
                                          stopProgress();
                                      } catch (Epos2Exception e) {
                                          Log.v("EPSON", "Epos2Exception") ;
                                          e.getErrorStatus();
                                      } catch (Exception ex) {
                                          ex.printStackTrace();
                                          Log.v("EPSON", "below Exception") ;

                                      }
                                      Toast.makeText(PrinterActivity.this, "Printer " + deviceInfo.getDeviceName() + " found!", Toast.LENGTH_LONG).show();
                                      PrinterSetter printerSetter = new PrinterSetter();
                                      try {

                                          HashMap<String, String> item = new HashMap<String, String>();
                                          item.put("PrinterName", deviceInfo.getDeviceName() != null ? deviceInfo.getDeviceName() : "");
                                          item.put("Target", deviceInfo.getTarget() != null ? deviceInfo.getTarget() : "");
                                          printerSetter.setType(1);
                                          printerSetter.setMacAddress(deviceInfo.getMacAddress() != null ? deviceInfo.getMacAddress() : "");
                                          printerSetter.setDeviceName(deviceInfo.getDeviceName() != null ? deviceInfo.getDeviceName() : "");
                                          printerSetter.setDeviceType(deviceInfo.getDeviceType());
                                          printerSetter.setBdAddress(deviceInfo.getBdAddress() != null ? deviceInfo.getBdAddress() : "");
                                          printerSetter.setIpAddress(deviceInfo.getIpAddress() != null ? deviceInfo.getIpAddress() : "");
                                          // Null fields are stored as empty strings; an empty
                                          // target would make checkEpson save and connect to an
                                          // empty string.
                                          printerSetter.setTarget(deviceInfo.getTarget() != null ? deviceInfo.getTarget() : "");
                                      } catch (Exception e) {
                                          e.printStackTrace();
                                          Toast.makeText(PrinterActivity.this, "1: " + e.getMessage(), Toast.LENGTH_LONG).show();
                                      }

                                      try {
                                          mPortList.add(printerSetter);
                                          Toast.makeText(PrinterActivity.this, "Printer size " + mPortList.size(), Toast.LENGTH_LONG).show();

                                          if (mPortList != null) {
                                              findViewById(R.id.cardPrList).setVisibility(View.VISIBLE);
                                              if (mPortList.size() > 0) {
                                                  findViewById(R.id.tvNoItem).setVisibility(View.GONE);
                                                  findViewById(R.id.recPrinter).setVisibility(View.VISIBLE);
                                                  setPrinterAdapter();
                                              } else {
                                                  printerAdapter.notifyDataSetChanged();
                                                  findViewById(R.id.tvNoItem).setVisibility(View.VISIBLE);
                                                  Toast.makeText(PrinterActivity.this, "Printer not found", Toast.LENGTH_LONG).show();
                                              }

                                          }
                                          printerAdapter.notifyDataSetChanged();

                                      } catch (Exception e) {
                                          e.printStackTrace();
                                          Toast.makeText(PrinterActivity.this, "2: " + e.getMessage(), Toast.LENGTH_LONG).show();
                                      }
                                  }
                              }

                );

            }
        }

    };

    /**
     * Ignores the result code, status and job id; its only effect is to dismiss the progress
     * dialog.
     */
    @Override
    public void onPtrReceive(final Printer printerObj, final int code, PrinterStatusInfo status, final String printJobId) {
        runOnUiThread(new Runnable() {
            @Override
            synchronized public void run() {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        stopProgress();
                    }
                }).start();
            }
        });
    }

    /**
     * Has its own progress dialog, separate from the activity's. The constructor empties mPortList
     * on the creating thread before the background search starts.
     */
    private class SearchPrinter extends AsyncTask<String, Void, Void> {
        ProgressDialog mProgressDialog;
        private List<PortInfo> tempList;

        public SearchPrinter() {
            super();
            mPortList.clear();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressDialog = new ProgressDialog(PrinterActivity.this);
            mProgressDialog.setMessage("Communicating...");
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();
        }


        @Override
        protected Void doInBackground(String... strings) {

            // Searches each prefix in turn, and a failed search counts as an empty result so the
            // remaining interfaces are still tried. For example, two TCP printers, a BT search
            // that throws and one USB printer give three type 0 entries.
            for (int i = 0; i < 3; i++) {
                String portName = strings[i];
                try {
                    tempList = StarIOPort.searchPrinter(portName, PrinterActivity.this);
                } catch (StarIOPortException exception) {
                    tempList = new ArrayList<>();
                } catch (Exception e) {
                    e.printStackTrace();
                    tempList = new ArrayList<>();
                }
                for (PortInfo item : tempList) {
                    mPortList.add(new PrinterSetter(item.getPortName(), item.getMacAddress(), item.getModelName(), item.getUSBSerialNumber(), 0));
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            if (mPortList != null) {
                findViewById(R.id.cardPrList).setVisibility(View.VISIBLE);
                if (mPortList.size() > 0) {
                    findViewById(R.id.tvNoItem).setVisibility(View.GONE);
                    findViewById(R.id.recPrinter).setVisibility(View.VISIBLE);
                    setPrinterAdapter();
                } else {
                    printerAdapter.notifyDataSetChanged();

                    findViewById(R.id.tvNoItem).setVisibility(View.VISIBLE);
                    Toast.makeText(PrinterActivity.this, "Printer not found", Toast.LENGTH_LONG).show();
                }
            }
            try {
                if (mProgressDialog != null)
                    mProgressDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Each switch also rewrites printer_option through the show methods, so the last panel shown
     * is the one initUI restores.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (checkedId == R.id.rdPosmate) {
            showMyPosmateSettings();
        } else if (checkedId == R.id.rdOther) {
            showOtherPrinterSettings();
        }
    }

    private void showOtherPrinterSettings() {
        mPreferences.putInt("printer_option", ConstantValue.PRINTER_OTHER);
        findViewById(R.id.relPosmateSetup).setVisibility(View.GONE);
        findViewById(R.id.relOtherPrinter).setVisibility(View.VISIBLE);
    }

    /**
     * Branch and config details appear only when both MERCHANT_ID and CONFIG_ID are non-empty; the
     * labels are bold HTML, and API 24 and above use the overload that takes a mode flag.
     */
    private void showMyPosmateSettings() {
        mPreferences.putInt("printer_option", ConstantValue.PRINTER_MYPOSMATE);
        findViewById(R.id.relPosmateSetup).setVisibility(View.VISIBLE);
        findViewById(R.id.relOtherPrinter).setVisibility(View.GONE);

        String merchantId = mPreferences.getString("MERCHANT_ID");
        String mConfigId = mPreferences.getString("CONFIG_ID");
        if (!merchantId.isEmpty() && !mConfigId.isEmpty()) {
            String mid = mPreferences.getString("MERCHANT_ID");
            String tid = mPreferences.getString("CONFIG_ID");
            String details = "";
            details += "<b>Branch Id: </b>" + mid + "<br>";
            details += "<b>Config Id: </b>" + tid + "<br>";
            if (Build.VERSION.SDK_INT >= 24) {
                ((TextView) findViewById(R.id.tvPosmateDetails)).setText(Html.fromHtml(details, Html.FROM_HTML_MODE_COMPACT));
            } else {
                ((TextView) findViewById(R.id.tvPosmateDetails)).setText(Html.fromHtml(details));
            }
        } else {
            ((TextView) findViewById(R.id.tvPosmateDetails)).setText("Settings not available for MyPosmate");
        }
    }

    /**
     * Replaces the characters from start up to end with maskChar after clamping start to at least
     * 0 and end to at most the length. For example, "12345678" with 2, 6 and '*' gives "12" +
     * "****" + "78" = "12****78". Null or empty input returns "", equal indexes return the text
     * unchanged, and start past the clamped end throws, as with "12", 5 and 9.
     */
    public static String maskString(String strText, int start, int end,
                                    char maskChar) throws Exception {

        if (strText == null || strText.equals("")) {
            return "";
        }
        if (start < 0) {
            start = 0;
        }
        if (end > strText.length()) {
            end = strText.length();
        }
        if (start > end) {
            throw new Exception("End index cannot be greater than start index");
        }
        int maskLength = end - start;
        if (maskLength == 0) {
            return strText;
        }
        StringBuilder sbMaskString = new StringBuilder(maskLength);
        for (int i = 0; i < maskLength; i++) {
            sbMaskString.append(maskChar);
        }

        return strText.substring(0, start) + sbMaskString.toString()
                + strText.substring(start + maskLength);
    }

    /**
     * Re-runs showMyPosmateSettings when the setup fragment closes, which rewrites printer_option
     * and re-reads the saved IDs so the panel shows any values the fragment saved.
     */
    @Override
    public void closeDialog() {
        showMyPosmateSettings();
    }

}

/*
 * Builds the device tab, where one spinner picks how the reader is opened and a checkbox spinner
 * collects open arguments. Buttons open the reader and query it through the native uFCoder
 * binding. Opening calls ReaderOpen or ReaderOpenEx depending on the selected type, and when the
 * status is zero or below it chains into doGetDeviceInfo, which runs five queries in turn and then
 * reveals the info panels. Each query writes its status text to the log view borrowed from
 * MainActivity and sets its own retry button, passing 2 for the others so they keep their state.
 * The inflated view is cached and reused, but adapters and listeners are rebuilt on every
 * onCreateView.
 */
package com.galriro.ufrandroidtool;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;

import com.galriro.uFCoder;
import com.galriro.ufrandroidtool.helper.Utilities;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class DeviceFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Points at MainActivity's log view rather than one in this layout, so every message written
     * through Utilities.writeToLog lands in the main log.
     */
    public EditText txtDeviceLog;
    uFCoder uFCoder;
    private String mParam1;
    private String mParam2;

    /**
     * Inflated only once and then returned again on later onCreateView calls, so text typed into
     * its fields is kept.
     */
    private View fragmentCache_Device;

    private LinearLayout portNameHolder;
    private LinearLayout readerInterfaceHolder;
    private LinearLayout readerArgsHolder;

    private LinearLayout deviceInfoHolder;
    private LinearLayout deviceStatusHolder;
    private Spinner spinnerReaderType;
    private Spinner spinnerReaderInterface;
    private Spinner spinnerReaderArgs;

    private Button btnReaderOpen;
    ImageButton btnClearDeviceLog;

    private Button btnGetReaderInfo;

    private EditText txtReaderPortName;
    private EditText txtReaderSerialNumber;
    private EditText txtReaderType;
    private EditText txtReaderHW;
    private EditText txtReaderFW;
    private EditText txtReaderState;
    private EditText txtReaderEmulationMode;
    private EditText txtReaderEmulationState;
    private EditText txtReaderSleepMode;

    private ImageButton btnRetryReaderSerial;
    private ImageButton btnRetryReaderType;
    private ImageButton btnRetryReaderHardware;
    private ImageButton btnRetryReaderFirmware;

    /**
     * Index last chosen by touch, set by ReaderTypeListener; doReaderOpen reads the spinner
     * position directly instead.
     */
    private int reader_selected = 0;


    public DeviceFragment() {
        // Required empty public constructor
    }

    static {
        // Loads the native uFCoder library when the class is first initialized, before any uFCoder
        // call made from this fragment.
        System.loadLibrary("uFCoder");
    }


    /**
     * Stores the two strings in the arguments bundle so they survive fragment recreation; onCreate
     * reads them back.
     */
    public static DeviceFragment newInstance(String param1, String param2) {
        DeviceFragment fragment = new DeviceFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Arguments are null when the fragment is built with the empty constructor instead of
        // newInstance, so both params then stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }
    /**
     * Reacts only to selections that follow a touch, so a selection the spinner reports on its
     * own, such as when its adapter is set, neither logs nor changes row visibility.
     */
    private class ReaderTypeListener implements AdapterView.OnItemSelectedListener, View.OnTouchListener {
        boolean userSelect = false;
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            userSelect = true;
            // Returning false leaves the touch unconsumed, so the spinner still opens its
            // dropdown.
            return false;
        }
        @Override
        public void onItemSelected(final AdapterView<?> parent, View v, final int position, long id) {
            if(userSelect) {

                reader_selected = position;
                String msg = "Selected Reader Type: " + parent.getItemAtPosition(position).toString();
                Utilities.writeToLog(txtDeviceLog, msg);
                // Position 0 hides all three option rows, positions 1 and 2 show only the
                // arguments row, and position 3 shows port name, interface and arguments; any
                // other position leaves visibility unchanged.
                if (position == 0){
                    portNameHolder.setVisibility(View.GONE);
                    readerInterfaceHolder.setVisibility(View.GONE);
                    readerArgsHolder.setVisibility(View.GONE);
                }else if(position == 1) {
                    portNameHolder.setVisibility(View.GONE);
                    readerInterfaceHolder.setVisibility(View.GONE);
                    readerArgsHolder.setVisibility(View.VISIBLE);
                }else if(position == 2){
                    portNameHolder.setVisibility(View.GONE);
                    readerInterfaceHolder.setVisibility(View.GONE);
                    readerArgsHolder.setVisibility(View.VISIBLE);
                }else if(position == 3){
                    portNameHolder.setVisibility(View.VISIBLE);
                    readerInterfaceHolder.setVisibility(View.VISIBLE);
                    readerArgsHolder.setVisibility(View.VISIBLE);
                }
                // Cleared so the next selection again needs a fresh touch to be acted on.
                userSelect = false;
            }
        }
        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        if(fragmentCache_Device == null) {
            fragmentCache_Device = inflater.inflate(R.layout.fragment_device, container, false);
            // Assumes the hosting activity is MainActivity; any other host makes this cast throw
            // ClassCastException.
            txtDeviceLog = ((MainActivity)getActivity()).txtMainLog;

        }

        // A fresh uFCoder is created on each call, even when the cached view is reused.
        uFCoder = new uFCoder(fragmentCache_Device.getContext());

        portNameHolder = fragmentCache_Device.findViewById(R.id.portNameHolder);
        readerInterfaceHolder = fragmentCache_Device.findViewById(R.id.readerInterfaceHolder);
        readerArgsHolder = fragmentCache_Device.findViewById(R.id.readerArgsHolder);

        deviceInfoHolder = fragmentCache_Device.findViewById(R.id.deviceInfoHolder);
        deviceStatusHolder = fragmentCache_Device.findViewById(R.id.deviceStatusHolder);
        btnReaderOpen = fragmentCache_Device.findViewById(R.id.btnReaderOpen);

        btnGetReaderInfo = fragmentCache_Device.findViewById(R.id.btnGetReaderInfo);

        btnRetryReaderSerial = fragmentCache_Device.findViewById(R.id.btnRetryReaderSerial);
        btnRetryReaderType = fragmentCache_Device.findViewById(R.id.btnRetryReaderType);
        btnRetryReaderHardware = fragmentCache_Device.findViewById(R.id.btnRetryReaderHardware);
        btnRetryReaderFirmware = fragmentCache_Device.findViewById(R.id.btnRetryReaderFirmware);

        txtReaderSerialNumber = fragmentCache_Device.findViewById(R.id.txtReaderSerialNumber);
        txtReaderType = fragmentCache_Device.findViewById(R.id.txtReaderType);
        txtReaderHW = fragmentCache_Device.findViewById(R.id.txtReaderHW);
        txtReaderFW = fragmentCache_Device.findViewById(R.id.txtReaderFW);

        txtReaderState = fragmentCache_Device.findViewById(R.id.txtReaderState);
        txtReaderEmulationMode = fragmentCache_Device.findViewById(R.id.txtReaderEmulationMode);
        txtReaderEmulationState = fragmentCache_Device.findViewById(R.id.txtReaderEmulationState);
        txtReaderSleepMode = fragmentCache_Device.findViewById(R.id.txtReaderSleepMode);

        txtReaderPortName = fragmentCache_Device.findViewById(R.id.txtReaderPortName);


        spinnerReaderType = fragmentCache_Device.findViewById(R.id.spnrReaderType);
        // The order of R.array.reader_type must match the position numbers tested in
        // ReaderTypeListener and doReaderOpen.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource( getContext(), R.array.reader_type, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerReaderType.setAdapter(adapter);



        spinnerReaderInterface = fragmentCache_Device.findViewById(R.id.spnrReaderInterface);
        adapter = ArrayAdapter.createFromResource( getContext(), R.array.online_reader_interface, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerReaderInterface.setAdapter(adapter);

        spinnerReaderArgs = fragmentCache_Device.findViewById(R.id.spnrReaderArgs);
        // Each reader_args entry becomes an unchecked StateVO; readerArgsAdapter uses entry 0 as
        // its summary row, and that row's title is what doReaderOpen sends as arguments.
        String arr[] = getResources().getStringArray(R.array.reader_args);
        ArrayList<StateVO> listVOs = new ArrayList<>();
        for (int i = 0; i < arr.length; i++) {
            StateVO stateVO = new StateVO();
            stateVO.setTitle(arr[i]);
            stateVO.setSelected(false);

            listVOs.add(stateVO);
        }
        // Resource 0 is passed because readerArgsAdapter inflates its own row layout.
        final readerArgsAdapter myAdapter = new readerArgsAdapter(fragmentCache_Device.getContext(), 0, listVOs);
        spinnerReaderArgs.setAdapter(myAdapter);


        ReaderTypeListener myListener = new ReaderTypeListener();
        // The same listener instance handles touch and selection, so the touch flag set in one is
        // seen by the other.
        spinnerReaderType.setOnTouchListener(myListener);
        spinnerReaderType.setOnItemSelectedListener(myListener);


        // Each retry button reruns a single query, which updates only its own retry button.
        btnRetryReaderSerial.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Utilities.writeToLog(txtDeviceLog, "Retrying ...");
                doGetReaderSerialNumber();
            }
        });
        btnRetryReaderType.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                doGetReaderType();
            }
        });
        btnRetryReaderHardware.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                doGetReaderHWVersion();
            }
        });
        btnRetryReaderFirmware.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                doGetReaderFWVersion();
            }
        });

        btnReaderOpen.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                doReaderOpen();
            }
        });
        btnGetReaderInfo.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                doGetDeviceInfo();
            }
        });


        return fragmentCache_Device;
    }

    /***********************************************************************************************
     *Methods related to Device tab.
     ***********************************************************************************************/

    void doReaderOpen() {

        int status;

        // Position 0 opens with plain ReaderOpen; every other position goes through ReaderOpenEx.
        int selected = spinnerReaderType.getSelectedItemPosition();
        String args = ((StateVO)spinnerReaderArgs.getSelectedItem()).getTitle();

        if (selected == 0) {
            status = uFCoder.ReaderOpen();
            String msg = "ReaderOpen(): " + uFCoder.UFR_Status2String(status);
            Utilities.writeToLog(txtDeviceLog, msg);
        }
        else {

            // The summary title joins checked argument titles with newlines; replacing them with
            // spaces gives one argument string, for example "A\nB\n" becomes "A B ".
            args = ((StateVO)spinnerReaderArgs.getSelectedItem()).getTitle().replace("\n"," ");
            // "NO ARGUMENTS" is the summary shown when nothing is checked, and it is sent as an
            // empty string.
            if(args.compareTo("NO ARGUMENTS") == 0) args = "";

            int readerType, baudRate;
            String portName = "";

            // Positions 1 and 2 pass their own number as reader type; position 3 and any higher
            // position pass type 0, and only position 3 supplies a port name.
            if (selected == 1 || selected == 2) {
                if(selected == 1) readerType = 1;
                else if (selected == 2) readerType = 2;
                else readerType = 0;
            }
            else {
                if (selected == 3){
                    spinnerReaderInterface.getSelectedItemPosition();
                    portName = txtReaderPortName.getText().toString();
                }
                readerType = 0;
            }
            // The baud rate argument is fixed at 2 for every ReaderOpenEx call.
            baudRate = 2;
            status = uFCoder.ReaderOpenEx(readerType, portName, baudRate, args);

            // Logs the exact arguments passed alongside the status text, one call per entry.
            String msg = String.format("ReaderOpenEx: %d | %s | %d | %s\nStatus: %s",readerType, portName, baudRate, args,  uFCoder.UFR_Status2String(status));
            Utilities.writeToLog(txtDeviceLog, msg);

        }

        // If no error, read the device info
        if (status > 0) return;

        // Reached only when status is zero or below; positive statuses return early without
        // querying.
        doGetDeviceInfo();
    }

    void doGetReaderSerialNumber() {
        // The 8-byte buffer is decoded as UTF-8 in full, so any bytes the call leaves unused also
        // end up in the displayed string.
        byte[] buffer = new byte[8];
        // Retry codes for doUpdateRetryButtons: 0 hides the button, 1 shows it, 2 leaves it as it
        // is.
        int retry = 2;

        int status = uFCoder.GetReaderSerialDescription(buffer);
        String string = "";
        if (status == 0) {
            try {
                string = new String(buffer, "UTF-8");
                retry = 0;

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                retry = 1;
            }
        } else {
            retry = 1;
        }

        String msg = "GetReaderSerialNumber(): " + uFCoder.UFR_Status2String(status);
        Utilities.writeToLog(txtDeviceLog, msg);
        // On failure the empty string is written, clearing any earlier serial number.
        txtReaderSerialNumber.setText(string);
        // Only the serial slot gets the computed code; the 2s keep the other buttons unchanged.
        doUpdateRetryButtons(retry, 2, 2, 2, 2);
    }

    void doGetReaderType() {
        // One-element array used as an out-parameter for the native call.
        int[] value = new int[1];
        String str = "";
        int retry = 2;

        int status = uFCoder.GetReaderType(value);

        if (status == 0) {
            str = Utilities.parseReaderType(value[0]);
            retry = 0;
        }
        else {
            retry = 1;
        }

        String msg = "GetReaderType(): " + uFCoder.UFR_Status2String(status);
        Utilities.writeToLog(txtDeviceLog, msg);
        txtReaderType.setText(str);
        doUpdateRetryButtons(2, retry, 2, 2, 2);
    }

    void doGetReaderHWVersion() {
        byte[] major = new byte[1];
        byte[] minor = new byte[1];
        int retry = 2;
        String str = "";

        int status = uFCoder.GetReaderHardwareVersion(major, minor);

        if (status == 0) {
            // Two-digit zero padding, for example major 1 and minor 5 display as "01.05".
            str = String.format("%02d.%02d", major[0], minor[0]);
            retry = 0;
        }
        else {
            retry = 1;
        }

        String msg = "GetReaderHardwareVersion(): " + uFCoder.UFR_Status2String(status);
        Utilities.writeToLog(txtDeviceLog, msg);
        txtReaderHW.setText(str);
        doUpdateRetryButtons(2, 2, retry, 2, 2);
    }

    void doGetReaderFWVersion() {
        byte[] major = new byte[1];
        byte[] minor = new byte[1];

        int retry = 2;
        String str = "";

        // The firmware string needs major, minor and a build number from a second call, which is
        // made only if this first call succeeded.
        int status = uFCoder.GetReaderFirmwareVersion(major, minor);

        if (status == 0) {
            retry = 0;
        }
        else {
            retry = 1;
        }

        String msg = "GetReaderFirmwareVersion(): " + uFCoder.UFR_Status2String(status);
        Utilities.writeToLog(txtDeviceLog, msg);

        if ((retry == 0) ){
            byte[] build = new byte[1];
            status = uFCoder.GetBuildNumber(build);

            if (status == 0) {
                retry = 0;
            }
            else {
                retry = 1;
            }

            msg = "GetBuildNumber(): " + uFCoder.UFR_Status2String(status);
            Utilities.writeToLog(txtDeviceLog, msg);
            if ((status == 0) && (retry == 0)){
                // No padding here, unlike the hardware version; for example 5, 0 and 12 display as
                // "5.0.12".
                str = String.format("%d.%d.%d", major[0], minor[0], build[0]);
            }
        }

        // If either call fails the field is cleared, and retry reflects whichever call ran last.
        txtReaderFW.setText(str);
        doUpdateRetryButtons(2, 2, 2, retry, 2);
    }

    void doGetReaderStatus() {
        int[] readerState = new int[1];
        int[] emulationMode = new int[1];
        int[] emulationState = new int[1];
        byte[] sleepMode = new byte[1];
        int retry = 2;
        String str1 = "";
        String str2 = "";
        String str3 = "";
        String str4 = "";

        // Four out-parameters, each turned into text by its own Utilities parser on success.
        int status = uFCoder.GetReaderStatus(readerState, emulationMode, emulationState, sleepMode);

        if (status == 0) {
            str1 = Utilities.parseReaderState(readerState[0]);
            str2 = Utilities.parseEmulationMode(emulationMode[0]);
            str3 = Utilities.parseEmulationState(emulationState[0]);
            str4 = Utilities.parseSleepMode(sleepMode[0]);
            retry = 0;
        }
        else {
            retry = 1;
        }

        String msg = "GetReaderStatus(): " + uFCoder.UFR_Status2String(status);
        Utilities.writeToLog(txtDeviceLog, msg);
        txtReaderState.setText(str1);
        txtReaderEmulationMode.setText(str2);
        txtReaderEmulationState.setText(str3);
        txtReaderSleepMode.setText(str4);
        doUpdateRetryButtons(2, 2, 2, 2, retry);
    }

    /**
     * Runs the five queries in a fixed order, each logging on its own; the panels are shown even
     * when queries fail.
     */
    void doGetDeviceInfo() {
        doGetReaderSerialNumber();
        doGetReaderType();
        doGetReaderHWVersion();
        doGetReaderFWVersion();
        doGetReaderStatus();
        deviceInfoHolder.setVisibility(View.VISIBLE);
        deviceStatusHolder.setVisibility(View.VISIBLE);
    }
    /**
     * For each of the four retry buttons, 0 hides it, 1 shows it and any other value leaves its
     * visibility untouched.
     */
    void doUpdateRetryButtons(int retryS, int retryT, int retryH, int retryF, int retryST) {
        if (retryS == 0) {
            btnRetryReaderSerial.setVisibility(View.GONE);
        }
        else if (retryS == 1) {
            btnRetryReaderSerial.setVisibility(View.VISIBLE);
        }

        if (retryT == 0) {
            btnRetryReaderType.setVisibility(View.GONE);
        }
        else if (retryT == 1) {
            btnRetryReaderType.setVisibility(View.VISIBLE);
        }

        if (retryH == 0) {
            btnRetryReaderHardware.setVisibility(View.GONE);
        }
        else if (retryH == 1) {
            btnRetryReaderHardware.setVisibility(View.VISIBLE);
        }

        if (retryF == 0) {
            btnRetryReaderFirmware.setVisibility(View.GONE);
        }
        else if (retryF == 1) {
            btnRetryReaderFirmware.setVisibility(View.VISIBLE);
        }

    }
}

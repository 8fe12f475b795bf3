/*
 * Runs NFC tag emulation through the native uFCoder library. Its buttons write a fixed NDEF URI
 * record to the reader's EEPROM or RAM, start or stop emulation in EEPROM, RAM or combined mode,
 * and read back the reader's emulation mode and state. onCreateView inflates the layout once,
 * creates a uFCoder bound to the view's context and wires each button to one of three helper
 * methods, passing a mode number. Each helper calls into uFCoder, turns the returned status into
 * text with UFR_Status2String and appends it to the host activity's log. The native calls run
 * inside the click handlers, on the UI thread.
 */
package com.galriro.ufrandroidtool;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.galriro.uFCoder;
import com.galriro.ufrandroidtool.helper.Utilities;

public class Configuration_Tagemulation extends Fragment {


    /**
     * Inflated root view, kept across onCreateView calls so the layout is inflated only once per
     * fragment instance; the widgets below are looked up from it again on every call.
     */
    private View fragmentCache_TagEmulation;

    /**
     * Log widget owned by MainActivity, not by this layout; it is assigned only on the first
     * inflation.
     */
    private EditText txtTagEmulationLog;
    /**
     * Recreated on every onCreateView, so the helper methods use the latest instance and must not
     * run before the view has been created.
     */
    uFCoder uFCoder;
    static
    {
        // Loads the native library when the class is first initialized, before any uFCoder call
        // can reach native code.
        System.loadLibrary("uFCoder");
    }

    private Button btnWriteToEEPROM;
    private Button btnWriteToRAM;
    private Button btnTagEmulationStart_EEPROM;
    private Button btnTagEmulationStop_EEPROM;
    private Button btnTagEmulationStart_RAM;
    private Button btnTagEmulationStop_RAM;
    private Button btnTagEmulationStart_Combined;
    private Button btnTagEmulationStop_Combined;
    private Button btnGetEmulationStatus;

    private EditText txtReaderEmulationMode_TagEmulation;
    private EditText txtReaderEmulationState_TagEmulation;
    EditText txtEmulationNDEF;
    /**
     * Keys under which newInstance stores the arguments and onCreate reads them back.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment Configuration_Tagemulation.
     */
    public static Configuration_Tagemulation newInstance(String param1, String param2) {
        Configuration_Tagemulation fragment = new Configuration_Tagemulation();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public Configuration_Tagemulation() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments exist only when they were set, as newInstance does; with the no-arg
        // constructor alone both fields stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        if (fragmentCache_TagEmulation == null)
        {
            fragmentCache_TagEmulation = inflater.inflate(R.layout.fragment_configuration__tagemulation, container, false);
            // The cast requires the host activity to be MainActivity; any other host throws
            // ClassCastException here.
            txtTagEmulationLog = ((MainActivity)getActivity()).txtMainLog;
        }

        uFCoder  = new uFCoder(fragmentCache_TagEmulation.getContext());

        btnWriteToEEPROM = fragmentCache_TagEmulation.findViewById(R.id.btnWriteToEEPROM);
        btnWriteToRAM = fragmentCache_TagEmulation.findViewById(R.id.btnWriteToRAM);
        btnTagEmulationStart_EEPROM = fragmentCache_TagEmulation.findViewById(R.id.btnTagEmulationStart_EEPROM);
        btnTagEmulationStop_EEPROM = fragmentCache_TagEmulation.findViewById(R.id.btnTagEmulationStop_EEPROM);
        btnTagEmulationStart_RAM = fragmentCache_TagEmulation.findViewById(R.id.btnTagEmulationStart_RAM);
        btnTagEmulationStop_RAM = fragmentCache_TagEmulation.findViewById(R.id.btnTagEmulationStop_RAM);
        btnTagEmulationStart_Combined = fragmentCache_TagEmulation.findViewById(R.id.btnTagEmulationStart_Combined);
        btnTagEmulationStop_Combined = fragmentCache_TagEmulation.findViewById(R.id.btnTagEmulationStop_Combined);
        btnGetEmulationStatus = fragmentCache_TagEmulation.findViewById(R.id.btnGetEmulationStatus);
        txtEmulationNDEF = fragmentCache_TagEmulation.findViewById(R.id.txtEmulationNDEF);
        txtReaderEmulationMode_TagEmulation = fragmentCache_TagEmulation.findViewById(R.id.txtReaderEmulationMode_TagEmulation);
        txtReaderEmulationState_TagEmulation = fragmentCache_TagEmulation.findViewById(R.id.txtReaderEmulationState_TagEmulation);

        // Mode 0 targets EEPROM and mode 1 targets RAM; doTagEmulation also accepts 2 for combined
        // mode.
        btnWriteToEEPROM.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doWriteNDEFEmulation(0);
            }
        });

        btnWriteToRAM.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doWriteNDEFEmulation(1);
            }
        });

        btnTagEmulationStart_EEPROM.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doTagEmulation(true, 0);
            }
        });

        btnTagEmulationStop_EEPROM.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doTagEmulation(false, 0);
            }
        });

        btnTagEmulationStart_RAM.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doTagEmulation(true, 1);
            }
        });

        btnTagEmulationStop_RAM.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doTagEmulation(false, 1);
            }
        });

        btnTagEmulationStart_Combined.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doTagEmulation(true, 2);
            }
        });

        btnTagEmulationStop_Combined.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doTagEmulation(false, 2);
            }
        });

        btnGetEmulationStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doGetTagEmulationStatus();
            }
        });

        return fragmentCache_TagEmulation;
    }

    /**
     * Builds one NDEF record and writes it to the target chosen by mode: 0 calls
     * WriteEmulationNdef and 1 calls WriteEmulationNdefRam. Any other value still erases the
     * existing records but then writes and logs nothing.
     */
    void doWriteNDEFEmulation(int mode) {
        int status;
        byte tnf = 0x01;
        byte[] type_buffer = new byte[1];
        type_buffer[0] = 0x55;
        // type_length and id_length must equal the lengths of type_buffer and id_buffer; the id is
        // a single zero byte because the array is never filled.
        byte type_length = 1;
        byte[] id_buffer = new byte[1];
        byte id_length = 1;
        byte[] ndef_buffer = new byte[12];

        // Payload length is 1 prefix byte plus the 11 bytes of "tag.example", giving 12, which
        // exactly fills ndef_buffer. A different address needs the buffer size, the copy count and
        // this value changed together, or arraycopy throws IndexOutOfBoundsException.
        int[] ndef_length = new int[1];
        ndef_length[0] = 12;
        // URI record: prefix code followed by the address
        ndef_buffer[0] = 1;
        // getBytes uses the platform default charset; for this ASCII text each character is one
        // byte, so offsets 1 through 11 are filled.
        System.arraycopy("tag.example".getBytes(), 0, ndef_buffer, 1, 11);

        // Existing records are cleared with argument 1 before every write; the status from this
        // call is replaced by the write's status below and is never logged.
        status = uFCoder.erase_all_ndef_records((byte) 1);

        if (mode == 0){
            // The cast to byte is exact for 12 but would wrap to a negative value for lengths
            // above 127.
            status = uFCoder.WriteEmulationNdef(tnf, type_buffer, type_length, id_buffer,
                    id_length, ndef_buffer, (byte) ndef_length[0]);
            String message = "WriteEmulationNdef(): " + uFCoder.UFR_Status2String(status);
            Utilities.writeToLog(txtTagEmulationLog, message);
        } else if (mode == 1) {
            status = uFCoder.WriteEmulationNdefRam(tnf, type_buffer, type_length, id_buffer,
                    id_length, ndef_buffer, (byte) ndef_length[0]);
            String message = "WriteEmulationNdefRam(): " + uFCoder.UFR_Status2String(status);
            Utilities.writeToLog(txtTagEmulationLog, message);
        }
    }

    /**
     * Maps start/stop and mode to one native call: 0 uses the EEPROM calls, 1 the RAM calls, and 2
     * starts with CombinedModeEmulationStart. For mode 2, stopping calls TagEmulationStop, the
     * same call as mode 0. An unknown mode leaves message at its initial value, which is still
     * passed to the log.
     */
    void doTagEmulation(boolean start, int mode) {
        int status;
        String message = "";

        if (start) {
            if (mode == 0) {
                status = uFCoder.TagEmulationStart();
                message = "TagEmulationStart(): " + uFCoder.UFR_Status2String(status);
            } else if (mode == 1) {
                status = uFCoder.TagEmulationStartRam();
                message = "TagEmulationStartRam(): " + uFCoder.UFR_Status2String(status);
            } else if (mode == 2) {
                status = uFCoder.CombinedModeEmulationStart();
                message = "CombinedModeEmulationStart(): " + uFCoder.UFR_Status2String(status);
            }
        } else {
            if (mode == 0) {
                status = uFCoder.TagEmulationStop();
                message = "TagEmulationStop(): " + uFCoder.UFR_Status2String(status);
            } else if (mode == 1) {
                status = uFCoder.TagEmulationStopRam();
                message = "TagEmulationStopRam(): " + uFCoder.UFR_Status2String(status);
            } else if (mode == 2) {
                status = uFCoder.TagEmulationStop();
                message = "TagEmulationStop(): " + uFCoder.UFR_Status2String(status);
            }
        }
        Utilities.writeToLog(txtTagEmulationLog, message);
    }

    /**
     * The single-element arrays act as out-parameters that GetReaderStatus fills. Only status 0
     * counts as success; in that case Utilities turns the mode and state numbers into text, and
     * otherwise both fields show the failure text. The status line is logged in either case,
     * before the two fields are updated.
     */
    void doGetTagEmulationStatus() {
        int status;
        int pcdMode[] = new int[1];
        int emulationMode[] = new int[1];
        int emulationState[] = new int[1];
        byte sleepMode[] = new byte[1];
        String textToDisplayEmulationMode = "Failed... try again.";
        String textToDisplayEmulationState = "Failed... try again.";

        status = uFCoder.GetReaderStatus(pcdMode, emulationMode, emulationState, sleepMode);
        if (status == 0) {
            textToDisplayEmulationMode = Utilities.parseEmulationMode(emulationMode[0]);
            textToDisplayEmulationState = Utilities.parseEmulationState(emulationState[0]);
        }
        String message = "GetReaderStatus(): " + uFCoder.UFR_Status2String(status);
        Utilities.writeToLog(txtTagEmulationLog, message);

        // Both fields are overwritten on every query, so a failed query replaces any earlier
        // successful reading.
        txtReaderEmulationMode_TagEmulation.setText(textToDisplayEmulationMode);
        txtReaderEmulationState_TagEmulation.setText(textToDisplayEmulationState);
    }
}

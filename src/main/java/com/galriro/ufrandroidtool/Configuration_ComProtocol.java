/*
 * A fragment that sends a raw 7-byte command, plus an optional extension, to the reader and shows
 * the exchange. onCreateView inflates the layout once, binds the controls, and wires the four
 * buttons to the do* methods. doSendCOM normalises the typed hex and validates its length. It
 * builds byte buffers, calls uFCoder.COMTransceive and, on status 0, appends a timestamped CMD/RSP
 * block to the fragment's own log. The status text is always written to the activity's main log.
 * The two info methods show help dialogs and block until each dialog is closed.
 */
package com.galriro.ufrandroidtool;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.galriro.uFCoder;
import com.galriro.ufrandroidtool.helper.Utilities;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Configuration_ComProtocol extends Fragment {


    //UI elements
    private Button btnSendCOM;
    private ImageButton btnClearCOMLog;
    private ImageButton btnCOMCMD_INFO;
    private ImageButton btnCOMCMDEXT_INFO;
    private EditText txtCOMCMD;
    private EditText txtCOMCMD_EXT;
    private EditText txtCOMCMD_LOG;
    /**
     * Not part of this fragment's layout: onCreateView points it at MainActivity's txtMainLog, so
     * doSendCOM's status lines appear in the activity-wide log.
     */
    public EditText txtComProtocolLog; //Main Log (from MainActivity class)

    //UI - View
    private View fragmentCache_ComProtocol=null;

    //Second Nested ScrollView
    ScrollView comProtocolScroll;


    //uFCoder library
    uFCoder uFCoder;
    static{
        // Runs when the class is first initialised, so the native library is loaded before any
        // uFCoder method can be called from this fragment.
        System.loadLibrary("uFCoder");
    }

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    public Configuration_ComProtocol() {
        // Required empty public constructor
    }


    /**
     * Parameters go into the arguments Bundle rather than fields, so the framework can hand them
     * back to onCreate when it recreates the fragment.
     */
    public static Configuration_ComProtocol newInstance(String param1, String param2) {
        Configuration_ComProtocol fragment = new Configuration_ComProtocol();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        if(fragmentCache_ComProtocol==null){
            // The inflated view is cached in a field and built only on the first call. Later calls
            // reuse the same view but still create a new uFCoder and re-attach all listeners.
            fragmentCache_ComProtocol = inflater.inflate(R.layout.fragment_configuration_com_protocol, container, false);
            // The cast requires the hosting activity to be MainActivity; any other host throws
            // ClassCastException here.
            txtComProtocolLog = ((MainActivity)getActivity()).txtMainLog; //get main log UI element from MainActivity
        }

        //DLL init
        uFCoder = new uFCoder(fragmentCache_ComProtocol.getContext());


        //Nested scroll view
        comProtocolScroll = fragmentCache_ComProtocol.findViewById(R.id.comProtocolScroll);

        //Get the buttons
        btnSendCOM = fragmentCache_ComProtocol.findViewById(R.id.btnSendCOM);
        btnClearCOMLog = fragmentCache_ComProtocol.findViewById(R.id.btnClearCOMLog);
        btnCOMCMD_INFO = fragmentCache_ComProtocol.findViewById(R.id.btnCOMCMD_INFO);
        btnCOMCMDEXT_INFO = fragmentCache_ComProtocol.findViewById(R.id.btnCOMCMDEXT_INFO);

        //Get the EditText
        txtCOMCMD = fragmentCache_ComProtocol.findViewById(R.id.txtCOMCMD);
        txtCOMCMD_EXT = fragmentCache_ComProtocol.findViewById(R.id.txtCOMCMD_EXT);
        txtCOMCMD_LOG = fragmentCache_ComProtocol.findViewById(R.id.txtCOMCMD_LOG);

        //Attach Button Listeners
        btnSendCOM.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doSendCOM();
            }
        });

        btnClearCOMLog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doClearCOMLog();
            }
        });

        btnCOMCMD_INFO.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doShowCMDInfo();
            }
        });

        btnCOMCMDEXT_INFO.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doShowCMDEXTInfo();
            }
        });


        return fragmentCache_ComProtocol;
    }


    //--------------------------------Button related functions

    void doShowCMDEXTInfo(){

        // Throwing from handleMessage is what ends the nested Looper.loop() below. Pressing OK, or
        // closing the dialog with Back or an outside tap, posts a message to this handler, and the
        // resulting exception is caught after the loop.
        final Handler handler = new Handler(){
            @Override
            public void handleMessage(Message mesg) {
                throw new RuntimeException();
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle("Info about \"CMD_EXT\"");
        builder.setMessage("Send \"CMD_EXT\" as input of hex bytes with or without delimiters.\n"+
                            "- For the delimiters, use space or \":\"\n"+
                            "- For the checksum byte, you can use \"XX\" and checksum will be auto-calculated.\n"+
                "- Input will be converted to uppercase, as such it is not case-sensitive");
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                handler.sendMessage(handler.obtainMessage());
            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                handler.sendMessage(handler.obtainMessage());
            }
        });
        builder.show();
        // Runs a nested message loop on the calling thread, so the dialog stays responsive while
        // this method does not return until the dialog is closed.
        try{
            Looper.loop();
        } catch(RuntimeException ignored){}



    }

    /**
     * Uses the same nested-loop pattern as doShowCMDEXTInfo: OK or cancel posts a message whose
     * handler throws, ending Looper.loop() so the method returns.
     */
    void doShowCMDInfo(){

        final Handler handler = new Handler(){
            @Override
            public void handleMessage(Message mesg) {
                throw new RuntimeException();
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle("Info about \"CMD\"");
        builder.setMessage("Send \"CMD\" as input of hex bytes with or without delimiters.\n"+
                                "- For the delimiters, use space or \":\"\n"+
                            "For example: \"55:26:AA:00:01:01:E0\"\n"+
                                "- For the checksum byte, you can use \"XX\" and checksum will be auto-calculated.\n"+
                            "For example: \"55:26:AA:00:01:01:XX\"\n"+
                                "- Input will be converted to uppercase, as such it is not case-sensitive");
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                handler.sendMessage(handler.obtainMessage());
            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                handler.sendMessage(handler.obtainMessage());
            }
        });
        builder.show();
        try{
            Looper.loop();
        } catch(RuntimeException ignored){}


    }

    /**
     * Clears only this fragment's CMD log; the main activity log keeps its entries.
     */
    void doClearCOMLog(){
        txtCOMCMD_LOG.setText("");
    }

    /**
     * Reads both fields and rejects bad input with a Toast before touching the reader. The command
     * is always sent as 7 bytes. The extension is sent only when non-empty, with mCmdExtLen giving
     * its byte count.
     */
    void doSendCOM(){

        byte[] cmd;
        byte[] cmd_ext;
        byte[] rsp;
        byte[] rsp_ext;
        int[] rsp_len;
        int[] rsp_ext_len;
        int status;
        String tmp_inp;
        String tmp_inp_ext;
        String tmp_log;
        String timeDate;
        int mCmdExtLen;

        // Input is uppercased and both delimiters are removed, so "55:26:aa 00:01:01:xx" becomes
        // the 14 characters "5526AA000101XX".
        tmp_inp = txtCOMCMD.getText().toString().toUpperCase(); //CMD
        tmp_inp_ext = txtCOMCMD_EXT.getText().toString().toUpperCase(); //CMD_EXT
        tmp_inp = tmp_inp.replace(":","");
        tmp_inp = tmp_inp.replace(" ","");
        tmp_inp_ext = tmp_inp_ext.replace(":","");
        tmp_inp_ext = tmp_inp_ext.replace(" ","");

        //Check for length; If odd length, its invalid. Note "XX"==2char length so its ok.
        if(tmp_inp.isEmpty()){
            Toast.makeText(getContext(),"Empty \"CMD\".",Toast.LENGTH_SHORT).show();
            return;
        }
        else if(tmp_inp.length()%2 != 0 || tmp_inp.length() != 14){
            Toast.makeText(getContext(),"Invalid \"CMD\" length. \"CMD\" needs to be 7 hex bytes long.",Toast.LENGTH_SHORT).show();
            return;
        }
        // CMD_EXT is optional: empty passes, and any other even length is accepted with no upper
        // limit.
        if(!tmp_inp_ext.isEmpty() && tmp_inp_ext.length()%2 != 0){
            Toast.makeText(getContext(),"Invalid \"CMD_EXT\" length.",Toast.LENGTH_SHORT).show();
            return;
        }


        //Prepare buffers
        //CMD
        if(tmp_inp.contains("XX")){ //input has XX in it
            // Any "XX" in the string sends it through Utilities.addChecksum instead of plain hex
            // conversion; the same choice is made for CMD_EXT below.
            cmd = Utilities.addChecksum(tmp_inp);
        }
        else{ //no XX
            cmd = Utilities.hexStringToByteArray(tmp_inp);
        }
        //CMD_EXT
        if(tmp_inp_ext.isEmpty()){
            // With no extension, mCmdExtLen stays 0. COMTransceive is then told the extension is
            // empty, and the log prints the CMD line instead of a CMD_EXT line.
            cmd_ext = new byte[1];
            mCmdExtLen = 0;
        }
        else{
            if(tmp_inp_ext.contains("XX")){ //input has XX in it
                cmd_ext = Utilities.addChecksum(tmp_inp_ext);
            }
            else{ //no XX
                cmd_ext = Utilities.hexStringToByteArray(tmp_inp_ext);
            }
            mCmdExtLen = cmd_ext.length;
        }

        //RSP and RSP_EXT buffer
        rsp = new byte[7];
        // The one-element int arrays are read back at index 0 after the call as the response
        // lengths. rsp is sized for the 7-byte response and rsp_ext for up to 1024 bytes.
        rsp_len = new int[1];
        rsp_ext = new byte[1024];
        rsp_ext_len = new int[1];


        //DLL func.
        status = uFCoder.COMTransceive(cmd,7,cmd_ext,mCmdExtLen,rsp,rsp_len,rsp_ext,rsp_ext_len);

        // Nonzero status skips the fragment log entirely, but the main log line below is still
        // written for every attempt that got past validation.
        if(status==0){ //print out only if we get successfully response from reader

            //Populate CMD_LOG
            timeDate = new SimpleDateFormat("HH:mm:ss:SSS").format(new Date());
            // Exactly one of CMD or CMD_EXT is printed, chosen by mCmdExtLen. RSP_EXT appears only
            // when its returned length is above 0. "%-10s%10s" left-pads ">> CMD:" to 10
            // characters, then right-aligns the hex in a 10-character field.
            tmp_log = String.format(">> %s\n%s%s%s%s",
                    timeDate,
                    (mCmdExtLen==0)?String.format("%-10s%10s\n", ">> CMD:", Utilities.ByteToHex(cmd,7)):"", //CMD (only without CMD_EXT)
                    (mCmdExtLen!=0)?String.format(">> CMD_EXT: %s\n", Utilities.ByteToHex(cmd_ext, mCmdExtLen)):"",  //CMD_EXT (if applicable)
                    String.format("%-10s%-10s\n", ">> RSP:", Utilities.ByteToHex(rsp, rsp_len[0])), //RSP
                    (rsp_ext_len[0]>0)?String.format(">> RSP_EXT: %s\n", Utilities.ByteToHex(rsp_ext, rsp_ext_len[0])):"" //RSP_EXT (if applicable)
            );

            txtCOMCMD_LOG.append(tmp_log);
            // A separator line and a blank line are appended after each entry, so consecutive
            // exchanges stay visually apart.
            txtCOMCMD_LOG.append("-----------------------------\n\n");

        }
        //Main Log:
        Utilities.writeToLog(txtComProtocolLog, "COMTransceive status: " + uFCoder.UFR_Status2String(status));




        return;
    }


}

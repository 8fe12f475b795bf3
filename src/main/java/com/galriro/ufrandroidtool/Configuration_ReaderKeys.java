/*
 * A fragment that locks or unlocks the reader's key storage with a password and writes a key of a
 * chosen type into a chosen slot. onCreateView inflates the layout once, fills both spinners from
 * string-array resources, and wires the buttons. A touch-gated listener rebuilds the index spinner
 * when the user picks a different key type. Lock, unlock and write results are written as status
 * strings to MainActivity's main log.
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
import android.widget.Spinner;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.galriro.uFCoder;
import com.galriro.ufrandroidtool.helper.Utilities;

import java.nio.charset.StandardCharsets;

public class Configuration_ReaderKeys extends Fragment {


    //UI elements
    private Button btnLockReader;
    private Button btnUnlockReader;
    private Button btnWriteReaderKey;
    private EditText txtPassword;
    private EditText txtReaderKey;
    private Spinner spnrReaderKeyType;
    private Spinner spnrReaderKeyIndex;
    /**
     * Bound to MainActivity's txtMainLog, not to a view in this fragment's layout.
     */
    private EditText txtReaderKeysLog;

    //UI - View
    private View fragmentCache_ReaderKeys = null;

    //Adapters
    ArrayAdapter<CharSequence> adapterKeyIndex;



    //Utils
    uFCoder uFCoder;
    static{
        // Loads the native library when the class is initialised, before onCreateView constructs
        // uFCoder.
        System.loadLibrary("uFCoder");
    }

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;


    public Configuration_ReaderKeys() {
        // Required empty public constructor
    }

    public static Configuration_ReaderKeys newInstance(String param1, String param2) {
        Configuration_ReaderKeys fragment = new Configuration_ReaderKeys();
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
        if(fragmentCache_ReaderKeys==null){
            // Inflated only on the first onCreateView call; later calls reuse this view but
            // rebuild the adapters, uFCoder and listeners.
            fragmentCache_ReaderKeys = inflater.inflate(R.layout.fragment_configuration__reader_keys, container, false);
            txtReaderKeysLog = ((MainActivity)getActivity()).txtMainLog; //get main log UI element from MainActivity
        }



        //DLL init
        uFCoder = new uFCoder(fragmentCache_ReaderKeys.getContext());



        //Get the spinner elements
        spnrReaderKeyIndex = fragmentCache_ReaderKeys.findViewById(R.id.spnrReaderKeyIndex);
        // The index spinner starts with the general index list. KeyTypeListener swaps in the
        // 3K3DES list when that type is chosen.
        adapterKeyIndex = ArrayAdapter.createFromResource(getContext(),R.array.reader_key_index,
                android.R.layout.simple_spinner_item); //default arrayadapter
        adapterKeyIndex.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item); //style for dropdown
        spnrReaderKeyIndex.setAdapter(adapterKeyIndex); //link to spinner

        spnrReaderKeyType = fragmentCache_ReaderKeys.findViewById(R.id.spnrReaderKeyType);
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getContext(),R.array.reader_key_types,
                android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spnrReaderKeyType.setAdapter(adapter);

        //Custom listener for enabling userSelect
        KeyTypeListener keyTypeListener = new KeyTypeListener();
        // Registered as both touch and selection listener, so a selection is acted on only after
        // the user has touched the spinner.
        spnrReaderKeyType.setOnTouchListener(keyTypeListener);
        spnrReaderKeyType.setOnItemSelectedListener(keyTypeListener);

        //Get the EditText
        txtPassword = fragmentCache_ReaderKeys.findViewById(R.id.txtPassword);
        txtReaderKey = fragmentCache_ReaderKeys.findViewById(R.id.txtReaderKey);

        //Get the buttons
        btnLockReader = fragmentCache_ReaderKeys.findViewById(R.id.btnLockReader);
        btnUnlockReader = fragmentCache_ReaderKeys.findViewById(R.id.btnUnlockReader);
        btnWriteReaderKey = fragmentCache_ReaderKeys.findViewById(R.id.btnWriteReaderKey);


        //Attach Button/Spinner Listeners
        btnLockReader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doLockReader(true);
            }
        });

        btnUnlockReader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doLockReader(false);
            }
        });

        btnWriteReaderKey.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doWriteReaderKey();
            }
        });



        return fragmentCache_ReaderKeys;
    }

    //Custom Listener for Spinner Key Type
    private class KeyTypeListener implements AdapterView.OnItemSelectedListener, View.OnTouchListener{
        /**
         * Guards against selections the Spinner reports on its own, such as the initial one after
         * setAdapter; without it the index list would be rebuilt and logged on startup.
         */
        boolean userSelect = false;
        /**
         * Returning false leaves the touch unconsumed, so the Spinner still opens its dropdown
         * normally.
         */
        public boolean onTouch(View v, MotionEvent e){
            userSelect = true;
            return false;
        }
        public void onItemSelected(AdapterView<?> parent, View v, int pos, long id){
            if(userSelect){

                //Main Log
                String log = "Selected Key Type: " + parent.getItemAtPosition(pos).toString();
                Utilities.writeToLog(txtReaderKeysLog, log);

                //Check for 3K3DES selection:
                if(pos == 4){
                    adapterKeyIndex = ArrayAdapter.createFromResource(getContext(),R.array.reader_key_index_3K3DES,
                            android.R.layout.simple_spinner_item); //user selected 3K3DES key
                }
                else{
                    adapterKeyIndex = ArrayAdapter.createFromResource(getContext(),R.array.reader_key_index,
                            android.R.layout.simple_spinner_item); //user selected any other key type
                }
                adapterKeyIndex.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                // Setting a new adapter resets the index selection to its first entry, so a slot
                // picked before changing type is not kept.
                spnrReaderKeyIndex.setAdapter(adapterKeyIndex);
                // Cleared so that the next selection again requires a touch first.
                userSelect = false;
            }
        }

        public void onNothingSelected(AdapterView<?> adapter){ //Not necessary
        }
    }



    //-----------------------------------Button related functions

    void doLockReader(boolean lock){
        int status;
        byte[] pwd;
        String tmp;

        // The password is sent as its UTF-8 bytes with no length check; an empty field gives an
        // empty array.
        pwd = txtPassword.getText().toString().getBytes(StandardCharsets.UTF_8);

        //Reset
        Utilities.writeToLog(txtReaderKeysLog,"");

        // Both branches pass the same password bytes; only the native call and the log prefix
        // differ.
        if(lock){ //lock
            status = uFCoder.ReaderKeysLock(pwd);
            tmp = "ReaderKeysLock(): " + uFCoder.UFR_Status2String(status);
            Utilities.writeToLog(txtReaderKeysLog, tmp);
        }
        else{//unlock
            status = uFCoder.ReaderKeysUnlock(pwd);
            tmp = "ReaderKeysUnlock(): " + uFCoder.UFR_Status2String(status);
            Utilities.writeToLog(txtReaderKeysLog, tmp);
        }

    }

    void doWriteReaderKey(){
        //Check for input
        byte keyIndex;
        byte keyType;
        byte[] key;
        String tmp_key_inp;
        String tmp_log;
        int status;

        // Spinner positions are used directly as the native index and type codes, so the order of
        // entries in the array resources decides what is sent.
        keyIndex = (byte) spnrReaderKeyIndex.getSelectedItemPosition();
        keyType = (byte) spnrReaderKeyType.getSelectedItemPosition();
        tmp_key_inp = txtReaderKey.getText().toString();

        //Check Key Type conditions
        if(keyType==0){ //CRYPTO1-MF Standard (6 bytes)
            // Lengths are counted in characters, two per byte; for example, a 6-byte CRYPTO1 key
            // needs 12. Unlike the COM screen, no delimiters are stripped and no case conversion
            // is done, so "AA:BB..." fails the length check.
            if(tmp_key_inp.length()!=12){
                Toast.makeText(fragmentCache_ReaderKeys.getContext(), "CRYPTO1 key must be 6 hex bytes long!",Toast.LENGTH_SHORT).show();
                return;
            }
        }
        else if(keyType==1){ //AES (16 bytes)
            if(tmp_key_inp.length()!=32){
                Toast.makeText(fragmentCache_ReaderKeys.getContext(), "AES key must be 16 hex bytes long!",Toast.LENGTH_SHORT).show();
                return;
            }
        }
        else if(keyType==2){ //DES (8 bytes)
            if(tmp_key_inp.length()!=16){
                Toast.makeText(fragmentCache_ReaderKeys.getContext(), "DES key must be 8 hex bytes long!",Toast.LENGTH_SHORT).show();
                return;
            }
        }
        else if(keyType==3){ //2K3DES (16 bytes)
            if(tmp_key_inp.length()!=32){
                Toast.makeText(fragmentCache_ReaderKeys.getContext(), "2K3DES key must be 16 hex bytes long!",Toast.LENGTH_SHORT).show();
                return;
            }
        }
        else if(keyType==4){ //3K3DES (24 bytes)
            if(tmp_key_inp.length()!=48){
                Toast.makeText(fragmentCache_ReaderKeys.getContext(), "3K3DES key must be 24 hex bytes long!",Toast.LENGTH_SHORT).show();
                return;
            }
        }
        //Init. key buffer
        key = Utilities.hexStringToByteArray(tmp_key_inp);

        //Run DLL function
        if(keyType==0){
            // CRYPTO1 keys go to ReaderKeyWrite with key then index. Every other type uses
            // uFR_int_DesfireWriteKey, which takes index first and a type code shifted down by
            // one, so 3K3DES at position 4 is sent as 3.
            status = uFCoder.ReaderKeyWrite(key, keyIndex);
            tmp_log = "ReaderKeyWrite(): " + uFCoder.UFR_Status2String(status);
        }
        else{
            status = uFCoder.uFR_int_DesfireWriteKey(keyIndex, key, (byte)(keyType-1)); //types 1(aes)->0, 2(des)->1, ...
            tmp_log = "uFR_int_DesfireWriteKey(): " + uFCoder.UFR_Status2String(status);
        }


        //Main Log:
        Utilities.writeToLog(txtReaderKeysLog, tmp_log);
        return;
    }



}

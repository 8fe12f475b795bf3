/*
 * Changes communication speeds through uFCoder from four spinners. One spinner picks a new UART
 * rate for the reader. Another picks a reader type whose default rate is restored. Two more pick
 * card transmit and receive speed codes, which can be written permanently or read back into the
 * spinners. Spinner positions are turned into arguments either by a parallel integer resource or
 * by using the position itself as a code. Every action logs the call's status text to the host
 * MainActivity's shared log.
 */
package com.galriro.ufrandroidtool;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;

import com.galriro.uFCoder;
import com.galriro.ufrandroidtool.helper.Utilities;

public class Configuration_Baudrate extends Fragment
{
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    /**
     * Null until the first inflation, then reused so the spinner selections survive the view being
     * re-created.
     */
    private View fragmentCache_Baudrate;
    /**
     * The host activity's log field, shared with the other configuration fragments.
     */
    private EditText txtBaudrateLog;

    uFCoder uFCoder;
    Spinner spnrReaderType_Baudrate, spnrNewReaderBaudrate, spnrCardTxBaudrate, spnrCardRxBaudrate;
    Button btnSetNewBaudrate, btnSetDefaultBaudrate, btnSetCardBaudrate, btnGetCardBaudrate;

    static
    {
        System.loadLibrary("uFCoder");
    }

    public Configuration_Baudrate()
    {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment Configuration_Baudrate.
     */
    public static Configuration_Baudrate newInstance(String param1, String param2)
    {
        Configuration_Baudrate fragment = new Configuration_Baudrate();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (getArguments() != null)
        {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        if (fragmentCache_Baudrate == null)
        {
            fragmentCache_Baudrate = inflater.inflate(R.layout.fragment_configuration__baudrate, container, false);
            // The cast requires the host to be MainActivity; any other host throws
            // ClassCastException here.
            txtBaudrateLog = ((MainActivity) getActivity()).txtMainLog;
        }
        // Recreated on each view creation, together with the adapters and listeners below.
        uFCoder = new uFCoder(fragmentCache_Baudrate.getContext());

        spnrReaderType_Baudrate = fragmentCache_Baudrate.findViewById(R.id.spnrReaderType_Baudrate);
        // The position in this list decides the reader type code computed in doSetDefaultBaudrate.
        ArrayAdapter<CharSequence> readerTypeAdapter = ArrayAdapter.createFromResource(getContext(), R.array.reader_type_default_baudrate, android.R.layout.simple_spinner_item);
        readerTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spnrReaderType_Baudrate.setAdapter(readerTypeAdapter);

        spnrNewReaderBaudrate = fragmentCache_Baudrate.findViewById(R.id.spnrNewReaderBaudrate);
        // The position in this list indexes baud_rate_array_integer in doSetNewBaudrate. The
        // string and integer arrays must therefore list the rates in the same order and have the
        // same length.
        ArrayAdapter<CharSequence> newReaderAdapter = ArrayAdapter.createFromResource(getContext(), R.array.baud_rate_array, android.R.layout.simple_spinner_item);
        newReaderAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spnrNewReaderBaudrate.setAdapter(newReaderAdapter);

        spnrCardTxBaudrate = fragmentCache_Baudrate.findViewById(R.id.spnrCardTxBaudrate);
        // Transmit and receive share one string array but get separate adapters, and their
        // positions are the codes sent to the reader.
        ArrayAdapter<CharSequence> cardTxAdapter = ArrayAdapter.createFromResource(getContext(), R.array.card_baudrate_array, android.R.layout.simple_spinner_item);
        cardTxAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spnrCardTxBaudrate.setAdapter(cardTxAdapter);

        spnrCardRxBaudrate = fragmentCache_Baudrate.findViewById(R.id.spnrCardRxBaudrate);
        ArrayAdapter<CharSequence> cardRxAdapter = ArrayAdapter.createFromResource(getContext(), R.array.card_baudrate_array, android.R.layout.simple_spinner_item);
        cardRxAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spnrCardRxBaudrate.setAdapter(cardRxAdapter);

        btnSetNewBaudrate = fragmentCache_Baudrate.findViewById(R.id.btnSetNewBaudrate);
        btnSetDefaultBaudrate = fragmentCache_Baudrate.findViewById(R.id.btnSetDefaultBaudrate);
        btnSetCardBaudrate = fragmentCache_Baudrate.findViewById(R.id.btnSetCardBaudrate);
        btnGetCardBaudrate = fragmentCache_Baudrate.findViewById(R.id.btnGetCardBaudrate);

        btnSetNewBaudrate.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                doSetNewBaudrate();
            }
        });

        btnSetDefaultBaudrate.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                doSetDefaultBaudrate();
            }
        });

        btnSetCardBaudrate.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                doSetCardBaudrate();
            }
        });

        btnGetCardBaudrate.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                doGetCardBaudrate();
            }
        });

        return fragmentCache_Baudrate;
    }

    void doSetNewBaudrate()
    {
        int status;
        int baudrate;
        String logStr;
        int indexBaudrate = spnrNewReaderBaudrate.getSelectedItemPosition();
        // The selected position picks the matching integer; for example, position 2 sends the
        // third entry of the integer array.
        int[] iBaudRates = getResources().getIntArray(R.array.baud_rate_array_integer);
        baudrate = iBaudRates[indexBaudrate];

        status = uFCoder.SetUartSpeed(baudrate);
        // The log records the rate that was sent, alongside the status text.
        logStr = String.format("SetUartSpeed(): %s\nBaudrate: %d",uFCoder.UFR_Status2String(status), baudrate);
        Utilities.writeToLog(txtBaudrateLog,logStr);
    }

    void doSetDefaultBaudrate()
    {
        int status;
        byte readerType;
        String logStr;

        // The reader type code is the spinner position plus one, so the first entry sends 1.
        readerType = (byte)(spnrReaderType_Baudrate.getSelectedItemPosition() + 1);

        // The remaining two arguments are the same fixed values for every reader type.
        status = uFCoder.SetDefaultUartSpeed(readerType, (byte) 2, "");
        logStr = "SetDefaultUartSpeed(): " + uFCoder.UFR_Status2String(status);
        Utilities.writeToLog(txtBaudrateLog,logStr);
    }

    void doSetCardBaudrate()
    {
        int status;
        byte txCardBaudrate, rxCardBaudrate;
        String logStr;

        // Positions go to the reader unchanged as speed codes, so the first entry of each list
        // sends 0.
        txCardBaudrate = (byte)(spnrCardTxBaudrate.getSelectedItemPosition());
        rxCardBaudrate = (byte)(spnrCardRxBaudrate.getSelectedItemPosition());

        status = uFCoder.SetSpeedPermanently(txCardBaudrate, rxCardBaudrate);
        logStr = "SetSpeedPermanently(): " + uFCoder.UFR_Status2String(status);

        Utilities.writeToLog(txtBaudrateLog,logStr);
    }

    void doGetCardBaudrate()
    {
        int status;
        byte[] txCardBaudrate = new byte[1];
        byte[] rxCardBaudrate = new byte[1];
        String logStr;
        // The two one-byte arrays are out-parameters filled by the native call.
        status = uFCoder.GetSpeedParameters(txCardBaudrate, rxCardBaudrate);
        logStr = "GetSpeedParameters(): " + uFCoder.UFR_Status2String(status);
        if(status == 0)
        {
            // The returned codes are used directly as spinner positions, the inverse of
            // doSetCardBaudrate. On a non-zero status both spinners keep their previous selection.
            spnrCardTxBaudrate.setSelection(txCardBaudrate[0]);
            spnrCardRxBaudrate.setSelection(rxCardBaudrate[0]);
        }

        // Logged whether or not the read succeeded.
        Utilities.writeToLog(txtBaudrateLog,logStr);
    }
}

/*
 * Drives the reader's sleep features through uFCoder. One pair of buttons puts the reader into
 * sleep or wakes it at once, and another pair writes or reads the auto-sleep time, in seconds,
 * kept in one text field. Each action writes the call's status text to the host MainActivity's
 * shared log. The inflated view is cached, so the field's value survives the view being
 * re-created.
 */
package com.galriro.ufrandroidtool;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.galriro.uFCoder;
import com.galriro.ufrandroidtool.helper.Utilities;

public class Configuration_AutoSleep extends Fragment
{
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    /**
     * Null until the first inflation, then returned again on each later onCreateView.
     */
    private View fragmentCache_AutoSleep;
    /**
     * The host activity's log field, shared with the other configuration fragments that use
     * txtMainLog.
     */
    private EditText txtAutoSleepLog;

    uFCoder uFCoder;
    private EditText txtAutoSleep;
    private Button btnEnterSleep, btnLeaveSleep, btnSetAutoSleep, btnGetAutoSleep;

    static
    {
        System.loadLibrary("uFCoder");
    }
    public Configuration_AutoSleep()
    {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment Configuration_AutoSleep.
     */
    public static Configuration_AutoSleep newInstance(String param1, String param2)
    {
        Configuration_AutoSleep fragment = new Configuration_AutoSleep();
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
        if (fragmentCache_AutoSleep == null)
        {
            fragmentCache_AutoSleep = inflater.inflate(R.layout.fragment_configuration__autosleep, container, false);
            // The cast requires the host to be MainActivity; any other host throws
            // ClassCastException here.
            txtAutoSleepLog = ((MainActivity) getActivity()).txtMainLog;
        }
        // Runs on every view creation, so each re-created view gets its own uFCoder instance.
        uFCoder = new uFCoder(fragmentCache_AutoSleep.getContext());

        txtAutoSleep = fragmentCache_AutoSleep.findViewById(R.id.txtAutoSleep);
        btnEnterSleep = fragmentCache_AutoSleep.findViewById(R.id.btnEnterSleep);
        btnLeaveSleep = fragmentCache_AutoSleep.findViewById(R.id.btnLeaveSleep);
        btnSetAutoSleep = fragmentCache_AutoSleep.findViewById(R.id.btnSetAutoSleep);
        btnGetAutoSleep = fragmentCache_AutoSleep.findViewById(R.id.btnGetAutoSleep);

        // Enter and leave share doManualSleep and differ only by the flag; set and get share
        // doAutoSleep in the same way.
        btnEnterSleep.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                doManualSleep(true);
            }
        });

        btnLeaveSleep.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                doManualSleep(false);
            }
        });

        btnSetAutoSleep.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                doAutoSleep(true);
            }
        });


        btnGetAutoSleep.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                doAutoSleep(false);
            }
        });

        return fragmentCache_AutoSleep;
    }

    // Enter sleep or leave sleep request.
    void doManualSleep(boolean isSetRequest)
    {
        // Neither branch keeps any state, and the chosen call's status is only logged.
        int status;
        String logStr;
        if(isSetRequest) // Enter sleep
        {
            status = uFCoder.UfrEnterSleepMode();
            logStr ="UfrEnterSleepMode(): " + uFCoder.UFR_Status2String(status);
        }
        else // Leave sleep
        {
            status = uFCoder.UfrLeaveSleepMode();
            logStr = "UfrLeaveSleepMode(): " + uFCoder.UFR_Status2String(status);
        }

        Utilities.writeToLog(txtAutoSleepLog,logStr);
    }

    // Autosleep set or get.
    void doAutoSleep(boolean isSetRequest)
    {
        int status;
        byte autoSleep;
        // Out-parameter for AutoSleepGet, unused on the set path.
        byte[] autoSleepBuf = new byte[1];
        Integer autoSleepInputValue = 0;
        String logStr;
        if(isSetRequest) // Set autosleep
        {
            try
            {
                autoSleepInputValue = Integer.parseInt(txtAutoSleep.getText().toString());

                // The range 0 to 255 matches one unsigned byte. Out-of-range and unparseable text
                // get the same toast, and nothing is sent in either case.
                if (autoSleepInputValue > 255 || autoSleepInputValue < 0)
                {
                    Toast.makeText(fragmentCache_AutoSleep.getContext(), "Autosleep seconds value not valid. Valid values are 0-255.", Toast.LENGTH_SHORT).show();
                    return;
                }
            } catch (NumberFormatException ex)
            {
                Toast.makeText(fragmentCache_AutoSleep.getContext(), "Autosleep seconds value not valid. Valid values are 0-255.", Toast.LENGTH_SHORT).show();
                return;
            }

            // Values above 127 become negative Java bytes but keep the same bits; for example, 200
            // becomes -56 (0xC8).
            autoSleep = (byte) (autoSleepInputValue & 255);

            status = uFCoder.AutoSleepSet(autoSleep);
            logStr = "AutoSleepSet(): " + uFCoder.UFR_Status2String(status);
        }
        else
        {
            status = uFCoder.AutoSleepGet(autoSleepBuf);
            logStr = "AutoSleepGet(): " + uFCoder.UFR_Status2String(status);
            if(status == 0)
            {
                // Masking with 255 undoes the sign, so a returned 0xC8 shows as 200 again.
                txtAutoSleep.setText(String.valueOf(autoSleepBuf[0] & 255));
            }
            else
            {
                // On failure the field is cleared, so an earlier value is not mistaken for the
                // reader's setting.
                txtAutoSleep.setText("");
            }
        }

        // Logged after both set and get, unless a validation toast returned earlier.
        Utilities.writeToLog(txtAutoSleepLog,logStr);
    }
}

/*
 * Gives the anti-collision configuration page. Buttons read the reader's anti-collision status,
 * switch the mode on or off, enumerate and list the detected card UIDs, and turn the RF field on,
 * off or reset it. Each button calls one do* method. That method calls the uFCoder library and
 * appends the call name and decoded status to the main activity's log field. The view is inflated
 * once and cached. The widget lookups and click listeners are bound again on every onCreateView.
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

import java.util.Arrays;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link Configuration_AntiCollision#newInstance} factory method to
 * create an instance of this fragment.
 */
public class Configuration_AntiCollision extends Fragment {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private Button btnGetAntiCollisionStatus, btnAntiCollisionEnable, btnAntiCollisionDisable, btnAntiCollisionListCards, btnAntiCollisionRFON, btnAntiCollisionRFOFF, btnAntiCollisionRFRESET;
    private EditText txtAntiCollisionLog, txtAntiCollisionEnabled, txtAntiCollisionCardSelected, txtListCards;

    /**
     * Cached root view. Returning it again keeps what is shown in the text fields when the pager
     * rebuilds this page.
     */
    private View fragmentCache_AntiCollision;

    public Configuration_AntiCollision() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment Configuration_AntiCollision.
     */
    public static Configuration_AntiCollision newInstance(String param1, String param2) {
        Configuration_AntiCollision fragment = new Configuration_AntiCollision();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    //library object
    uFCoder uFCoder;

    //load native library
    static {
        System.loadLibrary("uFCoder");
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflation and the log lookup happen only the first time, so later calls reuse the same
        // widgets.
        if(fragmentCache_AntiCollision == null) {
            fragmentCache_AntiCollision = inflater.inflate(R.layout.fragment_configuration__anti_collision, container, false);
            // Borrows the log field from the host, so this fragment must be attached to a
            // MainActivity or the cast fails.
            txtAntiCollisionLog = ((MainActivity) getActivity()).txtMainLog;
        }

        //initialize library object
        uFCoder = new uFCoder(fragmentCache_AntiCollision.getContext());

        // These lookups and the listener setup run on every onCreateView, even with a cached view;
        // each listener replaces the previous one.
        btnGetAntiCollisionStatus = fragmentCache_AntiCollision.findViewById(R.id.btnGetAntiCollisionStatus);
        btnAntiCollisionEnable = fragmentCache_AntiCollision.findViewById(R.id.btnAntiCollisionEnable);
        btnAntiCollisionDisable = fragmentCache_AntiCollision.findViewById(R.id.btnAntiCollisionDisable);
        btnAntiCollisionListCards = fragmentCache_AntiCollision.findViewById(R.id.btnAntiCollisionListCards);
        btnAntiCollisionRFON = fragmentCache_AntiCollision.findViewById(R.id.btnAntiCollisionRFON);
        btnAntiCollisionRFOFF = fragmentCache_AntiCollision.findViewById(R.id.btnAntiCollisionRFOFF);
        btnAntiCollisionRFRESET = fragmentCache_AntiCollision.findViewById(R.id.btnAntiCollisionRFRESET);

        txtListCards = fragmentCache_AntiCollision.findViewById(R.id.txtListCards);
        txtAntiCollisionEnabled = fragmentCache_AntiCollision.findViewById(R.id.txtAntiCollisionEnabled);
        txtAntiCollisionCardSelected = fragmentCache_AntiCollision.findViewById(R.id.txtAntiCollisionCardSelected);

        //setup anti-collision buttons onClick functions

        btnGetAntiCollisionStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doAntiCollisionGetStatus();
            }
        });

        btnAntiCollisionEnable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doAntiCollision(true);
            }
        });

        btnAntiCollisionDisable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doAntiCollision(false);
            }
        });

        btnAntiCollisionListCards.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doAntiCollisionListCards();
            }
        });

        btnAntiCollisionRFON.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mode 1 is RF on, 2 is RF off and 0 is reset, as handled in doAntiCollisionRF.
                doAntiCollisionRF(1);
            }
        });

        btnAntiCollisionRFOFF.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doAntiCollisionRF(2);
            }
        });


        btnAntiCollisionRFRESET.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doAntiCollisionRF(0);
            }
        });

        return fragmentCache_AntiCollision;
    }

    //CONFIGURATION - ANTI-COLLISION FUNCTIONS
    void doAntiCollisionGetStatus() {
        // One-byte out-parameters that the library fills.
        byte[] enabled = new byte[1];
        byte[] card_selected = new byte[1];

        int status = uFCoder.GetAntiCollisionStatus(enabled, card_selected);

        String status_str1 = "Failed... try again.";
        String status_str2 = "Failed... try again.";
        String message = "";

        // The fields show the raw bytes only when the call returns 0. Otherwise they read
        // "Failed... try again.", and the log still records the status text.
        if (status == 0) {
            status_str1 = String.valueOf(enabled[0]);
            status_str2 = String.valueOf(card_selected[0]);
        }

        message = "GetAntiCollisionStatus(): " + uFCoder.UFR_Status2String(status);
        Utilities.writeToLog(txtAntiCollisionLog, message);

        txtAntiCollisionEnabled.setText(status_str1);
        txtAntiCollisionCardSelected.setText(status_str2);
    }

    void doAntiCollision(boolean enabled)
    {
        String message = "";

        if (enabled == true) {
            int status = uFCoder.EnableAntiCollision();
            message = "EnableAntiCollision(): " + uFCoder.UFR_Status2String(status);
        } else {
            int status = uFCoder.DisableAntiCollision();
            message = "DisableAntiCollision(): " + uFCoder.UFR_Status2String(status);
        }

        Utilities.writeToLog(txtAntiCollisionLog, message);
    }

    void doAntiCollisionListCards()
    {
        // Clears the previous list first, so a failed enumeration leaves the field empty.
        txtListCards.setText("");
        String message = "";
        byte[] byte_count = new byte[1];
        byte[] byte_listed_count = new byte[1];
        byte[] byte_uid_length = new byte[10];
        byte[] byte_uid_offset = new byte[10];
        // Room for 10 entries of 11 bytes, which matches the 10-entry length and offset arrays.
        byte[] byte_buffer = new byte[110];

        // EnumCards must succeed before ListCards. It supplies the listed count that ListCards and
        // the loop below use.
        int status = uFCoder.EnumCards(byte_count, byte_listed_count);

        message =  "EnumCards(): " + uFCoder.UFR_Status2String(status);

        if (status == 0)
        {
            status = uFCoder.ListCards(byte_buffer, byte_listed_count[0]);

            message += "\nListCards(): " + uFCoder.UFR_Status2String(status);

            //if cards were listed
            if(status == 0)
            {
                // The loop stops at the listed count, at 10 entries or at the end of the buffer,
                // whichever comes first. A negative signed count means no iterations.
                int offset = 0;

                // each entry is 11 bytes: UID length followed by the UID
                for(int i = 0; i < byte_listed_count[0] && i < byte_uid_length.length && offset < byte_buffer.length; i++)
                {
                    byte_uid_length[i] = byte_buffer[offset];
                    // The UID starts right after its length byte. For entry i = 2 the offset is 22
                    // and the UID begins at 23. The largest value, 9 × 11 + 1 = 100, still fits a
                    // signed byte.
                    byte_uid_offset[i] = (byte)(offset+1);

                    // A length outside 0 to 10 stops the listing at that entry. Entries already
                    // shown stay in the list.
                    if (byte_uid_length[i] < 0 || byte_uid_length[i] > 10) {
                        break;
                    }


                    // Takes length + 1 bytes from the UID start and passes the length to
                    // ByteToHex. For a 4-byte UID at 23 that is bytes 23 to 27.
                    byte[] temp_byte_array = Arrays.copyOfRange(byte_buffer, byte_uid_offset[i], byte_uid_offset[i] + byte_uid_length[i] + 1);
                    String uid = Utilities.ByteToHex(temp_byte_array, byte_uid_length[i]);

                    // Numbers entries from 01 with two digits, one UID per line.
                    txtListCards.append(String.format("%02d. %s\n", i + 1, uid));

                    // Moves to the next entry's length byte.
                    offset += 11;
                }
            }
        }

        Utilities.writeToLog(txtAntiCollisionLog, message);
    }

    /**
     * Mode 0 resets the RF field, 1 turns it on and 2 turns it off. Any other value leaves the
     * message empty, which is then written to the log.
     */
    void doAntiCollisionRF(int mode)
    {
        String message = "";

        if (mode == 0)
        {
            int status = uFCoder.ReaderRfReset();
            message = "ReaderRfReset(): " + uFCoder.UFR_Status2String(status);
        }
        else if (mode == 1)
        {
            int status = uFCoder.ReaderRfOn();
            message = "ReaderRfOn(): " + uFCoder.UFR_Status2String(status);
        }
        else if (mode == 2)
        {
            int status = uFCoder.ReaderRfOff();
            message =  "ReaderRfOff(): " + uFCoder.UFR_Status2String(status);
        }

        Utilities.writeToLog(txtAntiCollisionLog, message);
    }
}

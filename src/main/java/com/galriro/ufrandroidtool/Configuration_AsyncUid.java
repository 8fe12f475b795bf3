/*
 * Lets the user read and write the reader's asynchronous card-ID send settings: five on/off flags,
 * a prefix byte, a suffix byte and a baudrate. The Get button fills the checkboxes and text fields
 * from uFCoder.GetAsyncCardIdSendConfigEx, and the Set button parses the same widgets and passes
 * them to SetAsyncCardIdSendConfigEx. Both actions append a status line to the host MainActivity's
 * shared log. The inflated view is cached in a field, so returning to the fragment shows the
 * values entered earlier. The two info buttons open a dialog that holds the UI thread in a nested
 * message loop until it is dismissed.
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
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.galriro.uFCoder;
import com.galriro.ufrandroidtool.helper.Utilities;

public class Configuration_AsyncUid extends Fragment
{
    /**
     * Bundle keys used by both newInstance and onCreate, so both must refer to these same
     * constants.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    /**
     * Null until the first inflation. After that, the same view tree is returned on every later
     * onCreateView, so the field contents survive the view being re-created.
     */
    private View fragmentCache_AsyncUID;
    /**
     * Points at the host activity's log field, not at a widget in this layout. Every action of
     * this fragment writes its status line there.
     */
    private EditText txtAsyncUIDLog;

    /**
     * Replaced by a new instance on each onCreateView; the button handlers always use the latest
     * one.
     */
    uFCoder uFCoder;
    Button btnSetAsync, btnGetAsync;
    ImageButton btnPrefixInfo, btnSuffixInfo;
    CheckBox chkSendEnabled, chkPrefixEnabled, chkSendRemovedEnabled, chkReverseByteOrder, chkDecimalRepresentation;
    EditText txtPrefix, txtSuffix, txtAsyncBaudrate;

    static
    {
        // Runs once when the class is initialised, so the native library is loaded before any
        // uFCoder method is called.
        System.loadLibrary("uFCoder");
    }

    public Configuration_AsyncUid()
    {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment Configuration_AsyncUid.
     */
    public static Configuration_AsyncUid newInstance(String param1, String param2)
    {
        Configuration_AsyncUid fragment = new Configuration_AsyncUid();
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
        // Arguments are null when the fragment was built with the empty constructor instead of
        // newInstance, and the two fields then stay null.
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
        if (fragmentCache_AsyncUID == null)
        {
            fragmentCache_AsyncUID = inflater.inflate(R.layout.fragment_configuration__async_uid, container, false);
            // The cast requires the host to be MainActivity; any other host throws
            // ClassCastException here on first inflation.
            txtAsyncUIDLog = ((MainActivity) getActivity()).txtMainLog;
        }
        // This sits outside the null check, so it runs on every view creation and uses the context
        // of the cached view.
        uFCoder = new uFCoder(fragmentCache_AsyncUID.getContext());

        // Lookups and listeners also run every time, but they resolve to the same widgets inside
        // the cached tree.
        btnSetAsync = fragmentCache_AsyncUID.findViewById(R.id.btnSetAsync);
        btnGetAsync = fragmentCache_AsyncUID.findViewById(R.id.btnGetAsync);
        btnPrefixInfo = fragmentCache_AsyncUID.findViewById(R.id.btnPrefixInfo);
        btnSuffixInfo = fragmentCache_AsyncUID.findViewById(R.id.btnSuffixInfo);
        chkSendEnabled = fragmentCache_AsyncUID.findViewById(R.id.chkSendEnabled);
        chkPrefixEnabled = fragmentCache_AsyncUID.findViewById(R.id.chkPrefixEnabled);
        chkSendRemovedEnabled = fragmentCache_AsyncUID.findViewById(R.id.chkSendRemovedEnabled);
        chkReverseByteOrder = fragmentCache_AsyncUID.findViewById(R.id.chkReverseByteOrder);
        chkDecimalRepresentation = fragmentCache_AsyncUID.findViewById(R.id.chkDecimalRepresentation);
        txtPrefix = fragmentCache_AsyncUID.findViewById(R.id.txtPrefix);
        txtSuffix = fragmentCache_AsyncUID.findViewById(R.id.txtSuffix);
        txtAsyncBaudrate = fragmentCache_AsyncUID.findViewById(R.id.txtAsyncBaudrate);

        btnSetAsync.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                doSetAsync();
            }
        });

        btnGetAsync.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                doGetAsync();
            }
        });

        btnPrefixInfo.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                doShowInfo();
            }
        });

        // Both info buttons open the same dialog.
        btnSuffixInfo.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                doShowInfo();
            }
        });

        return fragmentCache_AsyncUID;
    }

    /**
     * Blocks the calling thread until the user closes the dialog, while still keeping the dialog
     * responsive. Must be called on the UI thread, because the Handler and Looper.loop() both use
     * the current thread's looper.
     */
    void doShowInfo()
    {
        // The no-argument Handler binds to the calling thread's looper, which is the same looper
        // that Looper.loop() runs below.
        final Handler handler = new Handler()
        {
            @Override
            public void handleMessage(Message mesg)
            {
                // Throwing is the only way the nested loop ends. The exception unwinds out of
                // Looper.loop() into the catch below.
                throw new RuntimeException(); // break out of Looper.loop()
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle("Info about \"Prefix\" & \"Suffix\" input");
        builder.setMessage("Input of both \"Prefix\" and \"Suffix\" can be in either decimal or hexadecimal format.\n" +
                "-Hexadecimal input should always start with \"0x\".\n" +
                "- Hexadecimal input will be converted to uppercase so it is not case sensitive.\n" +
                "- When getting info about these settings, the \"Prefix\" and \"Suffix\" will be displayed in both formats.");
        builder.setPositiveButton(
                "OK",
                new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog,
                                        int whichButton)
                    {
                        // The message is handled on the next turn of the nested loop, and that
                        // turn throws.
                        handler.sendMessage(handler.obtainMessage());
                    }
                });
        builder.setOnCancelListener(
                new DialogInterface.OnCancelListener()
                {
                    public void onCancel(DialogInterface dialog)
                    {
                        // Back or an outside tap ends the wait too.
                        handler.sendMessage(handler.obtainMessage());
                    }
                });
        // show() returns at once; the actual wait happens in the loop below.
        builder.show();
        try
        {
            Looper.loop(); // loop until user see the message (handler.sendMessage)
        } catch (RuntimeException re)
        {
            // Reaching this catch is the normal exit after OK or Back, so a stack trace is printed
            // on every dismissal.
            re.printStackTrace();
        }
    }

    void doGetAsync()
    {
        // Each one-element array is an out-parameter filled by the native call. The baudrate is an
        // int, and every other value is a single byte.
        byte[] sendEnabled = new byte[1];
        byte[] prefixEnabled = new byte[1];
        byte[] prefix = new byte[1];
        byte[] suffix = new byte[1];
        byte[] sendRemovedEnabled = new byte[1];
        byte[] reverseByteOrder = new byte[1];
        byte[] decimalRepresentation = new byte[1];
        int[] baudrate = new int[1];
        boolean sendStatus, prefixStatus, sendRemovedStatus, reverseByteOrderStatus, decimalRepresentationStatus;
        String prefixString, suffixString, logStr, baudrateString;

        // The argument order must match the native signature: send, prefix enable, prefix, suffix,
        // send-removed, reverse order, decimal, baudrate.
        int status = uFCoder.GetAsyncCardIdSendConfigEx(sendEnabled,prefixEnabled,prefix,suffix,sendRemovedEnabled,reverseByteOrder,decimalRepresentation, baudrate);
        logStr = "GetAsyncCardIdSendConfigEx(): " + uFCoder.UFR_Status2String(status);
        // Status 0 means success. Any other code leaves the arrays unread and clears the form, so
        // values from an earlier read are not left on screen.
        if (status == 0)
        {
            // A flag counts as on when its byte is positive, and a value of 0 means off.
            sendStatus = sendEnabled[0] > 0;
            prefixStatus = prefixEnabled[0] > 0;
            sendRemovedStatus = sendRemovedEnabled[0] > 0;
            reverseByteOrderStatus = reverseByteOrder[0] > 0;
            decimalRepresentationStatus = decimalRepresentation[0] > 0;
            // The decimal part is masked to unsigned, and %X on a Byte also prints the unsigned
            // value. For example, a stored byte of -44 is shown as "212 (0xD4)".
            prefixString = String.format("%d (0x%02X)",prefix[0] & 255, prefix[0]);
            suffixString = String.format("%d (0x%02X)",suffix[0] & 255, suffix[0]);
            baudrateString = String.valueOf(baudrate[0]);

            chkSendEnabled.setChecked(sendStatus);
            chkPrefixEnabled.setChecked(prefixStatus);
            chkSendRemovedEnabled.setChecked(sendRemovedStatus);
            chkReverseByteOrder.setChecked(reverseByteOrderStatus);
            chkDecimalRepresentation.setChecked(decimalRepresentationStatus);
            txtPrefix.setText(prefixString);
            txtSuffix.setText(suffixString);
            txtAsyncBaudrate.setText(baudrateString);
        }
        else
        {
            chkSendEnabled.setChecked(false);
            chkPrefixEnabled.setChecked(false);
            chkSendRemovedEnabled.setChecked(false);
            chkReverseByteOrder.setChecked(false);
            chkDecimalRepresentation.setChecked(false);
            txtPrefix.setText("");
            txtSuffix.setText("");
            txtAsyncBaudrate.setText("");
        }

        // The log line is written on success and on failure alike, carrying the library's text for
        // the status code.
        Utilities.writeToLog(txtAsyncUIDLog, logStr);
    }

    void doSetAsync()
    {
        // Each checkbox is sent as 1 when ticked and 0 otherwise.
        byte sendEnabled = (byte)(chkSendEnabled.isChecked()? 1:0);
        byte prefixEnabled = (byte)(chkPrefixEnabled.isChecked()? 1:0);
        byte sendRemovedEnabled = (byte)(chkSendRemovedEnabled.isChecked()? 1:0);
        byte reverseByteOrder = (byte)(chkReverseByteOrder.isChecked()? 1:0);
        byte decimalRepresentation = (byte)(chkDecimalRepresentation.isChecked()? 1:0);
        byte prefixValue, suffixValue;
        int baudrate;
        String logStr, prefixString, suffixString;

        try
        {
            // The baudrate is only checked for being an integer. Empty or non-numeric text shows a
            // toast and returns before the prefix or suffix is read and before anything is sent.
            baudrate = Integer.parseInt(txtAsyncBaudrate.getText().toString());
        }
        catch (NumberFormatException ex)
        {
            Toast.makeText(fragmentCache_AsyncUID.getContext(),"Async baudrate value is not valid!",Toast.LENGTH_SHORT).show();
            return;
        }

        // Upper-casing makes "0x" and "0X", and hex digits in either case, all take the same path.
        prefixString = txtPrefix.getText().toString().toUpperCase();
        try
        {
            // Check if the input string is decimal or hexadecimal.
            if(prefixString.startsWith("0X")) // hexadecimal value
            {
                // Hex path: the text after the prefix is parsed in base 16 and masked to its low 8
                // bits. So "0x1FF" gives 511 & 255 = 255, which is sent as byte -1. A bare "0x"
                // leaves an empty string and fails.
                prefixValue = (byte)(Integer.parseInt(prefixString.replace("0X",""),16) & 255);
            }
            else
            {
                // Decimal path: only -128 to 127 is accepted, so "200" throws
                // NumberFormatException and ends at the toast. A negative value keeps its
                // two's-complement byte, so -1 is the same byte as 0xFF.
                prefixValue = Byte.parseByte(prefixString, 10);
            }
        }
        catch (NumberFormatException ex)
        {
            Toast.makeText(fragmentCache_AsyncUID.getContext(),"Prefix value is not valid!",Toast.LENGTH_SHORT).show();
            return;
        }

        // The suffix follows exactly the same hex and decimal rules as the prefix.
        suffixString = txtSuffix.getText().toString().toUpperCase();
        try
        {
            // Check if the input string is decimal or hexadecimal.
            if(suffixString.startsWith("0X")) // hexadecimal value
            {
                suffixValue = (byte)(Integer.parseInt(suffixString.replace("0X",""),16) & 255);
            }
            else
            {
                suffixValue = Byte.parseByte(suffixString, 10);
            }
        }
        catch (NumberFormatException ex)
        {
            Toast.makeText(fragmentCache_AsyncUID.getContext(),"Suffix value is not valid!",Toast.LENGTH_SHORT).show();
            return;
        }

        // Reached only when all three inputs parsed. The status is only logged, and the form is
        // not refreshed from the reader.
        int status = uFCoder.SetAsyncCardIdSendConfigEx(sendEnabled,prefixEnabled,prefixValue,suffixValue,sendRemovedEnabled,reverseByteOrder,decimalRepresentation, baudrate);
        logStr = "SetAsyncCardIdSendConfigEx(): " + uFCoder.UFR_Status2String(status);

        Utilities.writeToLog(txtAsyncUIDLog, logStr);
    }
}

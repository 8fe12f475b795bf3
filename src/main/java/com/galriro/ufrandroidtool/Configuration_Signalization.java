/*
 * Lets the user drive a card reader's light and sound signals through the native uFCoder library,
 * and writes each call's status text to the main activity's log box. onCreateView inflates the
 * layout once, keeps it in a field, and on every call rewires the spinners, seek bars, text boxes
 * and buttons. The RGB seek bars and their text boxes mirror each other: confirming a typed value
 * with Enter or Done moves a bar, and moving a bar rewrites its box, stores the channel in
 * redValue, greenValue or blueValue, and repaints a preview swatch. Button handlers read the
 * current widget state, convert it to the byte, short or int parameters of a uFCoder call, and log
 * the returned status.
 */
package com.galriro.ufrandroidtool;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.galriro.uFCoder;
import com.galriro.ufrandroidtool.helper.Utilities;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link Configuration_Signalization#newInstance} factory method to
 * create an instance of this fragment.
 */
public class Configuration_Signalization extends Fragment {
    // the fragment initialization parameters, e.g. ARG_ITEM_NUMBER
    private static final String ARG_PARAM1 = "param1";
    /**
     * Bundle keys under which newInstance stores its two strings and onCreate reads them back.
     */
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    /**
     * This fragment does not own this box: it is the main activity's log box, fetched once when
     * the layout is first inflated, and every handler appends to it through Utilities.writeToLog.
     */
    private EditText txtSignalizationLog;
    /**
     * A new instance is created on each onCreateView from the cached view's context. Because this
     * field shares the class's name, expressions such as uFCoder.UFR_Status2String resolve to the
     * field, not the type.
     */
    uFCoder uFCoder;
    /**
     * Inflated on the first onCreateView only; later calls return the same view objects, so bar
     * positions and typed text stay as they were when the fragment's view is requested again.
     */
    private View fragmentCache_Signalization;            // fragment cache -> danny fragment se nevytvari porad dokola na novo, ale uklada se
    private Button btnGreenLightON;
    private Button btnGreenLightOFF;
    private Button btnRedLightON;
    private Button btnRedLightOFF;
    private Button btnSetVolumeIntensity;
    private Button btnSetRGBConfiguration;
    private ImageButton btnRGBInfo;

    Spinner spnrSignalLight;
    Spinner spnrSignalSound;
    private Button btnBasicSignalization;


    /**
     * Assigned fresh in each onCreateView: mChangeListener serves the three colour bars and
     * mChangeIntensityListener serves the two percentage bars.
     */
    private SeekBar.OnSeekBarChangeListener mChangeListener;
    private SeekBar.OnSeekBarChangeListener mChangeVolumeIntensityListener;
    private SeekBar.OnSeekBarChangeListener mChangeIntensityListener;

    Spinner spnrReaderType_Signalization;
    EditText txtRgbStringValue_Red;
    EditText txtRgbStringValue_Green;
    /**
     * One key listener shared by all three colour boxes; it is created only on the first
     * onCreateView and reattached on every later call.
     */
    View.OnKeyListener rgbManualInputListener;

    EditText txtRgbStringValue_Blue;
    private CheckBox chkRGBEnabled;
    private EditText txtRGBInactivity;
    private EditText txtRGBDuration;

    private EditText txtRGBOmitted;

    private EditText txtVolumeIntensity;
    private EditText txtRGBIntensity;
    private SeekBar seekBarR;
    private SeekBar seekBarG;
    private SeekBar seekBarB;
    private SeekBar seekBarVolumeIntensity;
    /**
     * Last channel values reported by the colour bars, 0 before any bar moves; they feed both the
     * log line and the preview colour.
     */
    private int redValue = 0;
    private SeekBar seekBarRGBIntensity;
    private int greenValue = 0;
    private int blueValue = 0;

    private ImageView colorImageView;

    static {
        // Runs once when the class is initialised, before any instance exists; if the native
        // library cannot be found, System.loadLibrary throws UnsatisfiedLinkError and the class
        // cannot be used.
        System.loadLibrary("uFCoder");  //nacist librarry
    }

    public Configuration_Signalization() {
        // Required empty public constructor
    }


    /**
     * Packs both strings into the arguments bundle, which the framework keeps when it recreates
     * the fragment, so onCreate can still read them after a rebuild.
     */
    public static Configuration_Signalization newInstance(String param1, String param2) {
        Configuration_Signalization fragment = new Configuration_Signalization();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment was built with the bare constructor instead of
        // newInstance; the two fields then stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // This runs only on first inflation. The log box is looked up once, so the host activity
        // must be MainActivity, or the cast throws ClassCastException.
        if (fragmentCache_Signalization==null) {        //-> danny fragment se nevytvari porad dokola na novo, ale uklada se
            fragmentCache_Signalization = inflater.inflate(R.layout.fragment_configuration__signalization, container, false);
            // cteni objektu z mainActivity
            txtSignalizationLog = ((MainActivity)getActivity()).txtMainLog;
        }
        uFCoder = new uFCoder(this.fragmentCache_Signalization.getContext());      //context musi podedit fragment na ktery sme sa pripoji

        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this.getContext(),
                R.array.reader_types_signalization, android.R.layout.simple_spinner_item);

        // Specify the layout to use when the list appears
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // Spinner light signalization
        spnrSignalLight = fragmentCache_Signalization.findViewById(R.id.spnrSignalLight);
        ArrayAdapter<CharSequence> adapterSignalLight = ArrayAdapter.createFromResource(this.getContext(),
                R.array.light_signal_array, android.R.layout.simple_spinner_item);
        adapterSignalLight.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spnrSignalLight.setAdapter(adapterSignalLight);

        // Spinner sound signalization
        spnrSignalSound = fragmentCache_Signalization.findViewById(R.id.spnrSignalSound);
        ArrayAdapter<CharSequence> adapterSignalSound = ArrayAdapter.createFromResource(this.getContext(),
                R.array.sound_signal_array, android.R.layout.simple_spinner_item);
        adapterSignalSound.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spnrSignalSound.setAdapter(adapterSignalSound);

        colorImageView = fragmentCache_Signalization.findViewById(R.id.colorImageView);

        txtRGBInactivity = fragmentCache_Signalization.findViewById(R.id.txtRGBInactivity);
        txtRGBDuration = fragmentCache_Signalization.findViewById(R.id.txtRGBDuration);
        txtRGBOmitted = fragmentCache_Signalization.findViewById(R.id.txtRGBOmitted);

        txtVolumeIntensity = fragmentCache_Signalization.findViewById(R.id.txtVolumeIntensity);
        txtRGBIntensity = fragmentCache_Signalization.findViewById(R.id.txtRGBIntensity);

        chkRGBEnabled = fragmentCache_Signalization.findViewById(R.id.chkRGBEnabled);



        seekBarR = fragmentCache_Signalization.findViewById(R.id.seekBarR);
        seekBarG = fragmentCache_Signalization.findViewById(R.id.seekBarG);
        seekBarB = fragmentCache_Signalization.findViewById(R.id.seekBarB);

        seekBarVolumeIntensity = fragmentCache_Signalization.findViewById(R.id.seekBarVolumeIntensity);
        seekBarRGBIntensity = fragmentCache_Signalization.findViewById(R.id.seekBarRGBIntensity);

        txtRgbStringValue_Red = fragmentCache_Signalization.findViewById(R.id.txtRgbStringValue_Red);
        txtRgbStringValue_Green = fragmentCache_Signalization.findViewById(R.id.txtRgbStringValue_Green);
        txtRgbStringValue_Blue = fragmentCache_Signalization.findViewById(R.id.txtRgbStringValue_Blue);

        if (rgbManualInputListener==null) {
            rgbManualInputListener = new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    int value;

                    // Runs for each key event the box receives, key-up as well as key-down and
                    // plain digits, so typing a few characters writes several log lines.
                    Utilities.writeToLog(txtSignalizationLog, "keyCode was: " + String.valueOf(keyCode));
                    // ENTER pressed
                    if ((event.getAction() == KeyEvent.ACTION_DOWN) &&  (keyCode == KeyEvent.KEYCODE_ENTER)) {
                        // Only an Enter key-down gets here. The box's view id picks the channel,
                        // and each branch reads an empty box as 0 and caps values at 255.
                        // setProgress then fires mChangeListener, which rewrites the box in
                        // three-digit form, so typing 7 then Enter leaves '007'. Negative entries
                        // are not capped here.
                        try {
                            // get color value in range 0-255
                            if (v.getId() == txtRgbStringValue_Red.getId()) {
                                String temp = txtRgbStringValue_Red.getText().toString();
                                if (temp.isEmpty())
                                    temp = "0";
                                value = Integer.parseInt(temp);
                                // Only the red branch writes 255 back into the box directly; in
                                // the other two branches the text changes only if the bar's
                                // progress actually changes and mChangeListener reformats it.
                                if (value>255) {
                                    txtRgbStringValue_Red.setText("255");
                                    value = 255;
                                }
                                // update seekbar by value from manual input
                                seekBarR.setProgress(value);
                            } else if (v.getId() == txtRgbStringValue_Green.getId()){
                                String temp = txtRgbStringValue_Green.getText().toString();
                                if (temp.isEmpty())
                                    temp = "0";
                                value = Integer.parseInt(temp);
                                if (value>255)                  // valueRGB maximum = 255
                                    value = 255;

                                seekBarG.setProgress(value);

                            } else if (v.getId() == txtRgbStringValue_Blue.getId()){
                                String temp = txtRgbStringValue_Blue.getText().toString();
                                if (temp.isEmpty())
                                    temp = "0";
                                value = Integer.parseInt(temp);
                                if (value>255)                  // valueRGB maximum = 255
                                    value = 255;

                                seekBarB.setProgress(value);
                            }
                        } catch (NumberFormatException e) {
                        }

                        // Returning true consumes Enter so the box does not also handle it; other
                        // keys return false and reach the box as normal input.
                        return true;
                    }
                    return false;
                }
            };
        }
        txtRgbStringValue_Red.setOnKeyListener(rgbManualInputListener);
        txtRgbStringValue_Green.setOnKeyListener(rgbManualInputListener);
        txtRgbStringValue_Blue.setOnKeyListener(rgbManualInputListener);

        // Done in the red and green boxes moves their bars as Enter does.
        TextView.OnEditorActionListener rgbDoneListener = new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Replays Done as a synthetic Enter key-down through the shared key listener, so
                // both input paths use one parse-and-clamp routine; returning false lets the
                // keyboard still carry out its default Done action.
                if (actionId == EditorInfo.IME_ACTION_DONE)
                    rgbManualInputListener.onKey(v, KeyEvent.KEYCODE_ENTER, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
                return false;
            }
        };
        txtRgbStringValue_Red.setOnEditorActionListener(rgbDoneListener);
        txtRgbStringValue_Green.setOnEditorActionListener(rgbDoneListener);

       // The blue box gets its own Done handler instead of rgbDoneListener but applies the same
       // rule: empty means 0, values above 255 become 255, and text that is not an int leaves the
       // bar where it is.
       txtRgbStringValue_Blue.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                int value;
                if (actionId==EditorInfo.IME_ACTION_DONE){
                    String temp = txtRgbStringValue_Blue.getText().toString();
                    if (temp.isEmpty())
                        temp = "0";
                    try {
                        value = Integer.parseInt(temp);
                    } catch (NumberFormatException e) {
                        return false;   // not a number an int holds: the bar stays
                    }
                    if (value>255)                  // valueRGB maximum = 255
                        value = 255;

                    seekBarB.setProgress(value);
                }
                return false;
            }
        });

        // Same pattern for the colour intensity box with a cap of 100; for example 150 moves the
        // bar to 100, and mChangeIntensityListener then writes '100' back if the bar actually
        // moved.
        txtRGBIntensity.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                int value;
                if (actionId==EditorInfo.IME_ACTION_DONE){
                    String temp = txtRGBIntensity.getText().toString();
                    if (temp.isEmpty())
                        temp = "0";
                    try {
                        value = Integer.parseInt(temp);
                    } catch (NumberFormatException e) {
                        return false;   // not a number an int holds: the bar stays
                    }
                    if (value>100)                  // intensity maximum = 100
                        value = 100;

                    seekBarRGBIntensity.setProgress(value);
                }
                return false;
            }
        });

        // Hledam event poslednim ENTERem
        txtVolumeIntensity.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Parsing happens only on Done. Text typed without pressing Done is read as it
                // stands when the volume button calls doSetVolumeIntensity.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    String temp = txtVolumeIntensity.getText().toString();
                    if (temp.isEmpty())
                        temp = "0";
                    int value;
                    try {
                        value = Integer.parseInt(temp);
                    } catch (NumberFormatException e) {
                        return false;   // not a number an int holds: the bar stays
                    }
                    if (value > 100)
                        value = 100;

                    seekBarVolumeIntensity.setProgress(value);
                }

                return false;
            }
        });



        // Shared by the three colour bars: the view id tells which channel moved, the matching
        // field and box are updated, then the full triple is logged and painted. It fires for user
        // drags and for setProgress calls from the text handlers alike.
        mChangeListener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                switch (seekBar.getId()) {
                    case R.id.seekBarR:
                        redValue = progress;
                        // %03d pads to three digits, so 5 becomes '005', which is the text the
                        // Enter handler later parses back.
                        String textRed = String.format("%03d",redValue);
                        txtRgbStringValue_Red.setText(textRed);
                        break;
                    case R.id.seekBarG:
                        greenValue = progress;
                        String textGreen = String.format("%03d",greenValue);
                        txtRgbStringValue_Green.setText(textGreen);
                        break;
                    case R.id.seekBarB:
                        blueValue = progress;
                        String textBlue = String.format("%03d",blueValue);
                        txtRgbStringValue_Blue.setText(textBlue);
                        break;
                }
                // Logged on every progress step, so dragging one bar across its range writes one
                // line per change; for example R=255, G=128, B=0 logs 'R:[255], G:[128], B:[0]'.
                String message = String.format("R:[%d], G:[%d], B:[%d]", redValue, greenValue, blueValue);
                Utilities.writeToLog(txtSignalizationLog, message);

                // Color.rgb builds an opaque colour from all three stored channels, so the preview
                // reflects every bar, not just the one that moved.
                int color = Color.rgb(redValue, greenValue, blueValue);
                colorImageView.setBackgroundColor(color);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        };



        seekBarR.setOnSeekBarChangeListener(mChangeListener);
        seekBarG.setOnSeekBarChangeListener(mChangeListener);
        seekBarB.setOnSeekBarChangeListener(mChangeListener);

        // Paints the preview from the stored channels when the view is created.
        int color = Color.rgb(redValue, greenValue, blueValue);
        colorImageView.setBackgroundColor(color);

        // Handles both percentage bars, copying progress into the matching box as plain digits
        // without padding.
        mChangeIntensityListener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                switch (seekBar.getId()) {
                    case R.id.seekBarRGBIntensity:
                        txtRGBIntensity.setText(String.valueOf(progress));
                        break;
                    case R.id.seekBarVolumeIntensity:
                        txtVolumeIntensity.setText(String.valueOf(progress));
                        break;
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        };

        seekBarRGBIntensity.setOnSeekBarChangeListener(mChangeIntensityListener);
        seekBarVolumeIntensity.setOnSeekBarChangeListener(mChangeIntensityListener);


        btnBasicSignalization = fragmentCache_Signalization.findViewById(R.id.btnBasicSignalization);
        btnGreenLightON = fragmentCache_Signalization.findViewById(R.id.btnGreenLightON);
        btnGreenLightOFF = fragmentCache_Signalization.findViewById(R.id.btnGreenLightOFF);
        btnRedLightON = fragmentCache_Signalization.findViewById(R.id.btnRedLightON);
        btnRedLightOFF = fragmentCache_Signalization.findViewById(R.id.btnRedLightOFF);
        btnSetVolumeIntensity = fragmentCache_Signalization.findViewById(R.id.btnSetVolumeIntensity);
        btnSetRGBConfiguration = fragmentCache_Signalization.findViewById(R.id.btnSetRGBConfiguration);
        btnRGBInfo = fragmentCache_Signalization.findViewById(R.id.btnRGBInfo);

        // Each button only forwards to a do... method, so every device call runs on the UI thread
        // inside the click.
        btnBasicSignalization.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doBasicSignalization();
            }
        });

        btnGreenLightON.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doGreenLight(true);
            }
        });

        btnGreenLightOFF.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doGreenLight(false);
            }
        });

        btnRedLightON.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doRedLight(true);
            }
        });

        btnRedLightOFF.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doRedLight(false);
            }
        });

        btnSetVolumeIntensity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doSetVolumeIntensity();
            }
        });

        btnSetRGBConfiguration.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doSetRGBConfiguration();
            }
        });

        btnRGBInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doShowRGBInfo();
            }
        });

        return fragmentCache_Signalization;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // onViewCreated runs after onCreateView returns, so this fixed colour replaces the preview
        // painted from the stored channels until a colour bar moves.
        colorImageView = fragmentCache_Signalization.findViewById(R.id.colorImageView);
        int color = Color.rgb(143, 199, 43); // The color (RGB) value that you want to give to your ImageView
        colorImageView.setBackgroundColor(color);
    }

    // Info Icon -> RGB settings
    void doShowRGBInfo() {
        // throwing from the handler ends the modal Looper.loop() below
        // The no-argument Handler binds to the calling thread's Looper, so the message is handled
        // inside the nested loop started below.
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                throw new RuntimeException();
            }
        };

        // show() returns at once; what holds this method until the dialog closes is the nested
        // loop below.
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle("Info about \"RGB settings\"");
        builder.setMessage(
                "- Intensity: Value of color intensity in percent.\n" +
                "- Inactivity: Duration of how long RGB light is inactive in a period, in ms.\n" +
                "- Activity: Duration of how long RGB light is active in a period, in ms.\n" +
                "- Omitted periods: Number of omitted periods.  For example if the inactivity period is 400ms, activity duration is\n" +
                        "50ms, and number of omitted activity periods is 5, RGB lights will be on 50ms at every 2250ms. \n" +
                "- Enabled: Command will enable or disable the RGB light.\n" +
                        "If checked - RGB light will be enabled, unchecked - disabled."
        );

        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                // Posts to the handler, whose handleMessage throws inside the nested loop and so
                // hands control to the catch below.
                handler.sendMessage(handler.obtainMessage());
            }
        });
        // Without this listener, closing the dialog any way other than OK would leave the nested
        // loop running, and doShowRGBInfo would never return.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface arg0) {
                handler.sendMessage(handler.obtainMessage());
            }
        });
        builder.show();


        try {
            // This call runs a nested message loop on the UI thread, so doShowRGBInfo does not
            // return until the handler throws. The catch ends the loop. The OK button, and
            // closing the dialog with Back or an outside tap, post that message.
            Looper.loop();
        } catch (RuntimeException e) {
        }

    }

    void doBasicSignalization() {
        // The spinner's position index, not its label, is sent to the reader, so the order of
        // entries in the array resources decides which code each choice sends.
        byte LightSignal = (byte)spnrSignalLight.getSelectedItemPosition();
        byte BeepSignal = (byte)spnrSignalSound.getSelectedItemPosition();

        // Both codes go to the reader in one call; the returned status is turned into text only
        // for the log, and nothing else here depends on it.
        int status = uFCoder.ReaderUISignal(LightSignal, BeepSignal);

        String message = "ReaderUISignal(): " + uFCoder.UFR_Status2String(status);
        Utilities.writeToLog(txtSignalizationLog, message);
    }

    void doRedLight(boolean enabled) {
        if(enabled == true) {
            // 1 turns the red light on and 0 turns it off; the log line shows which argument was
            // sent.
            int status = uFCoder.UfrRedLightControl((byte) 1);

            String message = "UfrRedLightControl(1): " + uFCoder.UFR_Status2String(status);
            Utilities.writeToLog(txtSignalizationLog, message);
        }else{
            int status = uFCoder.UfrRedLightControl((byte) 0);

            String message = "UfrRedLightControl(0): " + uFCoder.UFR_Status2String(status);
            Utilities.writeToLog(txtSignalizationLog, message);
        }
    }

     void doGreenLight(boolean enabled) {
        if(enabled == true) {
            // The green light uses separate on and off calls instead of one flag; either way the
            // status text is logged.
            int status = uFCoder.GreenLedBlinkingTurnOn();

            String message = "GreenLedBlinkingTurnOn(): " + uFCoder.UFR_Status2String(status);
            Utilities.writeToLog(txtSignalizationLog, message);
        }else{
            int status = uFCoder.GreenLedBlinkingTurnOff();

            String message = "GreenLedBlinkingTurnOff(): " + uFCoder.UFR_Status2String(status);
            Utilities.writeToLog(txtSignalizationLog, message);
        }
    }

    void doSetVolumeIntensity ()
    {
        byte intensity = 0;

        try {
            // Byte.parseByte accepts only -128..127. An empty, non-numeric or out-of-range entry
            // shows a toast and returns before any device call.
            intensity = Byte.parseByte(txtVolumeIntensity.getText().toString());
        } catch (NumberFormatException e) {
            Toast.makeText(fragmentCache_Signalization.getContext(), "\"Volume\" value is not valid.", Toast.LENGTH_SHORT).show();
            return;
        }

        // Only reached with a value that Byte.parseByte accepted; for example '80' sends 80, while
        // '200' never gets here.
        int status = uFCoder.ReaderSoundVolume(intensity);

        String message = "ReaderSoundVolume, sound_volume = " + String.valueOf(intensity) + " | status: " + uFCoder.UFR_Status2String(status);
        Utilities.writeToLog(txtSignalizationLog, message);
     }


    void doSetRGBConfiguration ()
    {
        // Progress values above 127 wrap in the byte cast: 200 becomes -56 with the same eight
        // bits, and that is what the native call receives.
        byte R = (byte) seekBarR.getProgress();
        byte G = (byte) seekBarG.getProgress();
        byte B = (byte) seekBarB.getProgress();
        // Intensity is read from the bar, not the text box, so a typed value that was not
        // confirmed with Done is not used here.
        byte intensity = (byte) seekBarRGBIntensity.getProgress();
        short inactivity = 0;
        short duration = 0;
        int omitted = 0;
        boolean bEnabled = chkRGBEnabled.isChecked();
        int iEnabled = 0;

        try {
            // An empty box throws NumberFormatException and shows the toast. The short cast keeps
            // the low 16 bits, so 40000 is passed as -25536; duration below is handled the same
            // way.
            inactivity = (short) Integer.parseInt(txtRGBInactivity.getText().toString());
        } catch (NumberFormatException e) {
            Toast.makeText(fragmentCache_Signalization.getContext(), "\"Inactivity\" value is not valid.", Toast.LENGTH_SHORT).show();
            return;
        }

        try {
            duration = (short) Integer.parseInt(txtRGBDuration.getText().toString());
        } catch (NumberFormatException e) {
            Toast.makeText(fragmentCache_Signalization.getContext(), "\"Duration\" value is not valid.", Toast.LENGTH_SHORT).show();
            return;
        }

        try {
            // Parsed as int but sent as a byte below, so only the low eight bits reach the reader:
            // 300 arrives as 44.
            omitted = Integer.parseInt(txtRGBOmitted.getText().toString());
        } catch (NumberFormatException e) {
            Toast.makeText(fragmentCache_Signalization.getContext(), "\"Omitted\" value is not valid.", Toast.LENGTH_SHORT).show();
            return;
        }

        // The checkbox becomes 1 or 0, which is sent as the last byte argument.
        if (bEnabled)
            iEnabled = 1;

        // Arguments follow the info dialog's meanings: colour channels, intensity in percent,
        // inactivity and activity in ms, the number of omitted periods, and the enable flag.
        int status = uFCoder.UfrRgbLightControlRfPeriod(R, G, B, intensity, inactivity, duration, (byte) omitted, (byte) iEnabled);

        String message = "UfrRgbLightControlRfPeriod status: " + uFCoder.UFR_Status2String(status);
        Utilities.writeToLog(txtSignalizationLog, message);
     }


}

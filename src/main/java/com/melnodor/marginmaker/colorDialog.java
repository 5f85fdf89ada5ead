/*
 * Shows a dialog for picking a color from red, green and blue channels, each edited through a seek
 * bar paired with a number field, and hands the chosen values back to MainActivity. The starting
 * values come from the host's getters. The fields red, green and blue hold the current channels,
 * which every listener reads to repaint the swatch and the hex label. Field edits drive the bars
 * and bar moves drive the fields, so each channel shows one value in two places. The OK button
 * passes the three channels to setColorValue and closes the dialog.
 */
package com.melnodor.marginmaker;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

public class colorDialog extends DialogFragment {

    Dialog dialog;
    private EditText redText;
    private EditText greenText;
    private EditText blueText;
    private TextView colorText;
    private View img;

    /**
     * Current channel values, kept in step with the bars. A listener for one channel updates only
     * its own value and then composes the color from all three, so the other two must already be
     * current.
     */
    int red,green,blue;
    SeekBar redSeekBar;
    SeekBar greenSeekBar;
    SeekBar blueSeekBar;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());
        dialog.setContentView(R.layout.color_dialog_layout);

        //ダイアログの構築
        AlertDialog.Builder ab = new AlertDialog.Builder(getActivity());
        //LayoutInflaterの準備
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        @SuppressLint("InflateParams") View contentView = inflater.inflate(R.layout.color_dialog_layout, null);

        red = 0;
        green = 0;
        blue = 0;

        redText = dialog.findViewById(R.id.redText);
        greenText = dialog.findViewById(R.id.greenText);
        blueText = dialog.findViewById(R.id.blueText);
        colorText = dialog.findViewById(R.id.colorTxt);
        img = dialog.findViewById(R.id.colorImg);

        ab.setView(contentView);

        redSeekBar = dialog.findViewById(R.id.redRange);
        greenSeekBar = dialog.findViewById(R.id.greenRange);
        blueSeekBar = dialog.findViewById(R.id.blueRange);

        // The host activity must be a MainActivity, as this cast throws ClassCastException
        // otherwise; the OK button relies on the same cast.
        MainActivity mainActivity = (MainActivity) getActivity();

        // No listener is attached yet, so these calls and the setText calls below run no callback.
        redSeekBar.setProgress(mainActivity.getRedColor());
        greenSeekBar.setProgress(mainActivity.getGreenColor());
        blueSeekBar.setProgress(mainActivity.getBlueColor());

        // Reading the progress back picks up any clamping the bar applies to the host's value when
        // it lies outside the bar's range.
        red = redSeekBar.getProgress();
        green = greenSeekBar.getProgress();
        blue = blueSeekBar.getProgress();

        redText.setText(String.valueOf(red));
        greenText.setText(String.valueOf(green));
        blueText.setText(String.valueOf(blue));

        img.setBackgroundColor(Color.rgb(red,green,blue));
        // Formats each channel as two uppercase hex digits after '#', followed by a trailing
        // space; for example 255, 128, 0 gives "#FF8000 ".
        colorText.setText(String.format("#%02X%02X%02X ", red,green,blue));

        // Each watcher turns typed text into bar progress. The bar's listener then writes the
        // clamped value back into the field when it differs from the text, so typing 300 ends up
        // as 255 while typing 12 keeps the caret after the digits. That write sets the
        // same progress again, which raises no further progress change, so the round trip stops
        // there.
        redText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            // Parses the whole field, clamps it to 0..255 and moves the bar. An empty or
            // non-numeric field makes parseInt throw; the exception is swallowed, and the bar and
            // red keep their last values.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try{
                    redSeekBar.setProgress(clamp(Integer.parseInt(redText.getText().toString())));
                    red = redSeekBar.getProgress();
                    img.setBackgroundColor(Color.rgb(red,green,blue));
                    colorText.setText(String.format("#%02X%02X%02X ", red,green,blue));
                }catch (Exception ignored){}
            }

            // Repeats the same update once the edit is applied. With the bar already at that
            // value, the second setProgress changes nothing, so the work is done twice but does
            // not loop.
            @Override
            public void afterTextChanged(Editable s) {
                try{
                    redSeekBar.setProgress(clamp(Integer.parseInt(redText.getText().toString())));
                    red = redSeekBar.getProgress();
                    img.setBackgroundColor(Color.rgb(red,green,blue));
                    colorText.setText(String.format("#%02X%02X%02X ", red,green,blue));
                }catch (Exception ignored){}
            }
        });
        // Same handling as the red watcher, applied to the green field, bar and value.
        greenText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try{
                    greenSeekBar.setProgress(clamp(Integer.parseInt(greenText.getText().toString())));
                    green = greenSeekBar.getProgress();
                    img.setBackgroundColor(Color.rgb(red,green,blue));
                    colorText.setText(String.format("#%02X%02X%02X ", red,green,blue));
                }catch (Exception ignored){}
            }

            @Override
            public void afterTextChanged(Editable s) {
                try{
                    greenSeekBar.setProgress(clamp(Integer.parseInt(greenText.getText().toString())));
                    green = greenSeekBar.getProgress();
                    img.setBackgroundColor(Color.rgb(red,green,blue));
                    colorText.setText(String.format("#%02X%02X%02X ", red,green,blue));
                }catch (Exception ignored){}
            }
        });
        // Same handling as the red watcher, applied to blue.
        blueText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try{
                    blueSeekBar.setProgress(clamp(Integer.parseInt(blueText.getText().toString())));
                    blue = blueSeekBar.getProgress();
                    img.setBackgroundColor(Color.rgb(red,green,blue));
                    colorText.setText(String.format("#%02X%02X%02X ", red,green,blue));
                }catch (Exception ignored){}
            }

            @Override
            public void afterTextChanged(Editable s) {
                try{
                    blueSeekBar.setProgress(clamp(Integer.parseInt(blueText.getText().toString())));
                    blue = blueSeekBar.getProgress();
                    img.setBackgroundColor(Color.rgb(red,green,blue));
                    colorText.setText(String.format("#%02X%02X%02X ", red,green,blue));
                }catch (Exception ignored){}
            }
        });

        // Keeps red and the field in step with the bar, whether the change came from a drag or
        // from the field's watcher. The text comparison avoids rewriting a field that already
        // shows the value.
        redSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                red = redSeekBar.getProgress();
                if (!String.valueOf(red).equals(redText.getText().toString())) {
                    redText.setText(String.valueOf(red));
                }
                img.setBackgroundColor(Color.rgb(red,green,blue));
                colorText.setText(String.format("#%02X%02X%02X ", red,green,blue));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            // Rewrites the field even when it already matches, which feeds the watcher once more
            // with the same number. Since the bar is already there, no further progress change
            // follows.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                red = redSeekBar.getProgress();
                redText.setText(String.valueOf(red));
                img.setBackgroundColor(Color.rgb(red,green,blue));
                colorText.setText(String.format("#%02X%02X%02X ", red,green,blue));
            }
        });
        // Mirrors the red bar listener for green.
        greenSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                green = greenSeekBar.getProgress();
                if (!String.valueOf(green).equals(greenText.getText().toString())) {
                    greenText.setText(String.valueOf(green));
                }
                img.setBackgroundColor(Color.rgb(red,green,blue));
                colorText.setText(String.format("#%02X%02X%02X ", red,green,blue));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                green = greenSeekBar.getProgress();
                greenText.setText(String.valueOf(green));
                img.setBackgroundColor(Color.rgb(red,green,blue));
                colorText.setText(String.format("#%02X%02X%02X ", red,green,blue));
            }
        });
        // Mirrors the red bar listener for blue.
        blueSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                blue = blueSeekBar.getProgress();
                if (!String.valueOf(blue).equals(blueText.getText().toString())) {
                    blueText.setText(String.valueOf(blue));
                }
                img.setBackgroundColor(Color.rgb(red,green,blue));
                colorText.setText(String.format("#%02X%02X%02X ", red,green,blue));

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                blue = blueSeekBar.getProgress();
                blueText.setText(String.valueOf(blue));
                img.setBackgroundColor(Color.rgb(red,green,blue));
                colorText.setText(String.format("#%02X%02X%02X ", red,green,blue));
            }
        });

        // Applies the channels as held in red, green and blue rather than re-reading the fields,
        // so a field whose text could not be parsed contributes the last value its bar showed.
        dialog.findViewById(R.id.afterButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity mainActivity = (MainActivity) getActivity();

                mainActivity.setColorValue(red,green,blue);
                dismiss();
            }
        });

        return dialog;
    }
    /**
     * Limits a typed channel to 0..255 before it reaches the bar; for example 300 becomes 255 and
     * -4 becomes 0.
     */
    private int clamp(int i){
        if (i > 255){i = 255;}else if (i < 0){i = 0;}
        return i;
    }

}

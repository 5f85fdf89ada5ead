/*
 * Lets the user set four margins, top, bottom, right and left, either together through a common
 * bar and field or one side at a time, and passes the result to MainActivity. It starts from the
 * host's stored margins. A non-empty entireText marks that the common value applies: releasing the
 * common bar copies its value to every side and refills entireText, while a side bar move or a
 * side field edit empties it. A checkbox switches all five bars between a 0..100 and a 0..200
 * range. The OK button parses the fields, falls back to bar positions for unreadable sides, bounds
 * each value to 0..500, reports the values with an error flag and closes the dialog.
 */
package com.melnodor.marginmaker;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.SeekBar;

public class margineDialog extends DialogFragment {

    Dialog dialog;
    private EditText entireText;
    private EditText topText;
    private EditText bottomText;
    private EditText rightText;
    private EditText leftText;

    /**
     * Current side values, in the order later passed to setMargineValue. Bar listeners update them
     * as bars move, and the OK button overwrites them from the fields.
     */
    int top, bottom, right, left;
    SeekBar entireSeekBar;
    SeekBar topSeekBar;
    SeekBar bottomSeekBar;
    SeekBar rightSeekBar;
    SeekBar leftSeekBar;
    CheckBox checkBox;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());
        dialog.setContentView(R.layout.maegine_dialog_layout);

        //ダイアログの構築
        AlertDialog.Builder ab = new AlertDialog.Builder(getActivity());
        //LayoutInflaterの準備
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        @SuppressLint("InflateParams") View contentView = inflater.inflate(R.layout.maegine_dialog_layout, null);

        top = 0;
        bottom = 0;
        right = 0;
        left = 0;

        entireText = dialog.findViewById(R.id.entireText);

        topText = dialog.findViewById(R.id.topText);
        bottomText = dialog.findViewById(R.id.bottomText);
        rightText = dialog.findViewById(R.id.rightText);
        leftText = dialog.findViewById(R.id.leftText);

        ab.setView(contentView);

        entireSeekBar = dialog.findViewById(R.id.entireRange);
        topSeekBar = dialog.findViewById(R.id.topRange);
        bottomSeekBar = dialog.findViewById(R.id.bottomRange);
        rightSeekBar = dialog.findViewById(R.id.rightRange);
        leftSeekBar = dialog.findViewById(R.id.leftRange);

        // The host activity must be a MainActivity, as this cast throws ClassCastException
        // otherwise; the OK button relies on the same cast.
        MainActivity mainActivity = (MainActivity) getActivity();

        // No bar listener or text watcher is attached yet, so these setProgress calls, the setText
        // calls and the setMax calls below fire nothing that would empty entireText.
        topSeekBar.setProgress(mainActivity.getTopMargine());
        bottomSeekBar.setProgress(mainActivity.getBottomMargine());
        rightSeekBar.setProgress(mainActivity.getRightMargine());
        leftSeekBar.setProgress(mainActivity.getLeftMargine());

        // The stored sides, not the clamped progress, so sides beyond the bars don't look equal.
        top = mainActivity.getTopMargine();
        bottom = mainActivity.getBottomMargine();
        right = mainActivity.getRightMargine();
        left = mainActivity.getLeftMargine();

        // For example, stored sides 10, 10, 10, 10 fill the common bar and field with 10. Sides
        // 10, 10, 10, 12 leave them untouched here, so OK then reads the side fields.
        if (top == bottom && bottom == right && right == left){
            entireSeekBar.setProgress(mainActivity.getTopMargine());
            entireText.setText(String.valueOf(mainActivity.getTopMargine()));
        }

        // These run before clearEntire is attached below, which is what lets the common value set
        // just above survive startup.
        topText.setText(String.valueOf(mainActivity.getTopMargine()));
        bottomText.setText(String.valueOf(mainActivity.getBottomMargine()));
        rightText.setText(String.valueOf(mainActivity.getRightMargine()));
        leftText.setText(String.valueOf(mainActivity.getLeftMargine()));

        // Typing into a side field empties entireText, as moving a side bar does, so the button
        // reads the typed per-side value instead of the common one.
        TextWatcher clearEntire = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                entireText.setText("");
            }
        };
        // One watcher instance serves all four fields, since it does the same thing whichever
        // field changed.
        topText.addTextChangedListener(clearEntire);
        bottomText.addTextChangedListener(clearEntire);
        rightText.addTextChangedListener(clearEntire);
        leftText.addTextChangedListener(clearEntire);

        checkBox = dialog.findViewById(R.id.check);
        // The checkbox selects the bar range, 0..200 when checked and 0..100 otherwise. Values
        // typed into the fields are clamped to 500 only on OK.
        if (checkBox.isChecked()){
            entireSeekBar.setMax(200);
            topSeekBar.setMax(200);
            bottomSeekBar.setMax(200);
            rightSeekBar.setMax(200);
            leftSeekBar.setMax(200);
        }else{
            entireSeekBar.setMax(100);
            topSeekBar.setMax(100);
            bottomSeekBar.setMax(100);
            rightSeekBar.setMax(100);
            leftSeekBar.setMax(100);
        }

        // Re-applies the same range rule on each click, now with the bar listeners in place.
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkBox.isChecked()){
                    entireSeekBar.setMax(200);
                    topSeekBar.setMax(200);
                    bottomSeekBar.setMax(200);
                    rightSeekBar.setMax(200);
                    leftSeekBar.setMax(200);
                }else{
                    entireSeekBar.setMax(100);
                    topSeekBar.setMax(100);
                    bottomSeekBar.setMax(100);
                    rightSeekBar.setMax(100);
                    leftSeekBar.setMax(100);
                }
            }
        });

        entireSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Moving the common bar has no effect until release; only onStopTrackingTouch copies
            // its value to the sides.
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Each setProgress that changes a side bar runs that bar's listener, which
                // rewrites the side field and empties entireText. The explicit setText calls below
                // also cover sides already at num: releasing at 30 with top already at 30 runs no
                // top listener, yet topText is still set to "30".
                int num = seekBar.getProgress();
                topSeekBar.setProgress(num);
                bottomSeekBar.setProgress(num);
                rightSeekBar.setProgress(num);
                leftSeekBar.setProgress(num);

                // Because all bars share one max, each of these reads back num unchanged.
                top = topSeekBar.getProgress();
                bottom = bottomSeekBar.getProgress();
                right = rightSeekBar.getProgress();
                left = leftSeekBar.getProgress();

                topText.setText(String.valueOf(top));
                bottomText.setText(String.valueOf(bottom));
                rightText.setText(String.valueOf(right));
                leftText.setText(String.valueOf(left));

                // This must stay after the four setProgress and setText calls. Their listeners
                // have just emptied entireText, and refilling it here makes the button apply the
                // common value.
                entireText.setText(String.valueOf(left));
            }
        });

        topSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // A side bar change, whether by hand or from the common bar, shows the new value in
            // the field and empties entireText, so a later OK reads the sides one by one.
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                top = topSeekBar.getProgress();
                topText.setText(String.valueOf(top));
                entireText.setText("");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            // Repeats the update on release so the field and value match the bar's final position.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                top = topSeekBar.getProgress();
                topText.setText(String.valueOf(top));
                entireText.setText("");
            }
        });
        // Mirrors the top bar listener for bottom.
        bottomSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                bottom = bottomSeekBar.getProgress();
                bottomText.setText(String.valueOf(bottom));
                entireText.setText("");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                bottom = bottomSeekBar.getProgress();
                bottomText.setText(String.valueOf(bottom));
                entireText.setText("");
            }
        });
        // Mirrors the top bar listener for right.
        rightSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                right = rightSeekBar.getProgress();
                rightText.setText(String.valueOf(right));
                entireText.setText("");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                right = rightSeekBar.getProgress();
                rightText.setText(String.valueOf(right));
                entireText.setText("");
            }
        });
        // Mirrors the top bar listener for left.
        leftSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                left = leftSeekBar.getProgress();
                leftText.setText(String.valueOf(left));
                entireText.setText("");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                left = leftSeekBar.getProgress();
                leftText.setText(String.valueOf(left));
                entireText.setText("");
            }
        });

        // Collects the four margins from either the common field or the side fields, bounds them,
        // and hands them to the host together with whether any text was unreadable.
        dialog.findViewById(R.id.beforeButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // true when some entered value could not be read
                boolean error;
                // true when the per-side fields have to be read
                boolean each = false;

                // A non-empty entireText selects common mode. It is filled at startup when all
                // sides match or on release of the common bar, and emptied by any side change.
                boolean isEmpty = "".equals(entireText.getText().toString());
                if (!isEmpty){
                    // Starts as true and becomes false only once the common text has parsed.
                    error = true;
                    // parseInt throws before the first assignment when the text is bad, so either
                    // all four sides take the common value or none does. In that case error stays
                    // true even if every per-side field parses.
                    try{
                        top = Integer.parseInt(entireText.getText().toString());
                        bottom = Integer.parseInt(entireText.getText().toString());
                        right = Integer.parseInt(entireText.getText().toString());
                        left = Integer.parseInt(entireText.getText().toString());
                        error = false;
                    }catch (Exception e){
                        each = true;
                    }
                }else{
                    // With no common value there is nothing to fail yet, so only the side parses
                    // below can set error.
                    error = false;
                    each = true;
                }
                if (each){
                    // For example, with entire empty, top "x" and the others "10", top takes
                    // topSeekBar's progress, the rest become 10, and error is true.
                    try {
                        // Text beyond the int range, such as "9999999999", also makes parseInt
                        // throw, so it is handled as unreadable and falls back to the bar.
                        top = Integer.parseInt(topText.getText().toString());
                    }catch (Exception e){
                        top = topSeekBar.getProgress();
                        error = true;
                    }
                    try {
                        bottom = Integer.parseInt(bottomText.getText().toString());
                    }catch (Exception e){
                        bottom = bottomSeekBar.getProgress();
                        error = true;
                    }
                    try {
                        right = Integer.parseInt(rightText.getText().toString());
                    }catch (Exception e){
                        right = rightSeekBar.getProgress();
                        error = true;
                    }
                    try {
                        left =  Integer.parseInt(leftText.getText().toString());
                    }catch (Exception e){
                        left = leftSeekBar.getProgress();
                        error = true;
                    }
                }
                // Bounds every side to 0..500, whichever path set it: "600" becomes 500, "-3"
                // becomes 0, and a fallback bar position passes unchanged.
                top = clamp(top);
                bottom = clamp(bottom);
                right = clamp(right);
                left = clamp(left);

                MainActivity mainActivity = (MainActivity) getActivity();

                // The values are applied even when error is true, so the host receives bar
                // fallbacks together with the flag that says some text was unreadable.
                mainActivity.setMargineValue(top,bottom,right,left,error);
                dismiss();
            }
        });

        return dialog;
    }
    /**
     * Bounds a margin to 0..500, wider than either bar range, so typed values up to 500 reach the
     * host even though the bars stop at 100 or 200.
     */
    private int clamp(int i){
        if (i > 500){i = 500;}else if (i < 0){i = 0;}
        return i;
    }
}

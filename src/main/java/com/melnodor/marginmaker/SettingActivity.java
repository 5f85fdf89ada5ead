/*
 * Shows a dialog with a spinner for the resolution index, preselected from the host MainActivity.
 * Pressing the button writes the chosen position back through setResolutionIndex and closes the
 * dialog. The host must be a MainActivity, because both calls cast getActivity to it.
 */
package com.melnodor.marginmaker;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.Spinner;

public class SettingActivity extends DialogFragment {

    Dialog dialog;
    Spinner settingSpinner;
    int settingIndex;
    private boolean colorSwitch;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Dialog dialog = new Dialog(getActivity());
        dialog.setContentView(R.layout.activity_setting); //仮レイアウト登録

        //ダイアログ作成のビルダーメソッド（仮り置き）
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.activity_setting, null);
        builder.setView(view);

        // The spinner is looked up in the dialog's own content view, so the displayed layout is
        // the one that is read.
        settingSpinner = dialog.findViewById(R.id.afterColorSpinner);
        settingSpinner.setSelection(((MainActivity)getActivity()).getResolutionIndex());


        Button aBtn = dialog.findViewById(R.id.afterButton);

        // The spinner position is used as the index, so the order of its items decides the decode
        // limit: position 0 means 2100 pixels, and each later position lowers it by 400.
        aBtn.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                //ステータスの取得はUIスレッドで処理する
                settingIndex = settingSpinner.getSelectedItemPosition();

                //メインアクティビティへインデックス受け渡し
                ((MainActivity) getActivity()).setResolutionIndex(settingIndex);

                dismiss();
            }
        });
        return dialog;
    }
}

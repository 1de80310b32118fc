/*
 * Shows the dialog held by SingletonApplicationDialog as an activity. onCreate takes the current
 * ApplicationDialog from the singleton, hides the rows or single views whose values are null,
 * fills in the rest and wires up the buttons. A button press records the result on the dialog,
 * pushes a state string through the singleton to its listener and finishes. onDestroy clears the
 * open flag that onCreate set. The singleton must hold a dialog before this activity starts, since
 * onCreate dereferences it at once.
 */
package com.android.SOM_PDA.Dialog;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;

import com.android.SOM_PDA.R;

public class ApplicationDialogActivity extends Activity{


    private SingletonApplicationDialog.ApplicationDialogListener appListener;
    private static ApplicationDialogActivity instance;
    private String mState;
    private ApplicationDialog dialog;
    private OnDialogClickListener mainCallback = null;


    private LinearLayoutCompat ll_dialog_title;
    private LinearLayout ll_dialog_btns;
    private ImageView iv_dialog_standart_icon;
    private TextView tv_dialog_title, tv_dialog_message;
    private Button btn_dialog_pos, btn_dialog_neg;


    public interface OnDialogClickListener   {
        void onDialogRunClick();
    }

    public void setMainCallBackListener(OnDialogClickListener callback){
        this.mainCallback = callback;
    }

    /**
     * Lazily creates and caches one instance through the public constructor; no other code in the
     * class assigns instance.
     */
    public static ApplicationDialogActivity getInstance() {
        if (instance == null){
            instance = new ApplicationDialogActivity();
        }
        return instance;
    }

    public ApplicationDialogActivity() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_activity_standart);
        // A null dialog here throws a NullPointerException on the next line.
        dialog = SingletonApplicationDialog.getInstance().getApplicationDialog();

        dialog.isDialogActivityOpened = true;

        ll_dialog_title = (LinearLayoutCompat)findViewById(R.id.ll_dialog_title);
        ll_dialog_btns = (LinearLayout)findViewById(R.id.ll_dialog_btns);

        iv_dialog_standart_icon = (ImageView)findViewById(R.id.iv_dialog_standart);
        tv_dialog_title = (TextView)findViewById(R.id.tv_dialog_title);
        tv_dialog_message = (TextView)findViewById(R.id.tv_dialog_message);

        btn_dialog_neg = (Button)findViewById(R.id.btn_dialog_neg);
        btn_dialog_pos = (Button)findViewById(R.id.btn_dialog_pos);

        // The whole title row is hidden only when both icon and title are null; otherwise each
        // missing part is hidden on its own.
        if (dialog.iconName == null && dialog.titleName == null){
            ll_dialog_title.setVisibility(View.GONE);
        }else{
            if (dialog.iconName == null){
                iv_dialog_standart_icon.setVisibility(View.GONE);
            }
            if (dialog.titleName == null){
                tv_dialog_title.setVisibility(View.GONE);
            }
        }



        // Same rule for the button row: it is hidden when both labels are null, and otherwise each
        // button is shown with its label or hidden.
        if (dialog.positiveButton == null && dialog.negativeButton == null){
            ll_dialog_btns.setVisibility(View.GONE);
        }else{

            if (dialog.positiveButton != null){
                btn_dialog_pos.setVisibility(View.VISIBLE);
                btn_dialog_pos.setText(dialog.positiveButton);
            }else{
                btn_dialog_pos.setVisibility(View.GONE);
            }
            if (dialog.negativeButton!= null){
                btn_dialog_neg.setVisibility(View.VISIBLE);
                btn_dialog_neg.setText(dialog.negativeButton);
            }else{
                btn_dialog_neg.setVisibility(View.GONE);
            }
        }

        if (dialog.iconName != null)
        setDialogIcon(dialog.iconName);

        // Outside touches close the dialog only when isHendCancelable is true; such a close calls
        // no changeState, so dialogResult and the singleton state stay as they were.
        if (dialog.isHendCancelable){
            setFinishOnTouchOutside(true);
        }else{
            setFinishOnTouchOutside(false);
        }



        if(btn_dialog_pos != null)
        {
            btn_dialog_pos.setBackgroundColor(Color.GRAY);
            btn_dialog_pos.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The result is set before changeState so a listener that reads the dialog
                    // already sees OK; the state passed is "Ok".
                    dialog.dialogResult = ApplicationDialog.OK_DIALOG_RESULT;

                    SingletonApplicationDialog.getInstance().changeState("Ok");
                    finish();
                }
            });
        }


        if(btn_dialog_neg != null)
        {
            btn_dialog_neg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The negative path passes an empty state string, which lets a listener tell
                    // it apart from "Ok".
                    dialog.dialogResult = ApplicationDialog.KO_DIALOG_RESULT;
                    SingletonApplicationDialog.getInstance().changeState("");
                    finish();
                }
            });
        }




        tv_dialog_title.setText(dialog.titleName);
        tv_dialog_message.setText(dialog.messageValue);


    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    private void setDialogIcon(String iconName)
    {

        try
        {
            // Looks up the drawable by name in this package, which is why ApplicationDialog strips
            // ".png"; any exception is swallowed and the icon keeps whatever the layout sets.
            int imageResource = getApplicationContext().getResources().getIdentifier(iconName, "drawable",
                    getPackageName());

            iv_dialog_standart_icon.setImageResource(imageResource);
        }
        catch(Exception e)
        {

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        dialog.isDialogActivityOpened = false;
    }
}

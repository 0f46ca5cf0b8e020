/*
 * Builds a non-cancelable dialog that asks for a card number and password, with an optional title,
 * hint text and up to two buttons. The Builder collects texts and listeners, and create() inflates
 * the layout and wires them up. Each button copies both inputs into the dialog's public CardNo and
 * pwd fields before calling its listener, so listeners read the entered values from the dialog
 * they receive.
 */
package com.pelleza.ytly.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.pelleza.ytly.R;

public class CardExchangeDialog extends Dialog {
    /**
     * Filled from the input fields on each button click; null until a button is clicked.
     */
    public String CardNo;
    public String pwd;
    public CardExchangeDialog(Context context, int themeResId) {
        super(context,themeResId);
    }

    public static class Builder {
        private Context context;
        /**
         * Null texts leave the layout's own text in place.
         */
        String Title;String hide;
        String strbtn1,strbtn2;
        int editType;
        private DialogInterface.OnClickListener
                positiveButtonClickListener,
                negativeButtonClickListener
                ;

        public Builder(Context context) {
            this.context = context;
        }

        public void setTitle(String title) {
            this.Title=title;
        }

        public void setHide(String hide) {
            this.hide=hide;
        }

        /**
         * Button text and listener; a null text hides the button in create().
         */
        public void setPositiveButton(String text,DialogInterface.OnClickListener listener) {
            strbtn1=text;
            positiveButtonClickListener=listener;
        }

        public void setNegativeButton(String text,DialogInterface.OnClickListener listener) {
            strbtn2=text;
            negativeButtonClickListener=listener;
        }

        public  CardExchangeDialog create() {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Uses the Dialog style; each call to create() builds a new dialog and view.
            final CardExchangeDialog dialog = new CardExchangeDialog(context, R.style.Dialog);


            //设置弹框布局
            View view = inflater.inflate(R.layout.dialog_card_exchange_layout, null);

            dialog.addContentView(view, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));

            TextView  tvDialogText1,tvDialogText3;
            EditText etCardNo,etPwd;
            TextView btn1,btn2;

            tvDialogText1=view.findViewById(R.id.tvDialogText1);

            tvDialogText3=view.findViewById(R.id.tvDialogText3);

            etCardNo=view.findViewById(R.id.etCardNo);
            etPwd=view.findViewById(R.id.etPwd);


            btn1 =view.findViewById(R.id.btn1);
            btn2 =view.findViewById(R.id.btn2);



            if(Title!=null){
                tvDialogText1.setText(Title);
            }

            if(hide!=null){
                tvDialogText3.setText(hide);
            }

            // The positive button gets a click handler only when a listener was given, while the
            // negative button always gets one and checks its listener at click time.
            if(strbtn1!=null){
                btn1.setVisibility(View.VISIBLE);
                btn1.setText(strbtn1);
                if(positiveButtonClickListener!=null)
                    btn1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.CardNo=etCardNo.getText().toString();
                            dialog.pwd=etPwd.getText().toString();
                            // Neither handler dismisses the dialog, so it stays open until the
                            // listener closes it.
                            positiveButtonClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                        }
                    });
            }
            else{btn1.setVisibility(View.GONE);}

            if(strbtn2!=null){
                btn2.setVisibility(View.VISIBLE);
                btn2.setText(strbtn2);
                btn2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.CardNo=etCardNo.getText().toString();
                        dialog.pwd=etPwd.getText().toString();
                        if(negativeButtonClickListener!=null)
                            negativeButtonClickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                    }
                });
            }
            else{btn2.setVisibility(View.GONE);}


            // Back and outside taps do not close the dialog, so it closes only when dismissed in
            // code.
            dialog.setCancelable(false);
            return dialog;
        }


    }
}

/*
 * Builds a non-cancelable confirm dialog with up to three text lines and up to two buttons.
 * Callers fill a Builder through setters. create then inflates dialog_view_layout, copies only the
 * non-null texts into it and wires each button to its DialogInterface listener, passing the dialog
 * and the matching BUTTON_ constant. A button whose label is null is hidden.
 */
package com.pelleza.ytly.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelleza.ytly.R;

public class MyDialog extends Dialog {
    public MyDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public static class Builder {

        String strbtn1;
        String strbtn2;
        String Message;
        String Title;
        /**
         * Text for the third line, tvDialogText3.
         */
        String hide;

        Context context;

        private DialogInterface.OnClickListener positiveButtonClickListener;
        private DialogInterface.OnClickListener negativeButtonClickListener;

        public Builder(Context context) {
            this.context = context;
        }

        public void setMessage(String str) {
            this.Message = str;
        }

        public void setTitle(String str) {
            this.Title = str;
        }

        public void setHide(String hide) {
            this.hide = hide;
        }


        /**
         * A null label hides btn1 in create whatever listener is passed.
         */
        public void setPositiveButton(String str, DialogInterface.OnClickListener listener) {
            this.strbtn1 = str;
            this.positiveButtonClickListener = listener;
        }

        public void setNegativeButton(String str, DialogInterface.OnClickListener listener) {
            this.strbtn2 = str;
            this.negativeButtonClickListener = listener;
        }

        /**
         * Setters only store values and nothing is read until this runs, so changes made after
         * create do not reach the dialog it returned.
         */
        public MyDialog create() {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final MyDialog dialog = new MyDialog(context, R.style.Dialog);
            View layout = inflater.inflate(R.layout.dialog_view_layout, null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            TextView tvDialogText1 = (TextView) layout.findViewById(R.id.tvDialogText1);
            TextView tvDialogText2 = (TextView) layout.findViewById(R.id.tvDialogText2);
            TextView tvDialogText3 = (TextView) layout.findViewById(R.id.tvDialogText3);
            TextView btn1 = (TextView) layout.findViewById(R.id.btn1);
            TextView btn2 = (TextView) layout.findViewById(R.id.btn2);


            // A null field leaves whatever text the layout gives that view.
            if (Title != null) {
                tvDialogText1.setText(Title);
            }
            if (Message != null) {
                tvDialogText2.setText(Message);
            }
            if (hide != null) {
                tvDialogText3.setText(hide);
            }
            // btn1 gets a click handler only when a listener exists, so with a label but no
            // listener it shows but does nothing.
            if (strbtn1 != null) {
                btn1.setVisibility(View.VISIBLE);
                btn1.setText(strbtn1);
                if (positiveButtonClickListener != null) {
                    btn1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            positiveButtonClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                        }
                    });
                }
            } else {
                btn1.setVisibility(View.GONE);
            }
            // Unlike btn1, btn2 always gets a handler and checks its listener at click time.
            if (strbtn2 != null) {
                btn2.setVisibility(View.VISIBLE);
                btn2.setText(strbtn2);
                btn2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Neither handler dismisses the dialog, so listeners must close it
                        // themselves.
                        if (negativeButtonClickListener != null) {
                            negativeButtonClickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                        }
                    }
                });
            } else {
                btn2.setVisibility(View.GONE);
            }

            // Back presses and outside taps cannot close it, so closing is left to the listeners
            // or the caller.
            dialog.setCancelable(false);

            return dialog;
        }


    }
}

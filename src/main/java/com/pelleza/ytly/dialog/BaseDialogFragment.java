/*
 * Base for dialog fragments that applies a shared dialog theme, routes the back key to a
 * subclass-defined close(), and tells an optional StringAdapter when the dialog is dismissed. The
 * title and adapter set here are kept for subclasses to read.
 */
package com.pelleza.ytly.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelleza.ytly.R;

public abstract   class  BaseDialogFragment extends DialogFragment {
    String Title;

    /**
     * Callback supplying the row count and row text, receiving row clicks, and told when the
     * dialog is dismissed.
     */
    public interface StringAdapter{
        public void onClick(int position);
        public String getItemString(int position);
        public int getCount();
        void dismiss();
    }

    StringAdapter mStringAdapter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle must run before the dialog is created, which is why it sits in onCreate.
        setStyle(STYLE_NORMAL, R.style.DialogTheme);
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Back is consumed and handed to close() only while the dialog is showing; other
                // keys, and Back on a hidden dialog, fall through to default handling.
                if ((keyCode == KeyEvent.KEYCODE_BACK))// 监听手机的返回键
                {
                    if(dialog==null||!getDialog().isShowing()){
                        return false;
                    }

                    close();
                    return true;
                }
                return false;
            }
        });

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    public void setStringAdapter(StringAdapter stringAdapter){
        mStringAdapter=stringAdapter;
    }

    public  void  setTitle(String title){
        Title=title;
    }

    @Override
    public void dismiss() {
        // State loss is allowed so dismissal still goes through after the host has saved its
        // state; the adapter is notified afterwards.
        dismissAllowingStateLoss();
        if(mStringAdapter!=null)
            mStringAdapter.dismiss();
    }

    public  abstract  void close();
}

/*
 * Builds a non-cancelable dialog with a title, a hint line, one text input and up to two buttons
 * from settings collected on the Builder. Settings left null, or an input type left at zero, keep
 * the layout's defaults. Each button copies the input into strEditText before calling its
 * DialogInterface.OnClickListener with the dialog and the button constant.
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

//带文本框的对话框
public class EditTextDialog extends Dialog {

	public EditTextDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * Text of the input box, copied just before either button's listener runs so the listener can
	 * read it from the dialog.
	 */
	public String strEditText;
	public static class Builder {
		String editHide;
		String hide;
		String Title;
		int editType;
		Context context;
		
		private OnClickListener positiveButtonClickListener;
		String strbtn1;
		String strbtn2;
		
		private OnClickListener negativeButtonClickListener;
		public Builder(Context context) {
			this.context = context;
		}
		// 对话框内容
		//输入框提示文字
		public void setEditHide(String editHide) {
			this.editHide = editHide;
		}
		//输入框类型
		public void setEditType(int editType) {
			this.editType = editType;
		}
		//文字标题
		public void setTitle(String text) {
			this.Title = text;
		}
		//文字提示
		public void setHide(String text) {
			this.hide = text;
		}
		// 按钮
		public void setPositiveButton(String text,
				OnClickListener listener) {
			strbtn1 = text;
			this.positiveButtonClickListener = listener;
		}

		public void setNegativeButton(String text,
				OnClickListener listener) {
			strbtn2 = text;
			this.negativeButtonClickListener = listener;
		}	
		
		/**
		 * Inflates the layout into a dialog using the custom theme and applies only the settings
		 * that were given.
		 */
		public EditTextDialog create() {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// instantiate the dialog with the custom Theme
			final EditTextDialog dialog = new EditTextDialog(context,
					R.style.Dialog);
			View layout = inflater.inflate(R.layout.dialog_editext_layout,
					null);
			dialog.addContentView(layout, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			TextView tvText1 = (TextView) layout.findViewById(R.id.tvDialogText1);
			TextView tvText3 = (TextView) layout.findViewById(R.id.tvDialogText3);
			final EditText etEditText = (EditText) layout.findViewById(R.id.etEditText);
			TextView btn1 = (TextView) layout.findViewById(R.id.btn1);
			TextView btn2 = (TextView) layout.findViewById(R.id.btn2);

			if(this.Title != null)
				tvText1.setText(Title);
			if(this.editHide != null)
				etEditText.setHint(editHide);
			if(this.hide != null)
				tvText3.setText(hide);
			// Zero is the unset default, so the layout's own input type stays in place.
			if(this.editType != 0)
				etEditText.setInputType(editType);
				
			// A button with no text is hidden. The positive button gets a click handler only when
			// a listener was given, while the negative button always records the text and calls
			// its listener if present.
			if (strbtn1 != null) {
				btn1.setVisibility(View.VISIBLE);
				btn1.setText(strbtn1);
				if (positiveButtonClickListener != null) {
					btn1.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							dialog.strEditText = etEditText.getText().toString();
							positiveButtonClickListener.onClick(dialog,
									DialogInterface.BUTTON_POSITIVE);
						}
					});
				}
			} else {
				btn1.setVisibility(View.GONE);
			}
			// set the cancel button
			if (strbtn2 != null) {
				btn2.setVisibility(View.VISIBLE);
				btn2.setText(strbtn2);
				btn2.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						dialog.strEditText = etEditText.getText().toString();
						if (negativeButtonClickListener != null) {
							negativeButtonClickListener.onClick(dialog,
									DialogInterface.BUTTON_NEGATIVE);
						}
					}
				});
			} else {
				btn2.setVisibility(View.GONE);
			}

			// Back presses and outside taps do not close the dialog, and the click handlers here
			// never dismiss it, so closing is up to the listeners.
			dialog.setCancelable(false);
			return dialog;
		}
	}

}

/*
 * Dialog for choosing why a consultation ends. OK reports the 1-based position of the checked
 * radio button, and either button closes the dialog.
 */
package com.solnofen.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.RadioGroup;

import com.solnofen.R;

/**
 * 结束咨询确认框：选一个结束原因，点确定回调 onClick(原因序号，从 1 起)。
 */
public class DialogChatEnd extends Dialog implements View.OnClickListener {

	private final onConfirmClick mListener;
	private final RadioGroup mReasons;

	public DialogChatEnd(Context context, onConfirmClick listener) {
		super(context, R.style.dialog);
		mListener = listener;
		setContentView(R.layout.dialog_chat_end);
		mReasons = (RadioGroup) findViewById(R.id.chat_end_reasons);
		findViewById(R.id.chat_end_cancle).setOnClickListener(this);
		findViewById(R.id.chat_end_ok).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		dismiss();
		if (v.getId() == R.id.chat_end_ok && mListener != null) {
			// The third button gives 2 + 1 = 3. With nothing checked the id is -1, findViewById
			// gives null, indexOfChild gives -1, and 0 is passed. The radio buttons must be direct
			// children of the group.
			mListener.onClick(mReasons.indexOfChild(findViewById(mReasons.getCheckedRadioButtonId())) + 1);
		}
	}

	public interface onConfirmClick {
		void onClick(int msgId);
	}
}

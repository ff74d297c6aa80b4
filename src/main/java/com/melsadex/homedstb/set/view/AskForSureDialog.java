/*
 * Shows a confirm-or-cancel dialog. The constructor inflates the layout, puts the given text in
 * the message view and sets the layout as content. Both buttons share one click handler, which
 * reports 1 for confirm or 0 for cancel to an optional callback and then dismisses the dialog.
 */
package com.melsadex.homedstb.set.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.melsadex.vgate.ui.R;

public class AskForSureDialog  extends Dialog implements
android.view.View.OnClickListener{

private Context context;
private View view;

private Button confirmBut;
private Button cancelBut;
private TextView alertText;

private TextView nameTxt;

private AskForSureDialog.ForCallBack cb;

private String alertInfo;

public AskForSureDialog(Context context,int theme,String title) {
super(context, theme);
this.context = context;
this.alertInfo=title;
// init must run before any setter, because the button text and visibility setters use the button
// fields it assigns.
init();
}

private void init(){
view=LayoutInflater.from(context).inflate(R.layout.sureorcancel_dialog_layout, null);

alertText=(TextView) view.findViewById(R.id.alert_info);
confirmBut=(Button) view.findViewById(R.id.input_comfim);
cancelBut=(Button) view.findViewById(R.id.input_cancel);
confirmBut.setOnClickListener(this);
cancelBut.setOnClickListener(this);

alertText.setText(this.alertInfo);

setContentView(view);

}


@Override
public void onClick(View v) {

switch (v.getId()) {

case R.id.input_comfim:

// With no callback set, a click only dismisses the dialog.
if (cb!=null) {
	//点击确定按钮事件
	cb.onOkClick(1);
}
dismiss();
break;
case R.id.input_cancel:
if (cb!=null) {
	//点击取消按钮事件
	cb.onOkClick(0);
}
dismiss();
break;

default:
break;
}

}

public void setCallback(AskForSureDialog.ForCallBack cb){
	
this.cb=cb;

}

public void setOkBtnText(String okBtnName){
this.confirmBut.setText(okBtnName);
}
public void setCelBtnText(String cancelBtnName){
this.cancelBut.setText(cancelBtnName);
}

/**
 * Hiding one button gives focus to the other, and passing true for both hides both. A null for
 * either argument throws when it is unboxed.
 */
public void setBtnVisiabled(Boolean hideCancel,
		Boolean hideOk){
if (hideCancel) {
	cancelBut.setVisibility(View.GONE);
	this.confirmBut.requestFocus();
}
if (hideOk) {
	confirmBut.setVisibility(View.GONE);
	this.cancelBut.requestFocus();
}

}

public interface ForCallBack {
/**
 * 按钮点击事件, 确定为1, 取消为0. 回调后对话框消失.
 */
public void onOkClick(int isOk);
}

}

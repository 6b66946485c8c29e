/*
 * A SupperPageView page that gathers the dialog, prompt, toast and loading calls a page can make,
 * many of them overloaded with extra anchor, size, message, timeout or callback arguments. Its own
 * state is a default dialog size, the dialog layout and a close callback.
 */
package com.brimevo.base.page;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.RelativeLayout;

import com.brimevo.base.comm.SupperPageView;
import com.brimevo.comm.DataHandler;

public class SupperDialogPage extends SupperPageView
{
	public SupperDialogPage(int id, View view) {
		// The trailing 0 matches what SupperAudioPage passes to the same constructor.
		super(id,view,0);
	}

	/**
	 * Both default dimensions start at 0 until a caller assigns them.
	 */
	public int dlg_def_width = 0 ;
	public int dlg_def_height = 0 ;

	/**
	 * Null until setCloseCallback stores one; each call replaces the previous callback, and
	 * subclasses can read it directly.
	 */
	protected Runnable closeCallback ;
	public RelativeLayout dialog;

	public void setCloseCallback(Runnable closeCallback) {
		this.closeCallback = closeCallback;
	}

	public void openSelectOrHandInput(String label, boolean toCamera, boolean showSearchView, DataHandler DataHand){
	}

	public void openInputNum(String title,String msg,int type,DataHandler DataHand){
	}

	public void openInputNum(String title,int type,DataHandler DataHand){
	}


	public void openLogin(int type,String username,String password,DataHandler DataHand){
	}

	public RelativeLayout openDialog(View view, View anchor) {
		return null;
	}
	public RelativeLayout openDialog(View view, View anchor, Runnable displayCB) {
		return null;
	}
	public RelativeLayout openDialog(View view, View anchor, int width, int height) {
		return null;
	}

	public void fastCloseDialog(boolean bclick) {
	}
	public void fastCloseDialog() {
	}
	public void closeDialog() {
	}

	public void setDialogBgColor(String color) {
	}

	public void Alert(final String msg) {
	}

	public void Confirm(String msg, String buttons, final View.OnClickListener notify) {
	}

	public void showToast(final String msg,int xPos,int yPos,int showType,int mDuration) {
	}

	public void showloading(boolean show, String msg) {
	}

	public void showloading(boolean show, String msg, final View.OnClickListener clickCloseCB) {
	}

	public void showloading(boolean show,String msg,int timeout) {
	}

	public void showmsg(String msg) {
	}

	public void showQrcode(Drawable qrcode, String msg) {
	}
}

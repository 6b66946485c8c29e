/*
 * Manages one overlay dialog on a page view, plus a toast, a loading overlay, and on-screen keypad
 * dialogs for login and number entry. The constructor binds the views 200 ms later, so calls made
 * before that find null view fields and fail inside their try blocks. openDialog puts the content
 * into dialog_body and an optional page into a hidden dialog_body1. closeDialog and
 * fastCloseDialog empty both bodies, restore the saved focus page and post the stored
 * closeCallback. Most view work is posted to handler. The keypad dialogs share input_txt with a
 * cursor-blink thread and keep each field's real value in its tag.
 */
package com.brimevo.ui.pageview;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brimevo.base.comm.PageActionView;
import com.brimevo.base.comm.SupperPageView;
import com.brimevo.base.comm.UIConfigs;
import com.brimevo.base.page.SupperDialogPage;
import com.brimevo.comm.DataHandler;
import com.brimevo.comm.LogUnit;
import com.brimevo.model.JsonResult;
import com.brimevo.ui.AnimationHelper;
import com.brimevo.ui.UIHelper;
import com.brimevo.ui.plugs.IconText;
import com.brimevo.wektv.R;

import java.util.HashMap;

/**
 * 对话框
 */
public class DialogPageView extends SupperDialogPage {
	/**
	 * Backdrop behind the dialog. setDialogBgColor colours it, and every close resets it to the
	 * default colour.
	 */
	private LinearLayout dialog_bg;
	/**
	 * Holds the content view given to openDialog. It is the body that gets the in/out animation.
	 */
	private LinearLayout dialog_body;
	/**
	 * Holds the optional curPage, which is left GONE on open. closeDialog animates this body only
	 * when dialog_body is not visible.
	 */
	private LinearLayout dialog_body1;
	private View loading;
	private TextView loadingtxt;
	/**
	 * Looked up lazily on the first showToast and reused afterwards.
	 */
	private IconText toast;
	/**
	 * The pending hide for the current toast. It is cancelled and replaced on each showToast, so
	 * only the latest duration applies.
	 */
	private Runnable toast_run;
	private Runnable closeTimeRun;
	/**
	 * Milliseconds left for the current toast. time_thd counts it down in 100 ms steps from a
	 * background thread while the UI thread resets it.
	 */
	private int next_timeout=0;
	/**
	 * Set while the countdown thread exists, so at most one is started. Its finally block clears
	 * it to null when it exits.
	 */
	private Thread time_thd;
	/**
	 * The field that keypad presses write to. It is shared by the login and number dialogs and the
	 * blink thread; null means no field is active.
	 */
	public TextView input_txt = null;
	/**
	 * Flipped every 500 ms so the blink alternates between adding and dropping a trailing "|".
	 */
	private boolean input_flag = false;
	/**
	 * The focus page id that was current when a dialog opened. It is restored to
	 * UIConfigs.mainView when the dialog closes.
	 */
	private int focus_pageid = 0;
	private int open_dlg_type = 0;//打开的对话框类型 0表示其它 1表示警告框 2表示确认框
	@SuppressWarnings("deprecation")
	public DialogPageView(View page) {
		// Views are bound 200 ms after construction, not here. Until then dialog, the bodies and
		// loading are still null.
		super(SupperPageView.CommPages.Dialog.ordinal(), page);
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				BandPage();
			}
		}, 200);
	}

	/**
	 * Binds the dialog views and records the body's size from the layout as the default size.
	 * openDialog uses that default when it is called with width 0.
	 */
	private void BandPage(){		
		dialog = (RelativeLayout)page.findViewById(R.id.dialog_box);
		// Taps on the backdrop close only dialogs of type 0. Alert and confirm dialogs therefore
		// need a button press to close.
		dialog.findViewWithTag("dialog_box_bg").setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(open_dlg_type==0)
					closeDialog();
			}
		});
		dialog_bg = (LinearLayout)dialog.findViewById(R.id.dialog_box_bg);
		dialog_body = (LinearLayout)dialog.findViewById(R.id.dialog_box_body);
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) dialog_body.getLayoutParams();
		// With no layout params the defaults stay 0. openDialog reads the params again later in
		// that case.
		if(layoutParams!=null){
			dlg_def_width = layoutParams.width;
			dlg_def_height = layoutParams.height;
		}		
		// An empty listener consumes taps on the body, so they do not reach the backdrop's closing
		// listener.
		dialog_body.setOnClickListener(new View.OnClickListener() {//防止点击穿透			
			@Override
			public void onClick(View v) {
			}
		});
		dialog_body1 = (LinearLayout)dialog.findViewById(R.id.dialog_box_body1);
		dialog_body1.setOnClickListener(new View.OnClickListener() {//防止点击穿透			
			@Override
			public void onClick(View v) {
			}
		});
		// The loading overlay is looked up on the page, not inside the dialog, so showloading
		// works independently of dialog state.
		loading = page.findViewById(R.id.loading_box);
		loadingtxt = (TextView)loading.findViewById(R.id.loading_msg);
	}
	
	@Override
	public void Show(Bundle params) {
		try {
			isShowed = true;
		} catch (Exception e) {
			LogUnit.printStackTrace(e);
		}
	}

	@Override
	public void Hide(Bundle params) {
		try {
			// Any open dialog is removed without animation, and its close callback still runs.
			fastCloseDialog();
		} catch (Exception e) {
			LogUnit.printStackTrace(e);
		}
		super.Hide(params);
	}

	@Override
	public PageActionView inputKeyEvent(int keyCode) {
		// The back key is answered with the current focusView instead of going to the inherited
		// key handling.
		if(keyCode== KeyEvent.KEYCODE_BACK){
			return focusView;
		}
		return super.inputKeyEvent(keyCode); 
	}

	/**
	 * Final step of closeDialog, run after both bodies are cleared. A pending closeCallback is
	 * posted once and then dropped. Any earlier scheduled hide is replaced, so only one
	 * invisible-switch fires 100 ms later. openDialog cancels that hide, so a dialog reopened
	 * within 100 ms stays visible.
	 */
	private void close_dialog() {
		open_dlg_type=0;
		if(closeCallback!=null){
			handler.post(closeCallback);
			closeCallback=null;
		}			
		if(closeTimeRun!=null)
			handler.removeCallbacks(closeTimeRun);
		closeTimeRun = new Runnable() {
			
			@Override
			public void run() {
				dialog.setVisibility(View.INVISIBLE);
			}
		};
		handler.postDelayed(closeTimeRun,100);	
		setDialogBgColor(null);
		resetFloatWindow(false);	
	}	
	
	@Override
	public void setDialogBgColor(String color){
		try {
			if(color==null){
				color = "#7f000000";
			}
			dialog_bg.setBackgroundColor(Color.parseColor(color));
		} catch (Exception e) {
		}
	}
	@Override
	public void fastCloseDialog() {
		fastCloseDialog(true);
	}
	@Override
	public void fastCloseDialog(final boolean doCallback) {
		try {
			UIConfigs.mainView.focus_page_id = focus_pageid;
			handler.post(new Runnable() {
				@Override
				public void run() {
					try {
						setBlurClickView();
						dialog.setVisibility(View.INVISIBLE);
						dialog_body.removeAllViews();
						dialog_body1.removeAllViews();
						setDialogBgColor(null);
						if(doCallback){
							if(closeCallback!=null)	
								handler.post(closeCallback);
						}
						closeCallback=null;
						open_dlg_type=0;
					} catch (Exception e) {
						LogUnit.printStackTrace(e);
					}										
				}
			});
			resetFloatWindow(false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	@Override
	public void closeDialog() {
		UIConfigs.mainView.focus_page_id = focus_pageid;
		handler.post(new Runnable() {
			@Override
			public void run() {
				try {
					setBlurClickView();
					View curview = dialog_body.getVisibility()!=View.VISIBLE?dialog_body1:dialog_body;
					if(curview!=null&&curview.getVisibility()==View.VISIBLE){
						AnimationHelper.playAnimation(curview, R.anim.out_alphatobottom, true, false, false, new Runnable() {
							@Override
							public void run() {
								try {
									if(dialog_body!=null)
										dialog_body.removeAllViews();
									if(dialog_body1!=null)
										dialog_body1.removeAllViews();
									close_dialog();
								} catch (Exception e1) {
								}
							}
						});
					}else{
						if(dialog_body!=null)
							dialog_body.removeAllViews();
						if(dialog_body1!=null)
							dialog_body1.removeAllViews();
						close_dialog();
					}									
				} catch (Exception e) {
					e.printStackTrace();
				}										
			}
		});						
	}
	@Override
	public RelativeLayout openDialog(View content_view,View curPage,Runnable callback) {
		try {
			if(closeCallback!=null){
				handler.post(closeCallback);
			}
			closeCallback = callback;
			return openDialog(content_view,curPage);	
		} catch (Exception e) {
			LogUnit.printStackTrace(e);
		}
		return null;
	}
	@Override
	public RelativeLayout openDialog(View content_view,View curPage) {
		// Width and height 0 select the default body size.
		return openDialog(content_view, curPage,0,0);
	}

	@Override
	public RelativeLayout openDialog(View content_view,View curPage, int width, int height) {
		try {
			// The caller's focus page is saved here and restored by closeDialog and
			// fastCloseDialog; a dialog replacing a shown one keeps the page saved before it.
			if(UIConfigs.mainView.focus_page_id!=page_id)
				focus_pageid = UIConfigs.mainView.focus_page_id;
			setBlurClickView();
			UIConfigs.mainView.focus_page_id = page_id;
			// Cancels the delayed hide from a close still in progress, so it cannot hide this new
			// dialog.
			if(closeTimeRun!=null)
				handler.removeCallbacks(closeTimeRun);

			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) dialog_body.getLayoutParams();
			if(dlg_def_width==0){
				dlg_def_width = layoutParams.width;
				dlg_def_height = layoutParams.height;				
			}
			if(width==0){
				width=dlg_def_width;
				height=dlg_def_height;
			}
			if(width>0&&height>0){
				layoutParams.width = width;
				layoutParams.height = height;
				dialog_body.setLayoutParams(layoutParams);
				RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) dialog_body1.getLayoutParams();
				layoutParams2.width = width;
				layoutParams2.height = height;
				dialog_body1.setLayoutParams(layoutParams2);
			}
			// The optional page is stored in the second body but kept GONE. Only the content body
			// is shown.
			dialog_body1.removeAllViews();
			if(curPage!=null)
				dialog_body1.addView(curPage);
			dialog_body1.setVisibility(View.GONE);

			dialog_body.removeAllViews();
			dialog_body.setVisibility(View.VISIBLE);
			dialog_body.addView(content_view);

			dialog_body.bringToFront();
			dialog.bringToFront();
			dialog.setVisibility(View.VISIBLE);
			AnimationHelper.playAnimation(dialog_body, R.anim.in_alphatotop, true, true, false);

			resetFloatWindow(true);
			handler.postDelayed(new Runnable() {
				public void run() {
					resetFloatWindow(true);
				};
			},500);

			return dialog;
		} catch (Exception e) {
			e.printStackTrace();							
		}
		return null;	
	}
	@Override
	public void Confirm(final String txt, final String btn1txt,	final View.OnClickListener btn1click) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				try {
					LayoutInflater inflater = LayoutInflater.from(page.getContext());
					View content_view = openDialog(inflater.inflate(R.layout.dialog_confirm, null).findViewById(R.id.dialog_confirm_box), null);
					if(content_view!=null){
						((TextView)content_view.findViewWithTag("msgtxt")).setText(txt);
						Button msgbtn = ((Button)content_view.findViewWithTag("msgbtn1"));
						msgbtn.setText(btn1txt==null||btn1txt.isEmpty()?getTxt(R.string.comm_ok):btn1txt);
						UIHelper.setViewTouchAnim(msgbtn, R.anim.show_up, R.anim.show_down);
						addFocusView(msgbtn, 0, 0, 1, btn1click);
						// After 600 ms the first button is looked up again in dialog_body and
						// given focus.
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								try {
									setFocusClickView(dialog_body.findViewWithTag("msgbtn1"));
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}, 600);
						open_dlg_type=2;
						msgbtn = ((Button)content_view.findViewWithTag("msgbtn2"));
						msgbtn.setText(getTxt(R.string.comm_cancel));
						UIHelper.setViewTouchAnim(msgbtn, R.anim.show_up, R.anim.show_down);
						addFocusView(msgbtn,0, 0, 1, new View.OnClickListener() {							
							@Override
							public void onClick(View v) {
								closeDialog();
							}
						});
					}	
				} catch (Exception e) {
					LogUnit.printStackTrace(e);
				}						
			}
		});		
	}

	@Override
	public void Alert(final String txt) {
		handler.post(new Runnable() {				
			@Override
			public void run() {
				try {
					LayoutInflater inflater = LayoutInflater.from(page.getContext());
					View content_view = openDialog(inflater.inflate(R.layout.dialog_alert, null).findViewById(R.id.dialog_alert_box), null);
					if(content_view!=null){
						((TextView)content_view.findViewWithTag("msgtxt")).setText(txt);
						Button msgbtn = ((Button)content_view.findViewWithTag("msgbtn1"));
						msgbtn.setText(getTxt(R.string.comm_ok));
						UIHelper.setViewTouchAnim(msgbtn, R.anim.show_up, R.anim.show_down);
						addFocusView(msgbtn,0, 0, 1, new View.OnClickListener() {							
							@Override
							public void onClick(View v) {
								closeDialog();
							}
						});
						open_dlg_type=1;
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								try {
									setFocusClickView(dialog_body.findViewWithTag("msgbtn1"));
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}, 600);
					}	
				} catch (Exception e) {
					LogUnit.printStackTrace(e);
				}
			}
		});
	}

	@Override
	public void showQrcode(final Drawable qrcode, final String keys) {
		handler.post(new Runnable() {				
			@Override
			public void run() {
				try {
					LayoutInflater inflater = LayoutInflater.from(page.getContext());
					View content_view = openDialog(inflater.inflate(R.layout.dialog_qrcode, null).findViewById(R.id.dialog_qrcode_box), null);
					if(content_view!=null){
						((ImageView)content_view.findViewWithTag("msgimg")).setImageDrawable(qrcode);
						((TextView)content_view.findViewWithTag("msgtxt")).setText(keys);
					}	
				} catch (Exception e) {
					LogUnit.printStackTrace(e);
				}
			}
		});
	}

	@SuppressWarnings("deprecation")
	@Override
	public void showToast(final String msg,final int times, final int gravity, final int offsetX, final int offsetY) {
		handler.post(new Runnable() {
			public void run() {
				try {
					if(toast==null){
						toast = (IconText)page.findViewById(R.id.toast_text);
						// Touching the toast hides it. Returning false lets the touch carry on to
						// other handling.
						toast.setOnTouchListener(new View.OnTouchListener() {			
							@Override
							public boolean onTouch(View v, MotionEvent event) {
								try {
									toast.setVisibility(View.INVISIBLE);
								} catch (Exception e) {
								}
								return false;
							}
						});
					}
					toast.setText(msg);
					toast.setVisibility(View.VISIBLE);
					toast.bringToFront();
					int _times = times;
					if(times<1000){
						_times = msg.length()*200;
						if(_times>3000)
							_times=3000;
					}
					if(toast_run!=null){
						handler.removeCallbacks(toast_run);
						toast_run=null;
					}
					toast_run = new Runnable() {
						public void run() {
							toast.setVisibility(View.INVISIBLE);
						}
					};					
					// Restarts the countdown the background thread uses to hide the toast or bring
					// it back to the top.
					next_timeout = _times;
					handler.postDelayed(toast_run,_times);
					if(time_thd==null){
						// Every 100 ms, while time remains, it subtracts 100, clamps at 0, and
						// posts either a hide at 0 or a bringToFront. This keeps the toast above
						// views raised later.
						time_thd = new Thread(){
							@Override
							public void run() {
								try {
									while(true){
										Thread.sleep(100);
										if(next_timeout>0){
											next_timeout-=100;
											if(next_timeout<0)
												next_timeout=0;
											handler.post(new Runnable() {
												public void run() {
													try {
														if(next_timeout==0){
															toast.setVisibility(View.INVISIBLE);
														}else
															toast.bringToFront();
													} catch (Exception e1) {
													}
												}
											});
										}										
									}
								} catch (Exception e) {									
								}finally{
									time_thd=null;									
								}
							}							
						};
						time_thd.start();
					}					
				} catch (Exception e) {
					LogUnit.e("toast", e);
				}
			}
		});
	}

	@Override
	public void showmsg(String msg) {
		// Passing 0 as times makes the duration follow the message length.
		showToast(msg,0,Gravity.CENTER,0,225);
	}

	@SuppressWarnings("deprecation")
	@Override
	public void showloading(final boolean isShow, final String msg) {	
		showloading(isShow, msg, null);
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public void showloading(final boolean isShow, final String msg, final View.OnClickListener cancel) {	
		try {
			handler.post(new Runnable() {
				public void run() {
					try {
						if(isShow){
							loading.setVisibility(View.VISIBLE);
							loading.bringToFront();
							loadingtxt.setText(msg==null?"":msg);
							View.OnClickListener _cancel = cancel;
							if(_cancel==null)
								_cancel = new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										showloading(false, null);
									}
								};
							loading.findViewById(R.id.loading_box_bg).setOnClickListener(_cancel);
							if(msg!=null&&msg.length()>0){
								View loadingBar = loading.findViewWithTag("loadingbar");
								if(loadingBar!=null)
									loadingBar.setVisibility(View.VISIBLE);
							}
							resetFloatWindow(true);
						}else{
							loading.setVisibility(View.GONE);
							View loadingBar = loading.findViewWithTag("loadingbar");
							if(loadingBar!=null)
								loadingBar.setVisibility(View.GONE);
							resetFloatWindow(false);
						}
					} catch (Exception e) {
						
					}
				}
			});
		} catch (Exception e) {
			LogUnit.printStackTrace(e);
		}
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public void openLogin(final int mode,final  String user,final  String pwd,final  DataHandler loginHandler) {
		try {			
			UIConfigs.dialog.fastCloseDialog();			
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					try {
						LayoutInflater inflater = LayoutInflater.from(page.getContext());
						final View content_view = UIConfigs.dialog.openDialog(inflater.inflate(R.layout.dialog_login_layout, null).findViewById(R.id.login_box), null,new Runnable() {							
							@Override
							public void run() {
								if(loginHandler!=null)
									loginHandler.Callback(new JsonResult());
							}
						});
						final TextView utxt = (TextView)content_view.findViewById(R.id.key_text);
						utxt.setTag(user==null?"":user);
						utxt.setText(user==null?"":user);
						final TextView ptxt = (TextView)content_view.findViewById(R.id.pwd_text);
						ptxt.setTag(pwd==null?"":pwd);
						ptxt.setText(pwd==null?"":pwd);
						// Before switching to the tapped field, strips the blink "|" from the
						// previous field so no stray cursor is left in its text.
						View.OnClickListener inputClick = new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								try {
									if(input_txt!=null){
										String _pwd = input_txt.getText().toString().replace("|", "");
										input_txt.setText(_pwd);
									}
									input_txt = (TextView)v;
								} catch (Exception e) {
								}
							}
						};
						if(mode!=2)
							utxt.setOnClickListener(inputClick);
						ptxt.setOnClickListener(inputClick);
						
						if(mode==1){
							content_view.findViewById(R.id.pwd_panel).setVisibility(View.GONE);
							input_txt = utxt;
						}else if(mode==2){
							content_view.findViewById(R.id.user_panel).setVisibility(View.GONE);
							input_txt = ptxt;
						}else
							input_txt = utxt.getText().length()==0?utxt:ptxt;
						// 闪烁光标
						new Thread(){
							@Override
							public void run() {
								try {
									// content_view is the dialog root, so the blink stops once the
									// dialog turns invisible or this login's fields leave it.
									while(content_view!=null&&content_view.getVisibility()==View.VISIBLE&&ptxt.isAttachedToWindow()){
										if(input_txt!=null){
											handler.post(new Runnable() {
												@Override
												public void run() {
													if(input_txt==null||!ptxt.isAttachedToWindow())
														return;
													String _pwd = input_txt.getText().toString().replace("|", "");
													input_txt.setText(_pwd+(input_flag?"":"|"));
												}
											});
											input_flag=!input_flag;
										}
										Thread.sleep(500);
									}
								} catch (Exception e) {
									LogUnit.printStackTrace(e);
								}
							}
						}.start();
						// Each key_panel child works as a key. key_back drops the last character,
						// key_clear empties the value, and any other child's Button text is
						// appended. For example, tag "12" plus key "3" gives "123", which the
						// password field displays as "***".
						RelativeLayout keypanel = (RelativeLayout)content_view.findViewById(R.id.key_panel);
						int cn = keypanel.getChildCount();
						for(int i=0;i<cn;i++){						
							final View btn = keypanel.getChildAt(i);
							UIHelper.setViewTouchAnim(btn, R.anim.show_up_max, R.anim.show_down);
							btn.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {	
									if(input_txt==null)
										return;
									int code = v.getId();
									// The value comes from the tag, not the text, because the text
									// may hold stars or the blink cursor.
									String pwd = input_txt.getTag()==null?"":(String) input_txt.getTag();
									if(code==R.id.key_back){
										if(pwd.length()>0)
											pwd = pwd.substring(0,pwd.length()-1);
									}
									else if(code==R.id.key_clear)
										pwd = "";
									else
										pwd+=((Button)v).getText();
									// 密码框显示为星号, 原文保存在tag中
									String showpwd = pwd;
									if(input_txt.getId()==R.id.pwd_text){
										String spwd = "";
										for(int i=0;i<pwd.length();i++)
											spwd+="*";
										showpwd = spwd;
									}
									input_txt.setText(showpwd);
									input_txt.setTag(pwd);
								}
							});
						}
						UIHelper.setViewTouchAnim(content_view.findViewById(R.id.key_ok), R.anim.show_up, R.anim.show_down).setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								try {
									String user = (String)utxt.getTag();
									String pwd = (String)ptxt.getTag();
									// The user is required unless mode is 2, and the password is
									// required unless mode is 1. For example, mode 1 with user "a"
									// and an empty password is accepted.
									if((mode==2||!user.isEmpty())&&(mode==1||!pwd.isEmpty())){
										JsonResult result = new JsonResult();
										result.status=1;
										HashMap<String, String> map = new HashMap<String, String>();
										map.put("user",user);
										map.put("pwd", pwd);
										result.data= map;					
										loginHandler.Callback(result);
									}else{
										if(input_txt!=null){
											String _pwd = input_txt.getText().toString().replace("|", "");
											input_txt.setText(_pwd);
										}
										// When a required value is missing, focus goes to the
										// password field if the user panel is hidden (mode 2) or
										// the user is already filled, else to the user field.
										if(mode==2||!user.isEmpty())
											input_txt = ptxt;
										else
											input_txt = utxt;
									}
								} catch (Exception e) {
									LogUnit.e("logindialog", e);
								}
							}
						});
					} catch (Exception e) {
						LogUnit.printStackTrace(e);
					}		
				}
			},100);	
		} catch (Exception e) {
			LogUnit.printStackTrace(e);
		}
	}
	
	@Override
	public void openInputNum(String txt,final int num, final DataHandler inputHandler) {
		openInputNum(txt,null,num, inputHandler);
	}

	@Override
	public void openInputNum(final String txt, final String disc, final int num,
			final DataHandler inputHandler) {
		try {			
			UIConfigs.dialog.fastCloseDialog();		
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					try {
						LayoutInflater inflater = LayoutInflater.from(page.getContext());
						final View content_view = UIConfigs.dialog.openDialog(inflater.inflate(R.layout.dialog_num_layout, null).findViewById(R.id.input_num_box), null,new Runnable() {							
							@Override
							public void run() {
								if(inputHandler!=null)
									inputHandler.Callback(new JsonResult());
							}
						});
						((TextView)content_view.findViewById(R.id.key_text)).setText(txt);
						final TextView ptxt = (TextView)content_view.findViewById(R.id.num_text);
						// For example, num 25 shows "25", and num -1 shows nothing.
						String sval = num>-1?String.valueOf(num):"";
						ptxt.setText(sval);
						ptxt.setTag(sval);
						
						// Leaving no field active makes the first key press clear the preset value
						// before typing.
						input_txt = null;
						
						if(disc!=null){
							TextView disctxt = (TextView)content_view.findViewById(R.id.key_disc);
							disctxt.setText(disc);
							disctxt.setVisibility(View.VISIBLE);
						}
						if(num<0){
							View numpanel = content_view.findViewById(R.id.num_key);
							if(numpanel!=null)
								numpanel.setVisibility(View.GONE);
						}
						RelativeLayout keypanel = (RelativeLayout)content_view.findViewById(R.id.key_panel);						
						int cn = keypanel.getChildCount();
						for(int i=0;i<cn;i++){						
							final View btn = keypanel.getChildAt(i);
							UIHelper.setViewTouchAnim(btn, R.anim.show_up_max, R.anim.show_down);
							btn.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {	
									try {
										// 首次输入时清空原有数值
										if(input_txt==null){
											input_txt = ptxt;
											ptxt.setTag("");
										}
										int code = v.getId();
										String pwd = input_txt.getTag()==null?"":(String) input_txt.getTag();
										if(code==R.id.key_back){
											if(pwd.length()>0)
												pwd = pwd.substring(0,pwd.length()-1);
										}
										else if(code==R.id.key_clear)
											pwd = "";
										else
											pwd+=((Button)v).getText();
										// A key that would make the value longer than 10
										// characters or larger than an int holds is ignored.
										if(pwd.length()>10||(pwd.length()==10&&Long.parseLong(pwd)>Integer.MAX_VALUE))
											return;
										// For example, tag "214748364" plus key "7" stores
										// "2147483647", while key "8" would have been rejected
										// just above.
										input_txt.setText(pwd);
										input_txt.setTag(pwd);
										// With isReCall set, every key reports status 100 with the
										// current number, or 0 when empty.
										if(inputHandler.isReCall){
											JsonResult result = new JsonResult();
											result.status=100;
											result.data = pwd.length()>0?Integer.valueOf(pwd):0;
											inputHandler.ReCallback(result);
										}
									} catch (Exception e) {
									}									
								}
							});
						}
						UIHelper.setViewTouchAnim(content_view.findViewById(R.id.key_ok), R.anim.show_up, R.anim.show_down).setOnClickListener(new View.OnClickListener() {							
							@Override
							public void onClick(View v) {
								try {									
									// An empty value sends nothing. Instead it makes the field
									// active, so the next key appends rather than clearing.
									String _num = (String)ptxt.getTag();
									if(!_num.isEmpty()){
										int _n = Integer.valueOf(_num);
										JsonResult result = new JsonResult();
										result.status=1;
										result.data= _n;					
										inputHandler.Callback(result);
									}else{
										input_txt = ptxt;		
									}
								} catch (Exception e) {
									LogUnit.e("inputdialog", e);
								}
							}
						});
					} catch (Exception e) {
						LogUnit.printStackTrace(e);
					}		
				}
			},100);	
		} catch (Exception e) {
			LogUnit.printStackTrace(e);
		}
	}

	private void resetFloatWindow(boolean isShow){
	}	
}

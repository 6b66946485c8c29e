/*
 * Drives the video playback page: the player draws into a SurfaceView, and a bottom control bar
 * offers collect, music/mic, play/pause, replay and next, plus two floating panels for song search
 * (with an on-screen keyboard) and the already-selected list. Show attaches the player's display,
 * resumes playback and starts a watcher thread that samples the main view's noTouchTime; when it
 * sees input, it posts focus_run, which restarts a 15-second timer that hides the panels and the
 * bar. Control clicks change KtvConfig.ktvStatus locally and send a KtvMsg through
 * KtvConfig.controler. Each click also locks its button for a timeout, tracked in eventViews; a
 * shared poller thread posts setEnabledBtn to unlock buttons when their time runs out.
 * setAllStatus brings labels, the loading overlay, recording and the order history into line with
 * the current status.
 */
package com.brimevo.ui.pageview;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brimevo.base.comm.PageActionView;
import com.brimevo.base.comm.SupperPageView;
import com.brimevo.base.comm.UIConfigs;
import com.brimevo.comm.LogUnit;
import com.brimevo.comm.TimeHelper;
import com.brimevo.core.KtvConfig;
import com.brimevo.core.KtvData;
import com.brimevo.model.KtvMsg;
import com.brimevo.ui.comm.UIPageView;
import com.brimevo.ui.plugs.KeyBoxABC;
import com.brimevo.ui.plugs.SelectedAdapter;
import com.brimevo.ui.plugs.SongList;
import com.brimevo.wektv.R;

import java.util.ArrayList;

public class PlayPageView extends UIPageView{
	/**
	 * The player draws into this surface; its holder is attached in Show and attached again by the
	 * delayed task 600 ms later.
	 */
	private SurfaceView play_playview;
	
	/**
	 * Bottom control bar. Its visibility decides whether a D-pad key only reveals the bar or is
	 * handled as a normal key.
	 */
	private ViewGroup controlbox;
	private TextView btn_search,btn_music,btn_play,btn_next,btn_replay;
	private View btn_already;
	
	SelectedAdapter alreadyAdapter;
	private KeyBoxABC keyborad;
	private ViewGroup keybox;
	private TextView kwdtxt;
	private SongList songAdapter;
	
	private View osd_loading_view;

	/**
	 * disabled_thd runs while UIConfigs.mainView.page_status > 0; checkTouch_thd runs while
	 * isShowed is true. Each thread sets its own field back to null when it ends.
	 */
	private Thread disabled_thd,checkTouch_thd;

	/**
	 * The one pending delayed show/hide task. Show, focus_run and Hide each remove it before
	 * replacing or dropping it, so at most one is queued through these paths.
	 */
	private Runnable showhide_run;
	//无操作15秒后隐藏浮动页和控制栏
	private Runnable focus_run = new Runnable(){
		@Override
		public void run(){
			// Removing the old task and posting a new one restarts the countdown, so steady input
			// keeps the bar up. Once 15000 ms pass with no further call, the panels close, focus
			// returns to the search button and the bar is hidden.
			if(showhide_run!=null){
				handler.removeCallbacks(showhide_run);
			}
			showhide_run = new Runnable(){
				@Override
				public void run(){
					hideFloatPage();
					setFocusClickView(btn_search);
					if(controlbox!=null)
						controlbox.setVisibility(View.GONE);
				}
			};
			handler.postDelayed(showhide_run, 15000);
		}
	};

	public PlayPageView(View mainview) {
		// The page id is the ordinal of CommPages.Play; the title comes from a core string
		// resource.
		super(SupperPageView.CommPages.Play.ordinal(),mainview, com.brimevo.core.R.string.fa_play);
	}
	@Override
	public void Show(Bundle args) {
		// shown first, so the touch watcher below sees isShowed
		super.Show(args);
		try {
			if(showhide_run!=null){
				handler.removeCallbacks(showhide_run);
			}
			// After 600 ms this task shows the bar, closes the panels, refreshes the selected
			// count and sets the player display a second time.
			showhide_run = new Runnable() {
				@Override
				public void run() {
					try{
						if(controlbox!=null)
							controlbox.setVisibility(View.VISIBLE);
						hideFloatPage();
						setAlreadyData();
						KtvConfig.player.setDisplay(play_playview.getHolder());
					}catch(Exception e){LogUnit.printStackTrace(e);}
				}
			};
			play_playview.setVisibility(View.VISIBLE);
			KtvConfig.player.setDisplay(play_playview.getHolder());
			handler.postDelayed(showhide_run, 600);
			KtvConfig.player.resume();
			
			// Interrupting the old watcher makes its sleep throw, which ends its loop. A new
			// watcher replaces it for this showing.
			if(checkTouch_thd!=null)checkTouch_thd.interrupt();
			checkTouch_thd = new Thread(){
				@Override
				public void run(){
					try{
						// Samples noTouchTime once per second. If the value went down since the
						// last sample (for example 12, then 0 after a touch), the user acted, so
						// focus_run is posted on the UI handler.
						int last_touch = UIConfigs.mainView.noTouchTime;
						while(isShowed){
							Thread.sleep(1000);
							if(last_touch > UIConfigs.mainView.noTouchTime){
								handler.post(focus_run);
							}
							last_touch = UIConfigs.mainView.noTouchTime;
						}
					}
					catch(Exception e){}finally{
						checkTouch_thd = null;
					}
				}
			};
			checkTouch_thd.start();
		}catch(Exception e){ LogUnit.e("Play", e);}
	}
	
	@Override
	public void Hide(Bundle args) {
		if(showhide_run!=null){
			handler.removeCallbacks(showhide_run);
		}
		// Teardown runs in this order: cancel the pending show/hide task, reset the keyboard,
		// close the panels, hide the surface, pause the player, stop the watcher, and only then
		// super.Hide.
		keyborad.resetPanel();
		hideFloatPage();
		
		play_playview.setVisibility(View.GONE);
		KtvConfig.player.pause();
		
		// Read into a local because the watcher's finally block can null checkTouch_thd at any
		// time.
		Thread touch_thd = checkTouch_thd;
		if(touch_thd!=null){ touch_thd.interrupt();}
		super.Hide(args);
	}

	@Override
	public PageActionView inputKeyEvent(int code) {
		// Every key, handled or not, restarts the 15-second hide countdown.
		handler.post(focus_run);
		// DPAD_UP through DPAD_CENTER is the range of codes 19 to 23 (up, down, left, right,
		// center). While the bar is hidden, such a key, or Enter, only reveals the bar and is
		// consumed.
		if((code >= KeyEvent.KEYCODE_DPAD_UP && code <= KeyEvent.KEYCODE_DPAD_CENTER) || code == KeyEvent.KEYCODE_ENTER){
			if(controlbox!=null && controlbox.getVisibility()!=View.VISIBLE){
				controlbox.setVisibility(View.VISIBLE);
				return focusView;
			}
		}
		// The base class handles the key first. Only keys it leaves unhandled (null) reach the
		// Back logic below.
		PageActionView aly = super.inputKeyEvent(code);
		if(aly==null){
			
			switch(code){
			// Back first closes the bar and the panels. If the bar is already hidden and isPlaying
			// is 1, it asks for confirmation before BackPage. Otherwise null is returned and the
			// caller handles Back.
			case KeyEvent.KEYCODE_BACK:
				if( controlbox!=null && controlbox.getVisibility()==View.VISIBLE){
					hideFloatPage();
					controlbox.setVisibility(View.GONE);
					return focusView;
				}
				if(KtvConfig.ktvStatus.isPlaying==1){
					UIConfigs.dialog.Confirm(getTxt(R.string.confirm_play_exit), getTxt(R.string.comm_ok), new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							try {
								UIConfigs.mainView.BackPage();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
					return focusView;
				}
				break;
			}
		}
		
		return aly;
	}
	
	@Override
	public void Update(Bundle args) {
		updateCurrentPage();
	}
	
	@Override
	public void updateCurrentPage() {
		// Errors are swallowed, so an update that arrives before initSearch has created
		// songAdapter does nothing.
		try{ songAdapter.resetAdpterPage(-1);}catch(Exception e){}
	}
	
	/**
	 * 初始化
	 */
	@Override
	public void initPage(){
		super.initPage();
		play_playview = (SurfaceView) page.findViewById(R.id.play_playview);
		page.findViewById(R.id.play_playbox).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the video while the bar is hidden acts like DPAD_CENTER and reveals the
				// bar. While the bar is visible, a tap does nothing.
				if(controlbox!=null && controlbox.getVisibility()!=View.VISIBLE){
					inputKeyEvent(KeyEvent.KEYCODE_DPAD_CENTER);
				}
			}
		});
		
		// Must exist before any control can be clicked, because setDisabledBtn and isEnabledBtn
		// read it.
		eventViews = new ArrayList<EventHandler>();
		initControls();
		
		initOsd();
		
		initSearch();
		
		initAlreadyView();
	}
	
	private void initOsd(){
		osd_loading_view = page.findViewById(R.id.osd_loading_box);
	}
	
	private void initSearch(){
		btn_search = (TextView) page.findViewById(R.id.ctr_search);
		PageActionView Focus = addFocusView(btn_search, R.drawable.bottom_item_focus, 0, 1f, new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				try{
					hideFloatPage();
					page.findViewById(R.id.play_search_page).setVisibility(View.VISIBLE);
					
					// Opening search clears the keyword and runs a query with it empty.
					if(songAdapter!=null){ songAdapter.kwd = "";kwdtxt.setText("");songAdapter.Search();}//默认查询数据
				}catch(Exception e){ LogUnit.printStackTrace(e);}
			}
		});
		Focus.setLight(0, 0, 0);Focus.setStroke(0, 0, 0f);
		Focus.setOnFocus(focus_run);
		
		// The search button becomes the page's default focus.
		defaultFocusIndex = Focus.index;
		
		Focus = addFocusView(page.findViewById(R.id.song_next_page), R.drawable.panel_stroke_corners_bg, R.drawable.keyborad_btn_corners, 1f, new View.OnClickListener() {//页码切换
			@Override
			public void onClick(View v) {
				// Moves one page from the adapter's current pageindex.
				try{ songAdapter.setPage(songAdapter.pageindex+1);}catch(Exception e){LogUnit.printStackTrace(e);}
			}
		});
		Focus.setLight(0, 10, 0);Focus.setStroke(0, 1,4f);
		
		Focus = addFocusView(page.findViewById(R.id.song_prev_page), R.drawable.panel_stroke_corners_bg, R.drawable.keyborad_btn_corners, 1f, new View.OnClickListener() {//页码切换
			@Override
			public void onClick(View v) {
				try{ songAdapter.setPage(songAdapter.pageindex-1);}catch(Exception e){ LogUnit.printStackTrace(e);}
			}
		});
		Focus.setLight(0, 10, 0);Focus.setStroke(0, 1,4f);
		
		initKeyborad();
		
		songAdapter = new SongList(page_id,page,new Handler(){
			@Override
			public void handleMessage(Message msg){
				try{
					switch(msg.what){
					case 2: break;
					case 3: break;
					}
				}catch(Exception e){ LogUnit.printStackTrace(e);}
			}
		});
	}
	
	private void initKeyborad(){
		keybox = (ViewGroup) page.findViewById(R.id.page_keyborad_panel);
		// Cleared first so that running this again does not stack a second keyboard in the panel.
		keybox.removeAllViews();
		LayoutInflater mInflater = LayoutInflater.from(page.getContext());
		View v = mInflater.inflate(R.layout.keyboard_mini_layout, null);
		v = v.findViewById(R.id.keyboard_panel);
		keybox.addView(v);
		keyborad = new KeyBoxABC((RelativeLayout)v.findViewById(R.id.keyboard_abc_layout), (TextView)v.findViewById(R.id.keyboard_kwd),this);
		((TextView)keybox.findViewById(R.id.keyboard_distxt)).setText(getTxt(R.string.keyborad_song_disc));
		
		kwdtxt = (TextView)v.findViewById(R.id.keyboard_kwd);
		kwdtxt.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence text, int start, int before, int count) {}
			@Override
			public void beforeTextChanged(CharSequence text, int start, int count, int after) {}
			@Override
			public void afterTextChanged(Editable editable) {
				String kwd = editable.toString();
				// When the field has a tag of the same length as the typed text, the tag's text
				// becomes the keyword. For example, text "ab" with tag "xy" searches "xy".
				if(kwdtxt.getTag()!=null){
					String kwd2 = kwdtxt.getTag().toString();
					if(kwd.length()==kwd2.length()) kwd = kwd2;
				}
				// Queries only when the keyword or the keyboard type changed, so the same text
				// does not trigger the same search twice. The shown position falls back to the
				// "all" label when the keyword is empty.
				if(!kwd.equals(songAdapter.kwd) || !keyborad.keyboxType.equals(songAdapter.kwdtype)){
					songAdapter.setKwd(kwd,keyborad.keyboxType);
				}
				setPos(kwd.equals("")?getTxt(R.string.comm_all_text):kwd);
			}
		});
	}
	
	private void initAlreadyView(){
		btn_already = page.findViewById(R.id.ctr_already);
		PageActionView Focus = addFocusView(btn_already, R.drawable.bottom_item_focus, 0, 1f, new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				try{
					hideFloatPage();
					
					page.findViewById(R.id.play_already_page).setVisibility(View.VISIBLE);
					alreadyAdapter.Search();//默认查询数据
				}catch(Exception e){ LogUnit.printStackTrace(e);}
			}
		});
		Focus.setLight(0, 0, 0);Focus.setStroke(0, 0, 0f);
		
		Focus = addFocusView(page.findViewById(R.id.already_next_page), R.drawable.panel_stroke_corners_bg, R.drawable.keyborad_btn_corners, 1f, new View.OnClickListener() {//页码切换
			@Override
			public void onClick(View v) {
				try{ alreadyAdapter.setPage(alreadyAdapter.pageindex+1);}catch(Exception e){ LogUnit.printStackTrace(e);}
			}
		});Focus.setLight(0, 10, 0);Focus.setStroke(0, 1,4f);
		
		Focus = addFocusView(page.findViewById(R.id.already_prev_page), R.drawable.panel_stroke_corners_bg, R.drawable.keyborad_btn_corners, 1f, new View.OnClickListener() {//页码切换
			@Override
			public void onClick(View v) {
				try{ alreadyAdapter.setPage(alreadyAdapter.pageindex-1);}catch(Exception e){ LogUnit.printStackTrace(e);}
			}
		});Focus.setLight(0, 10, 0);Focus.setStroke(0, 1,4f);
		
		alreadyAdapter = new SelectedAdapter(page_id,page.findViewById(R.id.play_already_page),
				new Handler(){
					@Override
					public void handleMessage(Message msg){
						try{
							switch(msg.what){
							case 2: break;
							case 3: break;
							}
						}catch(Exception e){ LogUnit.printStackTrace(e);}
					}
				});
	}
	
	/**
	 * Always updates the selected count, but reloads the list only while the already-selected
	 * panel is open.
	 */
	public void setAlreadyData(){
		((TextView)page.findViewById(R.id.already_num)).setText(String.valueOf(KtvConfig.selected_count));
		if(page.findViewById(R.id.play_already_page).getVisibility()==View.VISIBLE){
			alreadyAdapter.Search();
		}
	}
	
	private void initControls(){
		controlbox = (ViewGroup) page.findViewById(R.id.play_controlbox);
		
		PageActionView Focus = addFocusView(page.findViewById(R.id.ctr_collect), R.drawable.bottom_item_focus, 0, 1f, new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				try{
					hideFloatPage();
				}catch(Exception e){ LogUnit.printStackTrace(e);}
			}
		});
		Focus.setLight(0, 0, 0);Focus.setStroke(0, 0, 0f);
		Focus.setOnFocus(focus_run);
		
		btn_music = (TextView) page.findViewById(R.id.ctr_music);
		Focus = addFocusView(btn_music, R.drawable.bottom_item_focus, 0, 1f, new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				try{
					// The handler returns early while the lock is active. Otherwise it flips
					// isMusic, locks the button for 1000 ms at half alpha and sends 3 with value 1
					// when music is now on, or 2 with value 0 when it is off.
					if(!isEnabledBtn(v)) return;
					KtvConfig.ktvStatus.isMusic = KtvConfig.ktvStatus.isMusic==1?0:1;
					setDisabledBtn(v, null, 0.5f, 1000);
					KtvConfig.controler.Send(new KtvMsg(KtvConfig.ktvStatus.isMusic==1?3:2, KtvConfig.ktvStatus.isMusic), null);
					setMusicStatus();
					hideFloatPage();
				}catch(Exception e){ LogUnit.printStackTrace(e);}
			}
		});
		Focus.setLight(0, 0, 0);
		Focus.setStroke(0, 0, 0f);
		Focus.setOnFocus(focus_run);
		
		btn_play = (TextView) page.findViewById(R.id.ctr_play);
		Focus = addFocusView(btn_play, R.drawable.bottom_item_focus, 0, 1f, new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				try{
					if(!isEnabledBtn(v)){return;}
					// Same pattern: after the flip, isPlaying 1 sends code 5 with value 1, and
					// anything else sends code 4 with value 0.
					KtvConfig.ktvStatus.isPlaying=KtvConfig.ktvStatus.isPlaying==1?0:1;
					setDisabledBtn(v,null, 0.5f, 1000);
					KtvConfig.controler.Send(new KtvMsg(KtvConfig.ktvStatus.isPlaying ==1?5:4, KtvConfig.ktvStatus.isPlaying),null);
					cancelRecord(false);
					setPlayStatus();
					hideFloatPage();
				}catch(Exception e){ LogUnit.printStackTrace(e);}
			}
		});
		Focus.setLight(0, 0, 0);
		Focus.setStroke(0, 0, 0f);
		Focus.setOnFocus(focus_run);

		btn_replay = (TextView) page.findViewById(R.id.ctr_replay);
		Focus = addFocusView(btn_replay, R.drawable.bottom_item_focus, 0, 1f, new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				try{
					if(!isEnabledBtn(v))return;
					// Replay locks all three playback buttons, then locks itself again with a null
					// message, which picks up a layout's label text. It sends code 1 and clears
					// PlayingId locally.
					setPlayerDisEnabled();
					setDisabledBtn(v,null, 0.5f, 2000);
					KtvConfig.controler.Send(new KtvMsg(1, 0), null);
					KtvConfig.ktvStatus.PlayingId="";
					cancelRecord(false);
					setMusicStatus();
					hideFloatPage();
				}catch(Exception e){ LogUnit.printStackTrace(e);}
			}
		});
		Focus.setLight(0, 0, 0);
		Focus.setStroke(0, 0, 0f);
		Focus.setOnFocus(focus_run);

		btn_next = (TextView) page.findViewById(R.id.ctr_next);
		Focus = addFocusView(btn_next,R.drawable.bottom_item_focus, 0, 1f, new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				try{
					if(!isEnabledBtn(v))return;
					// Next locks the playback buttons the same way, sends code 0 and clears
					// PlayingId.
					setPlayerDisEnabled();
					setDisabledBtn(v,null, 0.5f, 3000);
					KtvConfig.controler.Send(new KtvMsg(0, 0), null);
					KtvConfig.ktvStatus.PlayingId="";
					setMusicStatus();
					hideFloatPage();
				}catch(Exception e){ LogUnit.printStackTrace(e);}
			}
		});
		Focus.setLight(0, 0, 0);
		Focus.setStroke(0, 0, 0f);
		Focus.setOnFocus(focus_run);
	}
	/**
	 * Holds at most one entry per button, because setDisabledBtn removes the old entry before it
	 * adds a new one.
	 */
	private ArrayList<EventHandler> eventViews;
	private void setDisabledBtn(View btn,String msg,float alpha, int timeout){
		 // A negative alpha leaves the button's alpha unchanged.
		 if(alpha>=0) btn.setAlpha(alpha);
		 // A null message on a layout button takes the text of its child tagged "text". An empty
		 // message skips this step and shows no toast.
		 if(msg==null && (btn instanceof LinearLayout || btn instanceof RelativeLayout)){
			 TextView txt = (TextView) btn.findViewWithTag("text");
			 if(txt!=null)msg = txt.getText().toString();
		 }
		 for(int i=0;i<eventViews.size();i++){
			 if(eventViews.get(i).btn == btn){eventViews.remove(i);break;}
		 }
		 EventHandler hd = new EventHandler();
		 // The deadline is the current time plus the timeout, for example 10000 + 3000 = 13000.
		 hd.btn = btn;hd.msg = msg;hd.disabled_timeout = TimeHelper.getSysTime() + timeout;
		 eventViews.add(hd);
		 if(msg!=null && !msg.isEmpty()) UIConfigs.dialog.showmsg(String.format(getTxt(R.string.oper_doing), msg));
		 // Only one poller exists at a time. Every 200 ms, while any entries remain, it posts a
		 // silent sweep, and it stops once page_status drops to 0 or below.
		 if(disabled_thd==null){
			 disabled_thd = new Thread(){
				@Override
				public void run(){
					try{
						while(UIConfigs.mainView.page_status >0){
							if(eventViews.size()>0){
								handler.post(new Runnable(){
									@Override
									public void run(){setEnabledBtn(false);}
								});
							}
							Thread.sleep(200);
						}
					}catch(Exception e){}finally{disabled_thd=null;}
				}
			};
			disabled_thd.start();
		 }
	}
	
	private void hideFloatPage(){
		page.findViewById(R.id.play_search_page).setVisibility(View.GONE);
		page.findViewById(R.id.play_already_page).setVisibility(View.GONE);
	}
	
	private class EventHandler{
		public View btn;
		public String msg;
		public long disabled_timeout;
	}
	/**
	 * Only the first entry for the button counts. If its deadline is still in the future, a sweep
	 * runs and the click is refused. No entry, or an expired one, means the button is enabled.
	 */
	private boolean isEnabledBtn(View btn){
		long timenow = TimeHelper.getSysTime();
		for(int i=0;i<eventViews.size();i++){
			EventHandler hd = eventViews.get(i);
			if(hd.btn != btn)continue;
			if(hd.disabled_timeout > timenow){
				setEnabledBtn(false);
				return false;
			}
			break;
		}
		return true;
	}
	
	/**
	 * Restores alpha and removes every entry whose deadline has passed. With showlog, the first
	 * non-empty message is taken and nulled so it is reported only once. For example, at time
	 * 12000, entries due at 11000 and 13000 leave only the second. An entry due exactly now stays
	 * until the next sweep.
	 */
	private void setEnabledBtn(boolean showlog){
		long timenow = TimeHelper.getSysTime();
		String msg = null;
		for(int i=0;i<eventViews.size();i++){
			EventHandler hd = eventViews.get(i);
			if(showlog && msg==null && hd.msg!=null && hd.msg.length()>0){
				msg = hd.msg;
				hd.msg=null;
			}
			if(hd.btn != null && hd.disabled_timeout < timenow){
				hd.btn.setAlpha(1);
				eventViews.remove(i);
				i--;//因为删除后自动递补，i必须回退
			}
		}
		if(msg!=null) UIConfigs.dialog.showmsg(String.format(getTxt(R.string.oper_success), msg));
	}
	
	/**
	 * 设置暂停播放状态
	 */
	private void setPlayStatus(){
		btn_play.setText(getTxt(KtvConfig.ktvStatus.isPlaying==1?R.string.ctr_pause:R.string.ctr_play));
	}
	/**
	 * 设置话筒状态
	 */
	private void setMusicStatus(){ 
		// isMusic 1 shows the music label; any other value shows the mic label.
		btn_music.setText(getTxt(KtvConfig.ktvStatus.isMusic==1?R.string.ctr_music:R.string.ctr_mic));
	}
	private void setVolumeMute(int mute) {
	}
	/**
	 * 锁定播放控制按钮
	 */
	private void setPlayerDisEnabled(){
		// The lock times match the buttons' own handlers. The empty messages keep any "in
		// progress" toast from showing.
		setDisabledBtn(btn_next,"",0.5f, 3000);
		setDisabledBtn(btn_replay,"",0.5f, 2000);
		setDisabledBtn(btn_play,"",0.5f, 1000);
	}
	private void setVolumeDisEnabled(){
	}
	private void cancelRecord(boolean force){
	}
	
	private Runnable order_run;private String lastOrderSongId="";
	private Runnable audio_run;
	/**
	 * 设置各种状态信息
	 */
	@Override
	public void setAllStatus(boolean is_sub_event){
		try{

			setPlayStatus();
			setMusicStatus();
			
			setVolumeMute(KtvConfig.ktvStatus.isMute);
			
			boolean make_lock = false;
			
			// A recording is cancelled when playback stops, when no song id is set, or when the
			// playing id differs from the id being recorded.
			if(KtvConfig.ktvStatus.isRecording==1 && UIConfigs.audioPage!=null){
				if(KtvConfig.ktvStatus.isPlaying!=1 || KtvConfig.ktvStatus.PlayingId.isEmpty()
						|| KtvConfig.ktvStatus.PlayingId.equals(UIConfigs.audioPage.Recording_SongId)==false){
					cancelRecord(true);
				}
			}
			
			setAlreadyData();
			// For each new non-empty song id, addOrderSong is scheduled after 30000 ms and any
			// earlier pending one is removed. A song replaced within 30 seconds is therefore never
			// added.
			if(KtvConfig.ktvStatus.PlayingId!=null && KtvConfig.ktvStatus.PlayingId.length()>0
					&& !KtvConfig.ktvStatus.PlayingId.equals(lastOrderSongId)){
				lastOrderSongId = KtvConfig.ktvStatus.PlayingId;
				if(order_run!=null)handler.removeCallbacks(order_run);
				order_run = new Runnable(){
					@Override
					public void run(){
						try{KtvData.addOrderSong(lastOrderSongId);}catch(Exception e){ LogUnit.printStackTrace(e);}
					}
				};
				handler.postDelayed(order_run, 30000);
			}
			// While no button lock is pending, a toast shows the playing name. Text longer than 50
			// characters is cut to its first 50 and ends with "..".
			if(is_sub_event){
				if(eventViews.size()==0){
					String subname = String.format(getTxt(R.string.playing_msg), KtvConfig.ktvStatus.PlayingName);
					UIConfigs.dialog.showmsg(subname.length()>50?(subname.substring(0, 50)+".."):subname);
				}
				// Recording restarts 2000 ms later on the current song, and the audio page is
				// fetched first if it is not cached yet.
				if(KtvConfig.ktvStatus.isRecording==1){
					if(UIConfigs.audioPage==null){
						UIConfigs.audioPage = UIConfigs.mainView.getPageObject(SupperPageView.CommPages.Audio_Record,UIConfigs.audioPage);
					}
					if(UIConfigs.audioPage!=null){
						cancelRecord(true);
						if(KtvConfig.playingSong!=null){
							audio_run = new Runnable() {
								@Override
								public void run() {
									UIConfigs.audioPage.start(KtvConfig.playingSong);
								}
							};
							UIConfigs.audioPage.Recording_SongId = KtvConfig.playingSong.SongId;
							handler.postDelayed(audio_run, 2000);
						}
					}
				}
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
					}
				}, 1000);
				// Locks the playback buttons after the sweep below, so the sweep cannot clear
				// these fresh locks.
				make_lock = true;
			}
			
			// isPlaying 3 shows the loading overlay; any other value hides it.
			if(KtvConfig.ktvStatus.isPlaying==3){
				osd_loading_view.setVisibility(View.VISIBLE);
			}else{
				osd_loading_view.setVisibility(View.GONE);
			}
			
			setEnabledBtn(true);
			if(make_lock) setPlayerDisEnabled();
		}
		catch(Exception e){ LogUnit.printStackTrace(e);}
	}

	@Override
	public void Destroy() {
		// Only the song list is released here.
		songAdapter.Destroy();
	}
}

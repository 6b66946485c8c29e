/*
 * Singer browsing page that combines an on-screen letter keyboard, an optional tag panel that
 * replaces the keyboard, and a paged SingerList. initPage builds the keyboard, the paging buttons
 * and the list, so it must run before Show, Hide, inputKeyEvent or Destroy, which all use the
 * list. Show and Hide each post one delayed task through the shared showhide_run field, cancelling
 * any pending one, so only the last call takes effect. Typed keywords and clicked tags flow into
 * the list through setKwd and setType.
 */
package com.brimevo.ui.pageview;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brimevo.base.comm.PageActionView;
import com.brimevo.base.comm.SupperPageView;
import com.brimevo.comm.LogUnit;
import com.brimevo.core.KtvConfig;
import com.brimevo.ui.ScreenUtil;
import com.brimevo.ui.comm.UIPageView;
import com.brimevo.ui.plugs.KeyBoxABC;
import com.brimevo.ui.plugs.SingerList;
import com.brimevo.ui.plugs.TagFlowView.TagFlowAdapter;
import com.brimevo.ui.plugs.TagFlowView.TagFlowLayout;
import com.brimevo.wektv.R;

import java.util.ArrayList;
import java.util.List;

public class SingerPageView extends UIPageView {

	private String selected_type = "";

	private TextView kwdtxt = null;
	private KeyBoxABC keyborad;
	private ViewGroup keybox;
	private ViewGroup tagbox;
	private View lastFocusTag;
	private SingerList list_singerViewAdapter;
	private View focusItem;
	/**
	 * Holds the single pending Show or Hide task; Show, Hide and Destroy each remove it before
	 * anything else.
	 */
	private Runnable showhide_run;
	int fontWidth = 20;
	public SingerPageView(View view) {
		super(SupperPageView.CommPages.Singer.ordinal(),view,R.string.star_title);
	}

	public void Show(final Bundle bundle){
		// Cancelling first means a quick Show then Hide runs only the Hide task.
		if(showhide_run != null)
			handler.removeCallbacks(showhide_run);
		showhide_run = new Runnable() {
			public void run() { 
				try{
					// A bundle carrying "tags" switches the left panel to tags, with "text" as the
					// title, "key" as the tag type and "tags" as the data.
					if(bundle.containsKey("tags"))
						initTags(bundle.getString("text"), bundle.getString("key"), bundle.getString("tags"));
					// When pageindex is at most zero and allcount is nonzero, the current page is
					// reloaded; any other state starts a new search.
					if(list_singerViewAdapter.pageindex<=0 && list_singerViewAdapter.allcount!=0)
						updateCurrentPage();
					else 
						list_singerViewAdapter.Search();
			    }catch(Exception e){
			    }
		    }
		};
		handler.postDelayed(showhide_run, 600);
		super.Show(bundle);
	}
	
	public PageActionView inputKeyEvent(int keyCode){
		// Back while ListType is 1 steps the list back and consumes the key with an empty action,
		// so the base page never sees it.
		if(keyCode == KeyEvent.KEYCODE_BACK && list_singerViewAdapter.ListType==1){ 
			list_singerViewAdapter.setBack();
			return new PageActionView();
		}
		// The focus index before the key (-1 with no focus) is compared afterwards to detect that
		// DPAD_DOWN could not move focus.
		int index = -1;
		if(focusView!=null ) index = focusView.index;
		PageActionView view = super.inputKeyEvent(keyCode);
		// Pressing down on the last row moves to the next page
		if(focusView!=null && focusView.index==index && keyCode==KeyEvent.KEYCODE_DPAD_DOWN && focusView.flag==100){
			int page = list_singerViewAdapter.getPage();
			// Focus jumps to the new page's first item only when setPage returns true; otherwise
			// the base result is returned.
			if(list_singerViewAdapter.setPage(page+1)){
				View mView = list_singerViewAdapter.getListFirstItem();
				if(mView!=null) setFocusClickView(mView);
				view = focusView;
			}
		}
		return view;
	}
	
	public void Hide(final Bundle bundle){
		if(showhide_run != null)
			handler.removeCallbacks(showhide_run);
		showhide_run = new Runnable() {
			public void run() { 
				boolean rech = false;
				if(list_singerViewAdapter.ListType==1) list_singerViewAdapter.setBack();
				if(keybox!=null) keybox.setVisibility(View.VISIBLE);
				if(tagbox!=null) {
					tagbox.setVisibility(View.GONE);
					lastFocusTag = null;
				}
				// A non-empty keyword is cleared from both the list and the text view, and rech
				// records that a new search is needed.
				if(!list_singerViewAdapter.kwd.isEmpty()){
					list_singerViewAdapter.kwd = "";
					if(kwdtxt!=null) kwdtxt.setText("");
					rech = true;
				}
				keyborad.resetPanel();
			    if(list_singerViewAdapter.sex.isEmpty() ){
			    	// With no sex filter, the search runs if the keyword was cleared or if the
			    	// Show reload condition fails; for example, kwd "ab" gives rech true and a
			    	// search.
			    	if(rech || (list_singerViewAdapter.pageindex<=0 && list_singerViewAdapter.allcount!=0)==false)
						list_singerViewAdapter.Search();
			    }else{
			    	// With a sex filter set, resetting the type takes the place of a search.
			    	list_singerViewAdapter.setType("");
			    }
			    list_singerViewAdapter.clearTimeoutCaches();
		    }
		};
		// Hide waits 500 ms and Show waits 600 ms before acting.
		handler.postDelayed(showhide_run, 500);

		super.Hide(bundle);
	}
	
    private String getFilterTypes(String type){
    	String sql = type;
    	if(type.contains(",")){
    		String[] ts = type.split(",");
    	}else if(!type.isEmpty() && !type.equals("0")){
    	}
    	return sql;
    }

	
	private void BindTypes(String type){
	}
	
	/**
	 * Overwritten with the "key" value each time initTags runs.
	 */
	private String tagType = "type";
	
	public void initPage(){
		BindTypes(null);
		PageActionView pageActionView = addFocusView(page.findViewById(R.id.singer_next_page), R.drawable.button_corners_focus,R.drawable.keyborad_btn_corners , 1,
				new View.OnClickListener() { 
					@Override
					public void onClick(View v) {
						try{
							 list_singerViewAdapter.setPage(list_singerViewAdapter.getPage()+1);//跳转到下一页
						} catch(Exception e){ LogUnit.printStackTrace(e); } 
					}
				}
			);
		// The next-page button receives focus by default.
		defaultFocusIndex = pageActionView.index;
		pageActionView.setLight(0, 10, 0);
		pageActionView.setStroke(0, 1, 4f);//设置描边
		 
		pageActionView = addFocusView(page.findViewById(R.id.singer_prev_page), R.drawable.button_corners_focus,R.drawable.keyborad_btn_corners , 1,
				new View.OnClickListener() { 
						@Override
						public void onClick(View v) {
							try{
								list_singerViewAdapter.setPage(list_singerViewAdapter.getPage()-1);//返回到上一页
							} catch(Exception e){ LogUnit.printStackTrace(e); } 
						}
				}
			);
		pageActionView.setLight(0, 10, 0);
		pageActionView.setStroke(0, 1, 4f);//设置描边
			
		initKeyborad(); 
		if(KtvConfig.isOpenSoftWare )
			page.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		
		list_singerViewAdapter = new SingerList(page_id, page);
		// Messages with what 2 from the list refresh the position text and reset the keyboard
		// panel.
		list_singerViewAdapter.statusHandler = new Handler() {   
            @Override
            public void handleMessage(Message msg) { 
                if( msg.what ==2){ 
                	setPosTxt();
                	keyborad.resetPanel();
                }
            } 
        };
		setPosTxt();			
	}

	/**
	 * Replaces whatever is in the keyboard container with a newly inflated keyboard panel;
	 * KeyBoxABC and the watcher below share its keyword TextView.
	 */
	private void initKeyborad(){
		keybox =  (ViewGroup) page.findViewById(R.id.page_keyborad_panel);
		keybox.removeAllViews();
		LayoutInflater inflater = LayoutInflater.from(page.getContext());
		View panel = inflater.inflate(R.layout.keyboard_layout, null).findViewById(R.id.keyboard_panel);
		keybox.addView(panel);
		RelativeLayout abcLayout = (RelativeLayout)panel.findViewById(R.id.keyboard_abc_layout);
		keyborad =  new KeyBoxABC(abcLayout,(TextView)panel.findViewById(R.id.keyboard_kwd),this);

		TextView tv = (TextView)keybox.findViewById(R.id.keyboard_distxt);
		tv.setText(getTxt(R.string.keyborad_star_disc) );
		
		kwdtxt = (TextView)panel.findViewById(R.id.keyboard_kwd);
		kwdtxt.addTextChangedListener(new TextWatcher() {  
			@Override  
			public void onTextChanged(CharSequence s, int start, int before,  int count) {  
				LogUnit.i("keyborad text change",s.toString());
			}  
			@Override  
			public void beforeTextChanged(CharSequence s, int start, int count,  int after) {
			}  
			@Override  
			public void afterTextChanged(Editable s) { 
				String text =s.toString();
				// Prefer the tagged text when it has the same length as the shown text
				if(kwdtxt.getTag()!=null ){
					// Example: shown "ab" with tag "AB" searches "AB", while shown "abc" with the
					// same tag searches "abc".
					String tempTxt = kwdtxt.getTag().toString();
					if(text.length()==tempTxt.length()) text =tempTxt;
				}
				LogUnit.i("keyborad text changed",s.toString());
				// The keyboard's current keyboxType is passed with the keyword.
				list_singerViewAdapter.setKwd( text, keyborad.keyboxType);
				setPosTxt();
			}
		});		
	} 

	 
	/**
	 * The tag panel and its search button are looked up and registered only once; later calls only
	 * swap the panels and rebuild the tags.
	 */
	private void initTags(String disc,String type ,String data){
		try{
			tagType = type;
			if(tagbox==null){
				// The search button hides the tags and shows the keyboard again.
				tagbox =  (ViewGroup) page.findViewWithTag("tags_layout");
				addFocusView(tagbox.findViewById(R.id.tags_search), R.drawable.list_item_tag_selected,0, 1,
						new View.OnClickListener() { 
							@Override
							public void onClick(View v) {
								try{
									setBlurClickView();
									tagbox.setVisibility(View.GONE);
									keybox.setVisibility(View.VISIBLE);
								} catch(Exception e){ LogUnit.printStackTrace(e); } 
							}
					}
				);
			}
			if(tagbox !=null){
				keybox.setVisibility(View.GONE);
				tagbox.setVisibility(View.VISIBLE);
				List<String> tags =  new ArrayList<String>();  
				// Each ';'-separated entry becomes one tag; an entry without '|' gets no view,
				// because getView returns null for it.
				String[] ss = data.split(";");
				for(String t : ss){
					tags.add(t);
				}
				
				((TextView)page.findViewById(R.id.tags_title)).setText(disc);
				TagFlowLayout tlayout = (TagFlowLayout)page.findViewById(R.id.tags_box);
				// Focus registrations are removed before the children are cleared, so none point
				// at discarded buttons.
				for(int i=0;i<tlayout.getChildCount();i++){
					removeFocusView(tlayout.getChildAt(i));
				}
				tlayout.removeAllViews();
				final int paddingHorizontal =  ScreenUtil.dp2px(15.f,context);
				final int paddingVertical =  ScreenUtil.dp2px(10.f,context);
				TagFlowAdapter adapter = new TagFlowAdapter(tags) {
					@Override
					public View getView(int position, String t) {
						try{
							if(t.contains("|")){
								TextView btn = new TextView(context);
								btn.setTextSize(TypedValue.COMPLEX_UNIT_PX,ScreenUtil.dp2px(16.f,context));
								btn.setPadding(paddingHorizontal, paddingVertical, paddingHorizontal, paddingVertical);
								btn.setGravity(Gravity.CENTER);
								btn.setBackgroundResource(R.drawable.list_item_tag);
								String text = t;
								String[] ss = t.split("\\|");
								// The label is the last '|' field: "a|b|c" shows "c".
								text = ss[ss.length-1];
								btn.setText(text);
								btn.setTag(t);
								addFocusView(btn,0, 0, 1, new View.OnClickListener() { 
									@Override
									public void onClick(View v) {
										try{
											String[] ss = ((String)v.getTag()).split("\\|");
											// With more than two fields the key is the second,
											// otherwise the first: "x|y" gives "x", "x|y|z" gives
											// "y".
											String key = ss.length>2 ?ss[1] :ss[0];
											boolean click = true;
											if(lastFocusTag!=null) lastFocusTag.setBackgroundResource(R.drawable.list_item_tag);
											// Clicking the already selected tag clears the filter
											if(list_singerViewAdapter.getType().equals(key)){
												key = "";
												click = false;
											}
											v.setBackgroundResource(click ? R.drawable.list_item_tag_selected :R.drawable.list_item_tag);
											list_singerViewAdapter.setType(key);
											lastFocusTag = v;
										} catch(Exception e){ LogUnit.printStackTrace(e); } 
									}
								});
								return btn;
							}
						} catch(Exception e){ LogUnit.printStackTrace(e); }
						return null;
					}
				};
				// Tags are laid out with the same horizontal padding and a 15 dp second spacing.
				tlayout.setAdapter(adapter, paddingHorizontal, ScreenUtil.dp2px(15,context));
			}
		}catch(Exception e){
			LogUnit.printStackTrace(e);
		}
	}

	/**
	 * The bundle is ignored; any update reloads the current page.
	 */
	public void Update(Bundle bundle) {
		updateCurrentPage();
	}
	
	public void updateCurrentPage() {
		list_singerViewAdapter.resetAdpterPage(-1);
	} 
	
	/**
	 * Removing the pending task first keeps a delayed Show or Hide from running against the
	 * destroyed list.
	 */
	public void Destroy() {		
		if(showhide_run != null)
			handler.removeCallbacks(showhide_run);
		list_singerViewAdapter.Destroy();		
		LogUnit.i("Singer", "page distroy!");
	}
	
	private  void setPosTxt(){
	}
}

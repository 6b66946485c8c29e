/*
 * Binds a fixed set of singer cards, the RelativeLayout children of a page, to a list of data maps
 * and reports card clicks to a Handler. The constructor collects one ViewHolder per card and wires
 * its listeners; bindData then fills names and image tags by matching index, and hides cards that
 * have no data. A click on a card sends message what 1 carrying the singer name. When a sub-page
 * index is given, each photo is also registered as a focus view whose click is passed on to its
 * card.
 */
package com.brimevo.ui.plugs;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brimevo.base.comm.PageActionView;
import com.brimevo.base.comm.SupperPageView;
import com.brimevo.base.comm.UIConfigs;
import com.brimevo.comm.LogUnit;
import com.brimevo.ui.ImagesLoader;
import com.brimevo.wektv.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 歌手列表
 */
public class SingerItems {

	public RelativeLayout page;
	public RelativeLayout.LayoutParams layoutParams;
	/**
	 * One holder per RelativeLayout child, in child order; a holder's index is also the index of
	 * its entry in listData.
	 */
	public ArrayList<ViewHolder> items;
	public SupperPageView mpage = null;
	public int x, position, page_index;

	private class ViewHolder {
		private RelativeLayout item; // 父View
		private TextView name; // 歌手名
		private RoundImageView imgUrl; // 歌手照片
		private PageActionView imgPav; // 歌手照片Pav
	}

	private ArrayList<HashMap<String, Object>> listData;// 数据
	private ImagesLoader imgLoader;
	private Handler clickHandler;// 点击后的回调

	/**
	 * bindData reads items, which is only built when page is non-null.
	 */
	public SingerItems(int index, int subIndex, RelativeLayout page, ImagesLoader loader, Handler clickHandler) {
		this.page_index = index;
		if (subIndex > -1) {
			mpage = UIConfigs.mainView.getPageById(subIndex).page;
		}

		this.page_index = index;
		this.imgLoader = loader;
		this.clickHandler = clickHandler;
		if (page != null) {
			this.page = page;
			// 宽高
			this.layoutParams = (RelativeLayout.LayoutParams) page.getLayoutParams();
			int countChildView = page.getChildCount();

			items = new ArrayList<ViewHolder>();
			// k counts only RelativeLayout children, so children [TextView, card, card] give the
			// cards tags 0 and 1.
			for (int i = 0, k = 0; i < countChildView; i++) {
				if (page.getChildAt(i) instanceof RelativeLayout) {
					items.add(bindEvents(k, (RelativeLayout) page.getChildAt(i)));
					k++;
				}
			}
		}
	}

	/**
	 * 绑定事件
	 *
	 * @param index
	 * @param layouts
	 */
	private ViewHolder bindEvents(final int index, RelativeLayout layouts) {
		ViewHolder holder = new ViewHolder();
		try {
			holder.item = layouts;
			holder.name = (TextView) layouts.findViewById(R.id.singer_name);
			holder.imgUrl = (RoundImageView) layouts.findViewById(R.id.area_img);
			holder.imgUrl.mStrokeColor = Color.parseColor("#50ffffff");
			holder.item.setTag(index);
			// With no page (a negative sub-index) the photo gets no focus entry; a click on it then
			// reaches the item, whose listener is set below.
			if (mpage != null) {
				// The photo's focus click calls performClick on its parent card, so it runs the
				// card listener set below.
				holder.imgPav = mpage.addFocusView(holder.imgUrl, 0, 0, 1f, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							ViewGroup view = (ViewGroup) v.getParent();
							view.performClick();
						} catch (Exception e) {
							LogUnit.printStackTrace(e);
						}
					}
				});
				holder.imgPav.flag = 100;
				int color = Color.parseColor("#d94b3c");
				holder.imgPav.setLight(color, 20, 0);
				holder.imgPav.setStroke(color, 2, 0.5f);
			}

			holder.item.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					try {
						// The tag set in bindEvents is the card index, so card i reports data
						// entry i.
						int pos = (Integer) v.getTag();
						HashMap<String, Object> item = listData.get(pos);
						if (item != null) {
							Bundle bundle = new Bundle();
							// A missing "name" throws here; the exception is logged and no message
							// is sent.
							bundle.putString("title", item.get("name").toString());
							bundle.putString("singer", item.get("name").toString());

							Message message = new Message();
							message.what = 1;
							message.setData(bundle);
							clickHandler.sendMessage(message);
						}
					} catch (Exception e) {
						LogUnit.printStackTrace(e);
					}
				}
			});

		} catch (Exception e) {
			LogUnit.printStackTrace(e);
		}
		return holder;
	}

	/**
	 * 获取数据源
	 */
	public ArrayList<HashMap<String, Object>> getData() {
		return listData;
	}

	/**
	 * 绑定数据源
	 *
	 * @param pos
	 * @param data
	 * @param isnew
	 */
	public void bindData(int pos, ArrayList<HashMap<String, Object>> data, boolean isnew) {
		this.position = pos;
		// The previous list is emptied before being replaced, so callers must not keep using it;
		// the same list passed again is kept.
		if (this.listData != null && this.listData != data) {
			(this.listData).clear();
		}
		this.listData = data;
		int size = items.size();
		int countIndex = data.size();
		HashMap<String, Object> item = null;
		for (int i = 0; i < size; i++) {
			try {
				ViewHolder holderItems = items.get(i);

				// For example, with 8 cards and 5 entries, cards 5 to 7 are set GONE.
				if (i >= countIndex) {
					// 超出数据数，隐藏控件
					holderItems.item.setVisibility(View.GONE);
				} else {
					item = data.get(i);
					// 设置歌手名
					holderItems.name.setText(item.get("name").toString());

					// A tag equal to "@" plus the new address means the same picture and is left
					// alone. Otherwise, if the old tag starts with "@", the default image is shown
					// first, then the tag is set to the plain address: tag "@a.jpg" with "b.jpg"
					// gives the default image and tag "b.jpg".
					Object obj = item.get("imgsrc");
					if (obj != null) {
						// 图片地址
						Object url = holderItems.imgUrl.getTag();
						String str = url == null ? "" : url.toString();
						if (!str.equals("@" + obj)) {
							if (str.length() > 0 && str.substring(0, 1).equals("@")) {
								holderItems.imgUrl.setImageDrawable(imgLoader.defimg);
							}
							holderItems.imgUrl.setTag(obj);
						}
					}
					// Cards hidden by an earlier, shorter list become visible again here.
					holderItems.item.setVisibility(View.VISIBLE);
				}
			} catch (Exception e) {
				LogUnit.printStackTrace(e);
			}
		}
	}
}

/*
 * Grid adapter for the user's own papers on the edit screen, supporting reordering by drag and
 * deletion. It reads the edit-mode flag from the activity's grid view on every getView. In edit
 * mode it shows delete buttons and hides the last cell; otherwise the last cell shows the
 * paper-list button image. exchange moves an item in the shared list and records the drop
 * position, which getView hides until showDropItem(true) is called.
 */
package com.jh.news.adapter;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.jh.news.R;
import com.jh.news.activity.PaperEditActivity;
import com.jh.news.model.ReturnPaperDTO;
import com.jh.news.view.imageloader.ImageLoader;

import java.util.List;

/**
 * 拖拽适配器
 */
public class DragGVAdapter extends BaseAdapter {
	/**
	 * Stored by clickWhich but not read by getView.
	 */
	private int clickWhich = -1;
	/**
	 * Set by the first exchange and never cleared, so from then on getView always checks
	 * holdPosition.
	 */
	private boolean isChanged = false;
	private boolean showItem = false;
	/**
	 * Index of the item after the last exchange; that cell is hidden while showItem is false.
	 */
	private int holdPosition;
	private final PaperEditActivity context;
	private List<ReturnPaperDTO> myPapers;
	private LayoutInflater inflater;

	public DragGVAdapter(PaperEditActivity mContext,
			List<ReturnPaperDTO> mypapers) {
		this.context = mContext;
		this.myPapers = mypapers;
		inflater = LayoutInflater.from(context);
	}

	/**
	 * 拖拽时用到的数据list 每次排完序后都当调用
	 * 
	 * @return
	 */
	public List<ReturnPaperDTO> getMyPapers() {
		// Returns the same list object that exchange and deletePaper change in place.
		return myPapers;
	}

	public void setMyPapers(List<ReturnPaperDTO> myPapers) {
		this.myPapers = myPapers;
		notifyDataSetChanged();
	}

	public int getCount() {
		return myPapers.size();
	}

	public Object getItem(int position) {
		return myPapers.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * 实现拖拽的释放滑动效果
	 * 
	 * @param oldPosition
	 *            拖拽开始的位置
	 * @param newPosition
	 *            hover释放到的位置
	 */
	public void exchange(int oldPosition, int newPosition) {
		// The item is inserted before the old copy is removed, so the insert index is shifted for
		// a move toward the end.
		holdPosition = newPosition;
		Object dragItemContent = getItem(oldPosition);
		if (oldPosition < newPosition) {
			// Forward move, for example [A,B,C,D,E] with old 1 and new 3: B is inserted at index
			// 4, giving [A,B,C,D,B,E], and index 1 is removed, giving [A,C,D,B,E].
			myPapers.add(newPosition + 1, (ReturnPaperDTO) dragItemContent);
			myPapers.remove(oldPosition);
		} else {
			// Backward move, for example old 3 and new 1: D is inserted at index 1, giving
			// [A,D,B,C,D,E], and the old copy, now at index 4, is removed, giving [A,D,B,C,E].
			myPapers.add(newPosition, (ReturnPaperDTO) dragItemContent);
			myPapers.remove(oldPosition + 1);
		}
		isChanged = true;
		notifyDataSetChanged();
	}

	public void showDropItem(boolean showItem) {
		this.showItem = showItem;
	}

	/**
	 * 删除我的杂志时的数据刷新
	 * 
	 * @param position
	 */
	public void deletePaper(int position) {
		myPapers.remove(position);
		notifyDataSetChanged();
	}

	public void clickWhich(int which) {
		this.clickWhich = which;
	}

	/*
	 * 拖拽功能
	 */
	@SuppressLint("ResourceAsColor")
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// In edit mode a new row is always inflated, even when convertView could be reused.
		if (context.getGridView().flag || convertView == null) {
			convertView = inflater.inflate(R.layout.drag_gridview_item,
					null);
			holder = new ViewHolder();
			holder.imageView = (ImageView) convertView
					.findViewById(R.id.imageView_ItemImage);
			holder.radioButton = (RadioButton) convertView
					.findViewById(R.id.dragGV_paper_name_radio_button_new_name);
			holder.paperNameText = (TextView) convertView
					.findViewById(R.id.dragGV_paper_name_text_view);
			holder.deleteBt = (ImageView) convertView
					.findViewById(R.id.deleteBt);
			holder.paperLogoImageView = (ImageView) convertView
					.findViewById(R.id.imageView_logo);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Every visibility is reset first, because a recycled row may have been hidden or changed
		// by an earlier binding.
		holder.paperLogoImageView.setVisibility(View.VISIBLE);
		holder.radioButton.setVisibility(View.VISIBLE);
		holder.paperNameText.setVisibility(View.VISIBLE);
		holder.deleteBt.setVisibility(View.GONE);
		String utlString = myPapers.get(position).getLogo();
		convertView.setVisibility(View.VISIBLE);
		// Every position except the last is a real paper; the last cell is handled separately
		// below.
		if (position != getCount() - 1) {
			holder.paperNameText.setText(myPapers.get(position).getPpaperName());
			holder.imageView.setImageResource(R.drawable.test_paper_edit);
			ImageLoader.load(context, holder.paperLogoImageView, utlString, R.color.transparent);
			if (!context.getGridView().flag) {
				holder.deleteBt.setVisibility(View.GONE);
				// Outside edit mode each radio button is cleared, and only position 0 is checked
				// again at the end.
				holder.radioButton.setChecked(false);
			} else {
				holder.deleteBt.setVisibility(View.VISIBLE);
			}
		} else {
			if (!context.getGridView().flag) {
				holder.imageView.setImageResource(R.drawable.paper_list_button);
				holder.paperLogoImageView.setVisibility(View.INVISIBLE);
				holder.radioButton.setVisibility(View.INVISIBLE);
				holder.paperNameText.setVisibility(View.INVISIBLE);
				holder.deleteBt.setVisibility(View.GONE);
				convertView.setFocusable(false);
				convertView.setFocusableInTouchMode(false);
				convertView.setVisibility(View.VISIBLE);
			} else {
				// In edit mode the last cell is GONE, so it cannot be shown or focused while items
				// are being rearranged.
				convertView.setVisibility(View.GONE);
				convertView.setFocusable(false);
				convertView.setFocusableInTouchMode(false);
			}
		}
		// After a drag, the cell at the drop position stays invisible until showDropItem(true) is
		// called and the grid is redrawn.
		if (isChanged) {
			if (position == holdPosition) {
				if (!showItem) {
					convertView.setVisibility(View.INVISIBLE);
				} else {
					convertView.setVisibility(View.VISIBLE);
				}
			}
		}
		// Outside edit mode the first paper is always shown as selected.
		if (!context.getGridView().flag && position == 0) {
			holder.radioButton.setChecked(true);
		}
		return convertView;
	}

	private static class ViewHolder {
		private ImageView imageView;
		private RadioButton radioButton;
		private TextView paperNameText;
		private ImageView deleteBt;
		// 杂志小图
		private ImageView paperLogoImageView;
	}

}

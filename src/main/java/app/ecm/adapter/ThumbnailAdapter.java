/*
 * Binds BrowseList items to the thumbnail layout, where tapping the image opens a folder in
 * ThumbnailActivity, views a file in ViewFileActivity or downloads it through SyncDownload.
 * Checking items through the checkbox, the tooltip button or a long press on the image updates
 * isCheck and each item's flags, and showToolTip then decides which of four action layouts the bar
 * shows. Entering a folder pushes it onto GlobalVariable.OBJID_TN before loadFolder runs. The host
 * reads the checked items back through getObjIds, getFileName and getItem and clears them with
 * visibilityTooltip or addFavorites.
 */
package app.ecm.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.ecm.R;
import app.ecm.ThumbnailActivity;
import app.ecm.ViewFileActivity;
import app.ecm.data.BrowseList;
import app.ecm.db.FavoritesDao;
import app.ecm.db.ObjIdData;
import app.ecm.sync.SyncDownload;
import app.ecm.util.FileUtil;
import app.ecm.util.GlobalVariable;

import java.util.List;

public class ThumbnailAdapter extends BaseAdapter {
	private Activity mActivity;
	private Context mContext;
	private LayoutInflater mInflater;
	private List<BrowseList> mList;
	private RelativeLayout layoutTooltip;
	private LinearLayout layoutToolShare, layoutToolMove, layoutToolRename,
			layoutToolFavorite;
	/**
	 * Count of checked items, moved by one per toggle, reset by visibilityTooltip and compared
	 * with 1 in showToolTip.
	 */
	private int isCheck = 0;
	private FavoritesDao dao;
	/**
	 * Set by a long press so the click that follows is ignored once; the click handler clears it.
	 */
	private boolean isLongClick = false;

	public ThumbnailAdapter(Activity act, Context con, List<BrowseList> list,
			String filename, RelativeLayout layout, LinearLayout share,
			LinearLayout move, LinearLayout favorites, LinearLayout rename) {
		mActivity = act;
		mContext = con;
		layoutTooltip = layout;
		layoutToolMove = move;
		layoutToolShare = share;
		layoutToolRename = rename;
		layoutToolFavorite = favorites;
		dao = new FavoritesDao(con);
		mInflater = LayoutInflater.from(act);
		// The list is kept as given; toggles and renames change its items in place.
		mList = list;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;

		// A fresh view caches its children in a ViewHolder tag; recycled views reuse it, so each
		// call rebinds image, title and both selection states.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.row_item_thumbnail, null);
			holder.txtTitle = (TextView) convertView
					.findViewById(R.id.thumbnail_txtTitle);
			holder.imageFolder = (ImageView) convertView
					.findViewById(R.id.thumbnail_image);
			holder.tooltip = (ImageButton) convertView
					.findViewById(R.id.thumbnail_tooltip);
			holder.checkbox = (ImageButton) convertView
					.findViewById(R.id.thumbnail_checkbox);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.imageFolder
				.setBackgroundDrawable(mList.get(position).getImage());
		holder.txtTitle.setText(mList.get(position).getFileName());

		holder.checkbox.setSelected(mList.get(position).getCheckbox());
		// Flips this item's checked and tooltip flags together and moves isCheck by one, then
		// redraws and resyncs the bar.
		holder.checkbox.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!mList.get(position).getCheckbox()) {
					isCheck += 1;
					mList.get(position).setCheckbox(true);
					mList.get(position).setTooltip(true);
				} else {
					isCheck -= 1;
					mList.get(position).setCheckbox(false);
					mList.get(position).setTooltip(false);
				}

				notifyDataSetChanged();
				refreshToolTip();
			}
		});

		holder.tooltip.setSelected(mList.get(position).getTooltip());
		holder.tooltip.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showToolTip(position);
			}
		});

		holder.imageFolder.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Skipped once after a long press: onLongClick returns false, so the click still
				// arrives.
				if (!isLongClick) {
					String objId = mList.get(position).getParentId();// id of
																		// folder
																		// parent
					String objIds = mList.get(position).getObjId();
					String filename = mList.get(position).getFileName();
					// Opening a folder first pushes it onto OBJID_TN, then loads it.
					if (mList.get(position).getCatName().equals("Folder")) {
						GlobalVariable.OBJID_TN.add(new ObjIdData(objIds,
								filename));
						((ThumbnailActivity) mContext).loadFolder(objIds,
								filename);
					} else {
						String mime = mList.get(position).getMime().trim();
						String objversion = mList.get(position).getObjVersion();
						// Types that FileUtil.isMime accepts open in ViewFileActivity; others are
						// downloaded with the item's ids, name, mime type and version.
						if (FileUtil.isMime(mime)) {
							Intent intent = new Intent(mActivity,
									ViewFileActivity.class);
							intent.putExtra("OBJID", objId);
							intent.putExtra("OBJIDS", objIds);// objects id
							intent.putExtra("FILE_NAME", filename);
							intent.putExtra("SIZE",
									mList.get(position).getSize());
							intent.putExtra("CREATEDATE",
									mList.get(position).getCreatedDate());
							intent.putExtra("MODIFIEDDATE", mList.get(position)
									.getModifiedDate());
							intent.putExtra("MIME", mime);
							intent.putExtra("STING", mList.get(position)
									.getSting());
							intent.putExtra("CATENAME", mList.get(position)
									.getCatName());
							intent.putExtra("OBJVERSION", objversion);
							intent.putExtra("POSITION", String.valueOf(position));
							mActivity.startActivity(intent);
						} else {
							SyncDownload getFile = new SyncDownload(
									GlobalVariable.getTabContext(), mActivity,
									false);

							getFile.execute(new String[] { objIds, objId,
									filename, mime, objversion });
						}
					}
				}
				isLongClick = false;
			}
		});

		holder.imageFolder.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				isLongClick = true;
				// Unlike a plain tap, a long press only checks the item and shows the bar.
				showToolTip(position);
				return false;
			}
		});

		return convertView;
	}

	/**
	 * Checks the item if needed, then picks the actions: one checked item shows all four, or only
	 * rename for a folder; several show favorite for a mix, move and favorite for files only, and
	 * nothing for folders only.
	 */
	private void showToolTip(int position) {
		if (!mList.get(position).getCheckbox()) {
			isCheck += 1;
			mList.get(position).setCheckbox(true);
			mList.get(position).setTooltip(true);
		}

		if (isCheck != 1) {
			boolean checkFile = false;
			boolean checkFolder = false;
			layoutToolMove.setVisibility(View.GONE);
			layoutToolShare.setVisibility(View.GONE);
			layoutToolRename.setVisibility(View.GONE);
			layoutToolFavorite.setVisibility(View.GONE);

			// Scans all items, since the choice depends on the whole selection, not just this
			// position.
			for (BrowseList obj : mList) {
				if (obj.getCheckbox()) {
					if (obj.getCatName().trim().equals("Folder")) {
						checkFolder = true;
					} else {
						checkFile = true;
					}
				}
			}
			if (checkFolder && checkFile) {
				layoutToolFavorite.setVisibility(View.VISIBLE);
			} else if (checkFile) {
				layoutToolMove.setVisibility(View.VISIBLE);
				layoutToolFavorite.setVisibility(View.VISIBLE);
			}
		} else {
			layoutToolMove.setVisibility(View.VISIBLE);
			layoutToolShare.setVisibility(View.VISIBLE);
			layoutToolRename.setVisibility(View.VISIBLE);
			layoutToolFavorite.setVisibility(View.VISIBLE);
			if (mList.get(position).getCatName().trim().equals("Folder")) {
				layoutToolShare.setVisibility(View.GONE);
				layoutToolFavorite.setVisibility(View.GONE);
				layoutToolMove.setVisibility(View.GONE);
			}
		}

		notifyDataSetChanged();
		// The bar is shown even when every action ended hidden.
		layoutTooltip.setVisibility(View.VISIBLE);
	}

	/**
	 * An open action bar follows the checked items, and closes when none is left.
	 */
	private void refreshToolTip() {
		if (layoutTooltip.getVisibility() == View.VISIBLE) {
			layoutTooltip.setVisibility(View.GONE);
			// Rebuilds through the first checked item, which is already checked, so showToolTip
			// leaves isCheck unchanged.
			for (int i = 0; i < mList.size(); i++) {
				if (mList.get(i).getCheckbox()) {
					showToolTip(i);
					break;
				}
			}
		}
	}

	public class ViewHolder {
		ImageView imageFolder;
		TextView txtTitle;
		ImageButton tooltip, checkbox;
	}

	@Override
	public int getCount() {
		// 0 for a null or empty list.
		return mList != null && mList.size() > 0 ? mList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position, not the item.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Saves only checked File items as favorites, then clears the selection.
	 */
	public void addFavorites() {
		dao.open();
		for (BrowseList obj : mList) {
			if (obj.getCheckbox() && obj.getCatName().trim().equals("File")) {
				dao.insert(obj);
			}
		}
		dao.close();
		visibilityTooltip();
	}

	public void visibilityTooltip() {
		isCheck = 0;
		for (int i = 0; i < mList.size(); i++) {
			mList.get(i).setCheckbox(false);
			mList.get(i).setTooltip(false);
		}
		notifyDataSetChanged();
		layoutTooltip.setVisibility(View.GONE);
	}

	/**
	 * Renames in place; the view updates on the next redraw.
	 */
	public void updateList(int pos, String name) {
		mList.get(pos).setFileName(name);
	}

	/**
	 * Checked object ids, each followed by a comma, e.g. "a,b,"; empty when none is checked.
	 */
	public String getObjIds() {
		String id = "";
		for (BrowseList obj : mList) {
			if (obj.getCheckbox()) {
				id += obj.getObjId() + ",";
			}
		}
		return id;
	}

	/**
	 * Checked file names in list order, each followed by a comma; empty when none is checked.
	 */
	public String getFileName() {
		String filename = "";
		for (BrowseList obj : mList) {
			if (obj.getCheckbox()) {
				filename += obj.getFileName() + ",";
			}
		}
		return filename;
	}

	/**
	 * Seven fields of a checked item; with several checked the last overwrites the rest, with none
	 * all stay empty. Value[4] is its index.
	 */
	public String[] getItem() {
		String[] Value = { "", "", "", "", "", "", "" };
		int pos = 0;
		for (BrowseList obj : mList) {
			if (obj.getCheckbox()) {
				Value[0] = obj.getParentId();
				Value[1] = obj.getObjId();
				Value[2] = obj.getFileName();
				Value[3] = obj.getCatName();
				Value[4] = String.valueOf(pos);
				Value[5] = obj.getSting();
				Value[6] = obj.getObjVersion();
			}
			pos++;
		}

		return Value;
	}
}

/*
 * Binds a list of BrowseList rows to the favorites row layout and turns taps into folder
 * navigation, file viewing or a download, and check marks into a shared action bar. When built for
 * the treasure-box tab away from the root, it prepends a Back row that pops
 * GlobalVariable.OBJID_TB and reloads the new top folder through TreasureBoxActivity. Checking
 * rows through the checkbox, the tooltip button or a long press updates a running count and each
 * row's flags, and showToolTip then picks which of the four action layouts are visible. The host
 * reads the checked rows back through getObjIds, getFileName and getItem, and clears them with
 * visibilityTooltip, addFavorites or deleteFavorites.
 */
package app.ecm.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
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
import app.ecm.ShowDialog;
import app.ecm.TreasureBoxActivity;
import app.ecm.ViewFileActivity;
import app.ecm.data.BrowseList;
import app.ecm.db.FavoritesDao;
import app.ecm.db.ObjIdData;
import app.ecm.sync.SyncDownload;
import app.ecm.util.CalendarUtil;
import app.ecm.util.FileUtil;
import app.ecm.util.GlobalVariable;

import java.util.ArrayList;
import java.util.List;

public class BrowseDataAdapter extends BaseAdapter {

	private Activity mActivity;
	private Context mContext;
	private LayoutInflater mInflater;
	private List<BrowseList> mList;
	private RelativeLayout layoutTooltip;
	private LinearLayout layoutToolShare, layoutToolMove, layoutToolRename,
			layoutToolFavorite;
	/**
	 * Number of rows currently checked; raised and lowered by the checkbox listener and
	 * showToolTip, reset to 0 by visibilityTooltip, and compared with 1 to choose the single-item
	 * action set.
	 */
	private double isCheck = 0;
	private FavoritesDao dao;
	/**
	 * True only when a Back row sits at index 0; getView and the click handlers then treat
	 * position 0 as navigation rather than an item.
	 */
	private boolean isBack = false;
	/**
	 * Set by a long press so the click delivered after it does not also open or navigate; the
	 * click handler clears it again.
	 */
	private boolean isLongClick = false;

	public BrowseDataAdapter(Activity act, Context con,
			List<BrowseList> list, String filename, RelativeLayout layout,
			LinearLayout share, LinearLayout move, LinearLayout favorites,
			LinearLayout rename, boolean isTabTreasureBox) {
		mActivity = act;
		mContext = con;
		layoutTooltip = layout;
		layoutToolMove = move;
		layoutToolShare = share;
		layoutToolRename = rename;
		layoutToolFavorite = favorites;
		dao = new FavoritesDao(con);
		mInflater = LayoutInflater.from(act);
		// Away from the treasure-box root, the top of the OBJID_TB stack differs from the current
		// parent id, so a Back row is needed.
		if (isTabTreasureBox) {
			// Reads the last entry, so OBJID_TB must hold at least one entry whenever
			// isTabTreasureBox is true.
			String OBJID = GlobalVariable.OBJID_TB.get(
					GlobalVariable.OBJID_TB.size() - 1).getObjId();
			if (!GlobalVariable.getParentId().equals(OBJID.trim())) {
				isBack = true;
				if (list == null) {
					list = new ArrayList<BrowseList>();
				}
				// Skips the insert when the list already starts with a Back row, so building an
				// adapter again on the same list does not stack a second one.
				if (list.size() == 0 || list.size() > 0
						&& !list.get(0).getCatName().trim().equals("Back")) {
					Log.v("BrowseDataAdapter", "folder=" + filename);
					String uptoback = con.getString(R.string.up_to) + " "
							+ filename;
					BrowseList dto = new BrowseList();
					dto.setImage(GlobalVariable.GetDrawable(act, "back"));
					dto.setFileName(uptoback);
					dto.setCatName("Back");
					dto.setObjId("");
					// Inserted at index 0 of the passed list, or of the new one made above, which
					// shifts every item's position up by one.
					list.add(0, dto);
				}
			}
		}
		mList = list;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;

		// A new row is inflated and its children cached in a ViewHolder tag only once; recycled
		// views reuse that holder.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.row_item_favorites, null);
			holder.txtTime = (TextView) convertView
					.findViewById(R.id.fav_time);
			holder.txtFileName = (TextView) convertView
					.findViewById(R.id.fav_fileName);
			holder.txtSize = (TextView) convertView
					.findViewById(R.id.fav_fileModified);
			holder.imageFolder = (ImageView) convertView
					.findViewById(R.id.fav_image);
			holder.tooltip = (ImageButton) convertView
					.findViewById(R.id.fav_tooltip);
			holder.checkbox = (ImageButton) convertView
					.findViewById(R.id.fav_checkbox);
			holder.layoutInfor = (LinearLayout) convertView
					.findViewById(R.id.layout_info);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.txtTime.setVisibility(View.GONE);
		holder.imageFolder.setBackgroundDrawable(mList.get(position)
				.getImage());
		// Every visibility is set on each pass because a recycled view may come from a row of the
		// other kind, for example a Back row whose checkbox and tooltip were hidden.
		if (isBack && position == 0) {
			holder.txtFileName.setText(mList.get(position).getFileName());
			holder.txtSize.setVisibility(View.GONE);
			holder.tooltip.setVisibility(View.GONE);
			holder.checkbox.setVisibility(View.GONE);
		} else {
			holder.tooltip.setVisibility(View.VISIBLE);
			holder.checkbox.setVisibility(View.VISIBLE);
			// Folders show no size line; other rows show it.
			if (mList.get(position).getCatName() != null
					&& mList.get(position).getCatName().equals("Folder")) {
				holder.txtSize.setVisibility(View.GONE);
			} else {
				holder.txtSize.setVisibility(View.VISIBLE);
			}

			holder.txtFileName.setText(mList.get(position).getFileName());
			// Only File rows get size text: the item size followed by what CalendarUtil.DiffDay
			// returns for the created date.
			if (mList.get(position).getCatName().equals("File")) {
				holder.txtSize.setText(mList.get(position).getSize()
						+ CalendarUtil.DiffDay(mContext, mList.get(position)
								.getCreatedDate()));
			}

			holder.checkbox.setSelected(mList.get(position).getCheckbox());
			// Toggles this row's checked and tooltip flags together and moves isCheck by one, then
			// redraws and lets refreshToolTip resync the action bar.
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
		}

		holder.layoutInfor.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Skipped once right after a long press; see the long-click listener below.
				if (!isLongClick) {
					if (isBack && position == 0) {
						// Pops the current folder and reopens the new top: with entries [root, A,
						// B], B is removed and A's id and title go to loadFolder.
						int size = GlobalVariable.OBJID_TB.size();
						GlobalVariable.OBJID_TB.remove(--size);
						String OBJID = GlobalVariable.OBJID_TB.get(--size)
								.getObjId();
						String Name = GlobalVariable.OBJID_TB.get(size)
								.getTitle();
						((TreasureBoxActivity) mContext).loadFolder(OBJID,
								Name);
					} else {
						String objId = mList.get(position).getParentId();
						String objIds = mList.get(position).getObjId();
						String filename = mList.get(position).getFileName();

						// Entering a folder pushes it onto OBJID_TB so the Back row can later pop
						// it.
						if (mList.get(position).getCatName().equals("Folder")) {
							GlobalVariable.OBJID_TB.add(new ObjIdData(objIds,
									filename));
							((TreasureBoxActivity) mContext).loadFolder(objIds,
									filename);
						} else {
							String mime = mList.get(position).getMime().trim();
							String objversion = mList.get(position)
									.getObjVersion();
							// Types that FileUtil.isMime accepts open in ViewFileActivity with the
							// row's metadata; any other type is fetched by SyncDownload instead.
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
								intent.putExtra("MODIFIEDDATE", mList.get(
										position).getModifiedDate());
								intent.putExtra("MIME", mime);
								intent.putExtra("STING", mList.get(position)
										.getSting());
								intent.putExtra("CATENAME", mList.get(position)
										.getCatName());
								intent.putExtra("OBJVERSION", objversion);
								// POSITION is the adapter index, which counts the Back row when
								// one is present.
								intent.putExtra("POSITION",
										String.valueOf(position));
								mActivity.startActivity(intent);
							} else {
								SyncDownload getFile = new SyncDownload(
										GlobalVariable.getTabContext(),
										mActivity, false);

								getFile.execute(new String[] { objIds, objId,
										filename, mime, objversion });
							}
						}
					}
				}
				isLongClick = false;
			}
		});

		holder.layoutInfor.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				isLongClick = true;
				// The Back row is navigation, not an item, so it is never checked.
				if (!(isBack && position == 0)) {
					showToolTip(position);
				}
				// Returning false leaves the event unconsumed, so the normal click still follows
				// and finds isLongClick set.
				return false;
			}
		});

		return convertView;
	}

	/**
	 * Checks the given row if it was not yet, then sets which actions the bar offers: with exactly
	 * one checked row all four, reduced to rename alone for a folder; with several, favorite only
	 * for a mix of files and folders, move and favorite for files only, and none for folders only.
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

			// Scans every row, not only the given one, to learn whether the selection holds files,
			// folders or both.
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
		// The bar is shown even when no action ended visible, as with several folders checked.
		layoutTooltip.setVisibility(View.VISIBLE);
	}

	/**
	 * An open action bar follows the checked rows, and closes when none is left.
	 */
	private void refreshToolTip() {
		if (layoutTooltip.getVisibility() == View.VISIBLE) {
			layoutTooltip.setVisibility(View.GONE);
			// Hiding first and reopening through the first checked row recomputes the actions;
			// that row is already checked, so showToolTip leaves isCheck unchanged.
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
		TextView txtFileName, txtSize, txtTime;
		ImageButton tooltip, checkbox;
		LinearLayout layoutInfor;
	}

	@Override
	public int getCount() {
		// A null and an empty list both give 0 rows.
		return mList != null && mList.size() > 0 ? mList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the BrowseList at it.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Stores only checked File rows in the favorites table, then unchecks everything and hides the
	 * bar.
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

	/**
	 * Removes every checked row from favorites by object id, then replaces mList with the rows
	 * left in the table and clears the selection; an empty result shows the no-record dialog.
	 */
	public void deleteFavorites() {
		dao.open();
		for (BrowseList obj : mList) {
			if (obj.getCheckbox()) {
				dao.deleteById(obj.getObjId());
			}
		}
		mList = dao.findAll();
		dao.close();
		visibilityTooltip();
		if (mList.size() == 0) {
			ShowDialog show = new ShowDialog(GlobalVariable.getTabContext());
			show.notRecord(mContext.getString(R.string.favorites));
		}
	}

	/**
	 * Unchecks every row, zeroes isCheck and hides the action bar.
	 */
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
	 * Changes only the stored name; the row shows it on the next redraw.
	 */
	public void updateList(int pos, String name) {
		mList.get(pos).setFileName(name);
	}

	/**
	 * Each checked object id followed by a comma, e.g. "a,b," for two rows; empty when nothing is
	 * checked.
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
	 * Checked file names in list order, each followed by a comma; empty when nothing is checked.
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
	 * Fills seven fields from a checked row; the loop overwrites them, so with several checked the
	 * last one wins, and with none all stay empty. Value[4] is that row's list index.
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

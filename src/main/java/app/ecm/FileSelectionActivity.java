/*
 * Lets the user walk the external storage tree and tick files, and keeps the ticked paths while
 * moving between folders. onCreate wires the buttons and the list, then fill loads the storage
 * root. Tapping a row either toggles a file or refills the list with the tapped folder, or with
 * the go-up row's parent. options is the list the adapter reads and checked is the set of ticked
 * paths, so every change to either is followed by notifyDataSetChanged. A row counts as a file
 * exactly when its image is R.drawable.document, and the row click, the All button and the adapter
 * all rely on that test.
 */
package app.ecm;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.ecm.data.Option;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Browses the storage folders and picks files; OK returns the picked paths joined by ";" in the
 * "PATHS" extra.
 */
public class FileSelectionActivity extends Activity {

	private TextView folderPath;
	private ListView listView;
	private Button btnAll, btnOk, btnCancel;
	/**
	 * Rows in display order, rebuilt in place by fill so that the adapter, which reads it by
	 * position, sees the new folder.
	 */
	private List<Option> options = new ArrayList<Option>();
	/**
	 * Holds ticked absolute paths as a set, so ticking through All twice adds no duplicates, and
	 * ticks made in one folder stay after moving to another.
	 */
	private Set<String> checked = new HashSet<String>();
	private OptionAdapter adapter = new OptionAdapter();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_file_selection);

		folderPath = (TextView) findViewById(R.id.folderpath);
		listView = (ListView) findViewById(R.id.directorySelectionList);
		btnAll = (Button) findViewById(R.id.all);
		btnOk = (Button) findViewById(R.id.ok);
		btnCancel = (Button) findViewById(R.id.cancel);
		btnAll.setOnClickListener(clickListener);
		btnOk.setOnClickListener(clickListener);
		btnCancel.setOnClickListener(clickListener);

		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Option option = options.get(position);
				// The go-up row and folder rows carry other images, so tapping them navigates; the
				// go-up row's path is the parent folder.
				if (option.getImage() == R.drawable.document) {
					toggle(option.getPath());
				} else {
					fill(new File(option.getPath()));
				}
			}
		});
		// Starts at the storage root, which is also the one folder where fill leaves out the go-up
		// row.
		fill(Environment.getExternalStorageDirectory());
	}

	/**
	 * Lists the folder: a go-up row below the storage root, then its folders, then its files.
	 */
	private void fill(File folder) {
		folderPath.setText(folder.getPath());
		List<Option> folders = new ArrayList<Option>();
		List<Option> files = new ArrayList<Option>();
		// listFiles gives null for a folder that cannot be read, which leaves only the go-up row.
		File[] children = folder.listFiles();
		if (children != null) {
			for (File child : children) {
				if (child.isDirectory()) {
					folders.add(new Option(child.getName(), getString(R.string.directories), child.getPath(), R.drawable.folder, 0));
				} else {
					files.add(new Option(child.getName(), getString(R.string.files), child.getPath(), R.drawable.document, child.length()));
				}
			}
		}
		// Each group is sorted by Option's own ordering, and separately, so folders always stay
		// above files.
		Collections.sort(folders);
		Collections.sort(files);
		options.clear();
		// Without a go-up row at the root, the go-up row cannot take the user above external
		// storage.
		if (!folder.equals(Environment.getExternalStorageDirectory())) {
			options.add(new Option(getString(R.string.goUp), "", folder.getParent(), R.drawable.ico_up, 0));
		}
		options.addAll(folders);
		options.addAll(files);
		adapter.notifyDataSetChanged();
	}

	private void toggle(String path) {
		// remove returns false when the path was not ticked, so this one call either unticks or
		// ticks.
		if (!checked.remove(path)) {
			checked.add(path);
		}
		adapter.notifyDataSetChanged();
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {
		public void onClick(View click) {
			if (btnAll == click) {
				for (Option option : options) {
					if (option.getImage() == R.drawable.document) {
						checked.add(option.getPath());
					}
				}
				adapter.notifyDataSetChanged();
			} else if (btnOk == click) {
				// Builds the result in the set's iteration order, with the separator before every
				// path except the first; ticking a and b gives "a;b" or "b;a".
				String paths = "";
				for (String path : checked) {
					paths += (paths.equals("") ? "" : ";") + path;
				}
				// With nothing ticked no result is set, so the caller gets the default cancelled
				// result.
				if (paths.length() > 0) {
					setResult(RESULT_OK, new Intent().putExtra("PATHS", paths));
				}
				finish();
			} else if (btnCancel == click) {
				finish();
			}
		}
	};

	private class OptionAdapter extends BaseAdapter {

		public int getCount() {
			return options.size();
		}

		public Object getItem(int position) {
			return options.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getViewTypeCount() {
			// One layout has a check box, for files, and the other does not, for folders and the
			// go-up row; getItemViewType picks between them so that recycled views match their
			// rows.
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			return options.get(position).getImage() == R.drawable.document ? 1 : 0;
		}

		public View getView(int position, View view, ViewGroup parent) {
			final Option option = options.get(position);
			boolean file = getItemViewType(position) == 1;
			// A recycled view already has the right layout for its type, so only its contents are
			// reset below.
			if (view == null) {
				view = LayoutInflater.from(FileSelectionActivity.this)
						.inflate(file ? R.layout.list_single : R.layout.list_single_only, parent, false);
			}
			((ImageView) view.findViewById(R.id.img)).setImageResource(option.getImage());
			((TextView) view.findViewById(R.id.txt)).setText(option.getName());
			if (file) {
				CheckBox checkBox = (CheckBox) view.findViewById(R.id.myCheckBox);
				// The tick is read from checked on every bind, because a recycled row may still
				// show another file's state.
				checkBox.setChecked(checked.contains(option.getPath()));
				// The listener is replaced on every bind so that it toggles this row's path and
				// not the path the view showed before.
				checkBox.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						toggle(option.getPath());
					}
				});
			}
			return view;
		}
	}
}

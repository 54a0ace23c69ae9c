/*
 * Builds its whole layout in code: a path label over a list whose entries mirror mFiles through an
 * ArrayAdapter. openDir refills mFiles for one folder, updates the label and notifies the adapter,
 * so every navigation step goes through it, starting at the storage root once the layout exists. A
 * picked file is reported through FileChooserListener.
 */
package com.galnetia.wifiled.ui.dialog;

import android.content.Context;
import android.graphics.Color;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galnetia.common.ui.dialog.GalnetiaBaseDialog;
import com.galnetia.common.utils.UIUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * Browses external storage: folders first, then files, each sorted by name, with a ".." entry
 * above every folder below the storage root. Tapping a folder opens it; tapping a file hands it to
 * the listener and closes the dialog.
 */
public class FileChooserDialog extends GalnetiaBaseDialog {

	/**
	 * Upper bound of navigation: no ".." entry is offered in this folder.
	 */
	private final File mRoot = Environment.getExternalStorageDirectory();
	/**
	 * Backing list shared with mAdapter; it is changed in place, so each refill reaches the
	 * adapter without a new one.
	 */
	private final List<FileInfo> mFiles = new ArrayList<FileInfo>();
	private ArrayAdapter<FileInfo> mAdapter;
	private TextView mTvPath;
	private FileChooserListener mChooserListener;

	public interface FileChooserListener {
		void chooserFile(FileInfo info);
	}

	/** One list entry: a file or folder with the name shown for it. */
	public static class FileInfo {
		private final String mName;
		private final File mFile;

		public FileInfo(String name, File file) {
			mName = name;
			mFile = file;
		}

		public String getFilePath() {
			return mFile.getAbsolutePath();
		}

		public boolean isDirectory() {
			return mFile.isDirectory();
		}

		@Override
		public String toString() {
			return mName;
		}
	}

	public FileChooserDialog(Context context) {
		super(context);
	}

	public FileChooserDialog(Context context, int theme) {
		super(context, theme);
	}

	public void setmChooserListener(FileChooserListener listener) {
		mChooserListener = listener;
	}

	@Override
	protected void init() {
		setCanceledOnTouchOutside(true);
	}

	@Override
	protected void initLayout() {
		int padding = UIUtils.dip2px(12);
		LinearLayout layout = new LinearLayout(getContext());
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setBackgroundColor(Color.WHITE);
		mTvPath = new TextView(getContext());
		mTvPath.setTextColor(Color.DKGRAY);
		mTvPath.setPadding(padding, padding, padding, padding);
		layout.addView(mTvPath);
		ListView listView = new ListView(getContext());
		// Text is set black so that it stays readable on the white background set above, whatever
		// colour the theme gives list items.
		mAdapter = new ArrayAdapter<FileInfo>(getContext(), android.R.layout.simple_list_item_1, mFiles) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView view = (TextView) super.getView(position, convertView, parent);
				view.setTextColor(Color.BLACK);
				return view;
			}
		};
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				FileInfo info = mFiles.get(position);
				if (info.isDirectory()) {
					openDir(info.mFile);
				} else {
					// The dialog closes before the listener runs; with no listener set, tapping a
					// file only closes it.
					dismiss();
					if (mChooserListener != null) {
						mChooserListener.chooserFile(info);
					}
				}
			}
		});
		// Height 0 with weight 1 lets the list take all the height the path label leaves.
		layout.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		setContentView(layout);
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		// openDir uses mTvPath and mAdapter, so it can only run after both are created above.
		openDir(mRoot);
	}

	private void openDir(File dir) {
		mFiles.clear();
		// Example: in root/Music the list starts with ".." pointing to root; in root itself no
		// such entry is added.
		if (!dir.equals(mRoot) && dir.getParentFile() != null) {
			mFiles.add(new FileInfo("..", dir.getParentFile()));
		}
		// listFiles returns null when the folder cannot be read, which leaves at most the ".."
		// entry.
		File[] files = dir.listFiles();
		if (files != null) {
			Arrays.sort(files, new Comparator<File>() {
				@Override
				public int compare(File a, File b) {
					if (a.isDirectory() != b.isDirectory()) {
						// Folders come first, then names compare ignoring case: folder b, a.txt
						// and B.txt sort as b/, then a.txt, then B.txt.
						return a.isDirectory() ? -1 : 1;
					}
					return a.getName().compareToIgnoreCase(b.getName());
				}
			});
			for (File file : files) {
				// A trailing slash marks folders in the shown text, which comes from
				// FileInfo.toString.
				mFiles.add(new FileInfo(file.isDirectory() ? file.getName() + "/" : file.getName(), file));
			}
		}
		mTvPath.setText(dir.getAbsolutePath());
		mAdapter.notifyDataSetChanged();
	}
}

/*
 * Lists the bin's files from App.fileItems in a RecyclerView and lets the user sort them, empty
 * the bin, and select rows to delete, restore or share through a contextual action mode.
 * LoadBinTask does each load: it clears binItems on the main thread, waits in the background until
 * App.binLoaded is set or the fragment pauses, and copies items into its own list. It then refills
 * binItems and pushes it into the adapter through UpdateListRunnable. The static reloadPending and
 * sortPending flags are shared with the dialog listeners. pollRunnable runs every second between
 * onResume and onPause and starts a sorted reload whenever reloadPending is set and no load is
 * running.
 */
package app.bin.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.view.ActionMode;
import androidx.core.app.ActivityOptionsCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.archive.list.BinAdapter;
import app.billing.AppUtils;
import app.prefs.Prefs;
import app.recover.item.FileItem;
import app.util.FileUtils;

import com.landario.recoverbin.subs.App;
import com.landario.recoverbin.subs.R;
import com.landario.recoverbin.subs.ui.activities.MainActivity;
import com.landario.recoverbin.subs.ui.activities.PremiumActivityMulti;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.List;

public class BinFragment extends androidx.fragment.app.Fragment
		implements BinAdapter.Callback {
	/**
	 * Set by EmptyBinListener and by a load that finds a zero-size item; static, so the flag is
	 * not tied to one fragment instance. pollRunnable reads it and clears it before starting a
	 * reload.
	 */
	public static boolean reloadPending = false;
	/**
	 * When true, the next doInBackground calls FileUtils.sortFiles with sortType before copying
	 * items. doInBackground consumes it, and onPostExecute clears it again.
	 */
	public static boolean sortPending = false;
	
	/**
	 * True from onPreExecute to near the end of onPostExecute; pollRunnable skips a reload while
	 * it is set, so polled loads do not overlap.
	 */
	public boolean loading = false;
	/**
	 * Volatile because onPause writes it on the main thread while doInBackground's wait loop reads
	 * it on a pool thread; onPreExecute resets it to false for each load.
	 */
	public volatile boolean paused = false;
	
	/**
	 * List handed to BinAdapter; the share, delete and restore code indexes it with adapter
	 * selection positions, so its order must match the adapter's rows.
	 */
	public List<FileItem> binItems = new ArrayList<>();
	public RecyclerView recyclerView;
	public BinAdapter adapter;
	public ActionMode actionMode;
	public ActionModeCallback actionCallback;
	public TextView emptyView;
	public LinearLayout activateLayout;
	public Button activateButton;
	public Prefs settings;
	public ProgressBar progressBar;
	public View rootView;
	/**
	 * Mirrors settings.getBinSortMode(). The menu writes 0 for date, 1 for size, 2 for name, 3
	 * for folder and 4 for type.
	 */
	public int sortType = 0;
	/**
	 * Created with the no-argument constructor, so it posts to the looper of the thread that
	 * builds the fragment.
	 */
	public Handler handler = new Handler();
	/**
	 * When a reload is pending it also sets sortPending and rereads the saved sort mode, so every
	 * polled reload is sorted.
	 */
	public Runnable pollRunnable = new Runnable() {
		@Override
		public void run() {
			if (reloadPending && recyclerView != null && !loading) {
				reloadPending = false;
				sortPending = true;
				sortType = settings.getBinSortMode();
				new LoadBinTask().executeOnExecutor(
						AsyncTask.THREAD_POOL_EXECUTOR);
			}
			
			// Posted again even when no reload ran, so the one-second poll keeps going until
			// onPause calls removeCallbacks.
			handler.postDelayed(this, 1000);
		}
	};
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
	}
	
	/**
	 * Starts the action mode on the first toggle, flips the row at pos in adapter.selectedItems,
	 * and ends the mode when the count drops to zero. Example: selecting rows 2 and then 5 titles
	 * the mode "2"; toggling both off finishes it.
	 */
	public final void toggleSelection(int pos) {
		if (actionMode == null) {
			// start the actionMode
			actionMode = ((MainActivity) getActivity()).startSupportActionMode(
					actionCallback);
		}
		
		// toggle selection
		if (adapter.selectedItems.get(pos, false)) {
			adapter.selectedItems.delete(pos);
		} else {
			adapter.selectedItems.put(pos, true);
		}
		adapter.notifyItemChanged(pos);
		int count = adapter.selectedItems.size();
		if (count == 0) {
			// onDestroyActionMode also clears the selection and nulls actionMode; nulling it here
			// as well makes the next toggle start a fresh mode.
			actionMode.finish();
			actionMode = null;
		} else {
			actionMode.setTitle(String.valueOf(count));
			actionMode.invalidate();
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Acts only on request 999 with RESULT_OK; the "removal_bin" extra gives the position to
		// drop and defaults to -1 when absent.
		if (requestCode == 999 && resultCode == Activity.RESULT_OK
				&& adapter != null) {
			int position = data.getIntExtra("removal_bin", -1);
			// The adapter drops the row first, then binItems is trimmed at the same index so both
			// lists stay aligned.
			adapter.removeItem(position);
			// A load that a pause left unfilled leaves binItems empty; the adapter then asks a reload.
			if (position >= 0 && position < binItems.size()) binItems.remove(position);
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Needed so that onCreateOptionsMenu and onOptionsItemSelected are called for this
		// fragment.
		setHasOptionsMenu(true);
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.fragment_menu_bin, menu);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater,
							 ViewGroup container,
							 Bundle savedInstanceState) {
		// Prefs come from the App application object; settings must be set before LoadBinTask,
		// pollRunnable or the menu handlers use it.
		settings = ((App) getActivity().getApplicationContext()).getPrefsHelper();
		rootView = inflater.inflate(R.layout.fragment_bin, container, false);
		sortType = settings.getBinSortMode();
		progressBar = rootView.findViewById(
				R.id.progressBar);
		emptyView = rootView.findViewById(R.id.empty_view);
		recyclerView = rootView.findViewById(R.id.recyclerView);
		recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
		recyclerView.setAdapter((adapter = new BinAdapter((MainActivity) getActivity(),
				this, binItems, this)));
		// Must exist before toggleSelection passes it to startSupportActionMode.
		actionCallback = new ActionModeCallback();
		
		activateLayout = rootView.findViewById(R.id.ll_activateBin);
		activateButton = rootView.findViewById(R.id.button_activateBin);
		
		// The activation row is shown only while isBinActivated() is false. LoadBinTask applies
		// this rule again on every load.
		activateLayout.setVisibility(settings.isBinActivated() ?
				View.GONE : View.VISIBLE);
		
		// Activation saves the flag, finishes every activity in the task and relaunches
		// MainActivity as a new task, so the app restarts with the bin enabled. A failed toast is
		// ignored so the restart still happens.
		activateButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				settings.setBinActivated(true);
				try {
					Toast.makeText(getActivity(),
							R.string.restarting_app,
							Toast.LENGTH_LONG).show();
				} catch (Exception ignore) {
				}
				// The fragment's activity is still used after finishAffinity to build the intent
				// and animation; any Throwable there is swallowed.
				getActivity().finishAffinity();
				try {
					ActivityOptionsCompat transitionOptions =
							ActivityOptionsCompat.makeCustomAnimation(getActivity(),
									android.R.anim.fade_in,
									android.R.anim.fade_out);
					startActivity(new Intent(getActivity(), MainActivity.class)
									.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
											| Intent.FLAG_ACTIVITY_NEW_TASK),
							transitionOptions.toBundle());
				} catch (java.lang.Throwable ignore) {
				}
			}
		});
		
		// Each view creation starts its own load.
		new LoadBinTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		
		return rootView;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem mi) {
		// Each sort case saves its mode, mirrors it in sortType and sets sortPending. Example:
		// choosing name stores 2, and the next doInBackground calls FileUtils.sortFiles(settings,
		// 2).
		switch (mi.getItemId()) {
			case R.id.menu_empty_bin: {
				// Confirmation is asked only when binItems has rows; otherwise a toast reports
				// there is nothing to empty. binItems is empty while a load runs, because
				// onPreExecute clears it.
				if (binItems != null && !binItems.isEmpty()) {
					if (getActivity() != null) {
						try {
							// Store installs show an interstitial ad first; a failure in the ad is
							// ignored so the dialog still appears.
							if (AppUtils.isInstalledFromStore(settings,
									getContext())) {
								try {
									((App) getActivity()
											.getApplication()).
											showInterstitialAd(getActivity());
								} catch (Exception ignore) {
								}
							}
							// Not cancelable, so the dialog closes only through Delete, which runs
							// EmptyBinListener, or through Cancel.
							new AlertDialog.Builder(
									getActivity())
									.setTitle(R.string.empty_restore_bin)
									.setMessage(
											getResources().getString(
													R.string.empty_restore_bin_message))
									.setPositiveButton(
											R.string.delete,
											new EmptyBinListener(
													this))
									.setNegativeButton(
											R.string.cancel,
											null)
									.setCancelable(false)
									.show();
						} catch (Exception ignore) {
						}
					}
				} else {
					try {
						Toast.makeText(getActivity(),
								R.string.empty_bin_nothing_toast,
								Toast.LENGTH_LONG).show();
					} catch (Exception ignore) {
					}
				}
				return true;
			}
			// sort options
			case R.id.menu_sort_type: {
				// Each sort choice applies only while isBinActivated() is true. The choice is
				// saved, and the list reloads only if it is non-empty.
				if (settings.isBinActivated()) {
					settings.setBinSortMode(4);
					sortType = 4;
					if (binItems != null && !binItems.isEmpty()) {
						sortPending = true;
						new LoadBinTask().executeOnExecutor(
								AsyncTask.THREAD_POOL_EXECUTOR);
					}
				}
				return true;
			}
			case R.id.menu_sort_name: {
				if (settings.isBinActivated()) {
					settings.setBinSortMode(2);
					sortType = 2;
					if (binItems != null && !binItems.isEmpty()) {
						sortPending = true;
						new LoadBinTask().executeOnExecutor(
								AsyncTask.THREAD_POOL_EXECUTOR);
					}
				}
				return true;
			}
			case R.id.menu_sort_date: {
				if (settings.isBinActivated()) {
					settings.setBinSortMode(0);
					sortType = 0;
					if (binItems != null && !binItems.isEmpty()) {
						sortPending = true;
						new LoadBinTask().executeOnExecutor(
								AsyncTask.THREAD_POOL_EXECUTOR);
					}
				}
				return true;
			}
			case R.id.menu_sort_folder: {
				if (settings.isBinActivated()) {
					settings.setBinSortMode(3);
					sortType = 3;
					if (binItems != null && !binItems.isEmpty()) {
						sortPending = true;
						new LoadBinTask().executeOnExecutor(
								AsyncTask.THREAD_POOL_EXECUTOR);
					}
				}
				return true;
			}
			case R.id.menu_sort_size: {
				if (settings.isBinActivated()) {
					settings.setBinSortMode(1);
					sortType = 1;
					if (binItems != null && !binItems.isEmpty()) {
						sortPending = true;
						new LoadBinTask().executeOnExecutor(
								AsyncTask.THREAD_POOL_EXECUTOR);
					}
				}
				return true;
			}
		}
		return false;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The first poll runs one second after resume; paused is not cleared here but by the next
		// LoadBinTask.onPreExecute.
		handler.postDelayed(pollRunnable, 1000);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Makes a running doInBackground leave its wait loop and skip the copy; onPostExecute then
		// sets reloadPending so pollRunnable loads again after resume.
		paused = true;
		handler.removeCallbacks(pollRunnable);
	}
	
	/**
	 * Clears binItems, reads App.fileItems in the background, then refills binItems on the main
	 * thread and hands it to the adapter through UpdateListRunnable.
	 */
	public final class LoadBinTask extends AsyncTask<Void, String, String> {
		
		// outer fragment, read by UpdateListRunnable
		final BinFragment fragment = BinFragment.this;
		
		// Filled by doInBackground only; onPostExecute copies it into binItems on the main thread,
		// so two loads never write the same list.
		final List<FileItem> loaded = new ArrayList<>();
		
		@Override
		protected void onPreExecute() {
			// Clears a pause left by an earlier onPause, so this load is allowed to wait for
			// App.binLoaded.
			paused = false;
			progressBar.setVisibility(View.VISIBLE);
			activateLayout.setVisibility(settings.isBinActivated()
					? View.GONE : View.VISIBLE);
			loading = true;
			
			if (binItems != null) {
				// Cleared on the main thread; onPostExecute refills it.
				binItems.clear();
			}
			
			emptyView.setText(R.string.loading);
			// emptyView blinks the loading text until onPostExecute cancels its animation and
			// resets alpha to 1.
			AppUtils.startBlinking(emptyView);
			
			super.onPreExecute();
		}
		
		@Override
		protected String doInBackground(Void... params) {
			try {
				// Loads only when isBinActivated() is true, the activity is attached,
				// getBinFolderPath() is non-empty and App.fileItems exists. Otherwise binItems stays
				// empty.
				if (settings.isBinActivated() && getActivity() != null
						&& !settings.getBinFolderPath().isEmpty()
						&& App.fileItems != null) {
					// Spins without sleeping until another component sets App.binLoaded or onPause
					// sets paused.
					while (!App.binLoaded) {
						if (paused) {
							break;
						}
					}
					if (!paused) {
						if (sortPending) {
							sortPending = false;
							FileUtils.sortFiles(settings, sortType);
						}
						for (int i = 0; i < App.fileItems.size(); i++) {
							// Each item is guarded on its own, so an item that throws is skipped
							// and the loop goes on.
							try {
								FileItem item = App.fileItems.get(i);
								// An item of size zero or less is deleted from disk and ends the
								// load early: App is asked to rescan, and the pending flags make
								// pollRunnable load again. Example: if item 3 of 10 has size 0,
								// loaded keeps only items 0 to 2 until the follow-up load.
								if (item.size <= 0) {
									FileItem.deleteRecursive(
											item.absolutePath);
									App.binRescanAsked = true;
									App.binLoaded = false;
									reloadPending = true;
									sortPending = true;
									return "";
								}
								item.updateLabel(settings);
								// contains uses FileItem's equals, so duplicate entries in
								// App.fileItems are added only once.
								if (!loaded.contains(item)) {
									loaded.add(item);
								}
							} catch (Exception ignore) {
							}
						}
					}
				}
				
			} catch (Exception ignore) {
				return "";
			}
			return "";
		}
		
		@Override
		protected void onPostExecute(String result) {
			try {
				// Runs on the main thread. After an early return, binItems holds only the partial
				// list until the next load.
				binItems.clear();
				binItems.addAll(loaded);
				// A pause during this load may have left it unfilled: pollRunnable loads again on resume.
				if (paused) {
					reloadPending = true;
				}
				progressBar.setVisibility(View.GONE);
				try {
					emptyView.getAnimation().cancel();
				} catch (Exception ignore) {
				}
				emptyView.setAlpha(1);
				
				// The empty text depends on App.fileItems, not on binItems, so a load that skipped
				// the copy still hides it when App.fileItems has entries.
				if (App.fileItems == null || App.fileItems.isEmpty()) {
					
					emptyView.setText(R.string.empty_bin);
					emptyView.setVisibility(View.VISIBLE);
					
				} else {
					emptyView.setText("");
					emptyView.setVisibility(View.GONE);
				}
				
				// Cleared even after an early return set it; pollRunnable sets it again before the
				// follow-up load.
				sortPending = false;
				
				try {
					if (getActivity() != null) {
						// onPostExecute already runs on the main thread, so runOnUiThread runs
						// UpdateListRunnable at once, copying binItems into the adapter.
						getActivity().runOnUiThread(new UpdateListRunnable(this));
					}
				} catch (Exception ignore) {
				}
				
				loading = false;
				// Final visibility rule: when not activated, emptyView is hidden and the
				// activation row is shown, overriding the empty text set above.
				if (!settings.isBinActivated()) {
					emptyView.setVisibility(View.GONE);
					activateLayout.setVisibility(View.VISIBLE);
				} else {
					activateLayout.setVisibility(View.GONE);
				}
			} catch (java.lang.Throwable e) {
				FirebaseCrashlytics.getInstance().recordException(e);
			}
			super.onPostExecute(result);
		}
	}
	
	/**
	 * Contextual menu for selected rows. Delete and restore go through confirmation dialogs whose
	 * listeners act on adapter.getSelectedPositions().
	 */
	public class ActionModeCallback implements ActionMode.Callback {
		
		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			mode.getMenuInflater().inflate(
					R.menu.fragment_menu_bin_cab, menu);
			// Requires menu_share_multiple in the inflated menu; findItem returns null otherwise.
			menu.findItem(R.id.menu_share_multiple).getIcon()
					.setTint(getResources().getColor(
							R.color.textColorLightDefault));
			return true;
		}
		
		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			// Returning false tells the framework the menu was not changed; the title is still
			// updated through setTitle and invalidate.
			return false;
		}
		
		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			switch (item.getItemId()) {
				// The mode is stored so the dialog listeners can finish it; the dialog is not
				// cancelable and ends through DeleteSelectedListener or CancelDeleteListener.
				case R.id.menu_delte: {
					// delete option
					actionMode = mode;
					if (getActivity() != null) {
						try {
							if (AppUtils.isInstalledFromStore(settings,
									getContext())) {
								try {
									((App) getActivity()
											.getApplication())
											.showInterstitialAd(
													getActivity());
								} catch (Exception ignore) {
								}
							}
							new AlertDialog.Builder(
									getActivity())
									.setTitle(R.string.delete)
									.setMessage(
											getResources().getString(R.string.delete_files_caution))
									.setPositiveButton(
											R.string.delete,
											new DeleteSelectedListener(
													BinFragment.this))
									.setNegativeButton(
											R.string.cancel,
											new CancelDeleteListener(
													BinFragment.this))
									.setCancelable(false)
									.show();
						} catch (Exception ignore) {
						}
					}
					return true;
				}
				case R.id.menu_select_all: {
					// Select all needs isProUnlocked(); otherwise the mode is finished and the
					// premium screen opens with from_activity set to 2.
					if (settings.isProUnlocked()) {
						// select all items
						actionMode = mode;
						// Marks every adapter position, so the title shows the adapter's item
						// count; for example, 12 rows give "12".
						for (int i = 0; i < adapter.getItemCount(); i++) {
							adapter.selectedItems.put(i, true);
						}
						adapter.notifyDataSetChanged();
						int count = adapter.selectedItems.size();
						actionMode.setTitle(String.valueOf(count));
						actionMode.invalidate();
					} else {
						// close the action mode and open the premium screen
						if (actionMode != null) {
							actionMode.finish();
							actionMode = null;
						}
						ActivityOptionsCompat transitionOptions =
								ActivityOptionsCompat.makeCustomAnimation(getActivity(),
										R.anim.slide_up, R.anim.activity_static);
						startActivity(new Intent(getActivity(),
										PremiumActivityMulti.class)
										.putExtra("from_activity", 2),
								transitionOptions.toBundle());
					}
					return true;
				}
				case R.id.menu_restore: {
					// restore option
					actionMode = mode;
					if (getActivity() != null) {
						try {
							if (AppUtils.isInstalledFromStore(settings,
									getContext())) {
								try {
									((App) getActivity()
											.getApplication())
											.showInterstitialAd(
													getActivity());
								} catch (Exception ignore) {
								}
							}
							new AlertDialog.Builder(
									getActivity())
									.setTitle(
											R.string.restore_files)
									.setMessage(
											getResources()
													.getString(
															R.string.restore_files_message))
									.setPositiveButton(
											R.string.restore,
											new RestoreSelectedListener(
													BinFragment.this))
									.setNegativeButton(
											R.string.cancel,
											new CancelRestoreListener(
													BinFragment.this))
									.setCancelable(false)
									.show();
						} catch (Exception ignore) {
						}
					}
					return true;
				}
				case R.id.menu_share_multiple: {
					actionMode = mode;
					try {
						// share selected files
						List<Integer> positionsList = adapter
								.getSelectedPositions();
						ArrayList<String> filePaths =
								new ArrayList<>();
						
						try {
							int itemsLen = positionsList.size();
							// Walks the selected positions from last to first; a position outside
							// binItems throws and is skipped. The share runs only when at least
							// one path was collected, and the mode is finished either way.
							while (--itemsLen >= 0) {
								try {
									int pos = positionsList.get(itemsLen);
									filePaths.add(
											binItems.get(pos).absolutePath);
								} catch (Exception ignore) {
								}
							}
							
							if (!filePaths.isEmpty()) {
								FileItem.shareFiles(getActivity(),
										filePaths);
							}
						} catch (Exception ignore) {
						}
						
						if (actionMode != null) {
							actionMode.finish();
							actionMode = null;
						}
						
					} catch (Exception ignore) {
						
						if (actionMode != null) {
							actionMode.finish();
							actionMode = null;
						}
					}
					return true;
				}
				default:
					break;
			}
			return false;
		}
		
		@Override
		public void onDestroyActionMode(ActionMode mode) {
			// Runs however the mode ends, whether by finish or by back, so no selection outlives
			// the mode.
			adapter.selectedItems.clear();
			adapter.notifyDataSetChanged();
			actionMode = null;
		}
	}
}

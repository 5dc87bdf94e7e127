/*
 * Shows the user's bookmarked stations, which it reads from a '|'-separated string in shared
 * preferences, and opens a schedule screen for the tapped entry with the line and station
 * positions worked out from resource code arrays. An Edit/Done text toggles edit mode, where rows
 * can be dragged to reorder or removed through a slide-in delete button; leaving edit mode writes
 * favoriteList back to preferences. favoriteList backs the adapter, so list edits show after
 * notifyDataSetChanged. itemMap holds each bound row's views for later resets. onResume applies a
 * deletion that ScheduleBookmarkActivity flags through its static fields.
 */
package com.fenbetec.nexttrain.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenbetec.nexttrain.BaseFragmentActivity;
import com.fenbetec.nexttrain.R;
import com.fenbetec.nexttrain.ui.ScheduleBookmarkActivity;
import com.fenbetec.nexttrain.utils.RealDataUtil;
import com.fenbetec.nexttrain.utils.sharedPreference.BookMarkShareUtil;
import com.fenbetec.nexttrain.utils.sharedPreference.BookmarkItemLeftpaddingShareUtil;
import com.fenbetec.nexttrain.widget.dragsortlistview.DragSortListView;
import com.share.LanguageManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * bookmark list page
 */
public class BookmarkFragment extends BaseFragment implements OnItemClickListener {

	private View mView;
	private DragSortListView mListView;
	private FavoriteListAdapter adapter;
	private int state = 0;
	private boolean isEdit = false;
	private String bookmark,  lang;
	private TextView stateText;
	/**
	 * Keys are strings formed as position plus view name, such as "3touchRl"; put fills them and
	 * setItemDefault reads them back.
	 */
	HashMap<Object, Object> itemMap = new HashMap<Object, Object>();

	/*--------define list array---------*/
	 ArrayList<HashMap<Integer, String>> dataArray = new ArrayList<HashMap<Integer, String>>();
	 ArrayList<String> wrlArray = new ArrayList<String>();
	 ArrayList<String> tclArray = new ArrayList<String>();
	 ArrayList<String> aelArray = new ArrayList<String>();
	HashMap<Integer, String> data = new HashMap<Integer, String>();
	HashMap<Integer, String> wrlMap = new HashMap<Integer, String>();
	HashMap<Integer, String> tclMap = new HashMap<Integer, String>();
	HashMap<Integer, String> aelMap = new HashMap<Integer, String>();

	/**
	 * Names listed in order, split from the 0/1 mode flag below.
	 */
	private SharedPreferences sp, stateSp;
	ArrayList<String> favoriteList, artistList;
	private String[] favoriteCodes, WRLCodes, TCLCodes, AELCodes;

	/**
	 * Reorders on drop. ArrayAdapter edits the list it was given, so these calls also reorder
	 * favoriteList: with [A,B,C], from 0 to 2 removes A to give [B,C], then inserts at 2 to give
	 * [B,C,A].
	 */
	private DragSortListView.DropListener onDrop = new DragSortListView.DropListener() {
		@Override
		public void drop(int from, int to) {
			if (from != to) {
				String item = adapter.getItem(from);
				adapter.remove(item);
				adapter.insert(item, to);
				remove(from);
				insert(item, to);
			}
		}
	};
	
	private ArrayList<String> markCode = new ArrayList<String>();

	/**
	 * Removes the row at which, clears its checked state and resets its cached views to the
	 * non-edit look.
	 */
	private DragSortListView.RemoveListener onRemove = new DragSortListView.RemoveListener() {
		@Override
		public void remove(int which) {
			String item = adapter.getItem(which);
			adapter.remove(item);
			mListView.removeCheckState(which);
			setItemDefault(which);
		}
	};


	SparseBooleanArray checkStates = new SparseBooleanArray();
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Set again in onResume so the activity knows which fragment is current after returning
		// from another screen.
		BaseFragmentActivity.currFragTag = "bookmark";
		mView = inflater.inflate(R.layout.fragment_bookmark, container, false);
		// Steps must run in this order: the saved string is read first; initUI finds mListView
		// before init attaches the adapter; initResource needs the code arrays that init loads.
		initBookmark();
		 String[] REAL_LIST = getActivity().getResources().getStringArray(R.array.jazz_artist_names);
		    artistList = new ArrayList<String>(Arrays.asList(REAL_LIST));
		initUI();
		initDragAndRemoveEnable();
		initSp();
		init();
		initResource();
		return mView;
	}

	/**
	 * Copies each line's code array into an index-to-code map and a list in the same order, so
	 * index j matches the array position. Throws if called before init loads the arrays.
	 */
	private void initResource() {
		/*-----store line codes into maps and lists------*/
		
		for (int j = 0; j < WRLCodes.length; j++) {
			wrlMap.put(j, WRLCodes[j]);
			wrlArray.add(j, WRLCodes[j]);
		}

		for (int j = 0; j < TCLCodes.length; j++) {
			tclMap.put(j, TCLCodes[j]);
			tclArray.add(j, TCLCodes[j]);
		}

		for (int j = 0; j < AELCodes.length; j++) {
			aelMap.put(j, AELCodes[j]);
			aelArray.add(j, AELCodes[j]);
		}
	}

	private void initUI() {
		mListView = (DragSortListView) mView.findViewById(R.id.lvFavorite);
		mListView.setRemoveListener(onRemove);
		mListView.setDropListener(onDrop);
		mListView.setDividerHeight(0);
		mListView.setDivider(null);
		stateText = (TextView) mView.findViewById(R.id.txtEdit);
		mListView.setChoiceMode(DragSortListView.CHOICE_MODE_SINGLE);
		mListView.setOnItemClickListener(this);
	}

	private void initSp() {
		lang = LanguageManager.getLanguageShort(getActivity());
	}

	// builds a copy of the list without the dragged item; the copy is not kept
	private void remove(int from) {
		String items[] = favoriteList.toArray(new String[favoriteList
				.size()]);
		if (items != null && items.length > 0 && from < items.length) {
			String[] news = new String[items.length - 1];
			for (int i = 0; i < from; i++) {
				news[i] = items[i];
			}
			for (int i = from + 1; i < items.length; i++) {
				news[from] = items[i];
				from++;
			}
		}
		adapter.notifyDataSetChanged();
	}

	// builds a copy of the list with the dropped item inserted; the copy is not kept
	private void insert(String item, int to) {
		String items[] = favoriteList.toArray(new String[favoriteList
				.size()]);
		if (items != null && items.length > 0 && to < items.length + 1) {
			String[] news = new String[items.length + 1];
			for (int i = 0; i < to; i++) {
				news[i] = items[i];
			}
			news[to] = item;
			for (int i = to + 1; i < items.length + 1; i++) {
				news[i] = items[i - 1];
			}
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * Exchanges the elements at positions item and index in place.
	 */
	private void swap(List list, int item, int index) {
		Object ob = list.get(item);
		list.set(item, list.get(index));
		list.set(index, ob);
	}

	public void init() {
		// parse the saved bookmark string
		favoriteCodes = bookmark.split("\\|"); // regular expression
		favoriteList = new ArrayList<String>(Arrays.asList(favoriteCodes));

		// split markStr to list.item
		if (favoriteCodes.length == 1
				&& favoriteCodes[0].trim().equals("") || favoriteCodes.length==0) {
			mView.findViewById(R.id.txtNullMsg).setVisibility(View.VISIBLE);
		} else {
			initAdapter();
		}

		// init schedule list code
		TCLCodes = getResources().getStringArray(R.array.Tung_Chung_Line_Code);
		AELCodes = getResources().getStringArray(R.array.Airport_Express_Code);
		WRLCodes = getResources().getStringArray(R.array.West_Rail_Line_Code);
	}

	private void initAdapter() {
		adapter = new FavoriteListAdapter(getActivity(),
				R.layout.bookmark_station_view_item, R.id.txtLine, favoriteList);
		mListView.setAdapter(adapter);
	}

	private void initDragAndRemoveEnable() {
		// state is 0 when the view is created, so dragging starts disabled until Edit is tapped.
		mListView.setDragEnabled(state != 0);
	}

	private void initBookmark() {
		bookmark = BookMarkShareUtil.getBookMark(getActivity());
	}

	/**
	 * Joins favoriteCodes, the array parsed in init rather than the edited favoriteList, with a
	 * trailing '|' after each code; an empty array stores "".
	 */
	private void saveBookmark() {
		StringBuilder sb = new StringBuilder();
		if (favoriteCodes.length > 0) {
			for (String FC : favoriteCodes) {
				sb.append(FC).append("|");
			}
			bookmark = sb.toString();
			BookMarkShareUtil.saveBookMark(getActivity(), bookmark);
		} else {
			BookMarkShareUtil.saveBookMark(getActivity(), "");
		}
	}

	/**
	 * Returns the row at deletedPosition to its non-edit look and undoes the left shift from the
	 * delete button. Each cast lookup needs getView to have bound that position already, or the
	 * null result throws.
	 */
	private void setItemDefault(int deletedPosition) {
		((RelativeLayout) itemMap.get(deletedPosition + "touchRl"))
				.setVisibility(View.GONE);
		((ImageView) itemMap.get(deletedPosition + "dragImage"))
				.setVisibility(View.INVISIBLE);
		((TextView) itemMap.get(deletedPosition + "txtDelete"))
				.setVisibility(View.INVISIBLE);
		((ImageView) itemMap.get(deletedPosition + "openDeletePoint"))
				.setVisibility(View.INVISIBLE);
		((RelativeLayout) itemMap.get(deletedPosition + "itemRl"))
				.setTranslationX(0);
		((TextView) itemMap.get(deletedPosition + "txtLine")).setPadding(0, 0,
				0, 0);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Log.d("position", "position==>"+position);
		// In edit mode taps are handled by the row's own touch and delete controls, so the
		// schedule screen is not opened.
		if (!isEdit) {
			showScheduleView(position);
		}
		}

	/**
	 * Slides the delete label out from 0 to lvwidth over 500 ms while the row slides from
	 * itemPaddingStart back to lp over 400 ms; these animations move only the drawing, not the
	 * layout.
	 */
	private void backAnimationTodo(int itemPaddingStart, int lvwidth,
			TextView txtArchive, int lp, RelativeLayout myLRTopRl) {
		TranslateAnimation txtOutAnimation = new TranslateAnimation(0, lvwidth,
				0, 0);
		txtOutAnimation.setDuration(500);
		txtArchive.startAnimation(txtOutAnimation);
		TranslateAnimation myLrAnimation = new TranslateAnimation(
				itemPaddingStart, lp, 0, 0);

		myLrAnimation.setDuration(400);
		myLRTopRl.startAnimation(myLrAnimation);
	}

	/**
	 * An entry's last three characters are the line code and everything before its last four is
	 * the station code. A seven-character entry gives the station from characters 0 to 2, skips
	 * character 3, and takes the line from 4 to 6. Entries shorter than four characters make
	 * substring throw.
	 */
	private void setItemText(int position, TextView txtline, TextView txtstation) {
		String TempLNC, TempSC;
		TempLNC = favoriteList.get(position).substring(
				favoriteList.get(position).length() - 3,
				favoriteList.get(position).length());
		TempSC = favoriteList.get(position).substring(0,
				favoriteList.get(position).length() - 4);

		System.out.println("bookmarkname: " + TempSC);

		txtline.setText(RealDataUtil.getLineValue(getActivity(), TempLNC)
				+ "-" + RealDataUtil.getStationValue(getActivity(), TempSC));
		// For the station codes "POA" and "HAH" the station part is swapped for a fixed string
		// resource after the general text is set.
		if (TempSC.equals("POA")) {
			System.out.println("bookmarkname2: " + TempSC);
			txtline.setText(RealDataUtil.getLineValue(getActivity(),
					TempLNC)
					+ "-" + getString(R.string.forbookmark8));
		}
		if (TempSC.equals("HAH")) {
			System.out.println("bookmarkname2: " + TempSC);
			txtline.setText(RealDataUtil.getLineValue(getActivity(),
					TempLNC)
					+ "-" + getString(R.string.forbookmark7));
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		BaseFragmentActivity.currFragTag = "bookmark";
		// The flag is cleared once the removal is done, so a deletion made on the schedule screen
		// is applied only once.
		if(ScheduleBookmarkActivity.isBookmardel)
		{
			favoriteList.remove(ScheduleBookmarkActivity.currentitemdel);
			setItemDefault(ScheduleBookmarkActivity.currentitemdel);
			adapter.notifyDataSetChanged();
			ScheduleBookmarkActivity.isBookmardel = false;
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Clicking the toggle while editing switches back to normal mode, which also saves the
		// current order.
		if (isEdit)
			stateText.performClick();
	}

	/**
	 * Asks for confirmation in a dialog that cannot be dismissed by back or outside taps. Yes
	 * removes the entry from favoriteList and resets that row; the change is saved only when edit
	 * mode is left. No does nothing.
	 */
	public void showDialog(final int position) {

		AlertDialog.Builder builder = new AlertDialog.Builder(
				getActivity());
		builder.setCancelable(false);
		builder.setMessage(getString(R.string.bookmark_delete_msg));
		builder.setPositiveButton(getString(R.string.bookmark_delete_yes),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						favoriteList.remove(position);
						setItemDefault(position);
						adapter.notifyDataSetChanged();
					}
				});
		builder.setNegativeButton(getString(R.string.bookmark_delete_no),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
					}
				});
		builder.show();
	}

	/**
	 * Splits the entry into line and station codes the same way as setItemText, then finds the
	 * station's index in that line's code array. If a code repeats the last match wins; if none
	 * matches, or the line code is unknown, both positions stay 0.
	 */
	private void showScheduleView(int position) {
		int corresLine_pos = 0;
		int corresStation_pos = 0;

		System.out.println("showviewmCurLinePosition: " + position);

		String inputValue = favoriteList.get(position);
		String lineCode = inputValue.substring(
				favoriteList.get(position).length() - 3,
				favoriteList.get(position).length());
		String stationCode = favoriteList.get(position).substring(0,
				favoriteList.get(position).length() - 4);
		System.out.println("arraylist1: "+ inputValue);
		System.out.println("arraylist2: "+ lineCode + " " +stationCode);
		
		// The line position depends on language. For "tc": WRL 0, TCL 1, TKL 2, AEL 3. For any
		// other language the order reverses: WRL 3, TCL 2, TKL 1, AEL 0.
		if(LanguageManager.getLanguageShort(getActivity()).equals("tc")){
			if (lineCode.equals("WRL")) { // 【西鐵綫】
				String[] stationlistvalue = getResources().getStringArray(
						R.array.West_Rail_Line_Code);
				for (int i = 0; i < stationlistvalue.length; i++) {
					if (stationlistvalue[i].equals(stationCode)) {
						corresStation_pos = i;
					}
				}

			} else if (lineCode.equals("TCL")) { // 【東涌綫】
				String[] stationlistvalue = getResources().getStringArray(
						R.array.Tung_Chung_Line_Code);
				for (int i = 0; i < stationlistvalue.length; i++) {
					if (stationlistvalue[i].equals(stationCode)) {
						corresStation_pos = i;
					}
				}
				corresLine_pos = 1;
			} else if (lineCode.equals("TKL")) { // 【将軍澳综合线】
				String[] stationlistvalue = getResources().getStringArray(
						R.array.Tseung_Kwan_O_Line_Code);
				for (int i = 0; i < stationlistvalue.length; i++) {
					if (stationlistvalue[i].equals(stationCode)) {
						corresStation_pos = i;
					}
				}
				corresLine_pos = 2;
			} else if (lineCode.equals("AEL")) { // 【机场快轨】
				String[] stationlistvalue = getResources().getStringArray(
						R.array.Airport_Express_Code);
				for (int i = 0; i < stationlistvalue.length; i++) {
					if (stationlistvalue[i].equals(stationCode)) {
						corresStation_pos = i;
					}
				}
				corresLine_pos = 3;
			}
		}else{
			if (lineCode.equals("WRL")) { // 【西鐵綫】
				String[] stationlistvalue = getResources().getStringArray(
						R.array.West_Rail_Line_Code);
				for (int i = 0; i < stationlistvalue.length; i++) {
					if (stationlistvalue[i].equals(stationCode)) {
						corresStation_pos = i;
					}
				}
				corresLine_pos = 3;
			} else if (lineCode.equals("TCL")) { // 【東涌綫】
				String[] stationlistvalue = getResources().getStringArray(
						R.array.Tung_Chung_Line_Code);
				for (int i = 0; i < stationlistvalue.length; i++) {
					if (stationlistvalue[i].equals(stationCode)) {
						corresStation_pos = i;
					}
				}
				corresLine_pos = 2;
			} else if (lineCode.equals("TKL")) { // 【将軍澳综合线】
				String[] stationlistvalue = getResources().getStringArray(
						R.array.Tseung_Kwan_O_Line_Code);
				for (int i = 0; i < stationlistvalue.length; i++) {
					if (stationlistvalue[i].equals(stationCode)) {
						corresStation_pos = i;
					}
				}
				corresLine_pos = 1;
			} else if (lineCode.equals("AEL")) { // 【机场快轨】
				String[] stationlistvalue = getResources().getStringArray(
						R.array.Airport_Express_Code);
				for (int i = 0; i < stationlistvalue.length; i++) {
					if (stationlistvalue[i].equals(stationCode)) {
						corresStation_pos = i;
					}
				}
			}
		}

		Bundle mBundle = new Bundle();
		mBundle.putString("line", lineCode);
		mBundle.putString("station", stationCode);
		mBundle.putInt("line_position", corresLine_pos);
		mBundle.putInt("station_position", corresStation_pos);
		mBundle.putInt("item_position", position);
		// The whole list and the tapped index are passed, which lets the schedule screen report a
		// deletion back through currentitemdel.
		mBundle.putStringArrayList("itemarray", favoriteList);
		startActivity(ScheduleBookmarkActivity.class, mBundle);
		// Slides the new screen in from the bottom; 0 means no exit animation for this one.
		getActivity().overridePendingTransition(R.anim.translate_bottom_in, 0);
	}

	/**
	 * Binds each entry into a row layout and switches the row between normal and edit mode
	 * controls. It also caches the row's views in itemMap and re-installs the toggle listener on
	 * stateText.
	 */
	private class FavoriteListAdapter extends ArrayAdapter<String> {

		int mResource, leftPadding;

		FavoriteListAdapter(Context context, int resource,
				int textViewResourceId, List<String> objects) {
			super(context, resource, textViewResourceId, objects);
			mResource = resource;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			// Recycles convertView when given, so every visibility, padding and translation is set
			// below in both branches rather than left from a previous entry.
			if (convertView == null) {
				LayoutInflater vi = (LayoutInflater) getActivity()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = vi.inflate(R.layout.bookmark_station_view_item, null);
			} else {
				view = convertView;
			}
			final TextView txtLine = (TextView) view
					.findViewById(R.id.txtLine);
			final TextView txtStation = (TextView) view
					.findViewById(R.id.txtStation);
			final ImageView dragImage = (ImageView) view
					.findViewById(R.id.drag_handle);
			final RelativeLayout touchRl = (RelativeLayout) view
					.findViewById(R.id.touch_area_rl);
			final TextView txtDelete = (TextView) view
					.findViewById(R.id.click_remove);
			final ImageView openDeletePoint = (ImageView) view
					.findViewById(R.id.iv_opendelete);
			final RelativeLayout ll_delete = (RelativeLayout) view
					.findViewById(R.id.ll_delete);
			final RelativeLayout itemRl = (RelativeLayout) view
					.findViewById(R.id.top_rl);

			// lp is the row's on-screen x when bound and lvWidth is the delete label's width; both
			// are captured for the animations below.
			final int[] pos = new int[2];
			itemRl.getLocationOnScreen(pos);
			final int lp = pos[0];
			final int lvWidth = txtDelete.getWidth();
			// Set on every bind, so each call replaces the previous listener with an equivalent
			// one.
			stateText.setOnClickListener(new MyStateTextBtnClickListener());
			setItemText(position, txtLine, txtStation);

			if (itemMap.containsKey(position)) {
				itemMap.remove(position);
			}

			// Overwrites the six cached views for this position with the ones just bound.
			put(position, txtLine, dragImage, touchRl, txtDelete,
					openDeletePoint, itemRl);
			getPadding(position, openDeletePoint);

			txtDelete.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					showDialog(position);
				}
			});

			if (isEdit) {
				mListView.setDragEnabled(true);
				dragImage.setVisibility(View.VISIBLE);
				openDeletePoint.setVisibility(View.VISIBLE);
				// Indents the line text by the stored delete-button width minus 10 pixels to make
				// room for the delete button.
				txtLine.setPadding(BookmarkItemLeftpaddingShareUtil
						.getLeftPadding(getActivity()) - 10, 0, 0, 0);
				touchRl.setVisibility(View.VISIBLE);

				touchRl.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Tapping the row while its delete label is showing hides it, clears the
						// left shift and animates back, then allows dragging again.
						openDeletePoint.setFocusable(true);
						if (txtDelete.getVisibility() == View.VISIBLE) {
							txtDelete.setVisibility(View.INVISIBLE);
							itemRl.getLocationOnScreen(pos);
							itemRl.setTranslationX(0);
							int rightPad = pos[0];
							backAnimationTodo(rightPad, lvWidth, txtDelete, lp,
									itemRl);
							mListView.setDragEnabled(true);
						}
					}
				});
				openDeletePoint.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						// Dragging is turned off while the delete label is open so touches don't
						// start a reorder. With lp 0 and lvWidth 120, the row is shifted to -120
						// and both animations start 120 px to the right and move to 0.
						mListView.setDragEnabled(false);
						txtDelete.setVisibility(View.VISIBLE);
						// for open delete image animation
						TranslateAnimation txtDeleteAnimation = new TranslateAnimation(
								(lp + lvWidth), 0, 0, 0);
						txtDeleteAnimation.setDuration(400);
						txtDelete.startAnimation(txtDeleteAnimation);
						itemRl.getLocationOnScreen(pos);
						itemRl.setTranslationX(-lvWidth);
						TranslateAnimation myLrAnimation = new TranslateAnimation(
								(lp + lvWidth), 0, 0, 0);
						myLrAnimation.setDuration(400);
						itemRl.startAnimation(myLrAnimation);
					}
				});
			} else {
				touchRl.setVisibility(View.GONE);
				dragImage.setVisibility(View.INVISIBLE);
				txtDelete.setVisibility(View.INVISIBLE);
				openDeletePoint.setVisibility(View.INVISIBLE);
				itemRl.setTranslationX(0);
				txtLine.setPadding(0, 0, 0, 0);
				mListView.setDragEnabled(false);
			}
			return view;
		}

		/**
		 * Only row 0 records the delete-button width, and only when it is non-zero, since before
		 * layout getWidth returns 0.
		 */
		private void getPadding(int position, ImageView openDeletePoint) {
			if (position == 0) {
				leftPadding = openDeletePoint.getWidth();
				if (leftPadding != 0) {
					BookmarkItemLeftpaddingShareUtil.saveLeftPadding(
							getActivity(), leftPadding);
				}
			}
		}

		private void put(int position, TextView txtLine, ImageView dragImage,
				RelativeLayout touchRl, TextView txtDelete,
				ImageView openDeletePoint, RelativeLayout itemRl) {
			itemMap.put(position + "touchRl", touchRl);
			itemMap.put(position + "dragImage", dragImage);
			itemMap.put(position + "txtDelete", txtDelete);
			itemMap.put(position + "openDeletePoint", openDeletePoint);
			itemMap.put(position + "itemRl", itemRl);
			itemMap.put(position + "txtLine", txtLine);
		}

		class MyStateTextBtnClickListener implements OnClickListener {

			@Override
			public void onClick(View v) {
				// state 0 means normal mode: tapping enters edit mode and shows the Done text.
				// Otherwise it leaves edit mode and saves.
				if (state == 0) {
					stateText
							.setText(getString(R.string.my_favorite_done));
					state = 1;
					isEdit = true;
					mListView.setDragEnabled(true);
				} else {
					stateText
							.setText(getString(R.string.my_favorite_edit));
					state = 0;
					isEdit = false;
					mListView.setDragEnabled(false);
					String arrayValue[] = favoriteList
							.toArray(new String[favoriteList.size()]);
					// Joins entries with a trailing '|', so [A,B] is stored as "A|B|", which init
					// splits back into two entries; an empty list is stored as "".
					if (arrayValue.length > 0) {
						StringBuffer sb = new StringBuffer();
						for (int i = 0; i < arrayValue.length; i++) {
							sb.append(arrayValue[i]);
							sb.append("|");
						}
						String value = sb.toString();

						BookMarkShareUtil.saveBookMark(getActivity(), value);

					} else {
						BookMarkShareUtil.saveBookMark(getActivity(), "");
					}
				}
				// Rebinds every visible row so getView applies the new mode to each one.
				notifyDataSetChanged();
			}
		}
	}
}

/*
 * Shows two tabs of contact details read from a local DBContact database, with the text chosen by
 * the current language. The left tab is a list of general label/content pairs. The right tab uses
 * two spinners: picking a line fills the station spinner, and picking a station shows its phone
 * number, which can be tapped to open the dialer. All data is loaded once in onCreateView through
 * initOnclick: the database is created, then getGeneral and getStationContact each open, read and
 * close it. LinkedHashMaps keep rows in database order, so a list or spinner position is turned
 * into a key by indexing the map's key set.
 */
package com.fenbetec.nexttrain.fragment;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.fenbetec.nexttrain.BaseFragmentActivity;
import com.fenbetec.nexttrain.R;
import com.fenbetec.nexttrain.db.DBContact;
import com.share.LanguageManager;

import java.io.IOException;
import java.util.LinkedHashMap;

public class ContactFragment extends BaseFragment {


    private View mView;
    private RelativeLayout rlStationContact;
    DBContact db;

    private GeneralListAdapter adapter;
    /**
     * Each map is keyed by the displayed label or station name. A repeated name overwrites the
     * earlier row, so only the last value for that name survives.
     */
    LinkedHashMap<String, String> generals = new LinkedHashMap();
    LinkedHashMap<String, String> aelStations = new LinkedHashMap();
    LinkedHashMap<String, String> tclStations = new LinkedHashMap();
    LinkedHashMap<String, String> wrlStations = new LinkedHashMap();
    LinkedHashMap<String, String> tklStations = new LinkedHashMap();
    /**
     * Points at one of the four station maps, chosen by the line spinner. The station spinner and
     * the phone lookup both read it.
     */
    LinkedHashMap<String, String> currentList;
    private ListView lvGeneral;
    private Spinner spinnerLine, spinnerStation;
    private TextView textTel, leftTabTv, rightTabTv;

    enum Tabs {
        LEFT, RIGHT
    }

    Tabs currentTab;
    private ImageView mIvMotherCalled;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The tag is set here and again in onResume, so it is correct both on first creation and
        // on return to this fragment.
        BaseFragmentActivity.currFragTag = "contact";
        mView = inflater.inflate(R.layout.contact_old, container, false);
        initUI();

        db = new DBContact(getActivity());
        // The version must be set before initOnclick calls createDataBase. With dots replaced,
        // "3.7" becomes "3_7".
        db.db_app_version = "3.7".replace(".", "_");

        initOnclick();

        mIvMotherCalled = (ImageView) getActivity().findViewById(R.id.mother_call_back_btn);
        mIvMotherCalled.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
                getActivity().moveTaskToBack(true);
            }
        });
        mIvMotherCalled.setVisibility(BaseFragmentActivity.isMotherCall ? View.VISIBLE : View.INVISIBLE);
        return mView;
    }

    private void initUI() {
        rlStationContact = (RelativeLayout) mView.findViewById(R.id.rlStationContact);
        lvGeneral = (ListView) mView.findViewById(R.id.lvGeneral);
        spinnerLine = (Spinner) mView.findViewById(R.id.spinnerLine);
        spinnerStation = (Spinner) mView.findViewById(R.id.spinnerStation);
        textTel = (TextView) mView.findViewById(R.id.textPhone);
        leftTabTv = (TextView) mView.findViewById(R.id.TvLeftTab);
        rightTabTv = (TextView) mView.findViewById(R.id.TvRightTab);
        // Because currentTab starts as LEFT, tapping the left tab does nothing until the right tab
        // has been chosen once.
        currentTab = Tabs.LEFT;
    }

    @Override
    public void onResume() {
        super.onResume();
        setCurrentFragmentTag();
    }

    private void setCurrentFragmentTag() {
        BaseFragmentActivity.currFragTag = "contact";
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    private void initOnclick() {
        leftTabTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchTab(Tabs.LEFT);
            }
        });

        rightTabTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchTab(Tabs.RIGHT);
            }
        });

        // An IOException is only printed, and loading then goes on against whatever database is
        // present.
        try {
            db.createDataBase();
        } catch (IOException e) {
            e.printStackTrace();
        }

        getGeneral();
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(getActivity().LAYOUT_INFLATER_SERVICE);
        // The footer is added before setAdapter, which ListView requires on older platform
        // versions. Footer rows fall outside GeneralListAdapter's count.
        View v = inflater.inflate(R.layout.contact_general_footer, null);
        TextView tvFooter = (TextView) v.findViewById(R.id.tv_footer);
        tvFooter.setText(getString(R.string.contact_message));
        lvGeneral.addFooterView(v);
        adapter = new GeneralListAdapter();
        lvGeneral.setAdapter(adapter);

        getStationContact();
        // This local adapter shadows the field adapter, which keeps the GeneralListAdapter set
        // just above.
        final ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getActivity(), R.array.Lines,
                android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerLine.setAdapter(adapter);
        spinnerLine.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos,
                                       long id) {


                // the line array is ordered differently in English and Chinese
                if (LanguageManager.getLanguageShort(getActivity()).contains("en")) {
                    if (pos == 0)
                        currentList = aelStations;
                    else if (pos == 1)
                        currentList = tklStations;
                    else if (pos == 2)
                        currentList = tclStations;
                    else
                        currentList = wrlStations;
                } else {
                    if (pos == 0)
                        currentList = wrlStations;
                    else if (pos == 1)
                        currentList = tclStations;
                    else if (pos == 2)
                        currentList = tklStations;
                    else
                        currentList = aelStations;
                }

                // The station spinner is rebuilt on every line selection. Its entries are
                // currentList's keys in insertion order, which is the same order the station
                // listener indexes.
                final ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
                        android.R.layout.simple_spinner_item, currentList.keySet().toArray(new String[0]));
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinnerStation.setAdapter(adapter);


            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        spinnerStation.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, final int pos,
                                       long id) {
                // pos indexes currentList's key set, whose order matches the spinner entries, so
                // pos 0 shows the phone number of the first station row read for that line.
                textTel.setTextColor(Color.parseColor("#001f95"));
                textTel.setText(
                        currentList.get(
                                currentList.keySet().toArray()[pos]
                        ));
                // A new listener replaces the old one on every selection and captures this pos, so
                // tapping the number dials the station currently shown.
                textTel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent;
                        intent = new Intent(Intent.ACTION_DIAL);
                        intent.setData(Uri.parse("tel:" + currentList.get(
                                currentList.keySet().toArray()[pos])));
                        startActivity(intent);
                    }
                });

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


    }

    private void getStationContact() {
        // The four lines are read the same way, one cursor each. Column station_eng or station_chi
        // becomes the key and tel becomes the value, and the language is checked again for every
        // row.
        db.openDataBase();

        Cursor aelStation = db.getStation("AEL");

        // moveToFirst returns false for an empty cursor, so a line with no rows leaves its map
        // empty and its station spinner empty.
        if (aelStation.moveToFirst()) {
            do {
                if (LanguageManager.getLanguageShort(getActivity()).contains("en")) {
                    aelStations.put(aelStation.getString(aelStation.getColumnIndex("station_eng")), aelStation.getString(aelStation.getColumnIndex("tel")));
                } else {
                    aelStations.put(aelStation.getString(aelStation.getColumnIndex("station_chi")), aelStation.getString(aelStation.getColumnIndex("tel")));
                }
            } while (aelStation.moveToNext());
        }
        aelStation.close();

        Cursor tclStation = db.getStation("TCL");

        if (tclStation.moveToFirst()) {
            do {
                if (LanguageManager.getLanguageShort(getActivity()).contains("en")) {
                    tclStations.put(tclStation.getString(tclStation.getColumnIndex("station_eng")), tclStation.getString(tclStation.getColumnIndex("tel")));
                } else {
                    tclStations.put(tclStation.getString(tclStation.getColumnIndex("station_chi")), tclStation.getString(tclStation.getColumnIndex("tel")));
                }
            } while (tclStation.moveToNext());
        }
        tclStation.close();


        Cursor wrlStation = db.getStation("WRL");

        if (wrlStation.moveToFirst()) {
            do {
                if (LanguageManager.getLanguageShort(getActivity()).contains("en")) {
                    wrlStations.put(wrlStation.getString(wrlStation.getColumnIndex("station_eng")), wrlStation.getString(wrlStation.getColumnIndex("tel")));
                } else {
                    wrlStations.put(wrlStation.getString(wrlStation.getColumnIndex("station_chi")), wrlStation.getString(wrlStation.getColumnIndex("tel")));
                }
            } while (wrlStation.moveToNext());
        }
        wrlStation.close();

        Cursor tklStation = db.getStation("TKL");

        if (tklStation.moveToFirst()) {
            do {
                if (LanguageManager.getLanguageShort(getActivity()).contains("en")) {
                    tklStations.put(tklStation.getString(tklStation.getColumnIndex("station_eng")), tklStation.getString(tklStation.getColumnIndex("tel")));
                } else {
                    tklStations.put(tklStation.getString(tklStation.getColumnIndex("station_chi")), tklStation.getString(tklStation.getColumnIndex("tel")));
                }
            } while (tklStation.moveToNext());
        }
        tklStation.close();

        // The database is closed after all four cursors are closed; getGeneral opens and closes it
        // on its own.
        db.close();
    }

    void getGeneral() {
        db.openDataBase();
        Cursor general = db.getGeneral();
        if (general.moveToFirst()) {
            do {
                // In English the label_eng/content_eng pair is used, otherwise the
                // label_chi/content_chi pair. The label becomes the map key.
                if (LanguageManager.getLanguageShort(getActivity()).contains("en")) {
                    generals.put(general.getString(general.getColumnIndex("label_eng")), general.getString(general.getColumnIndex("content_eng")));
                } else {
                    generals.put(general.getString(general.getColumnIndex("label_chi")), general.getString(general.getColumnIndex("content_chi")));
                }
            } while (general.moveToNext());
        }
        general.close();
        db.close();
    }

    private void switchTab(Tabs tabSelected) {
        // Selecting the tab already shown is a no-op, so the styles are never applied twice.
        if (currentTab == tabSelected) return;
        // The left tab shows the general list and hides the station panel. The right branch does
        // the reverse, with the two text colours swapped.
        if (tabSelected == Tabs.LEFT) {
            rightTabTv.setBackgroundResource(R.drawable.right_path_switched);
            leftTabTv.setBackgroundResource(R.drawable.left_path_switched);

            lvGeneral.setVisibility(View.VISIBLE);
            rlStationContact.setVisibility(View.GONE);
            leftTabTv.setTextColor(Color.parseColor("#223d6b"));
            rightTabTv.setTextColor(Color.parseColor("#6b6f77"));
            currentTab = Tabs.LEFT;

        } else {
            rightTabTv.setBackgroundResource(R.drawable.right_path);
            leftTabTv.setBackgroundResource(R.drawable.left_path);

            lvGeneral.setVisibility(View.GONE);
            rlStationContact.setVisibility(View.VISIBLE);
            leftTabTv.setTextColor(Color.parseColor("#6b6f77"));
            rightTabTv.setTextColor(Color.parseColor("#223d6b"));
            currentTab = Tabs.RIGHT;
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Backs the general list straight from the generals map. The count is the map size, and each
     * position is turned into a key by indexing the key set in insertion order.
     */
    class GeneralListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return generals.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the content value for that position's label, not the label itself.
            return generals.get(generals.keySet().toArray()[position].toString());
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A recycled row is reused as is, so every text, colour and listener below must be set
            // on each call to clear values left by an earlier row.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(getActivity().LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.contact_general_item, null);
            }
            TextView tvLabel = (TextView) convertView.findViewById(R.id.tv_label);
            TextView tvContent = (TextView) convertView.findViewById(R.id.tv_content);

            // A colon is appended only when the trimmed label is longer than one character;
            // shorter labels show as blank.
            if (generals.keySet().toArray()[position].toString().trim().length() > 1) {
                tvLabel.setText(generals.keySet().toArray()[position].toString() + ":");
            } else {
                tvLabel.setText("");
            }
            tvContent.setText(generals.get(generals.keySet().toArray()[position].toString()));
            try {
                // numeric content is a dialable phone number, except this one
                if (Integer.parseInt(generals.get(generals.keySet().toArray()[position].toString()).replace(" ","").trim()) == 27959991) {
                    tvContent.setTextColor(Color.parseColor("#000000"));
                    tvContent.setOnClickListener(null);
                } else {
                    tvContent.setTextColor(Color.parseColor("#001f95"));
                    tvContent.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent;
                            intent = new Intent(Intent.ACTION_DIAL);
                            intent.setData(Uri.parse("tel:" + generals.get(generals.keySet().toArray()[position].toString())));
                            startActivity(intent);
                        }
                    });
                }
            } catch (Exception e) {
                // Content that does not parse as an int, such as text or a number too long for
                // int, is first reset to black with no listener.
                tvContent.setTextColor(Color.parseColor("#000000"));
                tvContent.setOnClickListener(null);
                // Content containing "www" becomes a blue link, but tapping it opens the fixed web
                // address given here rather than the row's own text.
                if (generals.get(generals.keySet().toArray()[position].toString()).contains("www")) {
                    tvContent.setTextColor(Color.parseColor("#001f95"));
                    tvContent.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse("http://www.fenbetec.com.hk"));
                            startActivity(intent);
                        }
                    });
                }
            }

            return convertView;
        }
    }
}

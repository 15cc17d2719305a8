/*
 * Lets the user pick which drawer screen opens automatically, and stores the choice in
 * ModApp.Prefs. Each feature row holds a title string id, a drawer item id and an icon id. Tapping
 * a row saves its drawer id and redraws the list. The adapter then checks the row whose id matches
 * the saved one.
 */
package mobi.ixlarel.trafficalert.module.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import mobi.ixlarel.library.core.fragment.BaseFragment;
import mobi.ixlarel.trafficalert.module.ModApp;
import mobi.ixlarel.trafficalert.module.R;

public class ModAutoLaunch extends BaseFragment {

    public static final String ACTION_AUTOLAUNCH = "ACTION_AUTOLAUNCH";
    /**
     * Preference key for the chosen drawer item id; the value 0 belongs to the none row.
     */
    public static final String PREF_KEY_AUTO_LAUNCH_DRAWER_ID = "pref_key_auto_launch_drawer_id";

    FeatureAdapter _adapter;
    ListView _list;

    /**
     * Rows are {title, drawer id, icon}; getView and the click handler read them by these indexes.
     */
    protected List<Integer[]> _features = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The none row uses drawer id 0, the same as the default in getView, so it is the checked
        // row while nothing has been saved. Its icon id is also 0.
        _features.add(new Integer[] { R.string.auto_launch_none, 0, 0 });
        _features.add(new Integer[] { R.string.multimap, R.id.drawer_multimap, R.drawable.ic_dashboard_black_48dp });
        _features.add(new Integer[] { R.string.cruise_mode, R.id.drawer_cruise_mode, R.drawable.ic_near_me_black_48dp });
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.auto_launch, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        _adapter = new FeatureAdapter(getActivity(), _features);

        _list = view.findViewById(R.id.list);
        _list.setAdapter(_adapter);
        _list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Integer[] item = (Integer[]) _list.getItemAtPosition(position);
                // apply writes to disk asynchronously but updates the in-memory preferences at
                // once, so the redraw that follows already reads the new id.
                ModApp.Prefs.edit().putInt(PREF_KEY_AUTO_LAUNCH_DRAWER_ID, item[1]).apply();

                // Redraws every row so the check mark moves from the old choice to the new one.
                _adapter.notifyDataSetChanged();
            }
        });
    }

    class FeatureAdapter extends ArrayAdapter<Integer[]> {

        private List<Integer[]> _items;

        /**
         * The base class gets layout id 0 because getView inflates auto_launch_row itself.
         */
        public FeatureAdapter(Context context, List<Integer[]> items) {
            super(context, 0, items);

            _items = items;
        }

        @NonNull
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.auto_launch_row, null);

                holder = new ViewHolder();
                holder.lblText = convertView.findViewById(R.id.lblText);
                holder.imgChecked = convertView.findViewById(R.id.imgChecked);
                holder.imgIcon = convertView.findViewById(R.id.imgIcon);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.lblText.setText(getString(_items.get(position)[0]));

            // Read for every row on each draw, so the check mark comes from the saved preference
            // and not from any state kept in the row.
            int selectedId = ModApp.Prefs.getInt(PREF_KEY_AUTO_LAUNCH_DRAWER_ID, 0);
            // INVISIBLE rather than GONE keeps the mark's space, so rows stay aligned whether they
            // are checked or not. A saved id that matches no feature leaves every row unchecked.
            holder.imgChecked.setVisibility(_items.get(position)[1] == selectedId ? View.VISIBLE : View.INVISIBLE);

            holder.imgIcon.setImageResource(_items.get(position)[2]);

            return convertView;
        }

        private class ViewHolder {
            TextView lblText;
            ImageView imgChecked;
            ImageView imgIcon;
        }
    }
}

/*
 * Setup menu listing the module's settings screens, each opened as its own fragment with a title
 * resource. The item list is built from the ITEMS enum in declaration order when the view is
 * created. The subscription entry is dropped once the monthly alert subscription has been bought.
 * Clicks map back to the enum through that same list, and the inner adapter draws each entry with
 * its icon and title.
 */
package mobi.ixlarel.trafficalert.module.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import mobi.ixlarel.library.core.component.Billing;
import mobi.ixlarel.library.core.fragment.BaseListFragment;
import mobi.ixlarel.trafficalert.module.R;

public class ModAlertSetup extends BaseListFragment {

    /**
     * Declaration order sets the menu order.
     */
    private enum ITEMS {
        MANUAL_START, CUSTOM_ALERT, SUBSCRIPTION, PREFERENCES, TROUBLESHOOTING;
    }

    /**
     * Shared by the adapter and onListItemClick, so both see the same positions after SUBSCRIPTION
     * is removed.
     */
    private List<ITEMS> items;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        items = new ArrayList<>();
        for (ITEMS item: ITEMS.values()) {
            items.add(item);
        }

        // Removing the entry shifts the later positions: with it gone, PREFERENCES sits at
        // position 2 instead of 3.
        if (Billing.isPurchased(getContext(), getString(R.string.subs_alert_update_monthly))) {
            items.remove(ITEMS.SUBSCRIPTION);
        }

        setListAdapter(new ItemAdapter(getContext(), items));
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

        // Branches on the enum rather than on the position, so the removed subscription entry does
        // not change which screen a row opens.
        ITEMS item = items.get(position);

        if (item == ITEMS.CUSTOM_ALERT) {
            ModCustomAlert f = new ModCustomAlert();
            Bundle bundle = new Bundle();
            // Each screen gets its title as a string resource id under ARG_TITLE_RES_ID. The same
            // ids appear in getStringResId, so the list row and the opened screen show the same
            // title.
            bundle.putInt("ARG_TITLE_RES_ID", R.string.custom_alert);
            f.setArguments(bundle);

            openFragment(f, true, false);
        }
        else if (item == ITEMS.MANUAL_START) {
            ModManualStart f = new ModManualStart();
            Bundle bundle = new Bundle();
            bundle.putInt("ARG_TITLE_RES_ID", R.string.manual_start);
            f.setArguments(bundle);

            openFragment(f, true, false);
        }
        else if (item == ITEMS.PREFERENCES) {
            ModPreference f = new ModPreference();
            Bundle bundle = new Bundle();
            bundle.putInt("ARG_TITLE_RES_ID", R.string.core_settings);
            f.setArguments(bundle);

            openFragment(f, true, false);
        }
        else if (item == ITEMS.SUBSCRIPTION) {
            ModSubs f = new ModSubs();
            Bundle bundle = new Bundle();
            bundle.putInt("ARG_TITLE_RES_ID", R.string.alert_subs);
            f.setArguments(bundle);

            openFragment(f, true, false);
        }
        else if (item == ITEMS.TROUBLESHOOTING) {
            ModTroubleshooting f = new ModTroubleshooting();
            Bundle bundle = new Bundle();
            bundle.putInt("ARG_TITLE_RES_ID", R.string.troubleshooting_menu);
            f.setArguments(bundle);

            openFragment(f, true, false);
        }
    }

    /**
     * Raw ArrayAdapter over the enum list. The base class is given layout id 0 because getView
     * inflates its own row and never uses it.
     */
    class ItemAdapter extends ArrayAdapter {

        private Context _context;
        private List<ITEMS> _list;

        public ItemAdapter(Context context, List list) {
            super(context, 0, list);

            _context = context;
            _list = list;
        }

        @NonNull
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses recycled rows: a new row is inflated and its views are cached in a ViewHolder
            // tag, while a recycled row gets its holder back from that tag.
            ViewHolder holder = null;

            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater)_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Inflated with a null parent, so the layout params on the row's root are not
                // applied against the list.
                convertView = inflater.inflate(R.layout.alert_setup_row, null);

                holder = new ViewHolder();
                holder.imgIcon = convertView.findViewById(R.id.imgIcon);
                holder.lblTitle = convertView.findViewById(R.id.lblTitle);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder)convertView.getTag();
            }

            ITEMS item = _list.get(position);

            holder.imgIcon.setImageResource(getIconResId(item));
            holder.lblTitle.setText(getStringResId(item));

            return convertView;
        }

        private int getStringResId(ITEMS item) {
            // Every enum value has a case, so the 0 default is not returned for any current item.
            int stringId = 0;

            switch (item) {
                case CUSTOM_ALERT:
                    stringId = R.string.custom_alert;
                    break;
                case MANUAL_START:
                    stringId = R.string.manual_start;
                    break;
                case PREFERENCES:
                    stringId = R.string.core_settings;
                    break;
                case SUBSCRIPTION:
                    stringId = R.string.alert_subs;
                    break;
                case TROUBLESHOOTING:
                    stringId = R.string.troubleshooting_menu;
                    break;
            }

            return stringId;
        }

        private int getIconResId(ITEMS item) {
            // Starts at the settings icon, which is what a value without its own case would show.
            int iconResId = R.drawable.ic_settings_black_48dp;

            switch (item) {
                case CUSTOM_ALERT:
                    iconResId = R.drawable.ic_custom_alert;
                    break;
                case MANUAL_START:
                    iconResId = R.drawable.ic_touch_app_black_48dp;
                    break;
                case PREFERENCES:
                    iconResId = R.drawable.ic_settings_black_48dp;
                    break;
                case SUBSCRIPTION:
                    iconResId = R.drawable.ic_verified_user_black_48dp;
                    break;
                case TROUBLESHOOTING:
                    iconResId = R.drawable.ic_bug_report_black_48dp;
                    break;
            }

            return iconResId;
        }

        private class ViewHolder {
            ImageView imgIcon;
            TextView lblTitle;
        }
    }
}

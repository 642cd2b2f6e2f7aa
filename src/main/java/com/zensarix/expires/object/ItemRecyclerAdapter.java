/*
 * Shows ItemBase entries in a RecyclerView with a click callback, sorting by name or expiry date,
 * and filtering by type, tag and name text. itemsList is the caller's own list and holds what is
 * shown. ItemFilter keeps a fuller copy, and its publishResults refills itemsList and sorts it
 * again. The static orderBy, filterByType and tagName are shared by every adapter instance and
 * keep the last choice between calls. backup writes each item's toString text under indexed
 * SharedPreferences keys and serializes them to a file, and restore reads such a file back through
 * fromString.
 */
package com.zensarix.expires.object;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.zensarix.expires.Expirations;
import com.zensarix.expires.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ItemRecyclerAdapter extends RecyclerView.Adapter<ItemRecyclerAdapter.ItemViewHolder> implements Filterable {

    /**
     * The list passed in is stored directly, so sorting and filtering here also change the
     * caller's list.
     */
    private final List<ItemBase> itemsList;
    private final OnItemClickListener onItemClickListener;
    private ItemFilter itemFilter;
    /**
     * Either "name" or "expirydate". Because it is static, a new adapter keeps the last order
     * chosen.
     */
    private static String orderBy="expirydate";
    /**
     * The tag that the TAG filter looks for. It must be set before filterListByType("TAG").
     */
    public static String tagName;
    private static String filterByType = "ALL";


    public ItemRecyclerAdapter(List<ItemBase> itemList, OnItemClickListener onItemClickListener) {
        itemsList = itemList;
        this.onItemClickListener = onItemClickListener;
    }


    @Override
    public void onBindViewHolder(ItemViewHolder itemViewHolder, int position) {
        // set the data in items
        ItemBase item = itemsList.get(position);
        itemViewHolder.bind(item, onItemClickListener);
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // inflate the single item layout
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_item, viewGroup, false);
        return new ItemViewHolder(v);
    }

    @Override
    public int getItemCount() {
        return itemsList.size();
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {
        private TextView txtName;
        private TextView txtExpiryDate;
        private TextView txtRemainingDays;

        public ItemViewHolder(View itemView) {
            super(itemView);
            txtName = itemView.findViewById(R.id.itemName);
            txtExpiryDate = itemView.findViewById(R.id.itemExpiryDate);
            txtRemainingDays = itemView.findViewById(R.id.remainingDays);
        }

        public void bind(final ItemBase item, final OnItemClickListener listener) {
            txtName.setText(item.getName());
            txtExpiryDate.setText(item.getFormattedExpiryDate());
            // The remaining-days text is recomputed against the current date on every bind.
            txtRemainingDays.setText(item.getRemainingDays());

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(item);
                }
            });
            // Orange on the expiry day and red once the notify day has passed, which covers
            // expired items when the notify count is not negative. Green otherwise.
            if(item.getRemainingDaysNumber() == 0 ) {
                txtRemainingDays.setTextColor(ContextCompat.getColor(Expirations.getExpirationContext(), R.color.material_orange_500));
            } else if(item.getRemainingNotifyDays() < 0 ) {
                //notification date has passed
                txtRemainingDays.setTextColor(ContextCompat.getColor(Expirations.getExpirationContext(), R.color.material_red_700));
            } else {
                txtRemainingDays.setTextColor(ContextCompat.getColor(Expirations.getExpirationContext(), R.color.material_green_700));
            }
        }
    }
    public interface OnItemClickListener {
        void onItemClick(ItemBase item);
    }

    /**
     * A null value keeps the previous order.
     */
    public void orderList(String value)
    {
        if(value != null)
            orderBy = value;
        Collections.sort(itemsList, new Comparator<ItemBase>() {
            @Override
            public int compare(ItemBase o1, ItemBase o2) {
                if(orderBy.equalsIgnoreCase("name")) {
                    // Name order ignores case. Equal names give 0.
                    if(o1.getName().compareToIgnoreCase(o2.getName()) <= 0)
                        return ((o1.getName().compareToIgnoreCase(o2.getName()) < 0))?-1:0;
                } else if (orderBy.equalsIgnoreCase("expirydate")) {
                    // Compares yyyyMMdd text, which gives date order.
                    if(o1.getExpiryDate().compareToIgnoreCase(o2.getExpiryDate()) <= 0)
                        return ((o1.getExpiryDate().compareToIgnoreCase(o2.getExpiryDate()) < 0))?-1:0;
                } else {
                    return -1;
                }
                return 1;
            }
        });
        notifyDataSetChanged();
    }

    @Override
    public Filter getFilter() {
        // Created once. The filter copies itemsList at this moment; restore adds its items to
        // that copy as well.
        if (itemFilter == null) {
            itemFilter = new ItemFilter(this, itemsList);
        }
        return itemFilter;
    }

    /**
     * A null value keeps the previous type. Filtering with "" applies only the type filter. The
     * result arrives later through publishResults.
     */
    public void filterListByType(String value) {
        if(value != null)
            filterByType = value;
        ((ItemFilter)getFilter()).setFilterType(filterByType);
        getFilter().filter("");
    }

    /**
     * Returns the absolute path of the written file, or null on any failure.
     */
    public String backup(){

        // Resets to the ALL filter. Filtering runs asynchronously, so itemsList may still hold the
        // filtered subset; the backup reads the filter's full list instead.
        filterListByType("ALL");


        SharedPreferences sharedPref = Expirations.getExpirationContext().getSharedPreferences(
                "com.zensarix.expires", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        // Clearing first removes index keys left over from a larger earlier backup.
        editor.clear();
        int id = 0;

        // itemFilter is non-null here because filterListByType above created it through getFilter.
        editor.putString("com.zensarix.expires_size", String.valueOf(itemFilter.originalList.size()));
        for (ItemBase item : itemFilter.originalList){
            editor.putString("com.zensarix.expires_"+id, item.toString());
            id++;
        }
        // commit writes synchronously, so getAll below sees the new entries.
        editor.commit();
        try {
            Calendar cal = Calendar.getInstance();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.ENGLISH);
            String date= sdf.format(cal.getTime());


            File dst = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "/Expirations/backup"+date+".xml");
            // mkdir creates only the last directory. It does nothing if that directory already
            // exists.
            dst.getParentFile().mkdir();
            ObjectOutputStream output = new ObjectOutputStream(new FileOutputStream(dst));
            // The map is written with Java serialization, not as XML text.
            output.writeObject(sharedPref.getAll());
            output.close();
            return dst.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @SuppressWarnings("unchecked")
    public boolean restore(Expirations expirations, String path) {
        try {
            File src = new File(path);
            ObjectInputStream input = openBackupStream(new FileInputStream(src));

            SharedPreferences sharedPref = Expirations.getExpirationContext().getSharedPreferences(
                    "com.zensarix.expires", Context.MODE_PRIVATE);
            SharedPreferences.Editor prefEdit = sharedPref.edit();
            prefEdit.clear();
            // The stream resolves only HashMap and String, so a file holding anything else fails
            // before this cast.
            Map<String,?> entries = (Map<String, ?>) input.readObject();
            input.close();
            for (Map.Entry<String,?> entry : entries.entrySet()){
                // Every value must be a String, as backup writes them.
                prefEdit.putString(entry.getKey(),(String)entry.getValue());
            }
            prefEdit.commit();
            // A missing size key gives 0, so no items are added.
            int size = Integer.parseInt(sharedPref.getString("com.zensarix.expires_size", "0"));
            // Items that are already kept (the same text) are skipped, so restoring twice adds
            // nothing more. The others are appended to the list and to the filter's full list.
            List<ItemBase> allItems = ((ItemFilter) getFilter()).originalList;
            List<String> known = new ArrayList<>();
            for (ItemBase old : allItems)
                known.add(old.toString());
            for(int id=0; id < size; id++){

                // A missing index key passes null to fromString, which throws and ends the restore
                // with false.
                ItemBase item = ItemBase.fromString(sharedPref.getString("com.zensarix.expires_"+id, null));
                if (known.contains(item.toString()))
                    continue;
                itemsList.add(item);
                allItems.add(item);
                expirations.getDatabaseHelper().addItem(item);
            }
            notifyDataSetChanged();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * resolveClass is called for each class named in the stream. Any class other than HashMap or
     * String raises InvalidClassException before it is resolved.
     */
    private static ObjectInputStream openBackupStream(InputStream in) throws IOException {
        return new ObjectInputStream(in) {
            @Override
            protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                String name = desc.getName();
                if (!name.equals("java.util.HashMap") && !name.equals("java.lang.String")) {
                    throw new InvalidClassException(name, "Unexpected class in backup file");
                }
                return super.resolveClass(desc);
            }
        };
    }


    /**
     * Android's Filter runs performFiltering on a worker thread and publishResults on the UI
     * thread.
     */
    private static class ItemFilter extends Filter {

        private final ItemRecyclerAdapter adapter;
        private final List<ItemBase> originalList;
        private List<ItemBase> filteredList;

        /**
         * Expected to be "ALL", "IS_VALID", "IS_EXPIRED" or "TAG". Any other value matches no
         * item.
         */
        public String filterType="ALL";

        public ItemFilter(ItemRecyclerAdapter adapter, List<ItemBase> originalList) {
            this.adapter = adapter;
            // This is a snapshot taken when the filter is created. Filtering does not change it;
            // restore adds to it.
            this.originalList = new LinkedList<>(originalList);
            this.filteredList = new ArrayList<>();
        }

        public void setFilterType(String value){
            filterType = value;
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // Each run fills a new list and hands it to publishResults, so a later run never
            // changes results that are still in use.
            filteredList = new ArrayList<>();
            final FilterResults results = new FilterResults();
            List<ItemBase> filteredByTypeList;
            if (filterType.equals("ALL")) {
                // ALL reads originalList directly without copying it.
                filteredByTypeList = originalList;
            } else {
                filteredByTypeList = new ArrayList<>();
                for (final ItemBase item : originalList) {
                    if (filterType.equals("IS_VALID") && item.isValid())
                        filteredByTypeList.add(item);
                    else if (filterType.equals("IS_EXPIRED") && !item.isValid()) {
                        filteredByTypeList.add(item);
                    } else if (filterType.equals("TAG")){
                        if(item.getTags().contains(tagName))
                            filteredByTypeList.add(item);
                    }
                }
            }


            // An empty constraint keeps every type-filtered item. Otherwise the match is a
            // case-insensitive substring test on the name, so "mil" matches "Milk".
            if (constraint.length() == 0) {
                filteredList.addAll(filteredByTypeList);
            } else {
                final String filterPattern = constraint.toString().toLowerCase();
                for (final ItemBase item : filteredByTypeList) {
                    if (item.getName().toLowerCase().contains(filterPattern)) {
                        filteredList.add(item);
                    }
                }
            }
            results.values = filteredList;
            results.count = filteredList.size();
            return results;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Refills the adapter's list in place and sorts it by the current order. orderList
            // already notifies the view, so the next call repeats that notification.
            adapter.itemsList.clear();
            adapter.itemsList.addAll((ArrayList<ItemBase>) results.values);
            adapter.orderList(null);
            adapter.notifyDataSetChanged();
        }
    }
}

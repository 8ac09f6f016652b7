/*
 * Shows a list of numbered quote strings, one row each, with a discard button that appears only
 * when tabNum is 2. Pressing discard reads the quote's leading number and turns it into a
 * zero-based key. It then stores false under that key in the favourites preferences and slides the
 * row out. Once the slide ends it removes the item, and if the list is empty it shows fav_default
 * and hides the list.
 */
package com.bravoza.emc2;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ListAdapter extends ArrayAdapter<String> {

    /**
     * Only the value 2 makes the discard button visible. Any other value hides it on every bind.
     */
    int tabNum;
    /**
     * Made visible once the last row has been removed.
     */
    TextView fav_default;
    SharedPreferences prefFav;
    SharedPreferences.Editor prefFavEditor;

    public ListAdapter(Context context, ArrayList<String> quotes, int tabNum, TextView fav_default) {
        super(context, R.layout.list_item, quotes);
        this.tabNum = tabNum;
        this.fav_default = fav_default;
    }

    /**
     * Holds the row's looked-up views so a recycled row skips findViewById. It is stored as the
     * row's tag.
     */
    private static class ViewHolder {
        TextView item_text;
        ImageButton discard;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        // Get the data item for this position
        final String quote = getItem(position);
        ViewHolder viewHolder; // view lookup cache stored in tag

        // The click listener is attached only when a row is first inflated. Recycled rows keep the
        // same listener.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.list_item, parent, false);
            viewHolder.item_text = (TextView) convertView.findViewById(R.id.item_text);
            viewHolder.discard = (ImageButton) convertView.findViewById(R.id.discard);
            viewHolder.discard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The row may have been recycled for another item since this listener was made,
                    // so the position comes from the tag that each getView call sets.
                    final int position = (Integer) view.getTag();
                    // A quote starting "12. " gives index 11. Text without leading digits gives
                    // -1, so "-1" is the key written.
                    int index = extractIndex(getItem(position));

                    prefFav = parent.getContext().getSharedPreferences(MainActivity.FAV_PREFS, Context.MODE_PRIVATE);
                    prefFavEditor = prefFav.edit();
                    // Delete from preferences
                    prefFavEditor.putBoolean(Integer.toString(index), false);
                    // commit writes to disk before returning.
                    prefFavEditor.commit();
                    // Animate removal
                    Animation aniSlide = AnimationUtils.loadAnimation(parent.getContext(), android.R.anim.slide_out_right);
                    aniSlide.setDuration(500);
                    ((View) view.getParent()).startAnimation(aniSlide);
                    // The removal waits as long as the animation (500 ms), so the row finishes
                    // sliding before the data changes.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            // Update array list and UI
                            remove(getItem(position));
                            notifyDataSetChanged();

                            if (getCount() == 0) {
                                fav_default.setVisibility(View.VISIBLE);
                                parent.setVisibility(View.GONE);
                            }
                        }
                    }, aniSlide.getDuration());
                }
            });

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        if (tabNum == 2) {
            viewHolder.discard.setVisibility(View.VISIBLE);
        } else {
            viewHolder.discard.setVisibility(View.GONE);
        }

        // Reset on every bind so the shared listener reads this row's current position.
        viewHolder.discard.setTag(position);
        viewHolder.item_text.setText(quote);

        return convertView;
    } // getView

    // Method to extract quote index
    public static int extractIndex(String quote) {
        // -1 is returned when the string has no leading digits.
        int index = -1;
        // Extract index at start of quote
        Pattern indexPat = Pattern.compile("^(\\d+)");
        Matcher indexMat = indexPat.matcher(quote);
        if (indexMat.find()) {
            // "12. text" matches 12, and subtracting 1 gives 11, the zero-based index used as the
            // favourites key.
            index = Integer.parseInt(indexMat.group(1)) - 1;
        }
        return index;
    } // extractIndex
} // ListAdapter

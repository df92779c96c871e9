/*
 * Renders each TalkingContact as a list row with a person or group icon, a nickname and a name
 * with the search pattern highlighted, and a speaker button whose icon reflects the speak-aloud
 * flag. Row views are recycled: a TalkingContactViewHolder is created once per inflated row and
 * kept as the view's tag, and every bind refills all widgets from the contact at that position.
 * Taps on the speaker button go to an optional listener along with the row position and holder.
 */
package com.zendavex.free;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendavex.free.listutils.HighlightPatternInTextViewHelper;
import com.zendavex.free.model.StringHelper;
import com.zendavex.free.model.TalkingContact;

import java.util.List;

public class TalkingContactAdapter extends BaseAdapter {
    private Activity activity;
    /**
     * The list is kept by reference, and count and items are read from it on each call.
     */
    private List<TalkingContact> listContacts;
    /**
     * This is set only in the constructor, so every row is highlighted with the same pattern.
     */
    private String searchPattern;
    private HighlightPatternInTextViewHelper highlightPatternHelper;
    private TalkingContactRowCustomButtonListener customListener;

    public TalkingContactAdapter(Activity activity, List<TalkingContact> listContacts, String searchPattern) {
        this.activity = activity;
        this.listContacts = listContacts;
        this.searchPattern = searchPattern;
        this.highlightPatternHelper = new HighlightPatternInTextViewHelper();
    }

    @Override
    public int getCount() {
        return listContacts.size();
    }

    @Override
    public Object getItem(int position) {
        return listContacts.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        TalkingContactViewHolder viewHolder;

        if (convertView == null) {
            LayoutInflater inflater = activity.getLayoutInflater();
            // This happens only when no recycled view is offered, so the holder is created and
            // tagged once per inflated row.
            convertView = inflater.inflate(R.layout.contact_content_row, null);

            viewHolder = new TalkingContactViewHolder();

            convertView.setTag(viewHolder);
        } else {
            // A recycled row brings back the holder that was tagged when it was first inflated.
            viewHolder = (TalkingContactViewHolder) convertView.getTag();
        }

        // Every field is rebound, because a recycled row may still show another contact's data.
        fillContactEntryRowItemView(position, convertView, viewHolder);

        return convertView;
    }

    /**
     * The flag maps to an icon: true gives the volume-up drawable, false the volume-off one.
     */
    public int calculateSpeakResource(TalkingContact talkingContact) {
        return talkingContact.isSpeakAloud() ? R.drawable.ic_volume_up_black_36dp : R.drawable.ic_volume_off_black_36dp;
    }

    private void fillContactEntryRowItemView(final int position, View convertView, final TalkingContactViewHolder viewHolder) {
        final TalkingContact talkingContact = listContacts.get(position);

        final ImageView contactOrGroupImage = (ImageView) convertView.findViewById(R.id.contactOrGroup);
        contactOrGroupImage.setImageResource(talkingContact.isGroup() ? R.drawable.ic_group_black_24dp : R.drawable.ic_person_black_24dp);

        viewHolder.setContactOrGroupImage(contactOrGroupImage);

        final TextView nickName = (TextView) convertView.findViewById(R.id.contactNickName);
        // A nickname that fails the check is set to blank text, so a recycled row doesn't keep the
        // previous contact's nickname.
        if (StringHelper.isNotEmpty(talkingContact.getNickName())) {
            nickName.setText(talkingContact.getNickName());
        } else {
            nickName.setText("");
        }
        this.highlightPatternHelper.highlightPattern(nickName, this.searchPattern);
        viewHolder.setNickNameTextView(nickName);

        final TextView nameTextView = (TextView) convertView.findViewById(R.id.contactName);
        nameTextView.setText(talkingContact.getName());
        this.highlightPatternHelper.highlightPattern(nameTextView, this.searchPattern);

        viewHolder.setNameTextView(nameTextView);

        final ImageButton button = (ImageButton) convertView.findViewById(R.id.contactSpeakAloud);
        button.setImageResource(calculateSpeakResource(talkingContact));

        // A fresh listener is attached on each bind, replacing the one on a recycled button, so a
        // tap reports this row's current position and holder.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, a tap does nothing.
                if (customListener != null)
                    customListener.onButtonClickListener(position, viewHolder);
            }
        });

        viewHolder.setSpeakAloudImageButton(button);
    }

    public void setCustomButtonListener(TalkingContactRowCustomButtonListener listener) {
        this.customListener = listener;
    }

    public interface TalkingContactRowCustomButtonListener {

        /**
         * Handles the button pressed event in a row of the talking contacts list.
         *
         * @param position
         * @param viewHolder
         */
        void onButtonClickListener(int position, TalkingContactViewHolder viewHolder);

    }
}

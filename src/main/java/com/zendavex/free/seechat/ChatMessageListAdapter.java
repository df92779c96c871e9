/*
 * Turns a list of Message objects into ListView rows, filling in the sender, an optional group, a
 * formatted date and the text for each. The constructor picks the date pattern once, from the
 * time-format preference. The search pattern it receives is highlighted in the sender, group and
 * message text. Rows are reused through convertView, with a MessageViewHolder attached to each as
 * its tag.
 */
package com.zendavex.free.seechat;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zendavex.free.R;
import com.zendavex.free.listutils.HighlightPatternInTextViewHelper;
import com.zendavex.free.model.Message;
import com.zendavex.free.preferences.FragmentSettings;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class ChatMessageListAdapter extends BaseAdapter {
    private Activity activity;
    /**
     * The adapter keeps this list by reference and does not copy it; FragmentSeeChat builds a new
     * adapter each time it reloads the list.
     */
    private List<Message> listMessages;
    private String timeFormat;
    private String searchPattern;
    private HighlightPatternInTextViewHelper highlightPatternHelper;

    public ChatMessageListAdapter(Activity activity, List<Message> listMessages, String timeFormatPreference, String searchPattern) {
        this.activity = activity;
        this.listMessages = listMessages;
        this.searchPattern = searchPattern;
        this.highlightPatternHelper = new HighlightPatternInTextViewHelper();

        // Each of the three preference constants maps to a format string resource; any other
        // value, null included, leaves timeFormat null.
        if (FragmentSettings.TIME_FORMAT_24H.equals(timeFormatPreference)) {
            timeFormat = this.activity.getResources().getString(R.string.see_Events_Time_Format_24);
        } else if (FragmentSettings.TIME_FORMAT_12HAM.equals(timeFormatPreference)) {
            timeFormat = this.activity.getResources().getString(R.string.see_Events_Time_Format_12_am);
        } else if (FragmentSettings.TIME_FORMAT_FULL_24H.equals(timeFormatPreference)) {
            timeFormat = this.activity.getResources().getString(R.string.see_Events_Date_Time_Format_24);
        }
    }

    @Override
    public int getCount() {
        return listMessages.size();
    }

    @Override
    public Object getItem(int location) {
        return listMessages.get(location);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MessageViewHolder messageViewHolder;

        // A new row is inflated only when there is no view to reuse; a reused row keeps the holder
        // that was set on it before.
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.message_row, null);

            messageViewHolder = new MessageViewHolder();
            convertView.setTag(messageViewHolder);
        } else {
            messageViewHolder = (MessageViewHolder) convertView.getTag();
        }

        fillMessageEntryRowItemView(position, convertView, messageViewHolder);

        return convertView;
    }

    private void fillMessageEntryRowItemView(int position, View row, MessageViewHolder messageViewHolder) {
        Message message = listMessages.get(position);
        TextView senderTextView = (TextView) row.findViewById(R.id.sender);
        senderTextView.setText(message.getSender());
        highlightPatternHelper.highlightPattern(senderTextView, searchPattern);
        messageViewHolder.setSenderView(senderTextView);

        TextView groupTextView = (TextView) row.findViewById(R.id.group);
        // Both branches set the visibility, because a reused row may still show the group of the
        // message it held before.
        if (message.isGroup()) {
            groupTextView.setText(message.getGroup());
            highlightPatternHelper.highlightPattern(groupTextView, searchPattern);
            groupTextView.setVisibility(View.VISIBLE);
        } else {
            groupTextView.setVisibility(View.GONE);
        }
        messageViewHolder.setGroupView(groupTextView);

        TextView dateTextView = (TextView) row.findViewById(R.id.date);
        // The date is turned into milliseconds in the device's default zone and formatted in the
        // current locale; the formatter is made again for each row.
        long dateMilliseconds = message.getDate().getMilliseconds(TimeZone.getDefault());
        Locale currentLocal = activity.getResources().getConfiguration().locale;
        SimpleDateFormat dateFormat = new SimpleDateFormat(timeFormat, currentLocal);
        dateTextView.setText(dateFormat.format(dateMilliseconds));
        messageViewHolder.setDateView(dateTextView);

        TextView messageTextView = (TextView) row.findViewById(R.id.message);
        messageTextView.setText(message.getMessage());
        highlightPatternHelper.highlightPattern(messageTextView, searchPattern);
        messageViewHolder.setMessageView(messageTextView);
    }
}

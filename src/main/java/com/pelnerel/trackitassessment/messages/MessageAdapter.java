/*
 * Turns a list of messages into recycled list rows, filling each row's views from one message. The
 * circle shows the first letter of the sender's name, coloured by the message type.
 */
package com.pelnerel.trackitassessment.messages;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelnerel.trackitassessment.R;
import com.pelnerel.trackitassessment.models.Message;

import java.util.ArrayList;

/**
 * The messages of one conversation in MessageActivity: the sender's initial in a circle, the
 * text, the date and the status of each message.
 */
public class MessageAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    private final ArrayList<Message> messages;

    public MessageAdapter(Context context, ArrayList<Message> messages) {
        this.inflater = LayoutInflater.from(context);
        this.messages = messages;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list view shows no rows.
        return messages == null ? 0 : messages.size();
    }

    @Override
    public Message getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id follows the row, not the message, when the list
        // changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused and a new one is inflated only when none is given. Every view
        // is set on each call, so nothing from an earlier message stays in a reused row.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.message_list_item, parent, false);
        }
        Message message = getItem(position);
        CircularTextView initial = convertView.findViewById(R.id.senderInitial);
        // A null or blank name gives an empty circle; otherwise the trimmed name's first letter is
        // upper-cased, so " anna" gives "A".
        String name = message.getSENDER_NAME() == null ? "" : message.getSENDER_NAME().trim();
        initial.setText(name.isEmpty() ? "" : name.substring(0, 1).toUpperCase());
        // The user's own replies ("SENDING") in one colour, received messages in another
        initial.setSolidColor("SENDING".equals(message.getMESSAGE_TYPE()) ? "#1E88E5" : "#43A047");
        initial.setStrokeColor("#FFFFFF");
        initial.setStrokeWidth(2);
        ((TextView) convertView.findViewById(R.id.messageText)).setText(message.getMESSAGE_TEXT());
        ((TextView) convertView.findViewById(R.id.messageDate)).setText(message.getRECEIVED_DATE());
        ((TextView) convertView.findViewById(R.id.messageStatus)).setText(message.getSTATUS_MESSAGE());
        return convertView;
    }
}

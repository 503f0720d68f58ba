/*
 * Binds each chat message to a two-line row, with the sender's name above the text, and routes a
 * row tap to the activity's openMessage. The list passed in is kept, not copied, so appendMessage
 * adds to the caller's list and notifies only the new last row.
 */
package com.selrirel.app.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selrirel.app.activity.AbstractChatActivity;
import com.selrirel.app.model.chat.ChatMessage;

import java.util.List;

/**
 * Shows each message's name and text; a tap opens the message's thread.
 */
public class ChatRecycleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final AbstractChatActivity activity;
    private final List<ChatMessage> messages;

    public ChatRecycleAdapter(AbstractChatActivity activity, List<ChatMessage> messages) {
        this.activity = activity;
        this.messages = messages;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View row = LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_2, parent, false);
        // The empty anonymous subclass is needed because RecyclerView.ViewHolder is abstract. Rows
        // are filled through the platform ids text1 and text2 at bind time.
        return new RecyclerView.ViewHolder(row) { };
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        final ChatMessage msg = messages.get(position);
        ((TextView) holder.itemView.findViewById(android.R.id.text1)).setText(msg.name);
        ((TextView) holder.itemView.findViewById(android.R.id.text2)).setText(msg.text);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read when the row is clicked, not captured at bind time, so it
                // stays correct after rows are inserted.
                activity.openMessage(msg, holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    public void appendMessage(ChatMessage msg) {
        messages.add(msg);
        notifyItemInserted(messages.size() - 1);
    }
}

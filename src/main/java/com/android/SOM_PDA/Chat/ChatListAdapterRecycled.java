/*
 * Shows the chat conversation in a RecyclerView, with sent and received messages laid out
 * differently. getItemViewType picks the kind from each message's origin, onCreateViewHolder
 * inflates the matching layout, and onBindViewHolder hands the message to that holder's bind. Each
 * bind fills the text and time and rebuilds a collapsed list of the message's attached file names,
 * which the user expands by tapping the message body. File taps and expand/collapse taps call back
 * into the hosting MainChat, reached through the adapter's shared mContext, to open a file, check
 * whether a download should start, or stop the progress display.
 */
package com.android.SOM_PDA.Chat;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.SOM_PDA.R;

public class ChatListAdapterRecycled extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * These two values are returned by getItemViewType and then matched in onCreateViewHolder and
     * onBindViewHolder, so the three methods must agree on them.
     */
    private static final int VIEW_TYPE_MESSAGE_SENT = 1;
    private static final int VIEW_TYPE_MESSAGE_RECEIVED = 2;

    private Context mContext;
    /**
     * Indexed directly by adapter position, and its length is the item count, so it must be
     * non-null and match what the RecyclerView was last told about.
     */
    public Messages.Message[]  mMessageList;

    private boolean[] isSelected;

    public ChatListAdapterRecycled(Context context, Messages.Message[] messageList){

        mContext = context;
        mMessageList = messageList;
    }

    @Override
    public int getItemCount() {
        return mMessageList.length;
    }

    @Override
    public int getItemViewType(int position) {
        // A null Origen is treated like any origin other than "SOM_DEN_WEB", so the message is
        // laid out as sent.
        Messages.Message message = mMessageList[position];

        // Messages coming from the web are shown as received
        if(message.Origen != null && message.Origen.equals("SOM_DEN_WEB")) {
            return VIEW_TYPE_MESSAGE_RECEIVED;
        }
        return VIEW_TYPE_MESSAGE_SENT;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;

        // Every view type other than VIEW_TYPE_MESSAGE_SENT gets the received layout and holder.
        if (viewType == VIEW_TYPE_MESSAGE_SENT) {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_chat_sent, parent, false);
            return new SentMessageHolder(view);
        } else  {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_chat_received, parent, false);
            return new ReceivedMessageHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Messages.Message message = mMessageList[position];

        // The switch uses the holder's own view type, so each cast matches the holder class that
        // onCreateViewHolder built for that type.
        int viewType = holder.getItemViewType();
        switch (viewType) {
            case VIEW_TYPE_MESSAGE_SENT:
                ((SentMessageHolder) holder).bind(message);
                break;
            case VIEW_TYPE_MESSAGE_RECEIVED:
                ((ReceivedMessageHolder) holder).bind(message);
                break;
        }
    }

    /**
     * Holder for messages laid out on the sent side; the same holder is reused for different
     * messages as the list scrolls.
     */
    private class SentMessageHolder extends RecyclerView.ViewHolder {
        TextView messageText, timeText, text_message_count_files;
        LinearLayout filesList;
        /**
         * Set on every bind and read by the click listeners when they fire, so a tap always acts
         * on the message currently bound to this holder.
         */
        Messages.Message sentMessage;

        SentMessageHolder(View itemView) {
            super(itemView);

            messageText = (TextView) itemView.findViewById(R.id.text_message_body);
            timeText = (TextView) itemView.findViewById(R.id.text_message_time);
            filesList = itemView.findViewById(R.id.ll_received_files);
            text_message_count_files = itemView.findViewById(R.id.text_message_count_files);
        }

        void bind(Messages.Message message) {
            messageText.setText(message.getMessage());
            sentMessage = message;
            timeText.setText(message.getCreatedAt());

            // The holder may still show the previous message's file rows, listener and count, so
            // these are cleared before the new message is drawn.
            filesList.removeAllViews();
            messageText.setOnClickListener(null);
            text_message_count_files.setVisibility(View.GONE);
            if(sentMessage.Fitxers != null && sentMessage.Fitxers.size() > 0) {
                filesList.setVisibility(View.VISIBLE);
                // A single LayoutParams object is shared by all file rows of this message.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                for (int i = 0; i < sentMessage.Fitxers.size(); i++) {
                    TextView fitxerName = new TextView(itemView.getContext());
                    // Right-to-left direction and right gravity align the file names to the sent
                    // side.
                    layoutParams.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
                    layoutParams.gravity = Gravity.RIGHT;
                    fitxerName.setLayoutParams(layoutParams);

                    fitxerName.setText(sentMessage.Fitxers.get(i).getNomFitxer());
                    fitxerName.setTextSize(25);
                    fitxerName.setPaintFlags(fitxerName.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                    // A final copy of the loop index lets each row's listener open its own file.
                    final int index = i;
                    fitxerName.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The file is opened only when the adapter was created with a MainChat
                            // context; otherwise the tap does nothing.
                            if(mContext instanceof MainChat) {
                                ((MainChat) mContext).openFromChooser(sentMessage.Fitxers.get(index).getId());
                            }
                        }
                    });

                    filesList.addView(fitxerName);
                }
                // The label shows the number of attached files, for example three files give
                // "Files - 3".
                text_message_count_files.setVisibility(View.VISIBLE);
                text_message_count_files.setText("Files - " + sentMessage.Fitxers.size());

                // The list was made visible while it was being filled but starts out collapsed;
                // the user expands it by tapping the message.
                filesList.setVisibility(View.GONE);

                // Tapping the message toggles its file list
                messageText.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v) {

                        // Collapsing asks MainChat to stop its progress display, while expanding
                        // asks it to check whether the message's files need fetching.
                        if (filesList.getVisibility() == View.VISIBLE) {
                            filesList.setVisibility(View.GONE);
                            ((MainChat)mContext).stopProgress();
                        }
                        else {
                            filesList.setVisibility(View.VISIBLE);
                            if(sentMessage.Fitxers.size() > 0) {
                                if(mContext instanceof MainChat) {
                                    ((MainChat) mContext).checkIfStartGetLeleService(sentMessage);
                                }
                            }
                        }

                    }
                });

            }
        }
    }

    /**
     * Holder for messages laid out on the received side, with a profile image in addition to the
     * fields of the sent holder.
     */
    private class ReceivedMessageHolder extends RecyclerView.ViewHolder {
        TextView messageText, timeText, nameText, text_message_count_files;
        ImageView profileImage;
        LinearLayout filesList;
        ReceivedMessageHolder(View itemView) {
            super(itemView);

            messageText = itemView.findViewById(R.id.text_message_body);
            timeText = itemView.findViewById(R.id.text_message_time);
            profileImage = itemView.findViewById(R.id.image_message_profile);
            filesList = itemView.findViewById((R.id.ll_received_files));
            text_message_count_files = itemView.findViewById(R.id.text_message_count_files);

            // The profile image is set once when the holder is created, not on each bind; if
            // MainChat has no bitmap, the layout's own image stays.
            if(mContext instanceof MainChat) {
                Bitmap mimageFromDrawable = ((MainChat) mContext).getBmap();
                if (mimageFromDrawable != null) {
                    profileImage.setImageBitmap(mimageFromDrawable);
                }
            }
        }

        void bind(final Messages.Message message) {
            messageText.setText(message.getMessage());
            // The holder is reused, so file rows and the count label from a previous message are
            // cleared first.
            filesList.removeAllViews();
            text_message_count_files.setVisibility(View.GONE);
            if(message.Fitxers != null && message.Fitxers.size() > 0) {
                filesList.setVisibility(View.VISIBLE);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                for (int i = 0; i < message.Fitxers.size(); i++) {
                    TextView fitxerName = new TextView(itemView.getContext());
                    fitxerName.setLayoutParams(layoutParams);

                    fitxerName.setText(message.Fitxers.get(i).getNomFitxer());
                    fitxerName.setTextSize(25);
                    fitxerName.setPaintFlags(fitxerName.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                    final int index = i;
                    fitxerName.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(mContext instanceof MainChat) {
                                ((MainChat) mContext).openFromChooser(message.Fitxers.get(index).getId());
                            }
                        }
                    });

                    filesList.addView(fitxerName);
                }
                text_message_count_files.setVisibility(View.VISIBLE);
                text_message_count_files.setText("Files - " + message.Fitxers.size());

            }
            // The file list is collapsed on every bind, whether or not the message has files.
            filesList.setVisibility(View.GONE);

            // Tapping the message toggles its file list
            messageText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no attached files, expanding shows an empty list and makes no call to
                    // MainChat.
                    if(filesList.getVisibility() == View.VISIBLE) {
                        filesList.setVisibility(View.GONE);
                        ((MainChat)mContext).stopProgress();
                    }
                    else {
                        filesList.setVisibility(View.VISIBLE);
                        if(message.Fitxers != null && message.Fitxers.size() > 0) {
                            if(mContext instanceof MainChat) {
                                ((MainChat) mContext).checkIfStartGetLeleService(message);
                            }
                        }
                    }
                }
            });
            // The time is set after the listener, from the same message as the body text.
            timeText.setText(message.getCreatedAt());
        }
    }
}

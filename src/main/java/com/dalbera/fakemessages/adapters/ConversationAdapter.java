/*
 * Lists conversations, one row each, showing the friend's name, photo and a preview of the most
 * recent message with its time, attachment icon and read ticks. Calling setHideDetails switches
 * every later getView into a contact-style mode where no message is read and the preview and time
 * columns carry the conversation's status text and phone type instead. Rows are recycled, so each
 * branch sets both the text and the visibility of the views it controls. Data comes from the list
 * shared with ArrayAdapter, so changes to that list show after notifyDataSetChanged.
 */
package com.dalbera.fakemessages.adapters;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.vanniktech.emoji.EmojiTextView;
import com.dalbera.fakemessages.R;
import com.dalbera.fakemessages.Utils.transform.CropCircleTransformation;
import com.dalbera.fakemessages.WhatsappManager.Conversation;
import com.dalbera.fakemessages.WhatsappManager.WhatsappMessage;

import java.io.File;
import java.util.ArrayList;

public class ConversationAdapter extends ArrayAdapter {
    ArrayList<Conversation> chats;
    Context context;
    boolean is24Hour;
    /**
     * Starts false; no method here sets it back, so once setHideDetails is called the mode lasts
     * for the adapter's life.
     */
    private boolean hideDetails;

    public ConversationAdapter(Context context, ArrayList<Conversation> chats) {
        super(context, 0, chats);
        this.context = context;
        this.chats = chats;
        is24Hour = DateFormat.is24HourFormat(context);
    }

    public Conversation getChat(int position) {
        return chats.get(position);
    }

    /**
     * Show friend name and photo only info (status text and phone type)
     */
    public void setHideDetails() {
        this.hideDetails = true;
    }

    @Override
    public Object getItem(int position) {
        return getChat(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;

        if (v == null) {
            LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.conversazioni_row, parent, false);
        }

        Conversation c = getChat(position);
        EmojiTextView tvNome = (EmojiTextView) v.findViewById(R.id.txtConvNome);
        EmojiTextView tvUltimoMessaggio = (EmojiTextView) v.findViewById(R.id.txtConvUltimaChat);
        TextView tvOraUltimoMessaggio = (TextView) v.findViewById(R.id.txtConvUltimaChatOrario);
        ImageView ivStatoMessaggio = (ImageView) v.findViewById(R.id.stato_lettura);
        ImageView btIconaAllegato = (ImageView) v.findViewById(R.id.icona_messaggio);
        ImageView imgCall = (ImageView) v.findViewById(R.id.imgCall);
        // The call icon of the shared row layout is hidden with INVISIBLE, so it still takes up
        // its space in the row.
        imgCall.setVisibility(View.INVISIBLE);

        int dimensione_emoji = (int) (tvNome.getTextSize() * 1.30);
        tvNome.setEmojiSize(dimensione_emoji);

        // The preview gets its own emoji size from its own text size, which may differ from the
        // name's.
        dimensione_emoji = (int) (tvUltimoMessaggio.getTextSize() * 1.30);
        tvUltimoMessaggio.setEmojiSize(dimensione_emoji);

        tvNome.setText(c.getFriendName());

        // In hide-details mode no message is fetched, so the else branch below clears both texts
        // and hides the ticks and the attachment icon. A chat with no messages takes it too.
        WhatsappMessage m = hideDetails ? null : c.getLastMessage();
        if (m != null) {
            tvUltimoMessaggio.setText(m.getMessage());
            tvOraUltimoMessaggio.setText(m.getFormattedTime(is24Hour));

            // Audio is checked before the picture: a message flagged as audio that also has a
            // picture shows the microphone, and one with neither hides the icon.
            if (m.isAudio) {
                btIconaAllegato.setVisibility(View.VISIBLE);
                btIconaAllegato.setImageResource(R.drawable.microfono_bianco);
            } else {
                if (m.getPicture() != null) {
                    btIconaAllegato.setVisibility(View.VISIBLE);
                    btIconaAllegato.setImageResource(R.drawable.camera);
                } else {
                    btIconaAllegato.setVisibility(View.GONE);
                }
            }

            // A last message of type 1 shows no ticks; any other type shows one grey tick for read
            // status 0, two grey ticks for 1, and two blue ticks for any other value.
            if (m.getType() == 1) {
                ivStatoMessaggio.setVisibility(View.GONE);
            } else {
                ivStatoMessaggio.setVisibility(View.VISIBLE);

                if (m.getReadStatus() == 0) {
                    ivStatoMessaggio.setImageResource(R.drawable.v_1_gray);
                } else if (m.getReadStatus() == 1) {
                    ivStatoMessaggio.setImageResource(R.drawable.v_2_gray);
                } else {
                    ivStatoMessaggio.setImageResource(R.drawable.v_2_blues);
                }
            }
        } else {
            tvUltimoMessaggio.setText("");
            tvOraUltimoMessaggio.setText("");
            ivStatoMessaggio.setVisibility(View.GONE);
            btIconaAllegato.setVisibility(View.GONE);
        }

        // Runs after the block above, so in this mode the cleared texts are replaced by the status
        // text and the phone type, the latter shown in capitals.
        if (hideDetails) {
            tvUltimoMessaggio.setText(c.statusText); //STATUS (aka "DISPONIBILE")
            tvOraUltimoMessaggio.setText(c.phoneType); //NUMERO (aka "CELLULARE")
            tvOraUltimoMessaggio.setAllCaps(true);
        }

        //FOTO PROFILO UTENTE
        ImageView imgConvFoto = (ImageView) v.findViewById(R.id.imgConvFoto);

        boolean foto_settata = false;
        // Same lookup as the call list: a non-empty path to an existing regular file is loaded,
        // anything else gets the circular avatar.
        if (c.getUserPictureUrl() != null && !c.getUserPictureUrl().isEmpty()) { //SE è settata una foto per l'utente...
            File f = new File(c.getUserPictureUrl());
            if (f.exists() && f.isFile()) {
                foto_settata = true;
                Glide.with(context).load(c.getUserPictureUrl()).error(R.drawable.avatar).placeholder(R.drawable.avatar).bitmapTransform(new CropCircleTransformation(context)).into(imgConvFoto);
            }
        }

        if (!foto_settata) {  //...ALTRIMENTI METTI L'AVATAR
            Glide.with(context).load(R.drawable.avatar).error(R.drawable.avatar).placeholder(R.drawable.avatar).bitmapTransform(new CropCircleTransformation(context)).into(imgConvFoto);
        }


        return v;
    }


}

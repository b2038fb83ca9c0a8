/*
 * Fills a list of call-log rows using the same row layout as the conversation list. Each CallLog
 * supplies the Conversation whose friend name and photo are shown, plus a direction and a missed
 * flag that decide how the call arrow is drawn. The adapter reads from the same ArrayList it hands
 * to ArrayAdapter, so getChat, getItem and the base class's count all see one backing list.
 * getView reuses a recycled row when the list offers one and rewrites every view it touches,
 * hiding the time column that this layout carries for chat rows.
 */
package com.dalbera.fakemessages.adapters;

import android.content.Context;
import android.support.v4.content.ContextCompat;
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
import com.dalbera.fakemessages.WhatsappManager.CallLog;
import com.dalbera.fakemessages.WhatsappManager.Conversation;

import java.io.File;
import java.util.ArrayList;

public class ChatListAdapter extends ArrayAdapter {
    ArrayList<CallLog> chats;
    Context context;
    boolean is24Hour;

    public ChatListAdapter(Context context, ArrayList<CallLog> chats) {
        super(context, 0, chats);
        this.context = context;
        this.chats = chats;
        is24Hour = DateFormat.is24HourFormat(context);
    }

    public CallLog getChat(int position) {
        return chats.get(position);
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

        // Each call-log row takes its name and picture from the conversation it links to, so
        // cl.conversation is dereferenced without a null check.
        CallLog cl = getChat(position);
        Conversation c = cl.conversation;

        EmojiTextView tvNome = (EmojiTextView) v.findViewById(R.id.txtConvNome);
        EmojiTextView tvUltimoMessaggio = (EmojiTextView) v.findViewById(R.id.txtConvUltimaChat);
        TextView tvOraUltimoMessaggio = (TextView) v.findViewById(R.id.txtConvUltimaChatOrario);
        ImageView ivStatoMessaggio = (ImageView) v.findViewById(R.id.stato_lettura);

        tvOraUltimoMessaggio.setVisibility(View.GONE);

        // Emoji are drawn 30% larger than the name text, truncated to int: a text size of 40 px
        // gives 52 px emoji.
        int dimensione_emoji = (int) (tvNome.getTextSize() * 1.30);
        tvNome.setEmojiSize(dimensione_emoji);

        tvNome.setText(c.getFriendName());

        // The arrow, its rotation and its normal color are set on every call, so a recycled
        // incoming or missed-call row does not keep its direction or the missed color.
        ivStatoMessaggio.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.call_arrow));
        ivStatoMessaggio.setColorFilter(ContextCompat.getColor(context, R.color.call_arrow_normal));
        ivStatoMessaggio.setRotation(0);
        // Only incoming calls are flipped 180 degrees, and only incoming missed calls get the
        // missed color; an outgoing call with missed set keeps the normal upright arrow.
        if (cl.direction == CallLog.Direction.INCOMING) {
            ivStatoMessaggio.setRotation(180);
            if (cl.missed) {
                ivStatoMessaggio.setColorFilter(ContextCompat.getColor(context, R.color.call_arrow_missed));
            }
        }

        tvUltimoMessaggio.setText("TODO! BETA");

        //FOTO PROFILO UTENTE
        ImageView imgConvFoto = (ImageView) v.findViewById(R.id.imgConvFoto);
        boolean foto_settata = false;
        // The photo path is used only when it is non-empty and names an existing regular file; a
        // missing file or a directory falls through to the avatar branch below.
        if (c.getUserPictureUrl() != null && !c.getUserPictureUrl().isEmpty()) { //SE è settata una foto per l'utente...
            File f = new File(c.getUserPictureUrl());
            if (f.exists() && f.isFile()) {
                foto_settata = true;
                // Glide shows the avatar while loading and if the file cannot be decoded, and
                // crops whatever it shows to a circle.
                Glide.with(context).load(c.getUserPictureUrl()).error(R.drawable.avatar).placeholder(R.drawable.avatar).bitmapTransform(new CropCircleTransformation(context)).into(imgConvFoto);
            }
        }

        if (!foto_settata) {  //...ALTRIMENTI METTI L'AVATAR
            Glide.with(context).load(R.drawable.avatar).error(R.drawable.avatar).placeholder(R.drawable.avatar).bitmapTransform(new CropCircleTransformation(context)).into(imgConvFoto);
        }


        return v;
    }


}

/*
 * Builds the rows of a chat screen from a list of WhatsappMessage objects, picking a layout per
 * message from its type, audio flag and picture. Type 0 marks the user's own messages, -1 a date
 * separator, and any other value a friend, whose sender name in a group chat comes from
 * GroupSection. Each row also compares itself with the message before it to choose a first or
 * follow-on bubble and a top margin, so list order decides grouping. getView inflates a fresh view
 * on every call and ignores convertView, so no state carries over between rows.
 */
package com.dalbera.fakemessages.adapters;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.format.DateFormat;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.vanniktech.emoji.EmojiTextView;
import com.dalbera.fakemessages.Group.GroupSection;
import com.dalbera.fakemessages.Group.GroupTheme;
import com.dalbera.fakemessages.R;
import com.dalbera.fakemessages.WhatsappManager.WhatsappMessage;
import com.dalbera.fakemessages.WhatsappManager.Conversation;
import com.dalbera.fakemessages.Utils.transform.CropCircleTransformation;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

public class MessagesAdapter extends ArrayAdapter {
    ArrayList<WhatsappMessage> messages;
    Context context;
    boolean is24Hour;
    public GroupSection groups;
    Conversation chat;
    String audioPath;
    /**
     * Row positions whose background is tinted as selected; get with a default of false means any
     * position not stored draws normally.
     */
    private SparseBooleanArray selectedItems;

    public MessagesAdapter(Context context, ArrayList<WhatsappMessage> messages, Conversation chat, String audioPath, GroupSection groups) {
        super(context, 0, messages);
        this.context = context;
        this.messages = messages;
        this.chat = chat;
        this.audioPath = audioPath;
        this.groups = groups;
        is24Hour = DateFormat.is24HourFormat(context);
        selectedItems = new SparseBooleanArray();
    }

    /**
     * Splits on CRLF, CR or LF; split drops trailing empty pieces, so "a\nb" counts 2, "a\n"
     * counts 1 and the empty string counts 1.
     */
    private static int countLines(String str) {
        String[] lines = str.split("\r\n|\r|\n");
        return lines.length;
    }

    /**
     * Changes margins only when the view's layout params support margins; otherwise the view is
     * left untouched. requestLayout makes the new margins take effect.
     */
    public static void setMargins2(View v, int l, int t, int r, int b) {
        if (v.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            p.setMargins(l, t, r, b);
            v.requestLayout();
        }
    }

    /**
     * Removes every message whose type equals i, through the iterator so the list can be changed
     * while walking it. It does not call notifyDataSetChanged, so the shown rows change only once
     * the caller does.
     */
    public void removeMessagesOf(int i) {
        Iterator<WhatsappMessage> iterator = messages.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().getType() == i) {
                iterator.remove();
            }
        }
    }

    public WhatsappMessage getMessage(int position) {
        return messages.get(position);
    }

    @Override
    public Object getItem(int position) {
        return getMessage(position);
    }

    /**
     * Every row, date separators included, is reported as enabled, so each can be clicked or
     * selected.
     */
    @Override
    public boolean isEnabled(int position) {
        return true;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        WhatsappMessage msg = getMessage(position);
        int tipo = messages.get(position).getType();
        // Own messages check audio before picture, while friend messages check picture before
        // audio: an own audio message with a picture uses the own-audio layout, a friend's uses
        // the friend-photo layout.
        int layout_resource = R.layout.wa_message_row_friend; //Questo è il default

        if (tipo == 0) {
            if (msg.isAudio) {
                layout_resource = R.layout.wa_message_row_me_audio;
            } else {
                if (msg.getPicture() == null) {
                    layout_resource = R.layout.wa_message_row_me;
                } else {
                    layout_resource = R.layout.wa_message_row_me_photo;
                }
            }
        } else {
            if (msg.getPicture() != null) {
                layout_resource = R.layout.wa_message_row_friend_photo;
            } else if (msg.isAudio) {
                layout_resource = R.layout.wa_message_row_friend_audio;
            }
        }

        // Checked after the branches above, so a date row overrides whatever layout they picked.
        if (tipo == -1) {  //MESSAGGIO DI TIPO DATA
            layout_resource = R.layout.wa_message_row_data;
        }

        //Selezionare / Deselezionare un Item cambiandone il background
        LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new view is inflated for each call, so the selection tint and the margin and height
        // changes below always start from the layout defaults.
        View v = vi.inflate(layout_resource, parent, false);
        if (selectedItems.get(position, false) == true) {
            v.findViewById(R.id.rootViewMsg).setBackgroundColor(ContextCompat.getColor(context, R.color.selected_item_bg));
        }



        // Date rows only show their text and return before any name, time or bubble handling.
        if (tipo == -1) {  //MESSAGGIO DI TIPO DATA
            TextView t = (TextView) v.findViewById(R.id.txt_messaggio);
            t.setText(msg.message);

            return v;
        }



        if (tipo != 0) {
            EmojiTextView txtUtenteRiferimento = (EmojiTextView) v.findViewById(R.id.txt_nome_utente);
            int dimensione_emoji = (int) (txtUtenteRiferimento.getTextSize() * 1.30);
            txtUtenteRiferimento.setEmojiSize(dimensione_emoji);

            // In a group chat the sender name and colour come from GroupSection by the message
            // type; outside a group, or without a GroupSection, the name view gets zero height.
            if (chat.isGroup() && groups != null) { //ID 0 in caso di messaggio mio nel gruppo
                GroupTheme gt = groups.getItem(tipo);
                if (gt != null) {
                    txtUtenteRiferimento.setText(gt.title);
                    txtUtenteRiferimento.setTextColor(gt.getColorValue());
                } else {
                    txtUtenteRiferimento.setText("NOT FOUND!");
                }
            } else {
                ViewGroup.LayoutParams lay = txtUtenteRiferimento.getLayoutParams();
                lay.height = 0;
            }
        }

        TextView txtOrario = (TextView) v.findViewById(R.id.txt_messaggio_ora);

        // Audio rows show the message text as the duration; the avatar comes from the file at
        // audioPath for own messages or from the conversation's picture path otherwise, falling
        // back to the avatar drawable when the path is empty or not an existing regular file.
        if (msg.isAudio) {
            //TESTO DATA AUDIO
            TextView durata_audio = (TextView) v.findViewById(R.id.durata_audio);
            durata_audio.setText(msg.getMessage());

            //AVATAR AUDIO
            ImageView img = (ImageView) v.findViewById(R.id.imgFotoProfilo);
            if (tipo == 0) { //Questo è il riferimento all'utente
                File f = new File(audioPath);
                if (f.exists() && f.isFile()) {
                    Glide.with(context).load(f).error(R.drawable.avatar).bitmapTransform(new CropCircleTransformation(context)).into(img);
                } else {
                    Glide.with(context).load(R.drawable.avatar).bitmapTransform(new CropCircleTransformation(context)).into(img);
                }

            } else {
                if (chat.getUserPictureUrl() != null && !chat.getUserPictureUrl().isEmpty()) { //SE E' SETTATA UNA FOTO...
                    File f = new File(chat.getUserPictureUrl());
                    if (f.exists() && f.isFile()) {
                        Glide.with(context).load(f).error(R.drawable.avatar).bitmapTransform(new CropCircleTransformation(context)).into(img);
                    } else {
                        Glide.with(context).load(R.drawable.avatar).bitmapTransform(new CropCircleTransformation(context)).into(img);
                    }
                } else {
                    Glide.with(context).load(R.drawable.avatar).bitmapTransform(new CropCircleTransformation(context)).into(img);
                }
            }

        } else {
            if (msg.getPicture() == null) {
                EmojiTextView txtMessaggio = (EmojiTextView) v.findViewById(R.id.txt_messaggio);

                int dimensione_emoji = (int) (txtMessaggio.getTextSize() * 1.30);
                txtMessaggio.setEmojiSize(dimensione_emoji);

                // A message made of U+2764 alone gets emoji seven times the text size instead of
                // 1.3 times, so 20 px text gives 140 px.
                if (msg.getMessage().equals("\u2764")) {
                    int dimensione_cuore = (int) (txtMessaggio.getTextSize() * 7);
                    txtMessaggio.setEmojiSize(dimensione_cuore);
                    if (is24Hour) {
                        txtMessaggio.setText(msg.getMessage() + "            ");
                    } else {
                        txtMessaggio.setText(msg.getMessage() + "                ");
                    }
                } else {
                    // The trailing spaces lengthen the text by an amount set by sender and clock
                    // format; for each sender 12-hour mode pads more than 24-hour mode, and
                    // non-heart texts end in a NUL character.
                    if (tipo == 0) {  ///SE E' UN MESSAGGIO MIO
                        if (is24Hour) {
                            txtMessaggio.setText(msg.getMessage() + "              \0");
                        } else {
                            txtMessaggio.setText(msg.getMessage() + "                  \0");
                        }
                    } else {
                        if (is24Hour) {
                            txtMessaggio.setText(msg.getMessage() + "         \0");
                        } else {
                            txtMessaggio.setText(msg.getMessage() + "              \0");
                        }
                    }
                }

                // Counts lines of the padded text, so only explicit line breaks count, not visual
                // wrapping.
                int j = countLines(txtMessaggio.getText().toString());

                //Se sono più di 1 riga, quando vado a capo a 0px di distanza non vado più a capo nel layout , altrimenti l'ora la devo spostare
                if (tipo >= 1 && j == 1) {
                    // Only single-line messages with a positive type get a wrap-content time view;
                    // own messages and multi-line texts keep the layout's width.
                    ViewGroup.LayoutParams p = txtOrario.getLayoutParams();
                    p.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                    txtOrario.setLayoutParams(p);
                }
            } else { //non è audio, allora è un'immagine
                //IMMAGINE
                ImageView img = (ImageView) v.findViewById(R.id.img_messaggio);
                // Glide shows imgnotfound if the picture cannot be loaded; an exception while
                // starting the load is caught and the row is returned without the image.
                try {
                    Glide.with(context).load(msg.getPicture()).error(R.drawable.imgnotfound).into(img);
                } catch (Exception e) {
                }

            }
        }

        // Date rows returned earlier, so every remaining row gets its time here.
        txtOrario.setText(msg.getFormattedTime(is24Hour));

        ViewGroup lay = (ViewGroup) v.findViewById(R.id.layoutMessaggio);

        if (tipo == 0) {
            lay.setBackgroundResource(R.drawable.green_bubble_normal);
        } else {
            lay.setBackgroundResource(R.drawable.white_bubble_normal);
        }

        // The first row keeps the layout's default top margin; later rows compare their type with
        // the row above.
        if (position > 0) {
            WhatsappMessage before = getMessage(position - 1);
            // Consecutive messages of one type form a run: rows after the first use the second
            // bubble, sit 1 px below the previous one and, in a group, hide the repeated sender
            // name. Types 3, 3, 0 give a first bubble, a second bubble, then a 7 px gap before the
            // own message.
            if (before.getType() == msg.getType()) {  //Se il precedente è uno stesso tipo...
                //setta il background SECONDO (più stretto a destra)
                if (tipo == 0) {
                    lay.setBackgroundResource(R.drawable.green_bubble_second);
                } else {
                    lay.setBackgroundResource(R.drawable.white_bubble_second);
                }

                //setta il margine superiore del layout di 1 px , per togliere il grande spazio bianco cìhe c'è tra le due bubbles
                setMargins2(lay, 0, 1, 0, 0);

                //Fai sparire il nome utente
                if (msg.getType() != 0) {
                    EmojiTextView txtUtenteRiferimento = (EmojiTextView) v.findViewById(R.id.txt_nome_utente);
                    if (chat.isGroup()) {
                        ViewGroup.LayoutParams lay_tv = txtUtenteRiferimento.getLayoutParams();
                        lay_tv.height = 0;
                    }
                }

            } else {
                //Setta un piccolo margine superiore se cè una variazione di tipo nei messaggi
                setMargins2(lay, 0, 7, 0, 0);
            }
        }



        /*
        * STATI DI LETTURA, comparto grafico
        */
        if (tipo == 0) {
            // Only own messages carry read ticks: status 0 shows one grey tick, 1 two grey ticks,
            // any other value two blue ticks.
            ImageView imgStatoLettura = (ImageView) v.findViewById(R.id.stato_lettura);

            if (msg.getReadStatus() == 0) {
                imgStatoLettura.setImageResource(R.drawable.v_1_gray);
            } else if (msg.getReadStatus() == 1) {
                imgStatoLettura.setImageResource(R.drawable.v_2_gray);
            } else {
                imgStatoLettura.setImageResource(R.drawable.v_2_blues);
            }
        }

        return v;
    }


}

/*
 * Shows the members of a group chat, one row each with a colour swatch and the name drawn in that
 * colour, and lets the user recolour, rename or delete a member from buttons on the row. Members
 * live in a SparseArray keyed by member id and are reached by row index through keyAt, so row
 * order follows ascending keys. Each action writes through GroupDatabase and then calls
 * notifyDataSetChanged so the list redraws from the updated in-memory entry; deletion first
 * removes the member's messages through WhatsappMessageDatabase. With showActions false the rows
 * are read-only.
 */
package com.dalbera.fakemessages.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.app.FragmentManager;
import android.app.AlertDialog;
import android.text.InputType;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.thebluealliance.spectrum.SpectrumDialog;
import com.vanniktech.emoji.EmojiTextView;
import com.dalbera.fakemessages.AnalyticsApplication;
import com.dalbera.fakemessages.Group.GroupTheme;
import com.dalbera.fakemessages.R;
import com.dalbera.fakemessages.Utils.BaseListAdapter;
import com.dalbera.fakemessages.WhatsappManager.GroupDatabase;
import com.dalbera.fakemessages.WhatsappManager.WhatsappMessageDatabase;

public class GroupUsersAdapter extends BaseListAdapter {
    Context context;
    Activity activity;
    FragmentManager fragmentManager;
    SparseArray<GroupTheme> groups;
    GroupDatabase chatStore;
    WhatsappMessageDatabase groupStore;
    boolean showActions;
    AnalyticsApplication analytics;


    /**
     * this.groups is the caller's own SparseArray, so the self entry put here and any later
     * removal also change the array the caller holds. Both stores are obtained with the
     * application context.
     */
    public GroupUsersAdapter(Context context, SparseArray<GroupTheme> groups, FragmentManager fragmentManager, boolean showActions, boolean addSelf, Activity activity, AnalyticsApplication analytics) {
        setItems(groups);
        this.context = context;
        this.analytics = analytics;
        chatStore = GroupDatabase.getInstance(context.getApplicationContext());
        groupStore = WhatsappMessageDatabase.getInstance(context.getApplicationContext());
        this.groups = groups;
        this.fragmentManager = fragmentManager;
        this.showActions = showActions;

        if (addSelf) { //la prima riga è l'utente stesso, di colore NERO
            // The self entry has key and id 0 and colour #000000; put replaces any member already
            // stored under key 0, and SparseArray's ascending key order places it ahead of any
            // positive key.
            this.groups.put(0, new GroupTheme(0, this.context.getString(R.string.me), "#000000", "", "", ""));
        }

        this.activity = activity;
    }

    /**
     * Maps a row index to the member stored at the index-th smallest key: for keys 0, 5 and 9,
     * position 2 returns the member with key 9.
     */
    public GroupTheme getGroupUser(int position) {
        return groups.get(groups.keyAt(position));
    }

    @Override
    public Object getItem(int position) {
        return getGroupUser(position);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View v = convertView;

        if (v == null) {
            LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.utenti_gruppo_row, parent, false);
        }

        final GroupTheme friend = getGroupUser(position);

        // The same colour tints both the swatch background and the name text.
        final int colorValue = friend.getColorValue();

        ImageView ivUserColor = (ImageView) v.findViewById(R.id.imgUtenteGruppo);
        ivUserColor.setBackgroundColor(colorValue);


        EmojiTextView txtGroupUserName = (EmojiTextView) v.findViewById(R.id.txtUtenteGruppoNome);
        int dimensione_emoji = (int) (txtGroupUserName.getTextSize() * 1.30);
        txtGroupUserName.setEmojiSize(dimensione_emoji);
        txtGroupUserName.setText(friend.title);
        txtGroupUserName.setTextColor(colorValue);

        //Cambia il colore del nome dell'utente
        ImageView btnChangeColor = (ImageView) v.findViewById(R.id.btnChangeColor);
        btnChangeColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the soft keyboard of whichever view in the activity has focus before the
                // colour picker opens; with no focused view nothing is hidden.
                final View focus = activity.getCurrentFocus();
                if (focus != null) {
                    InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(focus.getWindowToken(), 0);
                }

                // The picker offers the colours from the colori_gruppi_utenti array, preselects
                // the member's current colour and stays open after a tap, so only the positive
                // button confirms a choice.
                SpectrumDialog colorPicker = new SpectrumDialog.Builder(GroupUsersAdapter.this.context)
                        .setColors(R.array.colori_gruppi_utenti)
                        .setSelectedColor(colorValue)
                        .setDismissOnColorSelected(false)
                        .setPositiveButtonText(R.string.ok)
                        .setNegativeButtonText(R.string.cancel)
                        .setTitle(R.string.dialog_pick_user_color)
                        .setOnColorSelectedListener(new SpectrumDialog.OnColorSelectedListener() {
                            @Override
                            public void onColorSelected(boolean positiveResult, int color) {
                                if (positiveResult) {
                                    //Il colore viene memorizzato senza il canale alpha
                                    GroupTheme newFriend = getGroupUser(position);
                                    // Worked case: opaque 0xFF3F51B5 becomes ff3f51b5 from
                                    // toHexString, characters 2 to 8 give 3f51b5, stored as
                                    // 3F51B5. The member is fetched again by position when the
                                    // dialog returns, then saved and the list redrawn.
                                    newFriend.colorHex = Integer.toHexString(color).substring(2, 8).toUpperCase();
                                    chatStore.updateGroupMember(newFriend);
                                    notifyDataSetChanged();
                                }
                            }
                        })
                        .build();

                colorPicker.show(fragmentManager, "dialogo_colore_adapter");

            }
        });

        //RINOMINA NOME UTENTE
        ImageView btnRenameUser = (ImageView) v.findViewById(R.id.btnRenameUser);
        btnRenameUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(R.string.dialog_pick_user_name);
                // The field starts with the current name and the cursor at its end; on OK the text
                // is saved as typed, with no check for an empty name.
                final EditText text = new EditText(context);
                text.setInputType(InputType.TYPE_CLASS_TEXT);
                text.setText(getGroupUser(position).title);
                text.setSelection(text.getText().length());
                builder.setView(text);

                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        String nome = text.getText().toString();


                        GroupTheme newFriend = getGroupUser(position);
                        newFriend.title = nome;

                        chatStore.updateGroupMember(newFriend);

                        notifyDataSetChanged();
                    }
                });
                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
                builder.show();
            }
        });

        //ELIMINA UTENTE
        ImageView btnDeleteUser = (ImageView) v.findViewById(R.id.btnDeleteUser);
        btnDeleteUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new com.dialog.styled.builder.StyledDialogBuilder(context)
                        .setIcon(R.drawable.icona_launcher)
                        .setHeaderColor(R.color.warning_color)
                        .setTitle(context.getResources().getString(R.string.warning))
                        .setDescription(context.getResources().getString(R.string.sure_to_delete))
                        .setPositiveButton(context.getResources().getString(android.R.string.yes), new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                                // The member is looked up again by position at the moment the user
                                // confirms, not when the row was drawn.
                                GroupTheme friend = getGroupUser(position);
                                groupStore.deleteMessagesByUser(friend.id);  //PRIMA CANCELLA LE CHAT
                                chatStore.deleteMember(friend.id); //POI L'AUTORE STESSO
                                // Drops the entry from the in-memory array so the redraw below no
                                // longer shows the row.
                                groups.removeAt(position);

                                // The deleted member's id is added to the application's
                                // selectedItems collection.
                                analytics.selectedItems.add(friend.id);
                                notifyDataSetChanged();

                                materialDialog.dismiss();
                            }
                        })
                        .setNegativeButton(context.getResources().getString(android.R.string.no), new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                                materialDialog.dismiss();
                            }
                        })
                        .build()
                        .show();
            }
        });

        //NASCONDI in caso questo header doveva essere solo informativo
        if (!showActions) {
            // Each of the three buttons is made invisible, given zero width so it takes no room,
            // and disabled; the width change edits the existing layout params in place.
            btnChangeColor.setVisibility(View.INVISIBLE);
            btnChangeColor.getLayoutParams().width = 0;
            btnChangeColor.setEnabled(false);

            btnDeleteUser.setVisibility(View.INVISIBLE);
            btnDeleteUser.getLayoutParams().width = 0;
            btnDeleteUser.setEnabled(false);

            btnRenameUser.setVisibility(View.INVISIBLE);
            btnRenameUser.getLayoutParams().width = 0;
            btnRenameUser.setEnabled(false);
        }


        return v;
    }


}

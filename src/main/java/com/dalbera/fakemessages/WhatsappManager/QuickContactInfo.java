/*
 * Pops up a small untitled dialog with a conversation's name, its profile photo and four buttons:
 * send message, call, video call and info. Each button reports its Action to the listener given to
 * newInstance and then closes the dialog, so the caller decides what the action does.
 */
package com.dalbera.fakemessages.WhatsappManager;

import android.app.Dialog;
import android.os.Bundle;
import android.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.vanniktech.emoji.EmojiTextView;
import com.dalbera.fakemessages.R;

import java.io.File;

public class QuickContactInfo extends DialogFragment {
    /**
     * Set only by newInstance and read in onCreateView, so the fragment must be created through
     * that factory.
     */
    Conversation conversation; //conversazione di cui mostrare info
    View rootView;

    public interface ActionListener{
        void onAction(Action action);
    }
    public enum Action {
        /**
         * This dialog never sends NONE; only the four button actions are sent.
         */
        SEND_MESSAGE, CALL_USER, VIDEOCALL_USER, USER_INFO, NONE
    }
    private ActionListener listener;
    public static QuickContactInfo newInstance(Conversation conversation, ActionListener listener){
        QuickContactInfo fragment = new QuickContactInfo();
        fragment.conversation = conversation;
        fragment.listener = listener;
        return fragment;
    }
    /**
     * A null listener is allowed, and the dialog still dismisses after any button.
     */
    private void dispatchAction(Action action){
        if(listener != null) listener.onAction(action); //seleziona azione
        dismiss(); //per uscire da fragment
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Requested on the freshly built dialog, before any content is set, which is when Android
        // accepts window features.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE); //toglie titolo alto
        dialog.setCancelable(true);

        return dialog; //ritorna il dialog costruito
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because DialogFragment itself places the returned view in the
        // dialog.
        rootView = inflater.inflate(R.layout.fragment_quick_contact_info, container, false); // ritorna la vista costruita

        //carica elementi vista
        EmojiTextView nomeContatto = (EmojiTextView) rootView.findViewById(R.id.txtUsername);
        final ImageView fotoContatto = (ImageView) rootView.findViewById(R.id.imgFotoProfilo);
        ImageView btnSendMessage = (ImageView) rootView.findViewById(R.id.btnSendMessage);
        ImageView btnCall = (ImageView) rootView.findViewById(R.id.btnCall);
        ImageView btnVideoCall = (ImageView) rootView.findViewById(R.id.btnVideoCall);
        ImageView btnInfo = (ImageView) rootView.findViewById(R.id.btnInfo);

        nomeContatto.setText(conversation.getFriendName());//carica nome contatto

        //carica in foto contatto
        if(conversation.getUserPictureUrl() != null && !conversation.getUserPictureUrl().isEmpty()){
            File f = new File(conversation.getUserPictureUrl());
            // The avatar drawable shows while loading and also if Glide fails to load the file.
            if (f.exists() && f.isFile()) Glide.with(getActivity()).load(conversation.getUserPictureUrl())
                    .error(R.drawable.avatar).placeholder(R.drawable.avatar).into(fotoContatto);
        }

        //set comportamento pulsanti
        btnSendMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each button maps to one Action and goes through dispatchAction, so closing
                // happens in one place.
                dispatchAction(Action.SEND_MESSAGE); //invia messaggio
            }
        });
        btnCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dispatchAction(Action.CALL_USER); //chiama utente
            }
        });
        btnVideoCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dispatchAction(Action.VIDEOCALL_USER); //videochiama utente
            }
        });
        btnInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dispatchAction(Action.USER_INFO); //visualizza info
            }
        });
        return rootView;
    }


}

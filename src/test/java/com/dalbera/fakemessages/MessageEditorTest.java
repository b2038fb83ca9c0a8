/*
 * Robolectric tests for the message editor that opens when a message in a chat is tapped. Each
 * test builds a chat with the ConversationTest helpers, adds a message, opens the editor from the
 * message list, changes the message and hands the editor's result back to the chat. It then checks
 * the chat's messages and the stored rows. The editor's live preview is read as a row built
 * straight from its adapter.
 */
package com.dalbera.fakemessages;

import static com.dalbera.fakemessages.ConversationTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;

import com.dalbera.fakemessages.WhatsappManager.WhatsappMessage;
import com.dalbera.fakemessages.WhatsappManager.WhatsappMessageDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MessageEditorTest {

    @Before
    public void setUp() {
        TestApp.fresh();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the chat's row at position and opens the message editor it starts. */
    private static ConversazioneMessaggioActivity edit(ConversazioneActivity chat, int position) {
        // Position 0 of a new chat is its date row, so the first added message sits at position 1.
        // Tapping it starts the editor, which is then built from that exact intent.
        shadowOf((ListView) chat.findViewById(R.id.listaMessaggi)).performItemClick(position);
        Intent editor = shadowOf(chat).getNextStartedActivity();
        return Robolectric.buildActivity(ConversazioneMessaggioActivity.class, editor).setup().get();
    }

    /** Saves or deletes in the editor and hands its result back to the chat. */
    private static void finish(ConversazioneActivity chat, ConversazioneMessaggioActivity editor) {
        assertTrue(editor.isFinishing());
        // The chat's next activity started for result must be the editor, and the result code and
        // data the editor set are delivered against that intent.
        shadowOf(chat).receiveResult(shadowOf(chat).getNextStartedActivityForResult().intent,
                shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
    }

    private static View preview(ConversazioneMessaggioActivity editor) {
        ListView list = editor.findViewById(R.id.lstMessagePreview);
        // Building row 0 straight from the adapter needs no layout pass; this list shows only the
        // message being edited.
        return list.getAdapter().getView(0, null, list);
    }

    /**
     * Clicks one button of the latest AlertDialog, which the chat shows after an audio or picture
     * message is added, then idles so the choice takes effect.
     */
    private static void pickAuthor(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        idle();
    }

    @Test
    public void editsTextTimeAuthorAndStatusWithLivePreview() {
        ConversazioneActivity chat = open(false);
        chat.messageInput.setText("Hello");
        chat.sendButton.performClick();
        ConversazioneMessaggioActivity editor = edit(chat, 1);
        assertEquals("Hello", editor.messageEdit.getText().toString());

        // Focus is moved into the field and out again around setText, and the preview is read only
        // after focus has left.
        editor.messageEdit.requestFocus();
        editor.messageEdit.setText("Bye");
        editor.messageEdit.clearFocus();
        assertTrue(text(preview(editor), R.id.txt_messaggio).startsWith("Bye"));
        editor.findViewById(R.id.btnChangeTime).performClick();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // The picker is set to 9:05 in 24-hour terms, which the editor shows as 09:05 and the
        // preview row as 9:05 AM.
        time.updateTime(9, 5);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("09:05", editor.timeText.getText().toString());
        assertEquals("9:05 AM", text(preview(editor), R.id.txt_messaggio_ora));
        // rdV1G selects a single gray tick, later stored as read status 0. rdMyFriend switches the
        // preview to the friend's row layout.
        editor.findViewById(R.id.rdV1G).performClick();
        assertEquals(R.drawable.v_1_gray, shadowOf(((ImageView) preview(editor).findViewById(R.id.stato_lettura)).getDrawable()).getCreatedFromResId());
        editor.findViewById(R.id.rdMyFriend).performClick();
        assertEquals("wa_message_row_friend", layout(preview(editor)));

        shadowOf(editor).clickMenuItem(R.id.actionSaveMessage);
        finish(chat, editor);
        assertEquals(2, chat.messages.size());
        // Two messages remain: the date row with type -1, and the edited message, whose type
        // became 1 with the author change.
        assertEquals("-1 TODAY|1 Bye|", stored(chat));
        WhatsappMessage saved = WhatsappMessageDatabase.getInstance(chat).loadMessages(chat.contact.id).first.get(1);
        assertEquals("09:05", saved.getFormattedTime(true));
        assertEquals(0, saved.getReadStatus());
    }

    @Test
    public void audioLengthFromLengthPicker() {
        ConversazioneActivity chat = open(false);
        // Sending with an empty input adds an audio message. Its length starts at 00:15, and the
        // editor hides the text field for it.
        chat.sendButton.performClick(); // mic
        pickAuthor(DialogInterface.BUTTON_POSITIVE);
        ConversazioneMessaggioActivity editor = edit(chat, 1);
        assertEquals(View.GONE, editor.messageEdit.getVisibility());
        assertEquals("00:15", editor.lengthText.getText().toString());

        editor.findViewById(R.id.btnChangeMsgLength).performClick();
        AlertDialog length = (AlertDialog) ShadowDialog.getLatestDialog();
        List<NumberPicker> pickers = new ArrayList<>();
        collect(length.getWindow().getDecorView(), pickers);
        // The pickers are found in layout order: the first holds minutes and the second seconds,
        // so 2 and 7 become 02:07.
        pickers.get(0).setValue(2);
        pickers.get(1).setValue(7);
        length.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("02:07", editor.lengthText.getText().toString());
        assertEquals("02:07", text(preview(editor), R.id.durata_audio));

        shadowOf(editor).clickMenuItem(R.id.actionSaveMessage);
        finish(chat, editor);
        assertEquals("-1 TODAY|0 02:07 (audio)|", stored(chat));
    }

    /**
     * Depth-first search that gathers NumberPickers in layout order; it does not look inside a
     * NumberPicker it has already taken.
     */
    private static void collect(View v, List<NumberPicker> out) {
        if (v instanceof NumberPicker) out.add((NumberPicker) v);
        else for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
            collect(((ViewGroup) v).getChildAt(i), out);
    }

    @Test
    public void deleteAfterConfirmingRemovesMessageAndPicture() throws Exception {
        ConversazioneActivity chat = open(false);
        // The storage permissions are granted so the camera button goes on to start its activity
        // for result, which here returns a 300 by 200 picture.
        shadowOf(chat.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        chat.cameraButton.performClick();
        shadowOf(chat).receiveResult(shadowOf(chat).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(picture(300, 200)));
        pickAuthor(DialogInterface.BUTTON_NEGATIVE);
        // The new picture message names a real file, which the delete must remove.
        File file = new File(chat.messages.get(1).getPicture());
        assertTrue(file.isFile());
        // Every other activity started for result is drained here, so that finish() later reads
        // the editor's intent.
        while (shadowOf(chat).getNextStartedActivityForResult() != null) { } // contact info

        ConversazioneMessaggioActivity editor = edit(chat, 1);
        // A picture message's text field is disabled in the editor.
        assertFalse(editor.messageEdit.isEnabled());
        shadowOf(editor).clickMenuItem(R.id.actionDeleteMessage);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(shows(confirm, R.string.sure_to_delete));
        // Answering no leaves the editor open. Only yes finishes it, after which the chat drops
        // the message and its file.
        find(confirm.getWindow().getDecorView(), editor.getString(android.R.string.no)).performClick();
        assertFalse(editor.isFinishing());
        shadowOf(editor).clickMenuItem(R.id.actionDeleteMessage);
        confirm = ShadowDialog.getLatestDialog();
        find(confirm.getWindow().getDecorView(), editor.getString(android.R.string.yes)).performClick();

        finish(chat, editor);
        assertFalse(file.exists());
        assertEquals("-1 TODAY|", stored(chat));
    }
}

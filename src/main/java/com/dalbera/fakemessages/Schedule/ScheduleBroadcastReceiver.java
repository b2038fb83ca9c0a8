/*
 * Runs scheduled fake calls and messages when their alarms fire, and handles the reply button on
 * the message notification. scheduleAlarm arms a one-shot broadcast back to this receiver that
 * carries the event as the "con" extra, and cancelAlarm rebuilds the same PendingIntent to disarm
 * it. onReceive holds a partial wake lock while it opens the call screen for a CALL event or posts
 * a notification for a MESSAGE event. It then deletes the event's stored row on a short-lived
 * background thread. A broadcast without "con" counts as the reply action, which opens
 * MainActivity on the conversation.
 */
package com.dalbera.fakemessages.Schedule;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.PowerManager;
import android.util.Log;

import com.dalbera.fakemessages.ChiamataActivity;
import com.dalbera.fakemessages.MainActivity;
import com.dalbera.fakemessages.R;
import com.dalbera.fakemessages.WhatsappManager.Conversation;
import com.dalbera.fakemessages.WhatsappManager.EventDatabase;

import java.io.File;
import java.util.Calendar;

public class ScheduleBroadcastReceiver extends BroadcastReceiver {

    /**
     * Returns a copy of the bitmap clipped to the ellipse inscribed in its bounds, which is a
     * circle for a square input. It first fills an oval on a transparent canvas, then draws the
     * source with SRC_IN, which keeps source pixels only where the oval was drawn, so the paint
     * colour matters only through its full alpha. The input is recycled, so callers must use only
     * the returned bitmap.
     */
    private Bitmap makeCircular(Bitmap bitmap) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final int color = 0xffff0000;
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        final RectF rectf = new RectF(rect);

        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        canvas.drawOval(rectf, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);

        bitmap.recycle();
        return output;
    }

    /**
     * Starts MainActivity from the application context with the conversation id under "con_pos".
     * NEW_TASK is required when an activity is started from a non-activity context, and CLEAR_TASK
     * replaces whatever task MainActivity had.
     */
    private void openConversation(Context context, int convPos)
    {
        Intent intent = new Intent(context.getApplicationContext(), MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("con_pos", convPos);

        context.getApplicationContext().startActivity(intent);
    }

    /**
     * Opens the call screen for the conversation and marks the launch with the "scheduled" extra.
     */
    private void openCallActivity(Context context, Conversation conv)
    {
        Intent intent = new Intent(context.getApplicationContext(), ChiamataActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("con", conv);
        intent.putExtra("scheduled", true);

        context.getApplicationContext().startActivity(intent);
    }

    private void showReplyNotification(Context context, ScheduledEvent event)
    {
        // The reply action broadcasts back to this receiver without a "con" extra, so onReceive
        // takes its reply branch and reads the conversation id from "con_pos".
        Intent respond = new Intent(context, ScheduleBroadcastReceiver.class);
        respond.setAction("rispondi");
        respond.putExtra("con_pos", event.conversationId);

        // FLAG_CANCEL_CURRENT replaces any earlier reply intent with request code 123, so the
        // button carries the latest conversation id.
        PendingIntent piRespond = PendingIntent.getBroadcast(context, 123, respond, PendingIntent.FLAG_CANCEL_CURRENT);
        PendingIntent piBackup = PendingIntent.getActivity(context, 0, new Intent(context, MainActivity.class), 0);

        String titolo = event.conversation.getFriendName();
        if (event.conversation.isGroup())
            titolo = "BETA @ " + event;

        Bitmap bitmap;
        BitmapFactory.Options options;

        File immagine = event.conversation.getUserPictureUrl() == null ? null : new File(event.conversation.getUserPictureUrl());
        if(immagine == null || !immagine.exists())
        {
            options = new BitmapFactory.Options();
            bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_notification);
        }
        else
        {
            options = new BitmapFactory.Options();
            bitmap = BitmapFactory.decodeFile(immagine.getAbsolutePath(), options);
        }

        bitmap = makeCircular(bitmap);

        Notification.Builder build = new Notification.Builder(context)
                .setLargeIcon(bitmap)
                .setSmallIcon(R.drawable.ic_notification)
                .setColor(android.support.v4.content.ContextCompat.getColor(context, R.color.colorPrimary))
                .setContentTitle(titolo)
                .setContentText(event.message);

        build.setContentIntent(piBackup);
        build.setPriority(Notification.PRIORITY_HIGH);
        build.setAutoCancel(true);
        build.addAction(R.drawable.ic_reply_black_24dp, context.getString(R.string.reply), piRespond);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Because the id is fixed at 123, a new message notification replaces the previous one,
        // and the reply branch in onReceive cancels it by the same id.
        notificationManager.notify(123, build.build());
    }

    /**
     * Called before every re-arm and before an event is removed or replaced in the list, so a
     * changed event does not keep its old alarm.
     */
    public void cancelAlarm(Context context, ScheduledEvent event)
    {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, ScheduleBroadcastReceiver.class);
        intent.putExtra("con", event);

        // Same request code (the event's id) and receiver class as in scheduleAlarm. Extras are not
        // part of PendingIntent identity, so the id keeps each event's alarm apart.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, event.scheduleId, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_CANCEL_CURRENT);

        alarmManager.cancel(pendingIntent);
    }

    public void scheduleAlarm(Context context, ScheduledEvent event) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, ScheduleBroadcastReceiver.class);
        intent.putExtra("con", event);

        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, event.scheduleId, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_CANCEL_CURRENT);

        // trigger is the event's own Calendar, so the date changes below are written into
        // event.time and only its time of day survives. Example: with event.time at 12:00:00 and
        // the current time 15:30, the date becomes today, 12:00 is already past, and the alarm is
        // set for tomorrow at 12:00; at 09:30 it stays today.
        Calendar trigger = event.time;
        Calendar now = Calendar.getInstance();

        trigger.set(Calendar.YEAR, now.get(Calendar.YEAR));
        trigger.set(Calendar.MONTH, now.get(Calendar.MONTH));
        trigger.set(Calendar.DATE, now.get(Calendar.DATE));

        if(System.currentTimeMillis() > trigger.getTimeInMillis())
            trigger.add(Calendar.DATE, 1);

        alarmManager.set(AlarmManager.RTC_WAKEUP, trigger.getTimeInMillis(), pendingIntent);
    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        // The partial wake lock keeps the CPU running while the broadcast is handled, and both
        // return paths release it.
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "fakemessages");
        wakeLock.acquire();

        final ScheduledEvent event = (ScheduledEvent) intent.getSerializableExtra("con");
        // No event means the intent came from the reply button, or from an intent with neither
        // extra, which only releases the wake lock.
        if(event == null)
        {
            if("rispondi".equals(intent.getAction()))
            {
                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.cancel(123);

                int convId = intent.getIntExtra("con_pos", -1);
                Log.v("Notifica", "Rispondi (convId = " + Integer.toString(convId) + ")");

                openConversation(context, convId);
            }

            wakeLock.release();
            return;
        }

        // A CALL opens the call screen at once and a MESSAGE posts the notification; any other
        // type is only deleted.
        if(event.type == ScheduledEvent.EventType.CALL)
            openCallActivity(context, event.conversation);
        else if(event.type == ScheduledEvent.EventType.MESSAGE)
            showReplyNotification(context, event);

        // The delete runs on its own looper thread, not the receiver's main thread, and the wake
        // lock is released right after posting, without waiting for the delete.
        final HandlerThread handlerThread = new HandlerThread("databaseHandler");
        handlerThread.start();

        Handler handler = new Handler(handlerThread.getLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Delete processed event
                EventDatabase repository = EventDatabase.getInstance(context.getApplicationContext());
                repository.deleteEvent(event.scheduleId);
                // The thread exists only for this delete, so it ends with it.
                handlerThread.quit();
            }
        });

        wakeLock.release();
    }
}

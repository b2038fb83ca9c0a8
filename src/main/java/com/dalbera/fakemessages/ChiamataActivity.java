/*
 * Shows a simulated voice call for the Conversation passed in the "con" extra, in one of two modes
 * picked by the "scheduled" extra. An incoming call rings and vibrates with an answer panel and
 * gives up after 45 seconds. An outgoing call starts its timer after a random 3 to 7 second delay.
 * A background Timer ticks once a second, computing the elapsed time and posting the text to the
 * UI thread. Ending, declining or the timeout each write one CallLog to CallLogDatabase and
 * finish. The proximity sensor is registered between onResume and onPause and blanks the screen
 * only once the call is running; onDestroy stops the timers and frees the player.
 */
package com.dalbera.fakemessages;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.vanniktech.emoji.EmojiTextView;
import com.dalbera.fakemessages.Utils.CallButton;
import com.dalbera.fakemessages.WhatsappManager.CallLog;
import com.dalbera.fakemessages.WhatsappManager.CallLogDatabase;
import com.dalbera.fakemessages.WhatsappManager.Conversation;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class ChiamataActivity extends AppCompatActivity implements SensorEventListener {

    /**
     * Set in onCreate; saveCallLog relies on it being assigned before any button can end the call.
     */
    CallLogDatabase callLogManager;

    private MediaPlayer mediaPlayer;
    private Timer callTimer;
    private Timer timeoutTimer;
    private SensorManager sensorManager;
    private Sensor proximitySensor;
    private Vibrator vibrator;
    /**
     * Vibrator pattern in milliseconds: wait 0, vibrate 700, pause 500. onCreate repeats it from
     * index 0, so it loops until vibrator.cancel() is called.
     */
    public static final long[] VIBRATE_PATTERN = {0,700,500};

    @Bind(R.id.chimataView)
    RelativeLayout chimataView;

    @Bind(R.id.overlayChiamata)
    View overlayChiamata;

    @Bind(R.id.txtCallName)
    EmojiTextView txtCallerName;

    @Bind(R.id.txtFakeCallDuration)
    TextView txtCallDuration;

    @Bind(R.id.btnEndFakeCall)
    ImageView btnEndCall;

    @Bind(R.id.imgCallerImage)
    ImageView imgCallerImage;

    @Bind(R.id.btnLoudspeaker)
    ImageView btnLoudspeaker;

    @Bind(R.id.btnSendMessage)
    ImageView btnSendMessage;

    @Bind(R.id.btnMute)
    ImageView btnMute;

    @Bind(R.id.lytAnswer)
    RelativeLayout lytAnswer;

    @Bind(R.id.callBtnAnswer)
    CallButton callBtnAnswer;

    @Bind(R.id.callBtnDecline)
    CallButton callBtnDecline;

    /**
     * Read from the intent in onCreate; it must be non-null or setting the caller name throws.
     */
    Conversation contact;
    DateFormat timeFormat;
    /**
     * Stays null until the first timer tick, so a call ended before any tick has no start time.
     */
    Date callStartTime;

    boolean loudspeakerOn = false;
    boolean muted = false;
    boolean scheduled = false;
    /**
     * Set by startCallTimer in both modes; it stops the missed-call timeout and lets the proximity
     * sensor act.
     */
    boolean answered = false;

    /**
     * Saved as-is when the call ends before the first tick.
     */
    String callDuration = "00:00";

    /**
     * Direction comes from the launch mode rather than from whether the call was answered, so a
     * declined incoming call is logged as INCOMING with missed true.
     */
    private void saveCallLog(boolean missed){
        CallLog callLog = new CallLog();
        callLog.conversationId = contact.id;

        callLog.duration = callDuration;
        if(scheduled){
            callLog.direction = CallLog.Direction.INCOMING;
        }else{
            callLog.direction = CallLog.Direction.OUTGOING;
        }
        callLog.missed = missed;

        callLog.conversation = contact;
        callLog.eventCount = 1;

        // If callStartTime is still null, Calendar.setTime throws and the catch logs the current
        // time instead.
        try{
            Calendar cal = Calendar.getInstance();
            cal.setTime(callStartTime);
            callLog.time = cal;
        }catch (Exception e){
            callLog.time = Calendar.getInstance();
        }

        callLogManager.insertCall(callLog);
    }

    //Starta chiamata
    private void startCallTimer(boolean de){
        // Set before the timer is scheduled, so a timeout task firing later sees the call as
        // taken.
        answered = true;
        callTimer = new Timer();
        // The first tick comes after 0 ms when answered, or after randomBetween(3000, 7001) ms,
        // which is 3000 to 7000, when dialing; then once every 1000 ms.
        callTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                //passa un secondo
                updateCallDuration();
            }
        },  de ? 0 : randomBetween(3000,7001), 1000);
    }

    //Chiude la chiamata automaticamente
    private void scheduleMissedCallTimeout(){
        // Runs on the timer thread 45 s after ringing starts. It does nothing if the call was
        // answered or declined first.
        timeoutTimer = new Timer();
        timeoutTimer.schedule(new TimerTask() {
            @Override
            public void run() {
               // isFinishing guards against logging a second entry when end or decline already
               // closed the screen.
               if(!answered && !isFinishing()){
                   vibrator.cancel();
                   stopRingtone();
                   saveCallLog(true);
                   ChiamataActivity.this.finish();
               }
            }
        }, 45 * 1000);
    }

    /**
     * Runs on the Timer thread. The first tick records the start time, so the outgoing dialing
     * delay is not counted in the duration.
     */
    private void updateCallDuration(){
        try{

            if(callStartTime == null){
                callStartTime = new Date();
            }

            //testo per durata chiamata
            Date now = new Date();
            // Example: 3725000 ms gives 3725 s, 62 min and 1 h, then 5 s and 2 min after the
            // modulo, producing "1:02:05". 59000 ms gives "00:59". Hours are shown only when
            // non-zero and are never zero-padded.
            long durationInMillis = now.getTime() - callStartTime.getTime();
            //Converte a ore, minuti, secondi
            int seconds = (int) (durationInMillis / 1000);
            int minutes = (int) (seconds / 60);
            int hours = (int) (minutes / 60);
            seconds = seconds % 60;
            minutes = minutes % 60;

            final String durationText = ((hours != 0) ? hours + ":" : "")
                    + (minutes < 10 ? "0" + minutes : minutes) + ":"
                    + (seconds < 10 ? "0" + seconds : seconds);

            callDuration = durationText;

            //aggiorna label
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    txtCallDuration.setText(durationText);
                }
            });

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    //Numero casuale tra start (incluso) ed end (escluso)
    public int randomBetween(int start, int end){
        // end must be greater than start, otherwise nextInt throws; a new Random is created on
        // every call.
        return new Random().nextInt(end - start) + start;
    }

    /**
     * Uses the device's default ringtone and plays it in a loop on the ring stream. With the ring
     * volume at 0 the player is created but never prepared or started.
     */
    public void startRingtone(){

        try {
            Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(ChiamataActivity.this, notification);
            final AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            if (audioManager.getStreamVolume(AudioManager.STREAM_RING) != 0) {
                   mediaPlayer.setAudioStreamType(AudioManager.STREAM_RING);
                   mediaPlayer.setLooping(true);
                   mediaPlayer.prepare();
                   mediaPlayer.start();
            }
        } catch (Exception e) {
            //Errore di lettura della suoneria
        }

    }

    /**
     * Stopping a player that was never started, or was never created in outgoing mode, throws; the
     * catch absorbs this, so end, decline and timeout can call it in any mode.
     */
    public void stopRingtone(){
        try{
            mediaPlayer.stop();
        }catch (Exception e){
            //Errore durante la chiusura della suoneria
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets the call screen appear over the lock screen, switch the display on and keep it on
        // while open.
        getWindow().addFlags( WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON  | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_chiamata);
        ButterKnife.bind(this);
        /*Recupera l'istanza del database dei registri delle chiamate*/
        callLogManager = CallLogDatabase.getInstance(getApplicationContext());

        //Formato di data e ora
        timeFormat= new SimpleDateFormat("HH:mm:ss", Locale.getDefault());

        //Configura il sensore di prossimità
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);

        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

        //Animazione del rifiuto chiamata
        RotateAnimation rotateAnimation = (RotateAnimation) AnimationUtils.loadAnimation(this, R.anim.rotate180);
        callBtnDecline.setAnimation(rotateAnimation);

        contact = (Conversation)getIntent().getSerializableExtra("con");
        scheduled = getIntent().getBooleanExtra("scheduled",false);

        // Incoming mode: the answer panel replaces the end button, mute and loudspeaker are hidden
        // and disabled, and ringing and vibration start until one of the buttons or the timeout
        // stops them.
        if(scheduled){
            //mostra la pagina di "rispondi"
            lytAnswer.setVisibility(View.VISIBLE);

            btnEndCall.setVisibility(View.GONE);
            btnMute.setVisibility(View.INVISIBLE);
            btnLoudspeaker.setVisibility(View.INVISIBLE);

            btnLoudspeaker.setEnabled(false);
            btnMute.setEnabled(false);

            btnSendMessage.setAlpha(1.0f);

            vibrator.vibrate(VIBRATE_PATTERN, 0);
            startRingtone();

        }else{
            lytAnswer.setVisibility(View.GONE);
            btnEndCall.setVisibility(View.VISIBLE);

        }

        // The emoji size is 1.3 times the text's pixel size, truncated to int.
        txtCallerName.setEmojiSize((int)(txtCallerName.getTextSize() * 1.3));
        txtCallerName.setText(contact.getFriendName());

        // The photo is loaded only when the stored path is non-empty and the file exists;
        // otherwise the layout's own image stays.
        if(contact.getUserPictureUrl() != null && !contact.getUserPictureUrl().isEmpty()){
            File f=new File(contact.getUserPictureUrl());

            if(f != null && f.exists()){
                /**
                 * Carica l'immagine del chiamante con Glide*/
                Glide.with(ChiamataActivity.this).load(f)
                        .error(R.drawable.avatar)
                        .placeholder(R.drawable.avatar)
                        .into(imgCallerImage);
            }
        }

        btnEndCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vibrator.cancel();
                stopRingtone();
                // A hang-up is always logged as not missed, even on a call whose timer never
                // ticked.
                saveCallLog(false);
                finish();
            }
        });

        callBtnAnswer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Tappa "Rispondi" per accettare la chiamata
                //I controlli vengono visualizzati nel layout
                lytAnswer.setVisibility(View.GONE);
                btnEndCall.setVisibility(View.VISIBLE);
                btnMute.setVisibility(View.VISIBLE);
                btnLoudspeaker.setVisibility(View.VISIBLE);

                btnSendMessage.setAlpha(0.6f);

                btnLoudspeaker.setEnabled(true);
                btnMute.setEnabled(true);

                vibrator.cancel();
                stopRingtone();

                // No delay here, so the duration starts counting at once. The pending timeout
                // still fires later but does nothing because answered is now true.
                startCallTimer(true);
            }
        });

        callBtnDecline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vibrator.cancel();
                stopRingtone();
                // Declining is logged as missed.
                saveCallLog(true);
                finish();
            }
        });

        btnLoudspeaker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Loudspeaker and mute only track a flag and dim or brighten the icon (1.0 means
                // on, 0.6 means off); no audio routing changes.
                if(loudspeakerOn){
                    btnLoudspeaker.setAlpha(0.6f);
                    loudspeakerOn = false;
                }else{
                    btnLoudspeaker.setAlpha(1.0f);
                    loudspeakerOn = true;
                }
            }
        });

        btnMute.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(muted){
                    btnMute.setAlpha(0.6f);
                    muted = false;
                }else{
                    btnMute.setAlpha(1.0f);
                    muted = true;
                }
            }
        });

        // Outgoing calls begin timing at once (after the random delay); incoming calls wait for
        // answer, decline or the 45 s timeout.
        if(!scheduled){
            startCallTimer(false);
        }else {
            //Se è schedulata c'è un tempo limitato per rispondere
            scheduleMissedCallTimeout();
        }
    }

    /**
     * Left empty so Back cannot close the call; only end, decline or the timeout finish the
     * screen.
     */
    @Override
    public void onBackPressed() {
        //non si può andare indietro
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // While ringing, sensor readings are ignored so the answer panel is never hidden.
        if(!answered)return;

        if (event.sensor.getType() == Sensor.TYPE_PROXIMITY) {
            // A reading of exactly 0 shows the black overlay; any other value restores the call
            // view.
            if (event.values[0] == 0) {
                //schermo buio
                overlayChiamata.setVisibility(View.VISIBLE);
                chimataView.setVisibility(View.GONE);
            } else {
                //schermo acceso
                chimataView.setVisibility(View.VISIBLE);
                overlayChiamata.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the registration in onResume so the sensor is not read while the screen is in
        // the background.
        sensorManager.unregisterListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The timers and the ringtone player live only as long as the call screen.
        if(callTimer != null) callTimer.cancel();
        if(timeoutTimer != null) timeoutTimer.cancel();
        if(mediaPlayer != null) mediaPlayer.release();
    }

    @Override
    protected void onResume() {
        super.onResume();
        sensorManager.registerListener(this, proximitySensor, SensorManager.SENSOR_DELAY_NORMAL);
    }
}

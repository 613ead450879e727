/*
 * Records microphone audio into a "records" folder under the app cache directory, plays files back
 * from it, and reports each outcome as a JSON object through LuaCall.onAsyncCallResponse under the
 * caller's cbid. The methods share state through static fields. startRecord sets up the single
 * MediaRecorder and fills recordFile, recordFormat and startRecordTime. stopRecord reads those
 * fields, returns the file bytes and clears recorder and recordFile. startPlay and stopPlay share
 * the single MediaPlayer in the same way. Files are named filename + "." + format, so startPlay
 * and delete find what startRecord wrote when they are given the same filename and format.
 */
package com.torbenix.ejoysdk;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class EJoyMedia {
    /**
     * Size cap in bytes: 5 * 1024 * 1024 = 5,242,880. It is the default for max_filesize and also
     * the largest buffer stopRecord reads the file into.
     */
    private static final int defaultMaxFilesize = 5 * 1024 * 1024;
    /**
     * 3 * 60 * 1000 = 180,000 ms, that is three minutes, used as the default for max_duration.
     */
    private static final int defaultMaxDuration = 3 * 60 * 1000;
    private static final int defaultChannel = 1;
    private static final int defaultEncodingBitRate = 16;
    private static final int defaultSamplingRate = 44100;
    private static final String defaultFilename = "noname";
    /**
     * startRecord sets an output format and encoder only for "amr" and "m4a". The string is also
     * used as the file extension.
     */
    private static final String defaultFormat = "amr";

    /**
     * Set by startRecord, then read and set back to null by stopRecord. A null value is how a
     * later stopRecord call knows that nothing is recording.
     */
    private static File recordFile;
    private static File playFile;
    private static MediaRecorder recorder;
    private static MediaPlayer player;
    /**
     * Wall-clock milliseconds of the last successful recorder.start(), used by stopRecord to
     * enforce its one-second minimum.
     */
    private static long startRecordTime;
    private static String recordFormat;

    /**
     * Resolves the records subfolder of the cache directory of EjoySDK's activity and creates it
     * if it is missing. Every method here builds its paths from this folder.
     */
    private static File getRecordDir() {
        Context ctx = EjoySDK.getInstance().getCtx();

        File record_dir = new File(ctx.getCacheDir(), "records");
        if(!record_dir.exists()){
            record_dir.mkdirs();
        }
        return record_dir;
    }

    /**
     * Checks the microphone permission first and, when it is missing, replies and returns without
     * touching the recorder. Otherwise it configures the recorder from params, chooses the format,
     * removes any old file with the same name and starts recording, then sends one reply with succ
     * and message.
     */
    public static void startRecord(final Activity activity, final int cbid, final JSONObject params, final byte[] _chunk){
        JSONObject ret = new JSONObject();
        int code = EjoyPermissionHelper.checkPermission(activity, Manifest.permission.RECORD_AUDIO);

        if(code != PackageManager.PERMISSION_GRANTED){
            try {
                ret.put("succ", false);

                // show_permission_request defaults to true, so the system prompt is requested
                // unless the caller passes false. The reply code then says whether the prompt was
                // shown.
                if(params.optBoolean("show_permission_request", true)){
                    int state = EjoyPermissionHelper.requestPermission(activity, Manifest.permission.RECORD_AUDIO);
                    if(state == EjoyPermissionHelper.PERMISSION_STATE_SHOW_REQ) {
                        ret.put("code", "PERMISSION_REQUEST_SHOWN");
                        ret.put("message", "permission request shown!");
                    }else {
                        ret.put("code", "PERMISSION_REQUEST_NEVER_SHOW");
                        ret.put("message", "permission request never show!");
                    }
                }else {
                    ret.put("code", "PERMISSION_DENIED");
                    ret.put("message", "permission denied!");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            LuaCall.onAsyncCallResponse(cbid, ret, null);
            return;
        }

        // A recorder left over from an earlier start is reset to its idle state so it can be
        // configured again. After stopRecord it is null, and a new one is created.
        if(recorder == null){
            recorder = new MediaRecorder();
        }else{
            recorder.reset();
        }

        try {
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);//音源麦克风
            recorder.setAudioSamplingRate(params.optInt("sampling_rate", defaultSamplingRate));
            recorder.setAudioEncodingBitRate(params.optInt("encoding_bit_rate", defaultEncodingBitRate));
            recorder.setAudioChannels(params.optInt("channel", defaultChannel));
            recorder.setMaxDuration(params.optInt("max_duration", defaultMaxDuration));
            recorder.setMaxFileSize(params.optLong("max_filesize", defaultMaxFilesize));
        }catch (RuntimeException e){
            try{
                ret.put("succ", false);
                ret.put("message", e.getLocalizedMessage());
            } catch (JSONException e2) {
                e2.printStackTrace();
            }
            LuaCall.onAsyncCallResponse(cbid, ret, null);
            return;
        }

        recordFormat = params.optString("format", defaultFormat);
        if(recordFormat.equals("amr")){
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        }else if(recordFormat.equals("m4a")){
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        }

        // Example: filename "voice" with format "m4a" gives records/voice.m4a. With no params the
        // name is noname.amr.
        String filename = params.optString("filename", defaultFilename) + "." + recordFormat;

        recordFile = new File(getRecordDir(), filename);

        // Deleting an earlier file of the same name makes every recording start from a fresh file.
        if(recordFile.exists()){
            recordFile.delete();
        }

        // succ and error_msg collect the outcome of the three calls below, so exactly one reply is
        // sent whether they succeed or fail.
        boolean succ = true;
        String error_msg = "";
        try {
            recorder.setOutputFile(recordFile.getAbsolutePath());
            recorder.prepare();
            recorder.start();   // MediaRecorder.setOutputFile() was called already.
        } catch (IOException e) {
            e.printStackTrace();
            succ = false;
            error_msg = e.getLocalizedMessage();
        } catch (IllegalStateException e) {
            e.printStackTrace();
            succ = false;
            error_msg = e.getLocalizedMessage();
        }
        // startRecordTime is updated only on success. After a failure it keeps its earlier value.
        if(succ){
            startRecordTime = System.currentTimeMillis();
        }

        try {
            ret.put("succ", succ);
            ret.put("message", error_msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        LuaCall.onAsyncCallResponse(cbid, ret, null);
    }

    /**
     * Stops only when the permission is not denied and both a recorder and a record file exist. It
     * replies with was_recording, filesize, filename and format, and passes the file bytes as the
     * chunk. In every other case it replies was_recording false and filesize 0.
     */
    public static void stopRecord(final Activity activity, final int cbid, final JSONObject params, final byte[] _chunk){
        JSONObject ret = new JSONObject();
        int code = ActivityCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO);

        if(code != PackageManager.PERMISSION_DENIED && recorder != null && recordFile != null){
            // Example: stop is called 300 ms after start. diff_time is 300, so the same call is
            // reposted on the main looper after 700 ms and this call returns without replying. The
            // reposted call finds at least 1000 ms elapsed and sends the reply under the same
            // cbid.
            long diff_time = System.currentTimeMillis() - startRecordTime;
            // keep each recording at least one second long before stopping
            if(diff_time < 1000){
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        stopRecord(activity, cbid, params, _chunk);
                    }
                }, 1000 - diff_time);
                return;
            }

            recorder.setOnErrorListener(null);
            try{
                // stop throws IllegalStateException when the recorder is not recording, for
                // example after a failed start. Catching it lets reset and release still run.
                recorder.stop();
                //error:stop called on ilegal state
            }catch(IllegalStateException e) {
                e.printStackTrace();
            }
            recorder.reset();
            // A released recorder cannot be reused, which is why recorder is set to null below and
            // startRecord creates a new one.
            recorder.release();
            int filesize = 0;
            String filename = recordFile.getName();

            byte[] filedata = null;
            if(recordFile.exists()){
                try {
                    filesize = (int)recordFile.length();
                    // The buffer is the file length capped at defaultMaxFilesize. A 12,000-byte
                    // file gives a 12,000-byte array, while the reported filesize is always the
                    // full length, even when the read was capped.
                    filedata = new byte[(filesize > defaultMaxFilesize ? defaultMaxFilesize : filesize)];
                    DataInputStream dis = new DataInputStream(new FileInputStream(recordFile));
                    try {
                        dis.readFully(filedata);
                    } finally {
                        dis.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Clearing both fields sends a second stopRecord call into the was_recording false
            // branch.
            recordFile = null;
            recorder = null;

            try {
                ret.put("was_recording", true);
                ret.put("filesize", filesize);
                ret.put("filename", filename);
                // recordFormat still holds the value from the last startRecord.
                ret.put("format", recordFormat);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            LuaCall.onAsyncCallResponse(cbid, ret, filedata);
        }else{
            try {
                ret.put("was_recording", false);
                ret.put("filesize", 0);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            LuaCall.onAsyncCallResponse(cbid, ret, null);
        }
    }

    /**
     * Reuses the player after a reset, or creates one, then opens the file named by the same
     * filename + "." + format rule that startRecord uses. Only an IOException from the three calls
     * is turned into succ false.
     */
    public static void startPlay(final int cbid, final JSONObject params, final byte[] _chunk){
        if(player == null){
            player = new MediaPlayer();
        }else{
            player.reset();
        }

        String format = params.optString("format", defaultFormat);
        String filename = params.optString("filename", defaultFilename) + "." + format;

        playFile = new File(getRecordDir(), filename);

        boolean succ = true;
        String error_msg = "";
        try {
            player.setDataSource(playFile.getAbsolutePath());
            // prepare blocks until the file is ready. The reply only says whether playback
            // started, not when it ends.
            player.prepare();
            player.start();
        } catch (IOException e) {
            e.printStackTrace();
            succ = false;
            error_msg = e.getLocalizedMessage();
        }

        JSONObject ret = new JSONObject();
        try {
            ret.put("succ", succ);
            ret.put("message", error_msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LuaCall.onAsyncCallResponse(cbid, ret, null);
    }

    /**
     * Replies was_playing false when no player exists. Otherwise it stops, resets, releases and
     * drops the player and replies was_playing true, even if playback had already finished.
     */
    public static void stopPlay(int cbid, JSONObject params, byte[] _chunk){
        if(player == null){
            JSONObject ret = new JSONObject();
            try {
                ret.put("was_playing", false);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            LuaCall.onAsyncCallResponse(cbid, ret, null);
        }else{
            if(player.isPlaying()){
                player.stop();
            }
            player.reset();
            player.release();
            // Setting the player to null after release makes the next startPlay create a new
            // player.
            player = null;
            playFile = null;

            JSONObject ret = new JSONObject();
            try {
                ret.put("was_playing", true);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            LuaCall.onAsyncCallResponse(cbid, ret, null);
        }
    }

    // filename "*" deletes every record
    public static void delete(int cbid, JSONObject params, byte[] _chunk){
        int count = 0;

        // The prefix ends with ".", so "voice" matches voice.amr and voice.m4a but not voice2.amr.
        // "*" becomes "*.", which matches every file. count counts the files that matched.
        String filename = params.optString("filename", defaultFilename) + ".";
        File[] record_files = getRecordDir().listFiles();
        for(File record_file: record_files){
            if(filename.equals("*.") || record_file.getName().startsWith(filename)){
                record_file.delete();
                count ++;
            }
        }

        JSONObject ret = new JSONObject();
        try {
            ret.put("deleted_count", count);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LuaCall.onAsyncCallResponse(cbid, ret, null);
    }

    /**
     * Synchronous, unlike the others: it returns {"path": ...} directly instead of replying
     * through LuaCall, and it creates the folder if it is missing.
     */
    public static JSONObject get_record_dir(){
        JSONObject ret = new JSONObject();

        try {
            ret.put("path", getRecordDir().getAbsolutePath());
        }catch (Exception e){
            e.printStackTrace();
        }
        return ret;
    }
}

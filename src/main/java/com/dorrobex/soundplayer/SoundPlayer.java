/*
 * Lets a web page play short sounds through an Android SoundPool owned by the module. playSound,
 * load and play each release any earlier pool, reset the shared idMaps (sample id to path) and
 * streamIds (sample id to last stream id), build a new pool and load every path given. The pool's
 * load listener then either plays the sample with that path's settings or, for load, hands the
 * sample id back to the page. play1 plays a loaded sample by id and stopSound stops streams by
 * path, so both need a loading call to have built the current pool first.
 */
package com.dorrobex.soundplayer;

import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.text.TextUtils;
import android.widget.Toast;

import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SoundPlayer extends UZModule {
    /**
     * Rebuilt by each loading call; null before the first one, and left null when play gets no
     * usable paths.
     */
    private SoundPool mPool;
    /**
     * Sample id returned by SoundPool.load mapped to the caller's path string; the listeners use
     * it to find a sample's settings and stopSound uses it to match paths.
     */
    private Map<Integer, String> idMaps;
    /**
     * Sample id mapped to the stream id of its most recent play; a replay replaces the entry.
     */
    private final Map<Integer, Integer> streamIds = new HashMap<>();

    public SoundPlayer(UZWebView webView) {
        super(webView);
    }

    /**
     * A missing file or asset shows a toast and is skipped, and a sound whose settings don't parse
     * is not played; the caller gets no callback either way.
     */
    public void jsmethod_playSound(final UZModuleContext moduleContext){
        try {
            // Each key of the "paths" object is a path, and its value holds that sound's play
            // settings.
            JSONObject paths = moduleContext.optJSONObject("paths");
            if (paths!=null){
                final Map<String,String> map   = new HashMap<String, String>();
                Iterator<String> it = paths.keys();
                while(it.hasNext()){
                    String key = it.next();
                    String value = paths.getString(key);
                    map.put(key,value);
                }

                // An empty object leaves the current pool, maps and playing sounds untouched.
                if (map.size()>0){
                    // Releasing frees the old samples, so their ids are no longer valid; both maps
                    // are reset to match.
                    if (mPool!=null){
                        mPool.release();
                    }
                    idMaps = new HashMap<>();
                    streamIds.clear();
                    SoundPool.Builder builder = new SoundPool.Builder();
                    // At most five streams play at once; beyond that SoundPool drops a stream by
                    // priority.
                    builder.setMaxStreams(5);
                    // The listener is attached before the load loop below, so no completion can be
                    // missed.
                    mPool = builder.build();
                    // SoundPool.load returns before decoding finishes, so each sample is played
                    // once it is decoded.
                    mPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                        @Override
                        public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                            try {
                                // Here the map holds each value of the "paths" object as JSON
                                // text, whether it was given as an object or as a string.
                                String json = map.get(idMaps.get(sampleId));
                                JSONObject object = new JSONObject(json);
                                // Defaults are 0.8 volume per channel, priority 0, no loop and
                                // rate 1; for example {"loop":-1} repeats the sound until stopped.
                                String leftVol = object.optString("leftVolume","0.8");
                                String rightVol = object.optString("rightVolume","0.8");
                                int priority = object.optInt("priority");
                                int loop = object.optInt("loop",0);
                                String rate = object.optString("rate","1");

                                // Volume and rate strings are parsed as floats; a non-numeric value
                                // throws and this sound is not played.
                                int streamId = mPool.play(sampleId,Float.parseFloat(leftVol),Float.parseFloat(rightVol),priority,loop,Float.parseFloat(rate));
                                // Recorded so stopSound can later stop this stream by its path.
                                streamIds.put(sampleId,streamId);
                                // Shows the new stream id; SoundPool returns 0 when play fails.
                                Toast.makeText(context(),"code:" + streamId,Toast.LENGTH_SHORT).show();
                            }catch (Exception e){
                            }
                        }
                    });
                    AssetManager assetManager = context().getAssets();
                    for(Map.Entry<String,String> entry:map.entrySet()){
                        // Stays -1 when the path matches none of the three forms below; such a
                        // path is then stored under key -1 without loading, and a later one
                        // replaces it.
                        int soundId = -1;
                        String path = entry.getKey();
                        String realPath = makeRealPath(path);
                        if (realPath.startsWith("file:///android_asset/")){
                            realPath = realPath.substring("file:///android_asset/".length());
                            AssetFileDescriptor fd;
                            try {
                                fd = assetManager.openFd(realPath);
                            }catch (IOException e){
                                // A missing asset skips only this path; the others still load.
                                Toast.makeText(context(),"文件不存在",Toast.LENGTH_SHORT).show();
                                continue;
                            }
                            soundId = mPool.load(fd, 1);
                            fd.close();

                        }else if (realPath.startsWith("file:///")){
                            realPath = realPath.substring("file://".length());
                            File tempFile = new File(realPath);
                            if (!tempFile.exists()){
                                Toast.makeText(context(),"文件不存在",Toast.LENGTH_SHORT).show();
                                continue;
                            }
                            soundId = mPool.load(realPath, 1);
                        }else if (realPath.startsWith("/")){
                            File tempFile = new File(realPath);
                            if (!tempFile.exists()){
                                Toast.makeText(context(),"文件不存在",Toast.LENGTH_SHORT).show();
                                continue;
                            }
                            soundId = mPool.load(realPath, 1);
                        }
                        // Keyed by the id SoundPool returned, which is the sampleId the listener
                        // later receives.
                        idMaps.put(soundId,path);
                    }
                }
            }
        }catch (Exception e){
        }
    }

    /**
     * Loads sounds the same way as playSound without playing them; each decoded sample's id goes
     * to the page, which plays it through play1.
     */
    public void jsmethod_load(final UZModuleContext moduleContext){
        // Expects an array of objects, each with a "path"; a duplicate path keeps one entry, and a
        // non-object element throws and ends the call before the pool changes.
        JSONArray array = moduleContext.optJSONArray("paths");
        try {
            if (array!=null){
                final Map<String,String> map   = new HashMap<String, String>();
                for(int i=0;i<array.length();i++){
                    JSONObject object = array.optJSONObject(i);
                    String path = object.optString("path");
                    map.put(path,object.toString());
                }

                if (map.size()>0){
                    if (mPool!=null){
                        mPool.release();
                    }
                    idMaps = new HashMap<>();
                    streamIds.clear();
                    // The stream limit equals the number of distinct paths, so three paths allow
                    // three sounds at once.
                    mPool = new SoundPool(map.size(), AudioManager.STREAM_MUSIC, 0);
                    mPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                        @Override
                        public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                            try {
                                JSONObject object = new JSONObject();
                                object.put("sampleId",sampleId);
                                // Runs once for each decoded sample, so the page gets one sampleId
                                // per loaded path.
                                moduleContext.success(object,false);
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                    });
                    // Paths are resolved and loaded exactly as in playSound.
                    AssetManager assetManager = context().getAssets();
                    for(Map.Entry<String,String> entry:map.entrySet()){
                        int soundId = -1;
                        String path = entry.getKey();
                        String realPath = makeRealPath(path);
                        if (realPath.startsWith("file:///android_asset/")){
                            realPath = realPath.substring("file:///android_asset/".length());
                            AssetFileDescriptor fd;
                            try {
                                fd = assetManager.openFd(realPath);
                            }catch (IOException e){
                                Toast.makeText(context(),"文件不存在",Toast.LENGTH_SHORT).show();
                                continue;
                            }
                            soundId = mPool.load(fd, 1);
                            fd.close();

                        }else if (realPath.startsWith("file:///")){
                            realPath = realPath.substring("file://".length());
                            File tempFile = new File(realPath);
                            if (!tempFile.exists()){
                                Toast.makeText(context(),"文件不存在",Toast.LENGTH_SHORT).show();
                                continue;
                            }
                            soundId = mPool.load(realPath, 1);
                        }else if (realPath.startsWith("/")){
                            File tempFile = new File(realPath);
                            if (!tempFile.exists()){
                                Toast.makeText(context(),"文件不存在",Toast.LENGTH_SHORT).show();
                                continue;
                            }
                            soundId = mPool.load(realPath, 1);
                        }
                        idMaps.put(soundId,path);
                    }
                }
            }
        }catch (Exception e){
        }
    }

    /**
     * Plays at full volume on both channels, priority 0, once, at normal rate; a missing sampleId
     * reads as 0, and mPool must have been built by an earlier loading call.
     */
    public void jsmethod_play1(UZModuleContext moduleContext){
        int sampleId  = moduleContext.optInt("sampleId");
        // Replaces any earlier stream id for this sample, so stopSound stops only the newest
        // stream.
        streamIds.put(sampleId,mPool.play(sampleId,1,1,0,0,1));
    }

    /**
     * Works like playSound, but takes an array of objects that hold a "path" beside the play
     * settings, and plays each sample as soon as it is decoded.
     */
    public void jsmethod_play(final UZModuleContext moduleContext){

        try {
            // Unlike the other loaders, this releases the old pool even when "paths" is missing or
            // empty, leaving mPool null.
            if (mPool!=null){
                mPool.release();
                mPool = null;
            }
            JSONArray array = moduleContext.optJSONArray("paths");
            if (array!=null){
                final Map<String,String> map   = new HashMap<String, String>();
                for(int i=0;i<array.length();i++){
                    JSONObject object = array.optJSONObject(i);
                    String path = object.optString("path");
                    map.put(path,object.toString());
                }

                if (map.size()>0){
                    // The maps are reset only when there are paths; after an empty call they still
                    // describe the released pool.
                    idMaps = new HashMap<>();
                    streamIds.clear();
                    SoundPool.Builder builder = new SoundPool.Builder();
                    builder.setMaxStreams(5);
                    // Uses the music stream type through audio attributes, the same stream that
                    // load uses.
                    AudioAttributes.Builder attrs = new AudioAttributes.Builder();
                    attrs.setLegacyStreamType(AudioManager.STREAM_MUSIC);
                    builder.setAudioAttributes(attrs.build());
                    mPool = builder.build();
                    mPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                        @Override
                        public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                            try {
                                // The map holds each element's full JSON text, so
                                // {"path":"/sdcard/a.mp3","rate":"1.5"} plays that sample at 1.5
                                // times speed.
                                String json = map.get(idMaps.get(sampleId));
                                JSONObject object = new JSONObject(json);
                                String leftVol = object.optString("leftVolume","0.8");
                                String rightVol = object.optString("rightVolume","0.8");
                                int priority = object.optInt("priority");
                                int loop = object.optInt("loop",0);
                                String rate = object.optString("rate","1");
                                streamIds.put(sampleId,mPool.play(sampleId,Float.parseFloat(leftVol),Float.parseFloat(rightVol),priority,loop,Float.parseFloat(rate)));
                            }catch (JSONException | NumberFormatException e){
                                e.printStackTrace();
                            }
                        }
                    });
                    // Paths are resolved and loaded exactly as in playSound.
                    AssetManager assetManager = context().getAssets();
                    for(Map.Entry<String,String> entry:map.entrySet()){
                        int soundId = -1;
                        String path = entry.getKey();
                        String realPath = makeRealPath(path);
                        if (realPath.startsWith("file:///android_asset/")){
                            realPath = realPath.substring("file:///android_asset/".length());
                            AssetFileDescriptor fd;
                            try {
                                fd = assetManager.openFd(realPath);
                            }catch (IOException e){
                                Toast.makeText(context(),"文件不存在",Toast.LENGTH_SHORT).show();
                                continue;
                            }
                            soundId = mPool.load(fd, 1);
                            fd.close();

                        }else if (realPath.startsWith("file:///")){
                            realPath = realPath.substring("file://".length());
                            File tempFile = new File(realPath);
                            if (!tempFile.exists()){
                                Toast.makeText(context(),"文件不存在",Toast.LENGTH_SHORT).show();
                                continue;
                            }
                            soundId = mPool.load(realPath, 1);
                        }else if (realPath.startsWith("/")){
                            File tempFile = new File(realPath);
                            if (!tempFile.exists()){
                                Toast.makeText(context(),"文件不存在",Toast.LENGTH_SHORT).show();
                                continue;
                            }
                            soundId = mPool.load(realPath, 1);
                        }
                        idMaps.put(soundId,path);
                    }
                }
            }
        }catch (Exception e){
        }
    }

    /**
     * Takes an array of path strings, each compared exactly with the paths given when loading.
     */
    public void jsmethod_stopSound(final UZModuleContext moduleContext){
        JSONArray paths = moduleContext.optJSONArray("paths");
        if (paths!=null&&paths.length()>0){
            for(int i=0;i<paths.length();i++){
                String path = paths.optString(i);
                // Stops the stream that the last play of each sample started; idMaps must exist
                // or this throws.
                for(Map.Entry<Integer,String> entry:idMaps.entrySet()){
                    String tempPath = entry.getValue();
                    if (TextUtils.equals(path,tempPath)){
                        // A sample that was loaded but never played has no stream id, so this
                        // stops stream 0, which matches no stream.
                        mPool.stop(streamIds.getOrDefault(entry.getKey(),0));
                    }
                }
            }
        }
    }
}

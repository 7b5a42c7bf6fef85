/*
 * Wraps one MIDP media Player for a single sound resource. The constructor opens the resource from
 * AppConfig.animArchive, realizes a player and sets its volume to 80. play starts it once or
 * looping, when the sound setting allows. stop halts and rewinds a running player and always
 * closes it, then nulls the reference. After that, play and stop do nothing, so a new MusicPlayer
 * is needed to play the track again.
 */
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * 音乐播放器
 */
public class MusicPlayer {
    Player player;
    String fileName;
    boolean stopped = false;
    boolean active = true;
    private VolumeControl volumeControl;

    /**
     * @param fileName 音乐文件名
     * @param type Mime类型
     */
    public MusicPlayer(String fileName, String type) {
        if (player != null) {
            player.close();
        }
        player = null;
        volumeControl = null;
        this.fileName = fileName;
        // May be null if opening or creating the player failed; play and stop then return early.
        player = createPlayer(fileName, type);
    }

    /**
     * Every exception is caught and printed. A failure after Manager.createPlayer succeeds still
     * returns the player built so far, so the result is null only when opening the stream or
     * creating the player fails.
     */
    private Player createPlayer(String resource, String type) {
        Player player = null;

        try {
            InputStream stream = AppConfig.animArchive.openStream(resource);
            player = Manager.createPlayer(stream, type);
            player.realize();
            // The control is kept in a field. Its level runs from 0 to 100.
            volumeControl = (VolumeControl) player.getControl("VolumeControl");
            volumeControl.setLevel(80);
            // 关闭音频输入流
            stream.close();
            System.gc();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return player;
    }

    /**
     * 播放音乐
     */
    public void play(boolean restart) {

        // Playback is skipped whenever the first entry of AppConfig.soundFlags is 0.
        if (AppConfig.soundFlags[0] == 0)
            return;
        if (player == null) {
            return;
        }
        try {
            // With restart the track repeats until stop is called; without it, it plays once.
            player.setLoopCount(restart ? -1 : 1);
            player.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void stop() {
        if (player == null) {
            return;
        }
        try {
            // Only a running player is stopped and rewound to time 0.
            if (player.getState() == Player.STARTED) {
                player.stop();
                player.setMediaTime(0L);
                // For these three device models the player also releases its acquired resources
                // before it is closed.
                if (DeviceInfo.deviceModel.equals("0i") || DeviceInfo.deviceModel.equals("E2") || DeviceInfo.deviceModel.equals("N7370")) {
                    player.deallocate();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Closing happens even if the player was not running. Nulling the reference makes later
        // play and stop calls return early.
        player.close();
        player = null;
    }
}

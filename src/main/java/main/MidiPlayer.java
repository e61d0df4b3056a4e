/*
 * Wraps a looping MIDI player loaded from a resource, with play and stop guarded by one flag so
 * that each acts only in its matching state.
 */
package main;

import java.io.IOException;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class MidiPlayer {
    private Player player;
    /**
     * False when ready to start; true after play or when loading failed. play acts only when it is
     * false and stop only when it is true.
     */
    private boolean stopped;

    MidiPlayer(final String s) {
        this.player = null;
        this.stopped = true;
        try {
            (this.player = Manager.createPlayer(this.getClass().getResourceAsStream(s), "audio/midi")).realize();
            this.player.prefetch();
            this.player.setLoopCount(-1);
            this.stopped = false;
        }
        catch (IOException ex) {
            ex.printStackTrace();
            System.out.println("Sound Error");
        }
        catch (Exception ex2) {
            System.out.println("Image Error");
        }
    }

    public final void play() {
        if (this.stopped) {
            return;
        }
        try {
            this.player.setLoopCount(-1);
            // Rewinds, so each play starts from the beginning.
            this.player.setMediaTime(0L);
            System.out.println("start");
            this.player.start();
            this.stopped = true;
        }
        catch (Exception ex) {
            System.out.println("Sound Error");
        }
    }

    public final void stop() {
        if (!this.stopped) {
            return;
        }
        try {
            this.player.stop();
            System.out.println("stop");
            this.stopped = false;
        }
        catch (Exception ex) {
            System.out.println("Sound Error");
        }
    }
}

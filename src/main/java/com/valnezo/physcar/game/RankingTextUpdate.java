package com.valnezo.physcar.game;

import android.text.Html;
import android.widget.TextView;

import com.valnezo.physcar.R;
import com.valnezo.util.TextUtil;

import java.util.Arrays;
import java.util.Iterator;

/**
 * Rebuilds the ranking and lap HUD text from playerState. Any exception, such as a missing view,
 * is ignored.
 */
final class RankingTextUpdate implements Runnable
{
    final PhysCarScene scene;
    
    RankingTextUpdate(final PhysCarScene scene) {
        this.scene = scene;
    }
    
    @Override
    public final void run() {
        try {
            final TextView textView = (TextView)this.scene.activity.findViewById(R.id.raceInfo1);
            final TextView textView2 = (TextView)this.scene.activity.findViewById(R.id.raceInfo2);
            // The entries are copied into an array so they can be sorted by bestTime.
            final RaceEntry[] array = new RaceEntry[this.scene.playerState.entries.size()];
            final Iterator iterator = this.scene.playerState.entries.keySet().iterator();
            int n = 0;
            while (iterator.hasNext()) {
                final Integer key = (Integer)iterator.next();
                array[n] = (RaceEntry)this.scene.playerState.entries.get(key);
                n++;
            }
            Arrays.sort(array, new RaceEntryTimeComparator());
            // s2: full ranking with times, s3: names only
            String s2 = "";
            String s3 = "";
            // Walks the sorted array from the end, so the largest bestTime gets rank 1. With 3
            // entries, index 2 is rank 1 and index 0 is rank 3.
            for (int index = n - 1; index >= 0; index--) {
                if (array[index].carId == this.scene.carInfo.mId) {
                    s3 = s3 + "<b>";
                    s2 = s2 + "<b>";
                    // raceTime receives the local player's rank, not a time.
                    this.scene.raceTime = n - index;
                }
                ((RaceEntry)this.scene.playerState.entries.get(array[index].carId)).rank = n - index;
                s3 = s3 + (n - index) + ". " + array[index].name + "\n <br />";
                s2 = s2 + (n - index) + ". " + array[index].name + ": "
                        + (array[index].finishTime > 0.0f ? TextUtil.formatTime(array[index].finishTime) : " - in race - ")
                        + "\n <br />";
                if (array[index].carId == this.scene.carInfo.mId) {
                    s3 = s3 + "</b>";
                    s2 = s2 + "</b>";
                }
            }
            textView2.setText(Html.fromHtml(s3));
            // The displayed lap is capped at laps, so a checkpoint count above laps still shows,
            // for example, 3 / 3.
            textView.setText(Html.fromHtml("Lap: <b><big>" + ((this.scene.localPlayer.checkpoint > this.scene.laps) ? this.scene.laps : this.scene.localPlayer.checkpoint) + "</big></b> / " + this.scene.laps));
            if (this.scene.activity.resultText != null) {
                this.scene.activity.resultText.setText("Final ranking: \n" + Html.fromHtml(s2));
            }
        }
        catch (Exception ex) {}
    }
}

/*
 * Runnable that rebuilds the ranking HUD. It copies the scene's race entries into an array, sorts
 * them by bestTime and walks the array backwards, writing each rank into the stored entry and into
 * localRank for the local car. It then shows the name list with the local car in bold and the
 * current lap. When a result view exists, it also shows a final list with finish times. An
 * exception anywhere ends the update silently.
 */
package com.valnezo.physcar.game;

import android.text.Html;
import android.widget.TextView;

import com.valnezo.physcar.R;
import com.valnezo.util.TextUtil;

import java.util.Arrays;
import java.util.Iterator;

final class RankingTextUpdate implements Runnable
{
    final PhysCarScene scene;
    
    RankingTextUpdate(final PhysCarScene scene) {
        this.scene = scene;
    }
    
    @Override
    public final void run() {
        try {
            final TextView lapText = (TextView)this.scene.activity.findViewById(R.id.raceInfo1);
            final TextView rankingText = (TextView)this.scene.activity.findViewById(R.id.raceInfo2);
            // The array is sized from the map, and the key loop fills it, so count ends equal to
            // that size.
            final RaceEntry[] sortedEntries = new RaceEntry[this.scene.playerState.entries.size()];
            final Iterator iterator = this.scene.playerState.entries.keySet().iterator();
            int count = 0;
            while (iterator.hasNext()) {
                final Integer key = (Integer)iterator.next();
                sortedEntries[count] = (RaceEntry)this.scene.playerState.entries.get(key);
                count++;
            }
            Arrays.sort(sortedEntries, new RaceEntryTimeComparator());
            String fullRanking = "";
            String nameRanking = "";
            // Walking backwards ranks the largest bestTime first. With 3 entries, index 2 gets
            // rank 1 and index 0 gets rank 3.
            for (int index = count - 1; index >= 0; index--) {
                if (sortedEntries[index].carId == this.scene.carInfo.mId) {
                    nameRanking = nameRanking + "<b>";
                    fullRanking = fullRanking + "<b>";
                    this.scene.localRank = count - index;
                }
                ((RaceEntry)this.scene.playerState.entries.get(sortedEntries[index].carId)).rank = count - index;
                nameRanking = nameRanking + (count - index) + ". " + sortedEntries[index].name + "\n <br />";
                // A finishTime of 0 or below shows " - in race - " instead of a formatted time.
                fullRanking = fullRanking + (count - index) + ". " + sortedEntries[index].name + ": "
                        + (sortedEntries[index].finishTime > 0.0f ? TextUtil.formatTime(sortedEntries[index].finishTime) : " - in race - ")
                        + "\n <br />";
                if (sortedEntries[index].carId == this.scene.carInfo.mId) {
                    nameRanking = nameRanking + "</b>";
                    fullRanking = fullRanking + "</b>";
                }
            }
            rankingText.setText(Html.fromHtml(nameRanking));
            // A checkpoint above the lap total is shown as the total, so checkpoint 4 with 3 laps
            // shows "Lap: 3 / 3".
            lapText.setText(Html.fromHtml("Lap: <b><big>" + ((this.scene.localPlayer.checkpoint > this.scene.laps) ? this.scene.laps : this.scene.localPlayer.checkpoint) + "</big></b> / " + this.scene.laps));
            if (this.scene.activity.resultText != null) {
                this.scene.activity.resultText.setText("Final ranking: \n" + Html.fromHtml(fullRanking));
            }
        }
        catch (Exception ex) {}
    }
}

/*
 * Hands startChildActivity an intent for TreasureBoxActivity under the id "TreasureBoxActivity",
 * once the parent onCreate has run.
 */
package app.ecm.tab;

import android.content.Intent;
import android.os.Bundle;

import app.ecm.TreasureBoxActivity;

public class TabTreasureBox extends TabGroupActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        startChildActivity("TreasureBoxActivity",
                new Intent(this, TreasureBoxActivity.class));

    }
}

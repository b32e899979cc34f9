/*
 * Hands startChildActivity an intent for LatestActivity under the id "LatestActivity", after the
 * parent onCreate has run.
 */
package app.ecm.tab;

import android.content.Intent;
import android.os.Bundle;

import app.ecm.LatestActivity;

public class TabLatest extends TabGroupActivity
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		startChildActivity("LatestActivity", new Intent(this, LatestActivity.class));
		
	}
}

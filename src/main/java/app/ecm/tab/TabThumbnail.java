/*
 * Hands startChildActivity an intent for ThumbnailActivity under the id "ThumbnailActivity", after
 * the parent onCreate has run.
 */
package app.ecm.tab;

import android.content.Intent;
import android.os.Bundle;

import app.ecm.ThumbnailActivity;

public class TabThumbnail extends TabGroupActivity
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		startChildActivity("ThumbnailActivity", new Intent(this, ThumbnailActivity.class));
		
	}
}

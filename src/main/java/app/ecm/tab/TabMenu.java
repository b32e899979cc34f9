/*
 * Hands startChildActivity an intent for HelpActivity under the id "MenuActivity", after the
 * parent onCreate has run.
 */
package app.ecm.tab;

import android.content.Intent;
import android.os.Bundle;

import app.ecm.HelpActivity;

public class TabMenu extends TabGroupActivity
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		startChildActivity("MenuActivity", new Intent(this, HelpActivity.class));
		
	}
}

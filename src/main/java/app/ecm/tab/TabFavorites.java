package app.ecm.tab;

import android.content.Intent;
import android.os.Bundle;

import app.ecm.FavoritesActivity;

/**
 * Hosts the favorites tab; its first child is FavoritesActivity under the key "FavoritesActivity".
 */
public class TabFavorites extends TabGroupActivity
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		startChildActivity("FavoritesActivity", new Intent(this, FavoritesActivity.class));
		
	}
}

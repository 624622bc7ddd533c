package com.dalnenix.flashlite;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

public class Classe extends Activity{


    SharedPreferences sp;
    public  final static String FROM_WEAR = "com.dalnenix.flashlite.deWear";

    public  static boolean fromClasse = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        fromClasse = true;
        sp=PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        Intent intentos = new Intent(this, Torch.class);

        FontsOverride.setDefaultFont(getApplication(), "MONOSPACE", "myfont.ttf");


            // FROM_WEAR is passed on to Torch only when this launch carried it and wear auto-start
            // is saved as false; an unsaved key counts as true.
            if(getIntent().hasExtra(FROM_WEAR) && sp.getBoolean(com.dalnenix.flashlite.SettingsActivity.AUTO_START_WEAR, true)==false ) {
                intentos.putExtra(FROM_WEAR, true);
            }
            startActivity(intentos);
        super.onCreate(savedInstanceState);
        finish();
    }
}

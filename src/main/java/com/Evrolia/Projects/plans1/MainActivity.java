/*
 * Shows the PLANS names as a plain text list. A tap maps the row's position to the class that
 * shares that row's name, creates a new instance of it and calls runIntent with this activity. Row
 * order and the switch order have to stay in step, because the adapter shows PLANS in array order
 * and the tests read each row's name to check the file that opens.
 */
package com.Evrolia.Projects.plans1;

import android.app.ListActivity;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * Launcher: lists the plans, and a tap opens that plan's PDF.
 */
public class MainActivity extends ListActivity {

    /**
     * Row labels, in display order; entry i must name the class that case i of onListItemClick
     * creates.
     */
    static final String[] PLANS = {
            "Pdf58024", "Pdf58025", "Pdf58026", "Pdf58027", "Pdf58028",
            "Pdf58029", "Pdf58030", "Pdf58031", "Pdf58032", "Pdf58033",
            "Pdf58034", "Pdf59502", "Pdf59503", "Pdf59504", "Pdf59505",
            "Pdf59506", "Pdf59507", "Pdf59508", "Pdf59509", "Pdf59510"
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, PLANS));
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // A position with no case does nothing; the list holds exactly these 20 rows, so a tap can
        // only send positions 0 to 19.
        switch (position) {
            case 0: new Pdf58024().runIntent(this); break;
            case 1: new Pdf58025().runIntent(this); break;
            case 2: new Pdf58026().runIntent(this); break;
            case 3: new Pdf58027().runIntent(this); break;
            case 4: new Pdf58028().runIntent(this); break;
            case 5: new Pdf58029().runIntent(this); break;
            case 6: new Pdf58030().runIntent(this); break;
            case 7: new Pdf58031().runIntent(this); break;
            case 8: new Pdf58032().runIntent(this); break;
            case 9: new Pdf58033().runIntent(this); break;
            case 10: new Pdf58034().runIntent(this); break;
            case 11: new Pdf59502().runIntent(this); break;
            case 12: new Pdf59503().runIntent(this); break;
            case 13: new Pdf59504().runIntent(this); break;
            case 14: new Pdf59505().runIntent(this); break;
            case 15: new Pdf59506().runIntent(this); break;
            case 16: new Pdf59507().runIntent(this); break;
            case 17: new Pdf59508().runIntent(this); break;
            case 18: new Pdf59509().runIntent(this); break;
            case 19: new Pdf59510().runIntent(this); break;
        }
    }
}

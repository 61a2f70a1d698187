/*
 * Form screen for entering an event by hand, with fields for category, event and match names, two
 * team names, a start time and two manual links, plus a status spinner. onCreate inflates the
 * layout edge to edge, creates the Volley request queue and looks up every input. It then pads the
 * root view for the system bars and attaches a ClickActionListener built with the code 8 and this
 * activity, which gives it access to the public input fields and requestQueue.
 */
package com.calnotro.mhdtv;

import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import app.dispatch.ClickActionListener;

public class Event_Add extends androidx.appcompat.app.AppCompatActivity {
    public static final int DEFAULT_STATUS = 0;
    public com.android.volley.RequestQueue requestQueue;
    public EditText categoryInput;
    public EditText eventNameInput;
    public EditText matchNameInput;
    public EditText team1NameInput;
    public EditText team2NameInput;
    public EditText startTimeInput;
    public EditText manualLink1Input;
    public EditText manualLink2Input;
    public Spinner statusSpinner;
    public Button submitButton;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        androidx.activity.EdgeToEdge.enable(this);
        setContentView(R.layout.activity_event_add);
        // The request queue is created before the submit listener is attached, so a click always
        // finds it set.
        requestQueue = com.android.volley.toolbox.Volley.newRequestQueue(this);

        categoryInput = findViewById(R.id.etCategory);
        eventNameInput = findViewById(R.id.etEventName);
        matchNameInput = findViewById(R.id.etMatchName);
        team1NameInput = findViewById(R.id.etTeam1Name);
        team2NameInput = findViewById(R.id.etTeam2Name);
        startTimeInput = findViewById(R.id.etStartTime);
        manualLink1Input = findViewById(R.id.etManualLink1);
        manualLink2Input = findViewById(R.id.etManualLink2);
        statusSpinner = findViewById(R.id.spStatus);
        submitButton = findViewById(R.id.btnSubmitManualEvent);

        // EdgeToEdge lets content draw under the status and navigation bars. Padding the root by
        // their insets keeps the form clear of them, and returning the insets unchanged passes
        // them on to child views.
        OnApplyWindowInsetsListener listener = (v, insets) -> {
            Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(bars.left, bars.top, bars.right, bars.bottom);
            return insets;
        };
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main), listener);

        submitButton.setOnClickListener(new ClickActionListener(8,this));
    }
}

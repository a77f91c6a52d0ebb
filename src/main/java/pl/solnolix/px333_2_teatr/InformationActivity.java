package pl.solnolix.px333_2_teatr;

import app.ui.ManualFragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Activity hosting the manual, credits and version screens in R.id.fragmentContainer, with
 * ManualFragment as the root screen.
 */
public class InformationActivity extends AppCompatActivity {

    public static void start(Context context) {
        context.startActivity(new Intent(context, InformationActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_information);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.information_title);
        }

        // After a recreation the fragment manager restores ManualFragment and its back stack.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragmentContainer, new ManualFragment())
                    .commit();
        }
    }
}

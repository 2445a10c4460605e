/*
 * Lets an organization's shared device choose how it runs: punch clock or time sheet. The choice
 * is saved in the "Mode" preferences under "mode" ("PC" or "TS"), the key PunchClockActivity's
 * logout removes and LoginActivity routes by, and the matching PIN screen opens.
 */
package com.solladex.time;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.solladex.time.App.AppUtils;

public class ModeActivity extends AppCompatActivity {

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.punchClockMode)
    Button punchClockMode;
    @BindView(R.id.timeSheetMode)
    Button timeSheetMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppUtils.setConfigChange(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mode);
        ButterKnife.bind(this);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("");

        punchClockMode.setOnClickListener((View view) -> chooseMode("PC", ValidationPCmodeActivity.class));
        timeSheetMode.setOnClickListener((View view) -> chooseMode("TS", ValidationTSmodeActivity.class));
    }

    private void chooseMode(String mode, Class<?> screen) {
        SharedPreferences.Editor editor = getSharedPreferences("Mode", MODE_PRIVATE).edit();
        editor.putString("mode", mode);
        editor.apply();

        // A PIN screen of the previous mode may still sit below this one (PunchClockActivity's
        // logout opens ModeActivity on top of it), so the task is started afresh.
        Intent intent = new Intent(getApplicationContext(), screen);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }
}
